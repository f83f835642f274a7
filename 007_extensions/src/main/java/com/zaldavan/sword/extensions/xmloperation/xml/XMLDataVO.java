/*
 * Serializable bean carrying an id, a business code, the XML text, and the attribution, entry and
 * category fields that go with it, plus an optional XMLExtensionInfoVO. Three constructors set
 * either nothing, the code and data, or those two plus the id. Every other field is set through
 * setters. Nothing here validates values or ties the record to an XMLIndexInfoVO.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

import com.zaldavan.sword.kernel.utils.SwordDateUtils;

import java.io.Serializable;
import java.util.Date;

public class XMLDataVO implements Serializable {
	
	private static final long serialVersionUID = -6171074204092402861L;
	
	/**
	 * Leaves every field null.
	 */
	public XMLDataVO() {
	}
	
	public XMLDataVO(String code, String data) {
		this.code = code;
		this.data = data;
	}

	/**
	 * Delegates to the two-argument constructor first and then sets id, so code and data are
	 * assigned the same way in both constructors.
	 */
	public XMLDataVO(String id,String code, String data) {
		this(code,data);
		this.id = id;
	}

	/*主键*/
	private String id;
	
	/*业务编号*/
	private String code;
	
	/*xml数据*/
	private String data;
	
	/*数据归属日期*/
	private Date sjgsrq;

	/*数据归属地区*/
	private String sjgsdq;

	/*数据归属税局机构*/
	private String sjgssjjg;
	
	/*登记人代码*/
	private String lrr_dm;
	
	/*登记日期*/
	private Date lrrq;
	
	/*业务分类代码*/
	private String ywfl_dm;
	
	/*拓展信息*/
	private XMLExtensionInfoVO extensionInfoVO = null;
	
	/*业务指针1*/
	private String ywzj1;

	/*业务指针2*/
	private String ywzj2;
	
	
	
	
	/**
	 * Held by reference only, and toString leaves it out.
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
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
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
	 * Every other setter here is public, but this one is protected, so lrrq can be set only from
	 * this package or from a subclass. XMLExtensionInfoVO and XMLIndexInfoVO both expose a public
	 * setLrrq.
	 */
	protected void setLrrq(Date lrrq) {
		this.lrrq = lrrq;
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
	
	/**
	 * Dates are formatted by SwordDateUtils.toDateStrByFormatIndex with index 0, and null fields
	 * print as empty. The data field is written in full, so the output grows past the initial
	 * 256-character capacity when the XML is long. The extension object is not printed.
	 */
	public String toString() {
		
		StringBuilder str = new StringBuilder(256);
		
		str
		.append("id:")					/*主键*/
		.append(id!=null?id:"")
		.append(" ")
		.append("code:")				/*业务编号*/
		.append(code!=null?code:"")
		.append(" ")
		.append("data:")				/*xml数据*/
		.append(data!=null?data:"")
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
		.append("lrr_dm:")				/*登记人代码*/
		.append(lrr_dm!=null?lrr_dm:"")
		.append(" ")
		.append("lrrq:")				/*登记日期*/
		.append(lrrq!=null?SwordDateUtils.toDateStrByFormatIndex(lrrq, 0):"")
		.append(" ")
		.append("ywfl_dm:")				/*业务分类代码*/
		.append(ywfl_dm!=null?ywfl_dm:"")
		.append(" ")
		.append("ywzj1:")				/*业务指针1*/
		.append(ywzj1!=null?ywzj1:"")
		.append(" ")
		.append("ywzj2:")				/*业务指针2*/
		.append(ywzj2!=null?ywzj2:"")
		.append(" ");
		
		
		return str.toString();
	}

	
}
