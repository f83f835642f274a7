/*
 * Value bean the JPQL queries fill by alias (id, demoName, amount) and native SQL by column, so
 * its property names must stay in step with both.
 */
package com.zaldavan.sword.core.components.persistence;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

/** Result bean the query transformer fills from a row (column DEMO_NAME goes to demoName). */
public class CoreDemoBean implements IValueObject {
    private static final long serialVersionUID = 1L;

    private String id;

    private String demoName;

    /**
     * Integer, so a null AMOUNT column stays null instead of failing.
     */
    private Integer amount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDemoName() {
        return demoName;
    }

    public void setDemoName(String demoName) {
        this.demoName = demoName;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }
}
