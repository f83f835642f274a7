/*
 * Holds one java.util.Date as a named data element for a trigger time; Date and String
 * constructors both delegate to DateDE, and newInstance and clone create fresh instances from a
 * Date.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.DateDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_FIRE_DATE extends DateDE {
    private static final long serialVersionUID = 1L;
    private static DE_JOB_FIRE_DATE defaultInstance = null;

    public static final String Data_Element_Name = "JOB_FIRE_DATE";

    public DE_JOB_FIRE_DATE() {
        super();
    }

    public static DE_JOB_FIRE_DATE getTemplateInstance() {
        return DE_JOB_FIRE_DATE.defaultInstance;
    }

    /**
     * Any SwordBaseCheckedException from the Date constructor is converted so that callers only
     * see the standard CloneNotSupportedException contract.
     */
    public DE_JOB_FIRE_DATE clone() throws java.lang.CloneNotSupportedException {
        DE_JOB_FIRE_DATE v = null;
        try {
            v = new DE_JOB_FIRE_DATE((java.util.Date) this.value);
        } catch (SwordBaseCheckedException ex) {
            throw new java.lang.CloneNotSupportedException(ex.getMessage());
        }
        return v;
    }
    /**
     * No bounds are set on the trigger time; this class treats past and future dates alike.
     */
    protected void checkValueRange() throws SwordBaseCheckedException {
    }

    public String getDeName() {
        return "JOB_FIRE_DATE";
    }

    /**
     * Returns fixed description text; it plays no part in storing or checking the value.
     */
    public String getMemo() {
        return "触发时间";
    }


    public DE_JOB_FIRE_DATE(java.util.Date source) throws SwordBaseCheckedException {
        super(source);
    }

    public DE_JOB_FIRE_DATE(String source) throws SwordBaseCheckedException {
        super(source);
    }

    public DE_JOB_FIRE_DATE newInstance(java.util.Date value) throws SwordBaseCheckedException {
        return new DE_JOB_FIRE_DATE(value);
    }
}
