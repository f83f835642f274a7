/*
 * Holds one Long as a named data element whose memo reads "completed workload"; values come in
 * through the Long or String constructors or newInstance, and clone rebuilds a copy from the
 * stored value.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.LongDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_ACHIEVED extends LongDE {
    private static final long serialVersionUID = 1L;
    private static DE_JOB_ACHIEVED defaultInstance = null;

    public static final String Data_Element_Name = "JOB_ACHIEVED";

    public DE_JOB_ACHIEVED() {
        super();
    }

    public static DE_JOB_ACHIEVED getTemplateInstance() {
        return DE_JOB_ACHIEVED.defaultInstance;
    }

    /**
     * Copies by calling the Long constructor rather than Object.clone, so a
     * SwordBaseCheckedException it raises becomes CloneNotSupportedException keeping only the
     * message.
     */
    public DE_JOB_ACHIEVED clone() throws java.lang.CloneNotSupportedException {
        DE_JOB_ACHIEVED v = null;
        try {
            v = new DE_JOB_ACHIEVED((Long) this.value);
        } catch (SwordBaseCheckedException ex) {
            throw new java.lang.CloneNotSupportedException(ex.getMessage());
        }
        return v;
    }
    protected void checkValueRange() throws SwordBaseCheckedException {
    }

    public String getDeName() {
        return "JOB_ACHIEVED";
    }

    public String getMemo() {
        return "已完成工作量";
    }

    /**
     * Other text is parsed by new Long, so "42" gives 42 while " 42", "4.2" or anything past
     * Long.MAX_VALUE throws NumberFormatException.
     */
    public DE_JOB_ACHIEVED(String value) throws SwordBaseCheckedException {
	// null or empty text is treated as 0
	this(new Long(value!=null&&!"".equals(value)?value:"0"));
    }

    public DE_JOB_ACHIEVED(Long value) throws SwordBaseCheckedException {
        super(value);
    }

    public DE_JOB_ACHIEVED newInstance(Long value) throws SwordBaseCheckedException {
        return new DE_JOB_ACHIEVED(value);
    }
}
