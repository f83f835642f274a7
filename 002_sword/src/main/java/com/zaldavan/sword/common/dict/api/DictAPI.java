/*
 * A static facade over the dictionary services under /sys/dict. Each public method packs its
 * arguments into name/value pairs and passes them to getResult. getResult copies the pairs into a
 * SwordDefaultRequest, calls the service path through SwordServiceUtils.callService, and unwraps
 * the data of the returned ServiceResult. Each caller then casts that data to its declared type.
 * Lists of entities go through DictConstant.formatEntityToVO, while map and VO results are
 * returned as the service gave them. The class is abstract, holds no state, and is only used
 * through its static methods.
 */
package com.zaldavan.sword.common.dict.api;

import com.zaldavan.sword.common.dict.constants.DictConstant;
import com.zaldavan.sword.common.dict.model.entity.PdWebDictionary;
import com.zaldavan.sword.common.dict.model.vo.PdWebDictionaryVO;
import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.gs.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DictAPI {

	/**
	 * Sends dictType and rootCode. If the service data is null, formatEntityToVO turns it into an
	 * empty list rather than returning null.
	 */
	public static List<PdWebDictionaryVO> queryDictTreeByRootCode(String dictType, String rootCode) throws SwordBaseCheckedException {
		List<Object[]> paramsList = new ArrayList<Object[]>();
		paramsList.add(new Object[] {"dictType", dictType});
		paramsList.add(new Object[] {"rootCode", rootCode});

		// The cast targets ArrayList, not List. Any other List implementation from the service
		// would raise ClassCastException here.
		@SuppressWarnings("unchecked")
		List<PdWebDictionary> recordList = (ArrayList<PdWebDictionary>)getResult("/sys/dict/queryDictTreeByRootCode", paramsList);

		List<PdWebDictionaryVO> resultList = DictConstant.formatEntityToVO(recordList);
		return resultList;
	}

	/**
	 * Same flow as queryDictTreeByRootCode, but the pair carries parentId and goes to
	 * querySubDictList.
	 */
	public static List<PdWebDictionaryVO> querySubDictList(String dictType, String parentId) throws SwordBaseCheckedException {
		List<Object[]> paramsList = new ArrayList<Object[]>();
		paramsList.add(new Object[] {"dictType", dictType});
		paramsList.add(new Object[] {"parentId", parentId});

		@SuppressWarnings("unchecked")
		List<PdWebDictionary> recordList = (ArrayList<PdWebDictionary>) getResult("/sys/dict/querySubDictList", paramsList);
		List<PdWebDictionaryVO> resultList = DictConstant.formatEntityToVO(recordList);
		return resultList;
	}

	/**
	 * Same flow again, with uuid as the key sent to queryCurAndSubDictList.
	 */
	public static List<PdWebDictionaryVO> queryCurAndSubDictList(String dictType, String uuid) throws SwordBaseCheckedException {
		List<Object[]> paramsList = new ArrayList<Object[]>();
		paramsList.add(new Object[] {"dictType", dictType});
		paramsList.add(new Object[] {"uuid", uuid});

		@SuppressWarnings("unchecked")
		List<PdWebDictionary> recordList = (ArrayList<PdWebDictionary>) getResult("/sys/dict/queryCurAndSubDictList", paramsList);
		List<PdWebDictionaryVO> resultList = DictConstant.formatEntityToVO(recordList);
		return resultList;
	}

	public static List<PdWebDictionaryVO> queryFromRootByCode(String dictType, String code, boolean queryAllTree) throws SwordBaseCheckedException {
		List<Object[]> paramsList = new ArrayList<Object[]>();
		paramsList.add(new Object[] {"dictType", dictType});
		paramsList.add(new Object[] {"code", code});
		// The boolean is sent as text, because getResult passes every value through formatObject.
		// For example, true travels as "true".
		paramsList.add(new Object[] {"queryAllTree", queryAllTree});

		@SuppressWarnings("unchecked")
		List<PdWebDictionary> recordList = (ArrayList<PdWebDictionary>) getResult("/sys/dict/queryFromRootByCode", paramsList);
		List<PdWebDictionaryVO> resultList = DictConstant.formatEntityToVO(recordList);
		return resultList;
	}

	/**
	 * The result is cast straight to a map keyed as the service chose, with no entity-to-VO
	 * conversion here.
	 */
	public static Map<String, List<PdWebDictionaryVO>> queryByClassifications(String[] classifications) throws SwordBaseCheckedException {
		List<Object[]> paramsList = new ArrayList<Object[]>();

		String classifiers = "";
		// Builds a leading-comma string and then drops the first character. For example, {"A","B"}
		// becomes ",A,B" and then "A,B". An empty array leaves "", and substring(1) on it throws
		// StringIndexOutOfBoundsException. A null array throws NullPointerException in the loop.
		for(String classifier : classifications) {
			classifiers += "," + classifier;
		}
		paramsList.add(new Object[] {"classifications", classifiers.substring(1)} );

		@SuppressWarnings("unchecked")
		Map<String, List<PdWebDictionaryVO>> resultMap = (HashMap<String, List<PdWebDictionaryVO>>) getResult("/sys/dict/queryByClassifications", paramsList);
		return resultMap;
	}

	public static Map<String, PdWebDictionaryVO> queryByCodes(String dictClassification, String[] codeArray) throws SwordBaseCheckedException {
		List<Object[]> paramsList = new ArrayList<Object[]>();
		paramsList.add(new Object[] {"dictClassification", dictClassification});

		// Uses the same comma joining as queryByClassifications: {"01","02"} is sent as "01,02",
		// and an empty array throws on substring(1).
		String codes = "";
		for(String code : codeArray) {
			codes += "," + code;
		}
		paramsList.add(new Object[] {"codeArray", codes.substring(1)});

		@SuppressWarnings("unchecked")
		Map<String, PdWebDictionaryVO> resultMap = (HashMap<String, PdWebDictionaryVO>) getResult("/sys/dict/queryByCodes", paramsList);
		return resultMap;
	}

	public static PdWebDictionaryVO queryByCode(String dictClassification, String selfCode) throws SwordBaseCheckedException {
		List<Object[]> paramsList = new ArrayList<Object[]>();
		paramsList.add(new Object[] {"dictClassification", dictClassification});
		paramsList.add(new Object[] {"selfCode", selfCode});
		// queryChildren false makes the same path that queryByCodeWithChildren uses return a
		// single VO, which is cast directly.
		paramsList.add(new Object[] {"queryChildren", false});

		PdWebDictionaryVO result = (PdWebDictionaryVO)getResult("/sys/dict/queryByCode", paramsList);
		return result;
	}

	public static List<PdWebDictionaryVO> queryByCodeWithChildren(String dictClassification, String selfCode) throws SwordBaseCheckedException {
		List<Object[]> paramsList = new ArrayList<Object[]>();
		paramsList.add(new Object[] {"dictClassification", dictClassification});
		paramsList.add(new Object[] {"selfCode", selfCode});
		// Shares the /sys/dict/queryByCode path with queryByCode. With queryChildren true, the
		// data is cast to a list of VOs instead of a single one.
		paramsList.add(new Object[] {"queryChildren", true});

		@SuppressWarnings("unchecked")
		List<PdWebDictionaryVO> resultList = (ArrayList<PdWebDictionaryVO>) getResult("/sys/dict/queryByCode", paramsList);
		return resultList;
	}

	public static PdWebDictionaryVO queryByCodeAndParent(String dictClassification, String parentCode, String selfCode) throws SwordBaseCheckedException {
		List<Object[]> paramsList = new ArrayList<Object[]>();
		paramsList.add(new Object[] {"dictClassification", dictClassification});
		paramsList.add(new Object[] {"parentCode", parentCode});
		paramsList.add(new Object[] {"selfCode", selfCode});
		// The false/true pair here mirrors queryByCode: this method expects one VO, and
		// queryByCodeAndParentWithChildren expects a list from the same path.
		paramsList.add(new Object[] {"queryChildren", false});

		PdWebDictionaryVO result = (PdWebDictionaryVO) getResult("/sys/dict/queryByCodeAndParent", paramsList);
		return result;
	}

	public static List<PdWebDictionaryVO> queryByCodeAndParentWithChildren(String dictClassification, String parentCode, String selfCode) throws SwordBaseCheckedException {
		List<Object[]> paramsList = new ArrayList<Object[]>();
		paramsList.add(new Object[] {"dictClassification", dictClassification});
		paramsList.add(new Object[] {"parentCode", parentCode});
		paramsList.add(new Object[] {"selfCode", selfCode});
		paramsList.add(new Object[] {"queryChildren", true});

		@SuppressWarnings("unchecked")
		List<PdWebDictionaryVO> resultList = (ArrayList<PdWebDictionaryVO>) getResult("/sys/dict/queryByCodeAndParent", paramsList);
		return resultList;
	}

	public static PdWebDictionaryVO queryByCodeAndRemarks(String dictClassification, String selfCode, String remarks) throws SwordBaseCheckedException {
		List<Object[]> paramsList = new ArrayList<Object[]>();
		paramsList.add(new Object[] {"dictClassification", dictClassification});
		paramsList.add(new Object[] {"selfCode", selfCode});
		paramsList.add(new Object[] {"remarks", remarks});
		// Single-VO form of the remarks lookup. queryByCodeAndRemarksWithChildren sends true to
		// the same path and casts the data to a list.
		paramsList.add(new Object[] {"queryChildren", false});

		PdWebDictionaryVO result = (PdWebDictionaryVO) getResult("/sys/dict/queryByCodeAndRemarks", paramsList);
		return result;
	}

	public static List<PdWebDictionaryVO> queryByCodeAndRemarksWithChildren(String dictClassification, String selfCode, String remarks) throws SwordBaseCheckedException {
		List<Object[]> paramsList = new ArrayList<Object[]>();
		paramsList.add(new Object[] {"dictClassification", dictClassification});
		paramsList.add(new Object[] {"selfCode", selfCode});
		paramsList.add(new Object[] {"remarks", remarks});
		paramsList.add(new Object[] {"queryChildren", true});

		@SuppressWarnings("unchecked")
		List<PdWebDictionaryVO> resultList = (ArrayList<PdWebDictionaryVO>) getResult("/sys/dict/queryByCodeAndRemarks", paramsList);
		return resultList;
	}

	// 以键值对作为请求数据调用指定服务，返回其ServiceResult中的数据
	private static Object getResult(String methodNS, List<Object[]> paramsList) throws SwordBaseCheckedException {
		// Returns null when the path fails StringUtil.checkStringValue or the list is null. Every
		// caller here passes a literal path and a fresh list.
		if(StringUtil.checkStringValue(methodNS) && paramsList != null) {
			SwordDefaultRequest iReq = new SwordDefaultRequest();
			for(Object[] params : paramsList) {
				// Element 0 of each pair is the key and element 1 the value. Both go through
				// formatObject, so a null becomes "" and anything else its toString text.
				iReq.addData(formatObject(params[0]), formatObject(params[1]));
			}
			// The request is passed as the only element of the argument array. The response model
			// is assumed to be a ServiceResult, and any other type makes the cast throw
			// ClassCastException.
			ISwordResponse res = (ISwordResponse) SwordServiceUtils.callService(methodNS, new Object[]{iReq});
			ServiceResult sr = (ServiceResult)res.getModel();
			return sr.getData();
		}
		return null;
	}

	/**
	 * Maps null to "" and anything else to its toString text. For example, Boolean.FALSE becomes
	 * "false".
	 */
	private static String formatObject(Object obj) {
		if(obj == null) obj = "";
		return obj.toString();
	}

}
