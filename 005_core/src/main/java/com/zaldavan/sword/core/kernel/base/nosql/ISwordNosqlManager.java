package com.zaldavan.sword.core.kernel.base.nosql;

import com.zaldavan.sword.core.kernel.base.dataElement.IPersistObject;

import java.util.List;
import java.util.Map;

/**
 * @info: nosql管理器接口，封装所有nosql（mongodb和jedis）操作共性接口
 * 
 */
public interface ISwordNosqlManager
{
   

   /**
    * 插入数据
    * @param table
    * @param data
    */
   void save(String table,Map<String,Object> data) ;
   
   /**
    * 保存数据插入
    * @param po
    */
   void insert(IPersistObject po) ;
   
   /**
    * 批量保存数据插入
    * @param listPo
    */
   void insert(List<? extends IPersistObject> listPo) ;
   
   /**
    * 删除数据
    * @param po
    */
   void delete(IPersistObject po) ;
   
   /**
    * 批量保存数据删除
    * @param listPo
    */
   void delete(List<? extends IPersistObject> listPo) ;
   
   /**
    * 批量更新数据
    */
   void update(String table,Map<String,Object>sourceMap,Map<String,Object>updateMap);
   
   /**
    * 保存一个po对象
    * @param po
    */
   void saveOrUpdate(IPersistObject po);
   
   /**
    * 根据过滤条件查询PO数据
    * @desc  说明：target为查询结果的变量类型class，例如：new ArrayList<File>().getClass()
    * @param filter 过滤条件
    * @param target 需要返回的类型
    * @param skip 查询开始下标
    * @param limit 查询结束下标
    */
   <T> List<T> findByFilter(Map<String, Object> filter, Class<? extends IPersistObject> target, int skip, int limit);

   /**
    * 根据过滤条件查询数据并排序
    * @param filter 过滤条件
    * @param target 需要返回的类型
    * @param skip 查询开始下标
    * @param limit 查询结束下标
    * @param sortParam 排序参数
    */
   <T> List<T> findByFilterAndSort(Map<String, Object> filter, Class<? extends IPersistObject> target, int skip, int limit,
         Map<String, Object> sortParam);
   

}
