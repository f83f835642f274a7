/*
 * Holds a nullable Float as a data element. The constructors turn text into a value and pass it,
 * with a check flag, to the base class. comparator orders two elements and ranks null lowest.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 浮点类型数据元素最基础的抽象类
 *
 */
public abstract class FloatDE extends com.zaldavan.sword.kernel.base.dataElement.BaseDataElement<Float>
{
    private static final long serialVersionUID = 1L;

    public FloatDE(){
        super();
    }
    
    public FloatDE(String value) throws SwordBaseCheckedException{
        // Null or empty text gives a null value. Other text goes through the Float constructor, so
        // unparsable text throws NumberFormatException before any check runs.
        this(value != null && !"".equals(value) ? new Float(value) : null, true);
    }

    public FloatDE(Float value) throws SwordBaseCheckedException{
        this(value, true);
    }

    public FloatDE(Float value, boolean doCheck) throws SwordBaseCheckedException{
        super(value, doCheck);
    }

    /**
     * 实现了浮点类型数据元素的比较
     * @param obj 另一个浮点类型数据元素
     */
    public int comparator(com.zaldavan.sword.kernel.base.dataElement.BaseDataElement<?> obj) {
        // The cast throws ClassCastException unless obj is a FloatDE. Null ranks below any number,
        // so 2.0 against null gives 1, and two nulls give 0.
        Float desc = ((FloatDE)obj).value;
        if (this.value != null && desc != null)
            return this.value.compareTo(desc);
        else if (this.value == null && desc == null)
            return 0;
        else if (this.value != null && desc == null)
            return 1;
        else if (this.value == null && desc != null)
            return -1;
        return 0;
    }

    @Override
    public DataElemetType getDataElementType() {
        return DataElemetType.FLOAT;
    }
}
