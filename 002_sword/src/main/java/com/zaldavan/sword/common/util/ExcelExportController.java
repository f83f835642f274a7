/*
 * Turns a posted JSON list of entities into an Excel download. The request carries a formData JSON
 * object, an entity class name and an entityList JSON array of that class, and EntityListToExcel
 * writes the sheet straight to the response body.
 */
package com.zaldavan.sword.common.util;

import com.alibaba.fastjson.JSON;
import com.zaldavan.sword.web.controller.AbsSwordController;
import com.zaldavan.sword.web.controller.SwordController;

import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SwordController("ExcelExportController")
public class ExcelExportController extends AbsSwordController{

    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse resp) {
        // Set before the try, so the response has this type even when parsing fails.
        resp.setContentType("application/vnd.ms-excel;charset=UTF-8");
        EntityListToExcel excel = null;
        excel = new EntityListToExcel();
        try{
            String formDataStr = req.getParameter("formData");
            // LinkedHashMap keeps the key order of the JSON object.
            LinkedHashMap<String, String> param = JSON.parseObject(formDataStr, LinkedHashMap.class);
            String entityClassName = req.getParameter("entityClassName");
            Class<?> clazz = ExcelToEntityList.entityClass(entityClassName);
            String entityListStr = req.getParameter("entityList");
            // Each array element becomes an instance of clazz.
            List<?> entityList = JSON.parseArray(entityListStr, clazz);
            excel.transform(param, entityList, resp.getOutputStream());
        } catch (Exception e) {
            // The exception is only printed, never rethrown.
            e.printStackTrace();
        }
    }
}
