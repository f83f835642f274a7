/*
 * Holds one String as a named data element whose memo describes the name of the node where a job
 * fires; the String constructor is the only path in, reused by newInstance and clone.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.CharDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_JDBM extends CharDE {
    private static final long serialVersionUID = 1L;
    private static DE_JOB_JDBM defaultInstance = null;

    public static final String Data_Element_Name = "JOB_JDBM";

    public DE_JOB_JDBM() {
        super();
    }

    public static DE_JOB_JDBM getTemplateInstance() {
        return DE_JOB_JDBM.defaultInstance;
    }

    /**
     * Rethrows constructor failures as CloneNotSupportedException with the message only.
     */
    public DE_JOB_JDBM clone() throws java.lang.CloneNotSupportedException {
        DE_JOB_JDBM v = null;
        try {
            v = new DE_JOB_JDBM((String) this.value);
        } catch (SwordBaseCheckedException ex) {
            throw new java.lang.CloneNotSupportedException(ex.getMessage());
        }
        return v;
    }

    /**
     * Empty hook: node names are not checked against any list here.
     */
    protected void checkValueRange() throws SwordBaseCheckedException {
    }

    /**
     * Matches Data_Element_Name by literal; both need changing together.
     */
    public String getDeName() {
        return "JOB_JDBM";
    }

    public String getMemo() {
        return "任务触发所在节点名称";
    }

    public DE_JOB_JDBM(String source) throws SwordBaseCheckedException {
        super(source);
    }

    public DE_JOB_JDBM newInstance(String value) throws SwordBaseCheckedException {
        return new DE_JOB_JDBM(value);
    }

}
