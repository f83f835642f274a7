/*
 * Converts between IValueObject instances and plain maps, and copies field values from one value
 * object to another by field name. The list methods fill fresh instances from the template
 * object's newInstance() row by row. When a field copy fails, the failing field or row is logged
 * and the same exception is rethrown.
 */
package com.zaldavan.sword.utils;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SwordTypeUtils {
	private static final SwordLogUtils log = SwordLogUtils
			.getLogger(SwordTypeUtils.class);

	/**
	 * Each map is loaded into a new instance in list order, and the result of loadMap is cast to
	 * T.
	 */
	public static <T extends IValueObject> List<T> mapListToPoVoList(
			List<Map<String, Object>> dataMapList, T templateObject)
			throws SwordBaseCheckedException {
		List<T> value = new ArrayList<T>();
		for (Map<String, Object> dataMap : dataMapList) {
			value.add((T) templateObject.newInstance().loadMap(dataMap));
		}

		return value;
	}

	public static List<Map<String, Object>> povoListToMapList(
			List<? extends IValueObject> dataList) {
		List<Map<String, Object>> value = new ArrayList<Map<String, Object>>();
		for (IValueObject po : dataList) {
			value.add(po.toMap());
		}
		return value;
	}

	public static <T extends IValueObject> T convert(T o1, T o2,
			boolean fieldValueNullSkip, boolean getPrimitive,
			Set<String> excludeFieldNames) throws SwordBaseCheckedException {
		// An empty exclude set is treated like null, so no contains check is made.
		boolean doExclude = excludeFieldNames == null ? false
				: excludeFieldNames.isEmpty() ? false : true;
		// Only fields named by o1 are visited, and fields of o2 outside that set keep their
		// values.
		for (String fieldName : o1.fieldNames()) {
			if (doExclude && excludeFieldNames.contains(fieldName)) {
				continue;
			}
			try {
				Object fieldValue = o1.getFieldValue(fieldName);
				if (fieldValue == null) {
					if (fieldValueNullSkip) {
						continue;
					}
				}
				// A BaseDataElement value is replaced by its value field, so o2 receives the raw
				// value.
				if (getPrimitive && fieldValue instanceof BaseDataElement) {
					fieldValue = ((BaseDataElement) fieldValue).value;
				}
				o2.setFieldValue(fieldName, fieldValue);
			} catch (SwordBaseCheckedException ex) {
				log.error("属性" + fieldName + "赋值失败");
				throw ex;
			}
		}
		return o2;
	}

	public static <T extends IValueObject> List<T> convertList(
			List<T> dataList, T templateObject, boolean fieldValueNullSkip,
			boolean getPrimitive, Set<String> excludeFieldNames)
			throws SwordBaseCheckedException {
		List<T> value = new ArrayList<T>(dataList.size());
		// Counts completed rows, so the log shows the zero-based position of the failing row: a
		// failure on the third row logs 2.
		int index = 0;
		for (T row : dataList) {
			try {
				value.add(convert(row, (T) templateObject.newInstance(),
						fieldValueNullSkip, getPrimitive, excludeFieldNames));
				index++;
			} catch (SwordBaseCheckedException ex) {
				log.error("第" + (index) + "个元素赋值失败");
				throw ex;
			}
		}
		return value;
	}
}
