/*
 * A serializable value object carrying the fields of one dictionary entry: ids, codes, names,
 * sequence, the alive and leaf flags, parent, root code and classification. It can be built empty,
 * copied from a PdWebDictionary entity, given every field, or given just the id or the id, parent
 * and leaf flag. Fields it is not given keep Java defaults. Plain getters and setters expose every
 * field with no checks or conversion.
 */
package com.zaldavan.sword.common.dict.model.vo;

import com.zaldavan.sword.common.dict.model.entity.PdWebDictionary;
import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

public class PdWebDictionaryVO implements IValueObject {

	/**
	 * Fixed so that serialized instances stay readable while the class keeps a compatible layout.
	 * Changing it makes forms written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 3313539265497237546L;

	private String id;
	private String code;
	private String remarks;	// 备注
	private String description; // 描述
	/**
	 * Kept as int rather than boolean. DictConstant defines State_Alive 1 / State_Death 0 and
	 * Level_Leaf 1 / Level_Branch 0 for flags of these names.
	 */
	private int isAlive;	// 是否有效
	private int isLeaf;
	private String name;
	private int codeSequence;
	private String parentId;
	private String rootCode;
	private String shortName;
	private String dictType;
	private String dictClassification;

	/**
	 * Leaves every String null and every int 0.
	 */
	public PdWebDictionaryVO() {}

	/**
	 * Copies all thirteen entity fields through the full constructor. A null entity throws
	 * NullPointerException at the first getter call.
	 */
	public PdWebDictionaryVO(PdWebDictionary dict) {
		this(dict.getId(), dict.getCode(), dict.getRemarks(), dict.getDescription(), dict.getIsAlive(), dict.getIsLeaf(), dict.getName(), dict.getCodeSequence(), dict.getParentId(), dict.getRootCode(), dict.getShortName(), dict.getDictType(), dict.getDictClassification());
	}

	/**
	 * Assigns each argument to the field of the same position with no validation, so nulls and any
	 * int values are stored as given.
	 */
	public PdWebDictionaryVO(String id, String code, String remarks, String description, int isAlive, int isLeaf, String name, int codeSequence, String parentId, String rootCode, String shortName, String dictType, String dictClassification) {
		this.id = id;
		this.code = code;
		this.remarks = remarks;
		this.description = description;
		this.isAlive = isAlive;
		this.isLeaf = isLeaf;
		this.name = name;
		this.codeSequence = codeSequence;
		this.parentId = parentId;
		this.rootCode = rootCode;
		this.shortName = shortName;
		this.dictType = dictType;
		this.dictClassification = dictClassification;
	}

	/**
	 * Only the id is set, so the other Strings are null and the flags and sequence are 0.
	 */
	public PdWebDictionaryVO(String id) {
		this.id = id;
	}

	/**
	 * Sets only the tree-shape fields. With isLeaf given as 0 or 1, code, name and the other
	 * Strings stay null.
	 */
	public PdWebDictionaryVO(String id, String parentId, int isLeaf) {
		this.id = id;
		this.parentId = parentId;
		this.isLeaf = isLeaf;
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

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIsAlive() {
		return isAlive;
	}

	public void setIsAlive(int isAlive) {
		this.isAlive = isAlive;
	}

	public int getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(int isLeaf) {
		this.isLeaf = isLeaf;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCodeSequence() {
		return codeSequence;
	}

	public void setCodeSequence(int codeSequence) {
		this.codeSequence = codeSequence;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getRootCode() {
		return rootCode;
	}

	public void setRootCode(String rootCode) {
		this.rootCode = rootCode;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getDictType() {
		return dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public String getDictClassification() {
		return dictClassification;
	}

	public void setDictClassification(String dictClassification) {
		this.dictClassification = dictClassification;
	}

}
