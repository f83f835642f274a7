/*
 * Plain PO with a string id, a name, an Integer amount, a Long counter and a Date, which the NoSQL
 * tests store and read back to check that each type round-trips; it has no column or id
 * annotations.
 */
package com.zaldavan.sword.core.components.nosql;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.util.Date;

import javax.persistence.Table;

/** A PO kept in the NoSQL store: the table name gives the collection (sword_nosql_demo -> SwordNosqlDemo). */
@Table(name = "sword_nosql_demo")
public class NosqlDemoEntity extends AbsPersistObject {
    private static final long serialVersionUID = 1L;

    private String id;

    private String demoName;

    private Integer amount;

    /**
     * Boxed, so a document with no counter reads back as null, which the update test checks; as a
     * Long it holds values such as 10000000007.
     */
    private Long counter;

    private Date createTime;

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

    public Long getCounter() {
        return counter;
    }

    public void setCounter(Long counter) {
        this.counter = counter;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
