/*
 * JPA entity for SWORD_CORE_DEMO, keyed by the string ID; the JPQL and criteria queries in
 * CoreDemoService name its fields id, demoName and amount, so renaming a field breaks those
 * queries.
 */
package com.zaldavan.sword.core.components.persistence;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** PO of the demo table (core-persistence-demo.sql); CREATETIME is a common column the session fills in. */
@Entity
@Table(name = "SWORD_CORE_DEMO")
public class CoreDemoEntity extends AbsPersistObject {
    private static final long serialVersionUID = 1L;

    /**
     * The key that findOneByPrimaryKey looks up and that save uses to find the existing row.
     */
    @Id
    @Column(name = "ID")
    private String id;

    @Column(name = "DEMO_NAME")
    private String demoName;

    @Column(name = "AMOUNT")
    private Integer amount;

    /**
     * The demo services never set this field.
     */
    @Column(name = "CREATETIME")
    private Timestamp createTime;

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

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
}
