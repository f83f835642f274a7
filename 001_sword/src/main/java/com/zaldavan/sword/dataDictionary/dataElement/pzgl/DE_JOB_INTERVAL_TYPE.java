/*
 * Holds one String as a named data element for a frequency unit; its memo says that when job_type
 * is 2 the value is h for hours, m for minutes or s for seconds.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.CharDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_INTERVAL_TYPE extends CharDE {
    private static final long serialVersionUID = 1L;
    private static DE_JOB_INTERVAL_TYPE defaultInstance = null;

    public static final String Data_Element_Name = "JOB_INTERVAL_TYPE";

    public DE_JOB_INTERVAL_TYPE() {
        super();
    }

    public static DE_JOB_INTERVAL_TYPE getTemplateInstance() {
        return DE_JOB_INTERVAL_TYPE.defaultInstance;
    }

    /**
     * The copy carries the same unit text and is made through the String constructor, with its
     * checked failure rethrown as CloneNotSupportedException.
     */
    public DE_JOB_INTERVAL_TYPE clone() throws java.lang.CloneNotSupportedException {
        DE_JOB_INTERVAL_TYPE v = null;
        try {
            v = new DE_JOB_INTERVAL_TYPE((String) this.value);
        } catch (SwordBaseCheckedException ex) {
            throw new java.lang.CloneNotSupportedException(ex.getMessage());
        }
        return v;
    }

    /**
     * The hook is empty, so the h, m or s rule in the memo is not enforced by this class.
     */
    protected void checkValueRange() throws SwordBaseCheckedException {
    }

    public String getDeName() {
        return "JOB_INTERVAL_TYPE";
    }

    public String getMemo() {
        return "当job_type为2时,代表频率类型:小时h,分钟m,秒s";
    }

    public DE_JOB_INTERVAL_TYPE(String source) throws SwordBaseCheckedException {
        super(source);
    }

    /**
     * Creates a new element from the given text through the String constructor, leaving this
     * instance unchanged.
     */
    public DE_JOB_INTERVAL_TYPE newInstance(String value) throws SwordBaseCheckedException {
        return new DE_JOB_INTERVAL_TYPE(value);
    }

}
