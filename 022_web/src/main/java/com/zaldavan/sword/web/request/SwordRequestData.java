/*
 * Turns flat form parameter names with bracket segments into a nested tree of maps, then into
 * fastjson objects. addData splits a name like user[addr][city] into path segments and walks or
 * creates maps along them, and an empty segment from [] takes the next index. convertToJSON walks
 * that tree recursively, turning numeric keys into JSON array elements ordered by index. parseData
 * binds the json field to a Java class, so convertToJSON must run first or it sees stale or empty
 * data.
 */
package com.zaldavan.sword.web.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SwordRequestData implements Serializable {

	private static final long serialVersionUID = -149521227429520874L;
	private Map<String, Object> dataMap = new HashMap<String, Object>();
	/**
	 * Result of the last convertToJSON call; empty until then.
	 */
	public JSONObject json = new JSONObject();

	/**
	 * Shorter keys first, then lexical order, so indexes sort numerically: 2 before 10, where
	 * plain string order would put 10 first.
	 */
	private static final Comparator<String> INDEX_ORDER = new Comparator<String>() {
		public int compare(String a, String b) {
			if (a.length() != b.length()) {
				return a.length() - b.length();
			}
			return a.compareTo(b);
		}
	};

	/**
	 * Example: a[0][name] splits on '[' into a, 0], name] and trailing brackets are trimmed,
	 * giving [a, 0, name]; a[] gives [a, ""].
	 */
	private List<String> analyParamName(String paramName) {
		List<String> params = new ArrayList<String>();
		if (paramName.contains("[")) {
			String[] tempArray = paramName.split("\\[");
			for (String tempStr : tempArray) {
				if (tempStr.endsWith("]")) {
					tempStr = tempStr.substring(0, tempStr.length() - 1);
				}
				params.add(tempStr);
			}
		} else {
			params.add(paramName);
		}
		return params;
	}

	/**
	 * Also true for the empty string, since the loop never runs.
	 */
	private boolean isNumeric(String str) {
		int i = str.length();
		while (--i >= 0) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// 转换逻辑采用递归回调方式
	@SuppressWarnings("unchecked")
	private Object convert(String key, Object value, JSONObject parent) {
		// A map becomes a JSONObject of its converted children stored under key; any other value
		// is stored as is.
		if (value instanceof Map) {
			Map<String, Object> tempMap = (Map<String, Object>) value;
			JSONObject json = new JSONObject();
			List<String> keyset = new ArrayList<String>(tempMap.keySet());
			// HashMap iteration order is arbitrary, so this sort is what puts array elements in
			// index order.
			Collections.sort(keyset, INDEX_ORDER);
			for (String tempKey : keyset) {
				Object tempValue = tempMap.get(tempKey);
				// Numeric keys become array elements under the parent key, in index order.
				if (isNumeric(tempKey)) { // 如果是数字则组装成数组
					JSONArray jsonArray = parent.getJSONArray(key);
					if (jsonArray == null) {
						jsonArray = new JSONArray();
						parent.put(key, jsonArray);
					}
					// Each element is converted into a scratch object under its index and taken
					// back out, so map elements become JSONObjects and string elements stay
					// strings.
					JSONObject jsonObj = new JSONObject();
					convert(tempKey, tempValue, jsonObj);
					jsonArray.add(jsonObj.get(tempKey));
				} else {
					convert(tempKey, tempValue, json);
				}
			}
			// If numeric keys already placed an array under key, that array is kept.
			if (!parent.containsKey(key)) {
				parent.put(key, json);
			}
		} else {
			parent.put(key, value);
		}
		return parent;
	}

	/**
	 * 将请求属性转换为单一JSONObject对象
	 * 
	 * @return
	 */
	public JSONObject convertToJSON() {
		// A fresh object on each call, so repeated conversions do not accumulate.
		json = new JSONObject();
		Set<String> keyset = dataMap.keySet();
		for (String key : keyset) {
			Object value = dataMap.get(key);
			convert(key, value, json);
		}
		return json;
	}

	/**
	 * 添加数据
	 */
	public void addData(String paramName, String paramValue) {
		List<String> paramList = analyParamName(paramName);
		addData(paramList, paramValue, dataMap);
	}

	@SuppressWarnings("unchecked")
	private void addData(List<String> paramList, String paramValue,
			Map<String, Object> parent) {
		// Consumes one segment per level by removing it from the list, so the list is changed by
		// the call.
		if (paramList.size() > 0) {
			String paramName = paramList.remove(0);
			if (paramList.size() == 0) {
				if ("".equals(paramName)) {
					// An empty segment takes the current entry count: with keys 0 and 1 present it
					// becomes 2.
					paramName = String.valueOf(parent.size());
				}
				parent.put(paramName, paramValue);
			} else {
				// Intermediate segments must hold nested maps; if a plain value was stored under
				// the same name first, this cast throws ClassCastException.
				Map<String, Object> current = (Map<String, Object>) parent
						.get(paramName);
				if (current == null) {
					current = new HashMap<String, Object>();
					parent.put(paramName, current);
				}
				addData(paramList, paramValue, current);
			}
		}
	}

	/**
	 * 解析数据为对象
	 * 
	 * @param clazz
	 *            :json对应对象的Class对象
	 * @return 返回对应对象
	 */
	public <T> T parseData(Class<T> clazz) {
		// Serializes and reparses the last built json; SupportArrayToBean lets fastjson fill a
		// bean from a JSON array as well as an object.
		return JSON.parseObject(json.toJSONString(), clazz,
				Feature.SupportArrayToBean);
	}
}
