/*
 * Holds one java.util.Date as a named data element for the date a job finished or was cancelled;
 * it accepts a Date or a String, leaving text conversion to the DateDE parent.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.DateDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_DONE_DATE extends DateDE {
    private static final long serialVersionUID = 1L;
    private static DE_JOB_DONE_DATE defaultInstance = null;

    public static final String Data_Element_Name = "JOB_DONE_DATE";

    public DE_JOB_DONE_DATE() {
        super();
    }

    public static DE_JOB_DONE_DATE getTemplateInstance() {
        return DE_JOB_DONE_DATE.defaultInstance;
    }

    /**
     * The cast assumes the stored value is a Date; the copy then goes through the Date
     * constructor, and its checked exception is rethrown as CloneNotSupportedException.
     */
    public DE_JOB_DONE_DATE clone() throws java.lang.CloneNotSupportedException {
        DE_JOB_DONE_DATE v = null;
        try {
            v = new DE_JOB_DONE_DATE((java.util.Date) this.value);
        } catch (SwordBaseCheckedException ex) {
            throw new java.lang.CloneNotSupportedException(ex.getMessage());
        }
        return v;
    }
    protected void checkValueRange() throws SwordBaseCheckedException {
    }

    public String getDeName() {
        return "JOB_DONE_DATE";
    }

    public String getMemo() {
        return "完成或注销日期";
    }


    public DE_JOB_DONE_DATE(java.util.Date source) throws SwordBaseCheckedException {
        super(source);
    }

    /**
     * Passes the text straight to the parent, so its format and handling of empty input are
     * decided there, not here.
     */
    public DE_JOB_DONE_DATE(String source) throws SwordBaseCheckedException {
        super(source);
    }

    public DE_JOB_DONE_DATE newInstance(java.util.Date value) throws SwordBaseCheckedException {
        return new DE_JOB_DONE_DATE(value);
    }
}
