/*
 * A serializable holder for one property name, its value and a description. All three are plain
 * strings with no validation or defaults, so unset fields stay null.
 */
package com.zaldavan.sword.core.kernel.base.dataElement;

import java.io.Serializable;

/**
 * 配置项或状态项：属性名、属性值及其说明
 */
public class ConfigItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String property;

	private String value;

	private String description;

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
