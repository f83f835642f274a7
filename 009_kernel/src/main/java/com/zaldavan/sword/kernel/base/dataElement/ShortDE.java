/*
 * Holds a nullable Short as a data element. The constructors turn text into a value and forward
 * it, with a check flag, to the base class. comparator orders elements and ranks null lowest.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 短整型类型数据元素最基础的抽象类
 *
 */
public abstract class ShortDE extends com.zaldavan.sword.kernel.base.dataElement.BaseDataElement<Short> 
{
    private static final long serialVersionUID = 1L;

    public ShortDE(){
        super();
    }

    public ShortDE(String value) throws SwordBaseCheckedException{
        // Null or empty text gives null. Text outside -32768 to 32767 makes the Short constructor
        // throw NumberFormatException.
        this(value != null && !"".equals(value) ? new Short(value) : null, true);
    }

    public ShortDE(Short value) throws SwordBaseCheckedException{
        this(value, true);
    }

    public ShortDE(Short value, boolean doCheck) throws SwordBaseCheckedException{
        super(value, doCheck);
    }

    /**
     * 实现了短整型数据元素的比较
     * @param obj 另一个短整型数据元素
     */
    public int comparator(com.zaldavan.sword.kernel.base.dataElement.BaseDataElement<?> obj) {
        // Short.compareTo returns the difference, so 3 against 10 gives -7, while the null cases
        // give exactly -1, 0 or 1. Only the sign of the result is reliable.
        Short desc = ((ShortDE)obj).value;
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
        return DataElemetType.SHORT;
    }
}
