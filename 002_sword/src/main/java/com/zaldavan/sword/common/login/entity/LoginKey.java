/*
 * Persists a login encryption key as a string in the rsa_key column of pd_web_login_key, keyed by
 * a string id.
 */
package com.zaldavan.sword.common.login.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * 登录加密KEY
 */
@Entity
@Table(name = "pd_web_login_key")
@NamedQuery(name = "LoginKey.findAll", query = "SELECT o FROM LoginKey o")
public class LoginKey extends AbsPersistObject implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "id")
    String id = "";
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Exposed as key although the field and column are rsaKey and rsa_key; the value defaults to
     * an empty string rather than null.
     */
    public String getKey() {
        return rsaKey;
    }

    public void setKey(String key) {
        this.rsaKey = key;
    }
    @Column(name = "rsa_key")
    String rsaKey = "";

}
