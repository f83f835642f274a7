/*
 * Serializable bean of extra attributes attached to an XML record, reached from XMLDataVO and
 * XMLIndexInfoVO through their extensionInfoVO field. Besides getters and setters, it offers
 * checkInsertData, which rejects an object whose required insert fields are null. Its toString
 * lists every instance field. Unlike XMLDataVO, it has an editor code and edit date but no
 * tax-office attribution field, and every setter is public.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * XMLTDataStore数据存储单元 xmltdatastore的扩展表
 */
public class XMLExtensionInfoVO implements Serializable{
	
	/**
	 * A constant 1 rather than a computed value; changing it makes previously serialized objects
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String lcslid = null;

	/*登记序号*/
	private BigDecimal djxh = null;
	
	/*受理税务事项代码*/
	private String slswsx_dm = null;
	
	/**
	 * Required by checkInsertData, unlike every field declared above it.
	 */
	private Date xmlpzhsj = null;
	
	private String hdslid = null;	

	private String sjslid = null;		

	private String ywuuid = null;	

	private String dzbzdszl_dm = null;

	/*渠道来源代码*/
	private String qdly_dm = null;

	/*数据归属日期*/
	private Date sjgsrq;

	/*数据归属地区*/
	private String sjgsdq;

	/*登记人代码*/
	private String lrr_dm;
	
	/*登记日期*/
	private Date lrrq;
	
	/*修改人代码*/
	private String xgr_dm;
	
	/*修改日期*/
	private Date xgrq;
	
    /*业务预留字段1*/
    private String ywylzd1 = null;

	public String getLcslid() {
		return lcslid;
	}
	public void setLcslid(String lcslid) {
		this.lcslid = lcslid;
	}
	/**
	 * Stored as a BigDecimal, which toString appends through BigDecimal.toString; that method can
	 * use exponent form, so unscaled 1 with scale -3 prints as 1E+3.
	 */
	public BigDecimal getDjxh() {
		return djxh;
	}
	public void setDjxh(BigDecimal djxh) {
		this.djxh = djxh;
	}
	public String getSlswsx_dm() {
		return slswsx_dm;
	}
	public void setSlswsx_dm(String slswsx_dm) {
		this.slswsx_dm = slswsx_dm;
	}
	public Date getXmlpzhsj() {
		return xmlpzhsj;
	}
	public void setXmlpzhsj(Date xmlpzhsj) {
		this.xmlpzhsj = xmlpzhsj;
	}
	public String getHdslid() {
		return hdslid;
	}
	public void setHdslid(String hdslid) {
		this.hdslid = hdslid;
	}
	public String getSjslid() {
		return sjslid;
	}
	public void setSjslid(String sjslid) {
		this.sjslid = sjslid;
	}
	public String getYwuuid() {
		return ywuuid;
	}
	public void setYwuuid(String ywuuid) {
		this.ywuuid = ywuuid;
	}
	public String getDzbzdszl_dm() {
		return dzbzdszl_dm;
	}
	public void setDzbzdszl_dm(String dzbzdszl_dm) {
		this.dzbzdszl_dm = dzbzdszl_dm;
	}
	public String getQdly_dm() {
		return qdly_dm;
	}
	public void setQdly_dm(String qdly_dm) {
		this.qdly_dm = qdly_dm;
	}
	public Date getSjgsrq() {
		return sjgsrq;
	}
	public void setSjgsrq(Date sjgsrq) {
		this.sjgsrq = sjgsrq;
	}
	public String getSjgsdq() {
		return sjgsdq;
	}
	public void setSjgsdq(String sjgsdq) {
		this.sjgsdq = sjgsdq;
	}
	public String getLrr_dm() {
		return lrr_dm;
	}
	public void setLrr_dm(String lrr_dm) {
		this.lrr_dm = lrr_dm;
	}
	public Date getLrrq() {
		return lrrq;
	}
	public void setLrrq(Date lrrq) {
		this.lrrq = lrrq;
	}
	public String getXgr_dm() {
		return xgr_dm;
	}
	public void setXgr_dm(String xgr_dm) {
		this.xgr_dm = xgr_dm;
	}
	public Date getXgrq() {
		return xgrq;
	}
	public void setXgrq(Date xgrq) {
		this.xgrq = xgrq;
	}
	
	public String getYwylzd1() {
		return ywylzd1;
	}
	public void setYwylzd1(String ywylzd1) {
		this.ywylzd1 = ywylzd1;
	}
	/**
	 * Checks xmlpzhsj, lrr_dm, lrrq and sjgsdq in that order and throws on the first null, so when
	 * lrr_dm and lrrq are both null only lrr_dm is reported. Only null fails: an empty string
	 * passes, and sjgsrq, djxh and every other field are never checked. The method is protected,
	 * so callers must be in this package or a subclass.
	 */
	protected void checkInsertData() throws SwordBaseCheckedException{
		if(this.xmlpzhsj==null) throw new SwordBaseCheckedException("\u65b0\u589e\u6570\u636e\u65f6"+"xmlpzhsj\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
		if(this.lrr_dm==null) throw new SwordBaseCheckedException("\u65b0\u589e\u6570\u636e\u65f6"+"lrr_dm\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
		if(this.lrrq==null) throw new SwordBaseCheckedException("\u65b0\u589e\u6570\u636e\u65f6"+"lrrq\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
		if(this.sjgsdq==null) throw new SwordBaseCheckedException("\u65b0\u589e\u6570\u636e\u65f6"+"sjgsdq\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
	}
	
	/**
	 * Prints sjgsdq before sjgsrq, the reverse of their declaration order, so code that reads this
	 * output by position must follow the printed order. Date fields use SwordDateUtils with format
	 * index 0, nulls print as empty, and the 1024-character capacity only sets the starting buffer
	 * size.
	 */
	public String toString() {
	
		StringBuilder str = new StringBuilder(1024);
		str
		.append("lcslid:")
		.append(lcslid!=null?lcslid:"")
		.append(" ")
		.append("djxh:")					/*登记序号*/
		.append(djxh!=null?djxh:"")
		.append(" ")
		.append("slswsx_dm:")				/*受理税务事项代码*/
		.append(slswsx_dm!=null?slswsx_dm:"")
		.append(" ")
		.append("xmlpzhsj:")
		.append(xmlpzhsj!=null?SwordDateUtils.toDateStrByFormatIndex(xmlpzhsj, 0):"")
		.append(" ")
		.append("hdslid:")
		.append(hdslid!=null?hdslid:"")
		.append(" ")
		.append("sjslid:")
		.append(sjslid!=null?sjslid:"")
		.append(" ")
		.append("ywuuid:")
		.append(ywuuid!=null?ywuuid:"")
		.append(" ")
		.append("dzbzdszl_dm:")
		.append(dzbzdszl_dm!=null?dzbzdszl_dm:"")
		.append(" ")
		.append("qdly_dm:")					/*渠道来源代码*/
		.append(qdly_dm!=null?qdly_dm:"")
		.append(" ")
		.append("sjgsdq:")					/*数据归属地区*/
		.append(sjgsdq!=null?sjgsdq:"")
		.append(" ")
		.append("sjgsrq:")					/*数据归属日期*/
		.append(sjgsrq!=null?SwordDateUtils.toDateStrByFormatIndex(sjgsrq, 0):"")
		.append(" ")
		.append("lrr_dm:")					/*录入人代码*/
		.append(lrr_dm!=null?lrr_dm:"")
		.append(" ")
		.append("lrrq:")					/*录入日期*/
		.append(lrrq!=null?SwordDateUtils.toDateStrByFormatIndex(lrrq, 0):"")
		.append(" ")
		.append("xgr_dm:")					/*修改人代码*/
		.append(xgr_dm!=null?xgr_dm:"")
		.append(" ")
		.append("xgrq:")					/*修改日期*/
		.append(xgrq!=null?SwordDateUtils.toDateStrByFormatIndex(xgrq, 0):"")
		.append(" ")
		.append("ywylzd1:")					/*业务预留字段1*/
		.append(ywylzd1!=null?ywylzd1:"")
		.append(" ") ;
		return str.toString();
	}
}
