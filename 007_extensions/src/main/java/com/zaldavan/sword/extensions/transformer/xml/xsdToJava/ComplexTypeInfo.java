package com.zaldavan.sword.extensions.transformer.xml.xsdToJava;

import java.util.List;

/**
 * complexType类型信息
 * 
 * 
 */
final class ComplexTypeInfo extends ElementTypeInfo
{

    /**
     * 当前complextType需要打印的属性XML串
     */
    public String attrubte;

    /**
     * 子节点列表
     */
    public List<ElementTypeInfo> subElements;

}
