/*
 * Holds one String as a named data element for a log identifier; the memo is simply "UUID", and
 * nothing in the class checks the text has UUID form.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.CharDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_LOG_UUID extends CharDE {
    private static final long serialVersionUID = 1L;
    /**
     * Null from its initializer and not assigned elsewhere in this class, so getTemplateInstance
     * returns null.
     */
    private static DE_JOB_LOG_UUID defaultInstance = null;

    public static final String Data_Element_Name = "JOB_LOG_UUID";

    public DE_JOB_LOG_UUID() {
        super();
    }

    public static DE_JOB_LOG_UUID getTemplateInstance() {
        return DE_JOB_LOG_UUID.defaultInstance;
    }

    public DE_JOB_LOG_UUID clone() throws java.lang.CloneNotSupportedException {
        DE_JOB_LOG_UUID v = null;
        try {
            v = new DE_JOB_LOG_UUID((String) this.value);
        } catch (SwordBaseCheckedException ex) {
            throw new java.lang.CloneNotSupportedException(ex.getMessage());
        }
        return v;
    }

    protected void checkValueRange() throws SwordBaseCheckedException {
    }

    public String getDeName() {
        return "JOB_LOG_UUID";
    }

    public String getMemo() {
        return "UUID";
    }

    public DE_JOB_LOG_UUID(String source) throws SwordBaseCheckedException {
        super(source);
    }

    /**
     * Produces a separate element holding the given text; the caller supplies the identifier, as
     * this class generates none.
     */
    public DE_JOB_LOG_UUID newInstance(String value) throws SwordBaseCheckedException {
        return new DE_JOB_LOG_UUID(value);
    }

}
