/*
 * Persists one failed login attempt as a row of pd_web_login_error_log, holding the client IP, an
 * integer error code, the entered user code, the user's id and the time as a string. getUserName
 * is not stored: it looks the name up through the organisation user API using userId.
 */
package com.zaldavan.sword.common.login.entity;

import com.zaldavan.sword.common.login.base.EntityBase;
import com.zaldavan.sword.common.org.api.SwordOrgUtils;
import com.zaldavan.sword.common.org.vo.OrgUserVo;
import com.zaldavan.sword.utils.SwordStringUtils;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * 登录失败日志类
 */
@Entity
@Table(name = "pd_web_login_error_log")
@NamedQuery(name = "LoginFailLog.findAll", query = "SELECT o FROM LoginFailLog o")
public class LoginFailLog extends EntityBase implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to an empty string, so a new instance has a non-null key before setId is called.
     */
    @Id
    @Column(name = "id")
    String id = "";

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    /** 失败登录IP */
    @Column(name = "ip")
    String Ip;

    public String getIp() {
        return Ip;
    }
    public void setIp(String ip) {
        this.Ip = ip;
    }
    /** 错误代码*/
    @Column(name = "error_code")
    int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    /** 错误用户 */
    @Column(name = "user_code")
    String userCode;

    public String getUserCode() {
        return userCode;
    }
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
    /** 错误用户id*/
    @Column(name = "user_id")
    String userId = "";

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    /** 登录时间*/
    @Column(name = "error_date")
    String errorDate;

    public String getErrorDate() {
        return errorDate;
    }
    public void setErrorDate(String errorDate) {
        this.errorDate = errorDate;
    }
    /**
     * Returns an empty string when userId is empty, which is its default, so no lookup happens for
     * records whose userId was never set; otherwise any exception from the user API propagates to
     * the caller.
     */
    public String getUserName() throws Exception{
        if (!SwordStringUtils.isEmpty(userId)) {
        	OrgUserVo user= SwordOrgUtils.getUserAPI().getUserByUuid(userId);
            return user.getUserName();
        } else {
            return "";
        }
    }

}
