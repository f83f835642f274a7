package com.zaldavan.sword.extensions.transformer.xml.xsdToJava;

/**
 * XSD生成的Java类的父类，生成的类按XSD结构将Map数据输出为XML
 */
public abstract class AbsObjectToXml
{
    /**
     * 值不允许为空的结点为空时是否抛异常
     */
    public static boolean checkNull;

    /**
     * 生成的toXML方法输出XML的缓冲
     */
    protected final StringBuilder xml = new StringBuilder();

    /**
     * 将Map数据按XSD结构输出为XML
     */
    public abstract String toXML(java.util.Map<?, ?> map);

    /**
     * 对应的XSD文件名
     */
    public abstract String getXSDFileName();
}
