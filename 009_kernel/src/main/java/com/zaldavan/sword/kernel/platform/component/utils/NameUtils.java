/*
 * Turns underscore-separated database names into Java identifiers. Each segment is lower-cased and
 * capitalised, and the segments are joined. getPoClassName appends PO to the capitalised form of a
 * table name.
 */
package com.zaldavan.sword.kernel.platform.component.utils;

public class NameUtils {
    /**
     * 将下划线分隔的名称转换为首字母大写的驼峰形式
     * 
     * @param columnName
     * @param firstLowerCase
     *            是否首字母小写
     * @return
     */
    public static String convertName(String columnName, boolean firstLowerCase) {
        columnName = columnName.toLowerCase();
        String fieldName = "";
        // For example, USER_INFO becomes user_info, then splits into user and info, then joins as
        // UserInfo, or userInfo when firstLowerCase is set.
        String[] cs = columnName.split("_");
        for (String v : cs) {
            // Each segment needs at least one character, so the name must not contain doubled or
            // leading underscores.
            fieldName += (v.substring(0, 1).toUpperCase() + v.substring(1));
        }

        if (firstLowerCase) {
            fieldName = fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1);
        }

        return fieldName;
    }

    /**
     * 根据表名得到PO名
     * 
     * @param tableName
     * @return
     */
    public static String getPoClassName(String tableName) {
        // A table named T_USER yields TUserPO.
        return convertName(tableName, false) + "PO";
    }

}
