/*
 * JPA entity for one row of acl_res: a node of the function-resource tree, linked to its parent
 * through resPid. The row holds a name, a type, a URL prefix, a sort order, and integer switches
 * for permission control and the CSRF checks. The class only holds values; getters and setters map
 * one to one onto the columns.
 */
package com.zaldavan.sword.common.auth.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * 功能资源 (acl_res)
 */
@Entity
@Table(name = "acl_res")
@NamedQuery(name = "AuthResource.findAll", query = "SELECT o FROM AuthResource o")
public class AuthResource extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key. It has no generator, so the caller assigns it before persisting.
	 */
	@Id
	@Column(name = "res_id")
	private String resId;

	/**
	 * Holds the resId of the parent node.
	 */
	@Column(name = "res_pid")
	private String resPid;

	/**
	 * The display name of the resource.
	 */
	@Column(name = "res_name")
	private String resName;

	/** 1为资源分类 2为资源实体 */
	@Column(name = "res_type")
	private String resType;

	/** 服务地址，请求路径以它开头即属于该资源 */
	@Column(name = "res_url")
	private String resUrl;

	/**
	 * Sort value; as an Integer it can stay null when the column is empty.
	 */
	@Column(name = "res_order")
	private Integer resOrder;

	/** 1为启用权限控制 */
	@Column(name = "is_enable")
	private Integer isEnable;

	/** 1为启用CSRF防御 */
	@Column(name = "is_csrf_enable")
	private Integer isCsrfEnable;

	/** 1为校验请求头referer */
	@Column(name = "is_referer")
	private Integer isReferer;

	/** 1为校验CSRFToken */
	@Column(name = "is_token")
	private Integer isToken;

	public String getResId() {
		return this.resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getResPid() {
		return this.resPid;
	}

	public void setResPid(String resPid) {
		this.resPid = resPid;
	}

	public String getResName() {
		return this.resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getResType() {
		return this.resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getResUrl() {
		return this.resUrl;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public Integer getResOrder() {
		return this.resOrder;
	}

	public void setResOrder(Integer resOrder) {
		this.resOrder = resOrder;
	}

	public Integer getIsEnable() {
		return this.isEnable;
	}

	public void setIsEnable(Integer isEnable) {
		this.isEnable = isEnable;
	}

	public Integer getIsCsrfEnable() {
		return this.isCsrfEnable;
	}

	public void setIsCsrfEnable(Integer isCsrfEnable) {
		this.isCsrfEnable = isCsrfEnable;
	}

	public Integer getIsReferer() {
		return this.isReferer;
	}

	public void setIsReferer(Integer isReferer) {
		this.isReferer = isReferer;
	}

	public Integer getIsToken() {
		return this.isToken;
	}

	public void setIsToken(Integer isToken) {
		this.isToken = isToken;
	}
}
