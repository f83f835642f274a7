/*
 * Serializable bean for an index entry over a stored XML record. It holds the id, business code,
 * two business pointers, a storage location, attribution and audit fields, a record count and an
 * optional XMLExtensionInfoVO. It has only getters, setters and a toString, and nothing here
 * checks values or links the entry to an XMLDataVO.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

import com.zaldavan.sword.kernel.utils.SwordDateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * XMLTDataStore数据存储单元索引 xmldatastoreindex
 */
public class XMLIndexInfoVO implements Serializable{
	
	private static final long serialVersionUID = 387136296933740159L;

	/*主键*/
	private String id;
	
	/*业务指针1*/
	private String ywzj1;
	
	/*业务指针2*/
	private String ywzj2;	
	
	/*存储位置*/
	private String ccwz;
	
	/*业务编号*/
	private String code;

	/*登记人代码*/
	private String lrr_dm;
	
	/*登记日期*/
	private Date lrrq;
	
	/*修改人代码*/
	private String xgr_dm;
	
	/*修改日期*/
	private Date  xgrq;	
	
	/*数据归属日期*/
	private Date  sjgsrq;	
	
	/*数据归属地区*/
	private String sjgsdq;
	
	/*数据归属税局机构*/
	private String sjgssjjg;	
	
	/*数据来源渠道*/
	private String sjlyqd;

	/*业务分类代码*/
	private String ywfl_dm;	
		
	/*业务对应的实际记录数*/
	private long zbzs;	
	
	/*拓展信息*/
	private XMLExtensionInfoVO extensionInfoVO = null;
	
	/**
	 * Held by reference only; toString does not print it, so two entries that differ only in their
	 * extension look the same in logs.
	 */
	public XMLExtensionInfoVO getExtensionInfoVO() {
		return extensionInfoVO;
	}
	public void setExtensionInfoVO(XMLExtensionInfoVO extensionInfoVO) {
		this.extensionInfoVO = extensionInfoVO;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getYwzj1() {
		return ywzj1;
	}
	public void setYwzj1(String ywzj1) {
		this.ywzj1 = ywzj1;
	}
	public String getYwzj2() {
		return ywzj2;
	}
	public void setYwzj2(String ywzj2) {
		this.ywzj2 = ywzj2;
	}
	public String getCcwz() {
		return ccwz;
	}
	public void setCcwz(String ccwz) {
		this.ccwz = ccwz;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getSjlyqd() {
		return sjlyqd;
	}
	public void setSjlyqd(String sjlyqd) {
		this.sjlyqd = sjlyqd;
	}
	/**
	 * This is a primitive long, so an unset count reads as 0 rather than null and cannot mark
	 * "unknown"; toString leaves it out.
	 */
	public long getZbzs() {
		return zbzs;
	}
	public void setZbzs(long zbzs) {
		this.zbzs = zbzs;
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
	/**
	 * Public here, while XMLDataVO keeps its setLrrq protected, so an index entry's entry date can
	 * be set from any package.
	 */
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
	
	public String getSjgssjjg() {
		return sjgssjjg;
	}
	public void setSjgssjjg(String sjgssjjg) {
		this.sjgssjjg = sjgssjjg;
	}
	public String getYwfl_dm() {
		return ywfl_dm;
	}
	public void setYwfl_dm(String ywfl_dm) {
		this.ywfl_dm = ywfl_dm;
	}

	/**
	 * Writes every field except zbzs and extensionInfoVO as a label, a colon, the value and a
	 * trailing space, in declaration order. Null strings and dates print as empty, and dates use
	 * SwordDateUtils with format index 0. For example, an object with only id "7" set gives "id:7
	 * ywzj1: ywzj2: ccwz: ..." and ends with a space.
	 */
	public String toString() {
	
		StringBuilder str = new StringBuilder(256);
		str
		.append("id:")					/*主键*/
		.append(id!=null?id:"")
		.append(" ")
		.append("ywzj1:")				/*业务指针1*/
		.append(ywzj1!=null?ywzj1:"")
		.append(" ")
		.append("ywzj2:")				/*业务指针2*/
		.append(ywzj2!=null?ywzj2:"")
		.append(" ")
		.append("ccwz:")				/*存储位置*/
		.append(ccwz!=null?ccwz:"")
		.append(" ")
		.append("code:")				/*业务编号*/
		.append(code!=null?code:"")	
		.append(" ")
		.append("lrr_dm:")				/*登记人代码*/
		.append(lrr_dm!=null?lrr_dm:"")
		.append(" ")
		.append("lrrq:")				/*登记日期*/
		.append(lrrq!=null?SwordDateUtils.toDateStrByFormatIndex(lrrq, 0):"")
		.append(" ")
		.append("xgr_dm:")				/*修改人代码*/	
		.append(xgr_dm!=null?xgr_dm:"")
		.append(" ")
		.append("xgrq:")				/*修改日期*/	
		.append(xgrq!=null?SwordDateUtils.toDateStrByFormatIndex(xgrq, 0):"")
		.append(" ")
		.append("sjgsrq:")				/*数据归属日期*/
		.append(sjgsrq!=null?SwordDateUtils.toDateStrByFormatIndex(sjgsrq, 0):"")
		.append(" ")
		.append("sjgsdq:")				/*数据归属地区*/
		.append(sjgsdq!=null?sjgsdq:"")
		.append(" ")
		.append("sjgssjjg:")			/*数据归属税局机构*/
		.append(sjgssjjg!=null?sjgssjjg:"")
		.append(" ")
		.append("sjlyqd:")				/*数据来源渠道*/
		.append(sjlyqd!=null?sjlyqd:"")
		.append(" ")
		.append("ywfl_dm:")				/*业务分类代码*/
		.append(ywfl_dm!=null?ywfl_dm:"")
		.append(" ");
		return str.toString();
	}

}
