/*
 * Builds, once per persist object class, the SQL for insert, update by key and delete by key.
 * Alongside each statement it keeps the ordered getter methods whose values fill that statement's
 * ? placeholders. The constructor reads the table name from the javax.persistence.Table annotation
 * through ClassMetadata and then calls anlyColumns. The create*ParamList methods later invoke the
 * stored getters on a given object, so each list lines up with its SQL.
 */
package com.zaldavan.sword.core.kernel.base.persistence;

import com.zaldavan.sword.core.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadata;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadataFactory;
import com.zaldavan.sword.core.kernel.utils.clazz.MemberMeta;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PersistObject对象的元信息定义
 * 
 */
public class SwordPersistObjectMetadata {

    private static final String JPA_TABLE_ANNOTATION = "javax.persistence.Table";

    private static final String JPA_TABLE_ATTR_NAME = "name";

    private String tableName = null;

    private boolean isLogicDelete = false;

    private String insertSql = null;

    private List<Method> insertParamGetters = null;

    private String updateByKeySql = null;

    private List<Method> updateParamGetters = null;

    private String deleteByKeySql = null;

    private List<Method> deleteParamGetters = null;

    private Class<? extends IPersistObject> poClazz = null;

    private ClassMetadata classMetadata = null;

    public SwordPersistObjectMetadata(Class<? extends IPersistObject> poClazz) {
        this.poClazz = poClazz;
        classMetadata = ClassMetadataFactory.getClassMetadata(poClazz);
        // The table name must be read before anlyColumns runs, because every statement it builds
        // starts with it.
        tableName = classMetadata.getAnnotationAttriValue(JPA_TABLE_ANNOTATION, JPA_TABLE_ATTR_NAME);
        anlyColumns();
    }

    private void anlyColumns() {
        StringBuilder insertSB = new StringBuilder("INSERT INTO  ");
        insertSB.append(tableName);
        insertSB.append(" ( ");
        StringBuilder insertCols = new StringBuilder();
        StringBuilder insertValues = new StringBuilder(" ) VALUES ( ");
        List<Method> insertParamGetters = new ArrayList<Method>();

        StringBuilder updateSB = new StringBuilder("UPDATE  ");
        updateSB.append(tableName);
        updateSB.append(" SET ");
        List<Method> updateParamGetters = new ArrayList<Method>();

        StringBuilder deleteSB = new StringBuilder("DELETE FROM  ");
        deleteSB.append(tableName);
        StringBuilder whereSB = new StringBuilder(" WHERE ");
        List<Method> whereParamGetters = new ArrayList<Method>();

        Map<String, MemberMeta> allMembers = classMetadata.getAllFieldInfo();
        // Column order, and so placeholder order, follows the iteration order of the map returned
        // by getAllFieldInfo. SQL text and getter lists are filled in the same pass, so they stay
        // aligned.
        for (MemberMeta member : allMembers.values()) {
            Method getter = member.getterMethod;
            // A field without a getter gets no column in any statement, since no parameter value
            // could be read for it.
            if (getter == null) {
                continue;
            }
            String columnName = member.getJpaColumnName();
            if (member.isJpaIdColumn()) {
                if (!member.isAutoIdColumn()) {
                    insertCols.append(columnName);
                    insertCols.append(",");
                    insertValues.append("?,");
                    insertParamGetters.add(getter);
                }
                // 复合主键的各列之间用 AND 连接
                if (!whereParamGetters.isEmpty()) {
                    whereSB.append(" AND ");
                }
                whereSB.append(columnName);
                whereSB.append(" = ?");
                whereParamGetters.add(getter);
            } else {
                // Embedded id fields are skipped in both insert and update. Every other non-id
                // column goes into both, and its getter is added once to each list.
                if (!member.isEmbeddedId()) {
                    insertCols.append(columnName);
                    insertCols.append(",");
                    insertValues.append("?,");
                    insertParamGetters.add(getter);

                    updateSB.append(columnName);
                    updateSB.append(" = ?,");
                    updateParamGetters.add(member.getterMethod);
                }

            }

        }
        // Each append left a trailing comma, which this removes: "ID,NAME," becomes "ID,NAME", and
        // " ) VALUES ( ?,?," becomes " ) VALUES ( ?,?".
        insertCols = insertCols.deleteCharAt(insertCols.length() - 1);
        insertValues = insertValues.deleteCharAt(insertValues.length() - 1);
        updateSB = updateSB.deleteCharAt(updateSB.length() - 1);

        insertSB.append(insertCols).append(insertValues).append(")");
        updateSB.append(whereSB);
        // Key getters go after the SET getters because the WHERE placeholders come last. For
        // example, "UPDATE  T SET NAME = ? WHERE ID = ?" takes the getters for NAME and then ID.
        updateParamGetters.addAll(whereParamGetters);

        // Delete reuses the same WHERE clause, so its parameters are exactly the key getters, as
        // in "DELETE FROM  T WHERE ID = ?".
        deleteSB.append(whereSB);

        this.insertSql = insertSB.toString();
        this.insertParamGetters = insertParamGetters;
        this.updateByKeySql = updateSB.toString();
        this.updateParamGetters = updateParamGetters;
        this.deleteByKeySql = deleteSB.toString();
        this.deleteParamGetters = whereParamGetters;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean isLogicDelete() {
        return isLogicDelete;
    }

    public String getInsertSQL() {
        return insertSql;
    }

    public String getUpdateByPkSQL() {
        return updateByKeySql;
    }

    public String getDeleteByPkSQL() {
        return deleteByKeySql;
    }

    /**
     * Each getter is invoked reflectively on po. An exception thrown inside a getter arrives
     * wrapped in InvocationTargetException, and a po whose class lacks the getter causes
     * IllegalArgumentException.
     */
    public List<Object> createInsertParamList(IPersistObject po) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        List<Object> values = new ArrayList<Object>();
        for (Method getter : insertParamGetters) {
            values.add(getter.invoke(po));
        }
        return values;
    }

    /**
     * Values come out in the order of getUpdateByPkSQL's placeholders: SET columns first, then key
     * columns.
     */
    public List<Object> createUpdateParamList(IPersistObject po) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        List<Object> values = new ArrayList<Object>();
        for (Method getter : updateParamGetters) {
            values.add(getter.invoke(po));
        }
        return values;
    }

    /**
     * Yields only the key values, one for each WHERE placeholder in getDeleteByPkSQL.
     */
    public List<Object> createDeleteParamList(IPersistObject po) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        List<Object> values = new ArrayList<Object>();
        for (Method getter : deleteParamGetters) {
            values.add(getter.invoke(po));
        }
        return values;
    }

}
