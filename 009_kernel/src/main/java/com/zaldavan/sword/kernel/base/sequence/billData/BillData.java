/*
 * Immutable value for one issued bill: its sequence number, the number formatted from a template,
 * its domain and an optional key.
 */
package com.zaldavan.sword.kernel.base.sequence.billData;

import java.io.Serializable;

/**
 * 单据对象：单据序号、按模板生成的单据号及所属单据域。
 */
public class BillData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 单据键（单据标识:单据域） */
	private final String key;
	/** 单据序号 */
	private final String xh;
	/** 按模板生成的单据号 */
	private final String template;
	/** 单据域代码 */
	private final String domain;

	public BillData(String xh, String template, String domain) {
		// The three-argument form leaves key null, so getKey returns null for these objects.
		this(null, xh, template, domain);
	}

	public BillData(String key, String xh, String template, String domain) {
		this.key = key;
		this.xh = xh;
		this.template = template;
		this.domain = domain;
	}

	public String getKey() {
		return key;
	}

	public String getXh() {
		return xh;
	}

	public String getTemplate() {
		return template;
	}

	public String getDomain() {
		return domain;
	}
}
