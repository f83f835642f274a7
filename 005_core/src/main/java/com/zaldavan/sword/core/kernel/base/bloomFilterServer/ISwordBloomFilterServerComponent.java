package com.zaldavan.sword.core.kernel.base.bloomFilterServer;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.List;

/**
 *    * Bloom Filter服务器组件接口<br>
 *   
 * 
 *    *【描述】 提供注册、删除、获取bloom filter的方法<br>
 *   
 * 
 */
public interface ISwordBloomFilterServerComponent
{
    /**
     * Registry key for this component; implementations and lookups must use this exact string.
     */
    public static final String NAME = "SwordBloomFilterServerComponent";
    
    /**
     * 
     *@功能 set（用于在instance程序通过 bloom filter类设置 值）
     *@param namespace
     *@param filterName
     *@param value
     *@throws SwordBaseCheckedException void
     */
    public void set(String namespace,String filterName,String value) throws SwordBaseCheckedException;
    
    /**
     * 
     *@功能 set（设置值，将值发送到值所在的服务端进行处理）
     *@param namespace  命名空间
     *@param filterName  过滤器名称
     *@param values  set值的集合
     *@throws SwordBaseCheckedException void
     */
    public void set(String namespace,String filterName,List<String> values) throws SwordBaseCheckedException;
    
    /**
     * 
     *@功能 clear（在一个bloom set中清除一个值）
     *@param namespace
     *@param filterName
     *@param value
     *@throws SwordBaseCheckedException void
     */
    public void clear(String namespace,String filterName,String value) throws SwordBaseCheckedException;
    
    /**
     * 
     *@功能 clear（在一个bloom set中清除多个个值）
     *@param namespace
     *@param filterName
     *@param values
     *@throws SwordBaseCheckedException void
     */
    public void clear(String namespace,String filterName,List<String> values) throws SwordBaseCheckedException;
    
    /**
     * 
     *@功能 contains（检查对于bloom set是否包含某个值）
     *@param namespace
     *@param filterName
     *@param value
     *@throws SwordBaseCheckedException boolean
     */
    public boolean contains(String namespace,String filterName,String value,boolean needKey) throws SwordBaseCheckedException;
    
    /**
     * 
     *@功能 contains（检查对于bloom set包含values中的哪些值）
     *@param namespace
     *@param filterName
     *@param values
     *@throws SwordBaseCheckedException boolean[]
     */
    public boolean[] contains(String namespace,String filterName,List<String> values,boolean needKey) throws SwordBaseCheckedException;
    
    /**
     * 
     *@功能 getDestinationServer（返回值存放的位置）
     *@param value
     *@return String
     */
    public String getDestinationServer(String value);

}
