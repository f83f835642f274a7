package com.zaldavan.sword.extensions.transformer.xml.xsdToJava;

/**
 * element类型信息
 * 
 * 
 */
class ElementTypeInfo
{

    /**
     * 所在的XSD文件名
     */
    public String xsdFile;

    /**
     * element名称
     */
    public String name;

    /**
     * element类型名称
     */
    public String type;

    /**
     * 父结点的名称
     */
    public String parent;

    /**
     * 注释信息
     */
    public String annotation;
    
    
    /**
     * 空结点是否删除
     */
    public boolean emptyDelete;

    /**
     * 抽象结点
     */
    public boolean isAbstractNode;
    
    /**
     * 空结点是否输出为xsi:nil
     */
    public boolean nillable;

}
