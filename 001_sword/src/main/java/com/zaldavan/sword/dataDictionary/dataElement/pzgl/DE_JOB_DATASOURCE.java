/*
 * Holds one String as a named data element for the data source name of a stored procedure,
 * expected empty for other jobs; construction goes through the String constructor, which
 * newInstance and clone both reuse.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.CharDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_DATASOURCE extends CharDE {
    private static final long serialVersionUID = 1L;
    private static DE_JOB_DATASOURCE defaultInstance = null;

    public static final String Data_Element_Name = "JOB_DATASOURCE";

    public DE_JOB_DATASOURCE() {
        super();
    }

    public static DE_JOB_DATASOURCE getTemplateInstance() {
        return DE_JOB_DATASOURCE.defaultInstance;
    }

    /**
     * A failure of the String constructor surfaces here as CloneNotSupportedException with the
     * original message, without the original exception attached as cause.
     */
    public DE_JOB_DATASOURCE clone() throws java.lang.CloneNotSupportedException {
        DE_JOB_DATASOURCE v = null;
        try {
            v = new DE_JOB_DATASOURCE((String) this.value);
        } catch (SwordBaseCheckedException ex) {
            throw new java.lang.CloneNotSupportedException(ex.getMessage());
        }
        return v;
    }

    protected void checkValueRange() throws SwordBaseCheckedException {
    }

    public String getDeName() {
        return "JOB_DATASOURCE";
    }

    /**
     * The memo is descriptive only; nothing in this class checks that non-procedure jobs leave the
     * value empty.
     */
    public String getMemo() {
        return "存储过程的数据源名称, 非存储过程此项为空";
    }

    public DE_JOB_DATASOURCE(String source) throws SwordBaseCheckedException {
        super(source);
    }

    public DE_JOB_DATASOURCE newInstance(String value) throws SwordBaseCheckedException {
        return new DE_JOB_DATASOURCE(value);
    }

}
