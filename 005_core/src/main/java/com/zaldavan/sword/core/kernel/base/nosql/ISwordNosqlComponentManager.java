package com.zaldavan.sword.core.kernel.base.nosql;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.List;
import java.util.Map;

/**
 * @info: sword-manager容器应用层接口
 *@desc：本接口为Sword-component的总管理器接口，面向整个容器时使用，组件内部不应该使用此接口中的方法
 * 
 */
public interface ISwordNosqlComponentManager
{

   /**
    *  通过参数配置方式来构造运行组件
    * 
    * @param mapperParams  容器配置文件中的对应参数
    */
   void startMultiNosqlManager(List<Map<String, String>> mapperParams) throws SwordBaseCheckedException;

   /**
    * 根据名称来获取底层的nosql
    * 
    * @param name 管理器名称,即配置时的value值
    * @return ISwordNosqlManager nosql管理器接口
    */
   ISwordNosqlManager getNosqlManager(String name);

}
