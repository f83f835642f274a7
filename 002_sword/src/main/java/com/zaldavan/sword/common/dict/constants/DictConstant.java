/*
 * Holds dictionary constants: the simple/tree type enum, 1/0 flags for alive/dead and leaf/branch,
 * a default root id and a date-time pattern. It also converts entity lists into VO lists, one VO
 * per entity and in the same order.
 */
package com.zaldavan.sword.common.dict.constants;

import com.zaldavan.sword.common.dict.model.entity.PdWebDictionary;
import com.zaldavan.sword.common.dict.model.vo.PdWebDictionaryVO;

import java.util.ArrayList;
import java.util.List;

public abstract class DictConstant {

	public enum DictType {
		simple,	// 简单字典
		tree;	// 树形字典
	}

	public static final int State_Alive = 1;
	public static final int State_Death = 0;

	public static final int Level_Leaf = 1;	//叶子节点
	public static final int Level_Branch = 0;	// 枝节点

	public static final String DefaultRootId = "ROOT";
	public static final String DefaultTimeFormat = "yyyy-MM-dd HH:mm:ss";


	/**
	 * 将标准字典对象转换为VO对象
	 *
	 * @param recordList 查询所得字典对象的标准集合
	 * @return VO对象标准集合
	 */
	public static List<PdWebDictionaryVO> formatEntityToVO (List<PdWebDictionary> recordList) {
		List<PdWebDictionaryVO> resultList = new ArrayList<PdWebDictionaryVO>();
		// A null input yields an empty list, never null, so DictAPI can return the result without
		// checking.
		if(recordList != null) {
			for(PdWebDictionary pdWebDictionary : recordList) {
				resultList.add(new PdWebDictionaryVO(pdWebDictionary));
			}
			return resultList;
		}
		return resultList;
	}

}
