/*
 * Holds a log file name with its last-modified text and sorts by name.
 */
package com.zaldavan.sword.monitor.log.model;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

/**
 * 日志文件信息，按文件名排序
 */
public class LogFileInfo implements IValueObject, Comparable<LogFileInfo> {
	private static final long serialVersionUID = 1L;

	private String fileName;
	private String lastModified;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	@Override
	public int compareTo(LogFileInfo o) {
		// This is plain String order, so "app.log.10" sorts before "app.log.2". lastModified is
		// ignored, and a null fileName throws NullPointerException.
		return fileName.compareTo(o.fileName);
	}
}
