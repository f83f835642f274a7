/*
 * Holds a nullable Integer as a data element. The constructors turn text into a value and forward
 * it, with a check flag, to the base class. comparator orders elements and ranks null lowest.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 整型类型数据元素最基础的抽象类
 *
 */
public abstract class IntDE extends com.zaldavan.sword.kernel.base.dataElement.BaseDataElement<Integer>
{
    private static final long serialVersionUID = 1L;

    public IntDE(){
        super();
    }

    public IntDE(String value) throws SwordBaseCheckedException{
        // Null or empty text gives a null value. Other text goes through the Integer constructor,
        // which throws NumberFormatException for text such as 12a or for numbers outside the int
        // range.
        this(value != null && !"".equals(value) ? new Integer(value) : null, true);
    }

    public IntDE(Integer value) throws SwordBaseCheckedException{
        this(value, true);
    }

    public IntDE(Integer value, boolean doCheck) throws SwordBaseCheckedException{
        super(value, doCheck);
    }

    /**
     * 实现了整型数据元素的比较
     * @param obj 另一个整型数据元素
     */
    public int comparator(com.zaldavan.sword.kernel.base.dataElement.BaseDataElement<?> obj) {
        // This throws ClassCastException unless obj is an IntDE. Two values use Integer.compareTo,
        // so 3 against 5 gives -1, and null against 5 also gives -1.
        Integer desc = ((IntDE)obj).value;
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
        return DataElemetType.INTEGER;
    }
}
