/*
 * Holds one String as a named data element for a job's execution time rule; the class stores the
 * text as given and nothing here parses or validates the rule.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.CharDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_EXPRESSION extends CharDE {
    private static final long serialVersionUID = 1L;
    private static DE_JOB_EXPRESSION defaultInstance = null;

    public static final String Data_Element_Name = "JOB_EXPRESSION";

    public DE_JOB_EXPRESSION() {
        super();
    }

    public static DE_JOB_EXPRESSION getTemplateInstance() {
        return DE_JOB_EXPRESSION.defaultInstance;
    }

    /**
     * Rebuilds the copy through the String constructor, so whatever that constructor runs applies
     * again to the copied value.
     */
    public DE_JOB_EXPRESSION clone() throws java.lang.CloneNotSupportedException {
        DE_JOB_EXPRESSION v = null;
        try {
            v = new DE_JOB_EXPRESSION((String) this.value);
        } catch (SwordBaseCheckedException ex) {
            throw new java.lang.CloneNotSupportedException(ex.getMessage());
        }
        return v;
    }

    /**
     * The empty hook leaves the expression syntax unchecked at this level.
     */
    protected void checkValueRange() throws SwordBaseCheckedException {
    }

    public String getDeName() {
        return "JOB_EXPRESSION";
    }

    public String getMemo() {
        return "任务执行时间规则";
    }

    public DE_JOB_EXPRESSION(String source) throws SwordBaseCheckedException {
        super(source);
    }

    /**
     * Same as calling the String constructor directly; it lets code holding an instance create
     * another of the same type.
     */
    public DE_JOB_EXPRESSION newInstance(String value) throws SwordBaseCheckedException {
        return new DE_JOB_EXPRESSION(value);
    }

}
