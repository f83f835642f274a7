/*
 * Holds a nullable Long as a data element. It has no constructor that takes a check flag, so every
 * constructor that takes a value runs the base class check.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 长整型类型数据元素最基础的抽象类
 *
 */
public abstract class LongDE extends BaseDataElement<Long>
{
    private static final long serialVersionUID = 1L;

    public LongDE(){
        super();
    }

    public LongDE(String value) throws SwordBaseCheckedException{
        // Null or empty text maps to null. Other text is parsed by the Long constructor and then
        // checked by the base class.
        this(value != null && !"".equals(value) ? new Long(value) : null);
    }

    public LongDE(Long value) throws SwordBaseCheckedException{
        super(value, true);
    }

    /**
     * 实现了长整型数据元素的比较
     * @param obj 另一个长整型数据元素
     */
    public int comparator(BaseDataElement<?> obj) {
        // Null sorts first, so null against 7 gives -1. The cast fails with ClassCastException for
        // any argument that is not a LongDE.
        Long desc = ((LongDE)obj).value;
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
        return DataElemetType.LONG;
    }
}
