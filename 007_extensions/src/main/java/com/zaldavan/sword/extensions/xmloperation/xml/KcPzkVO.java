/*
 * Serializable holder for one file's name, path, size, source node and destination node, with
 * getters, setters and a toString that writes each value after its label.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

import java.io.Serializable;

public class KcPzkVO implements Serializable {

	
	private static final long serialVersionUID = -5197704281844695585L;
	
	private String fileName;
	private String filePath;
	/**
	 * This is a primitive, so an unset size reads as 0, and toString prints 0 where an unset
	 * string field prints nothing.
	 */
	private long fileSize;
	private String srcJg;	//文件来源节点
	private String dstJg;	//文件目的节点
	
	public String getSrcJg() {
		return srcJg;
	}
	public void setSrcJg(String srcJg) {
		this.srcJg = srcJg;
	}
	public String getDstJg() {
		return dstJg;
	}
	public void setDstJg(String dstJg) {
		this.dstJg = dstJg;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * A null string field prints as its label with nothing after it; for example, nulls give
	 * "fileName: filePath: ..." and the output ends with a space.
	 */
	public String toString() {
		StringBuilder str = new StringBuilder(64);
		str
		.append("fileName:")					/*文件名*/
		.append(fileName!=null?fileName:"")
		.append(" ")
		.append("filePath:")					/*文件路径*/
		.append(filePath!=null?filePath:"")
		.append(" ")
		.append("fileSize:")					/*文件大小*/
		.append(fileSize)
		.append(" ")
		.append("srcJg:")					/*来源节点*/
		.append(srcJg!=null?srcJg:"")
		.append(" ")
		.append("dstJg:")					/*目的节点*/
		.append(dstJg!=null?dstJg:"")
		.append(" ");
		
		return str.toString();
	}
}
