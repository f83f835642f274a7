/*
 * Holds upload settings: temp, target and simple storage roots, the flag traditionalOrNot, two
 * pool sizes and speedLimited. Fields left unset stay null, false or 0.
 */
package com.zaldavan.sword.extensions.fileupload.vo;

/**
 * UploadUtil.loadConfig(Properties) fills these fields by reflection, matching property keys to
 * field names exactly, so renaming a field renames its key. Only String, boolean/Boolean and
 * int/Integer fields get values.
 */
public class UploadConfig {
	private String tempPathRoot;
	private String targetRoot;
	private String simpleRoot;
	private boolean traditionalOrNot;
	private int groupPoolSize;
	private int simpleTaskPoolSize;
	private int speedLimited;

	public String getTempPathRoot() {
		return tempPathRoot;
	}

	public void setTempPathRoot(String tempPathRoot) {
		this.tempPathRoot = tempPathRoot;
	}

	public String getTargetRoot() {
		return targetRoot;
	}

	public void setTargetRoot(String targetRoot) {
		this.targetRoot = targetRoot;
	}

	public String getSimpleRoot() {
		return simpleRoot;
	}

	public void setSimpleRoot(String simpleRoot) {
		this.simpleRoot = simpleRoot;
	}

	public boolean isTraditionalOrNot() {
		return traditionalOrNot;
	}

	public void setTraditionalOrNot(boolean traditionalOrNot) {
		this.traditionalOrNot = traditionalOrNot;
	}

	public int getGroupPoolSize() {
		return groupPoolSize;
	}

	public void setGroupPoolSize(int groupPoolSize) {
		this.groupPoolSize = groupPoolSize;
	}

	public int getSpeedLimited() {
		return speedLimited;
	}

	public void setSpeedLimited(int speedLimited) {
		this.speedLimited = speedLimited;
	}

	public int getSimpleTaskPoolSize() {
		return simpleTaskPoolSize;
	}

	public void setSimpleTaskPoolSize(int simpleTaskPoolSize) {
		this.simpleTaskPoolSize = simpleTaskPoolSize;
	}

}
