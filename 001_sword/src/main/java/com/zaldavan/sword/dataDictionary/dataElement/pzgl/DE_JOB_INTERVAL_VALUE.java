/*
 * Holds one Long as a named data element for the count paired with an h, m or s interval type;
 * text input is turned into a Long before reaching the LongDE parent.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.LongDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_INTERVAL_VALUE extends LongDE {
    private static final long serialVersionUID = 1L;
    private static DE_JOB_INTERVAL_VALUE defaultInstance = null;

    public static final String Data_Element_Name = "JOB_INTERVAL_VALUE";

    public DE_JOB_INTERVAL_VALUE() {
        super();
    }

    public static DE_JOB_INTERVAL_VALUE getTemplateInstance() {
        return DE_JOB_INTERVAL_VALUE.defaultInstance;
    }

    /**
     * Copies via the Long constructor, so the stored value must be a Long or the cast throws
     * ClassCastException.
     */
    public DE_JOB_INTERVAL_VALUE clone() throws java.lang.CloneNotSupportedException {
        DE_JOB_INTERVAL_VALUE v = null;
        try {
            v = new DE_JOB_INTERVAL_VALUE((Long) this.value);
        } catch (SwordBaseCheckedException ex) {
            throw new java.lang.CloneNotSupportedException(ex.getMessage());
        }
        return v;
    }
    protected void checkValueRange() throws SwordBaseCheckedException {
    }

    public String getDeName() {
        return "JOB_INTERVAL_VALUE";
    }

    public String getMemo() {
        return "当interval_type为h/m/s时,它的值";
    }

    /**
     * Because null and "" become "0", an unset field yields an interval of 0 rather than an error;
     * "15" with type m reads as 15 minutes by the memo.
     */
    public DE_JOB_INTERVAL_VALUE(String value) throws SwordBaseCheckedException {
	// null or empty text is treated as 0
	this(new Long(value!=null&&!"".equals(value)?value:"0"));
    }

    public DE_JOB_INTERVAL_VALUE(Long value) throws SwordBaseCheckedException {
        super(value);
    }

    public DE_JOB_INTERVAL_VALUE newInstance(Long value) throws SwordBaseCheckedException {
        return new DE_JOB_INTERVAL_VALUE(value);
    }
}
