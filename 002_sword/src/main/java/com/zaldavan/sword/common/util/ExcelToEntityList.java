/*
 * Turns the first sheet of an uploaded workbook into entities of one whitelisted class. Header
 * titles are matched against fieldMap values to get a property path for each column. Each later
 * row becomes a fastjson object, with dotted paths built as nested objects, and is converted to
 * that class. Rows that fail conversion go to the error buffer, read through hasError and
 * getError.
 */
package com.zaldavan.sword.common.util;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Excel导入：把工作簿第一页的数据行转换为实体列表。
 * fieldMap 中 "entityClassName" 为实体类名（须为 ENTITY_CLASS_NAMES 之一），其余为 属性名(可用"."指向下级对象,如 user.userCode) → 表头标题；
 * 第一行为表头，转换失败的行记入错误信息并跳过。
 */
public class ExcelToEntityList {

	/** 导入、导出时页面可指定的实体类 */
	private static final List<String> ENTITY_CLASS_NAMES = Arrays.asList("com.zaldavan.sword.common.org.entity.OrgRoleDir",
			"com.zaldavan.sword.common.org.entity.OrgDept", "com.zaldavan.sword.common.org.entity.OrgRole",
			"com.zaldavan.sword.common.org.vo.ImportUserVo");

	/**
	 * Never cleared, so messages pile up across transform calls on the same instance.
	 */
	private StringBuilder error = new StringBuilder();

	/** 按类名取实体类，不在 ENTITY_CLASS_NAMES 中的类名不加载 */
	static Class<?> entityClass(String name) throws ClassNotFoundException {
		// The check runs before Class.forName, so only listed names are loaded; a null or unknown
		// name throws ClassNotFoundException.
		if (!ENTITY_CLASS_NAMES.contains(name)) {
			throw new ClassNotFoundException(name);
		}
		return Class.forName(name);
	}

	public List<?> transform(HashMap<String, String> fieldMap, InputStream in) throws Exception {
		Class<?> clazz = entityClass(fieldMap.get("entityClassName"));
		List<Object> list = new ArrayList<Object>();
		DataFormatter formatter = new DataFormatter();
		try (Workbook workbook = WorkbookFactory.create(in)) {
			Sheet sheet = workbook.getSheetAt(0);
			// A null header leaves columns empty, so no row produces data and the list comes back
			// empty.
			Row header = sheet.getRow(sheet.getFirstRowNum());
			// 列号 → 属性名
			Map<Integer, String> columns = new HashMap<Integer, String>();
			for (int i = 0; header != null && i < header.getLastCellNum(); i++) {
				String title = formatter.formatCellValue(header.getCell(i)).trim();
				for (Map.Entry<String, String> e : fieldMap.entrySet()) {
					if (!"entityClassName".equals(e.getKey()) && title.equals(e.getValue())) {
						// If two fieldMap entries share a title, the later one in HashMap order
						// overwrites the other for this column.
						columns.put(i, e.getKey());
					}
				}
			}
			for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				JSONObject json = new JSONObject();
				for (Map.Entry<Integer, String> c : columns.entrySet()) {
					String value = row == null ? "" : formatter.formatCellValue(row.getCell(c.getKey())).trim();
					// Empty cells are left out of the JSON, so their properties keep their
					// defaults.
					if (value.isEmpty()) {
						continue;
					}
					JSONObject target = json;
					// For example, "user.userCode" with cell text A01 gives
					// {"user":{"userCode":"A01"}}, creating the user object on first use.
					String[] path = c.getValue().split("\\.");
					for (int p = 0; p < path.length - 1; p++) {
						if (target.getJSONObject(path[p]) == null) {
							target.put(path[p], new JSONObject());
						}
						target = target.getJSONObject(path[p]);
					}
					target.put(path[path.length - 1], value);
				}
				// A row with no values, including a missing row, is skipped without an error.
				if (json.isEmpty()) {
					continue;
				}
				try {
					list.add(json.toJavaObject(clazz));
				} catch (Exception e) {
					// r is zero-based, so r + 1 is the row number a user sees. Double quotes in
					// the row's JSON become single quotes, and each entry ends with <br/>.
					error.append("第" + (r + 1) + "行数据格式错误：" + json.toJSONString().replace("\"", "'") + "<br/>");
				}
			}
		}
		return list;
	}

	public boolean hasError() {
		return error.length() > 0;
	}

	public StringBuilder getError() {
		return error;
	}
}
