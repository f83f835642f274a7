/*
 * Writes a list of objects as a one-sheet .xlsx workbook. Row 0 holds the header map's values as
 * titles, and each object fills one row below it. Column order follows the map's insertion order.
 */
package com.zaldavan.sword.common.util;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel导出：header 为 属性名(可用"."指向下级对象) → 表头标题，按其顺序写出列；每个实体一行。
 */
public class EntityListToExcel {

	public void transform(LinkedHashMap<String, String> header, List<?> rows, OutputStream out) throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet();
			Row title = sheet.createRow(0);
			int c = 0;
			for (String name : header.values()) {
				title.createCell(c++).setCellValue(name);
			}
			for (int r = 0; r < rows.size(); r++) {
				Row row = sheet.createRow(r + 1);
				// Turning the object into JSON lets a key such as "user.name" reach a nested
				// property. A path that is missing gives null, which is written as an empty cell.
				Object json = JSONObject.toJSON(rows.get(r));
				c = 0;
				for (String field : header.keySet()) {
					Object value = JSONPath.eval(json, "$." + field);
					row.createCell(c++).setCellValue(value == null ? "" : value.toString());
				}
			}
			workbook.write(out);
		}
	}
}
