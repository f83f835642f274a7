/*
 * JPA entity for one item of pd_web_dictionary. Items form a tree through parentId, and rootCode
 * groups the items under one root. Each item carries a code, names, a sort sequence, a
 * classification and type, integer alive and leaf flags, and creator and updater fields with
 * string timestamps. Fields without @Column map to a column of the same name by JPA's default
 * naming. The class only holds values.
 */
package com.zaldavan.sword.common.dict.model.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * 字典项 (pd_web_dictionary)：树形或简单字典的一项，parentId 为 ROOT 的是树根
 */
@Entity
@Table(name="pd_web_dictionary")
@NamedQuery(name="PdWebDictionary.findAll", query="SELECT p FROM PdWebDictionary p")
public class PdWebDictionary extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key with no generator; the caller must set it.
	 */
	@Id
	private String id;

	/**
	 * The id of the parent item in the same table.
	 */
	@Column(name="parent_id")
	private String parentId;

	/**
	 * The root this item belongs to, for selecting a whole dictionary by one value.
	 */
	@Column(name="root_code")
	private String rootCode;

	/**
	 * Unannotated, so it maps to the column "code" by default.
	 */
	private String code;

	private String name;

	@Column(name="short_name")
	private String shortName;

	/**
	 * Primitive int, so a new instance starts at 0 until it is set.
	 */
	@Column(name="code_sequence")
	private int codeSequence;

	private String description;

	/**
	 * The dictionary's classification, stored as a string.
	 */
	@Column(name="dict_classification")
	private String dictClassification;

	@Column(name="dict_type")
	private String dictType;

	/**
	 * Integer flag with a default of 0 on a new instance; its values are not interpreted in this
	 * class.
	 */
	@Column(name="is_alive")
	private int isAlive;

	/**
	 * Integer flag, also 0 on a new instance; this class stores it without checking it against the
	 * tree.
	 */
	@Column(name="is_leaf")
	private int isLeaf;

	private String remarks;

	private String creator;

	@Column(name="create_time")
	private String createTime;

	private String updater;

	/**
	 * Also a plain string, set independently of createTime.
	 */
	@Column(name="update_time")
	private String updateTime;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return this.parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getRootCode() {
		return this.rootCode;
	}

	public void setRootCode(String rootCode) {
		this.rootCode = rootCode;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return this.shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public int getCodeSequence() {
		return this.codeSequence;
	}

	public void setCodeSequence(int codeSequence) {
		this.codeSequence = codeSequence;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDictClassification() {
		return this.dictClassification;
	}

	public void setDictClassification(String dictClassification) {
		this.dictClassification = dictClassification;
	}

	public String getDictType() {
		return this.dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public int getIsAlive() {
		return this.isAlive;
	}

	public void setIsAlive(int isAlive) {
		this.isAlive = isAlive;
	}

	public int getIsLeaf() {
		return this.isLeaf;
	}

	public void setIsLeaf(int isLeaf) {
		this.isLeaf = isLeaf;
	}

	public String getRemarks() {
		return this.remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getCreator() {
		return this.creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdater() {
		return this.updater;
	}

	public void setUpdater(String updater) {
		this.updater = updater;
	}

	public String getUpdateTime() {
		return this.updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
