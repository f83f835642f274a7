/*
 * Turns each Hibernate result row into a RowDataMap keyed by the camel-cased alias. Character
 * values become Strings, and Clob values are read into Strings. A non-null value whose class name
 * does not start with "java" is then flattened: each member's getter is invoked, and the result is
 * put into the same row under the member name. Apart from the logger, no state is kept between
 * rows.
 */
package com.zaldavan.sword.core.components.persistence.dao.tranformer;

import com.zaldavan.sword.core.components.persistence.dao.RowDataMap;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadata;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadataFactory;
import com.zaldavan.sword.core.kernel.utils.clazz.MemberMeta;
import com.zaldavan.sword.utils.SwordStringUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.Clob;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.transform.ResultTransformer;

/**
 * 用户获取jdbc查询结果集，整理为行数据Map。
 * 包括如下设计点：
 * 1. 结果集字段名，全部转换为驼峰命名。
 * 2. 结果中的复合对象，其属性被拆分到行数据中。
 *
 * {@link RowDataMap}
 */
public class SwordResult2MapTransformer implements ResultTransformer {
    private static final SwordLogUtils logger = SwordLogUtils.getLogger(SwordResult2MapTransformer.class);

    /**
     * The loop length comes from aliases, so a null aliases array throws NullPointerException
     * here.
     */
    @Override
    public Object transformTuple(Object[] tuple, String[] aliases) {

        Map<String,Object> rowData  = new RowDataMap<String, Object>();
        for (int i = 0; i < aliases.length; i++) {
            String aliase = aliases[i];
            Object value =   tuple[i];
            // The numeric-alias check runs only in develop mode and only logs; the row is still
            // built.
            if(SwordServerContext.isDevelopMode()){
                if(SwordStringUtils.isNumeric(aliase)){
                    logger.error("查询语句中未设置别名，禁止使用纯数字作为查询结果别名");
                }
            }

            //将列名称，都转换为小写的驼峰命名模式。
            String colName = SwordStringUtils.underlineToCamel(aliases[i]);


            if (value != null) {
                if (value instanceof Character) {
                    value = String.valueOf(value);
                } else if(value instanceof Clob){
                    //将Clob字段，转换为字符串
                    try{
                        // If reading fails, the error is logged and the Clob object itself stays
                        // as the value.
                        value = SwordStringUtils.clobToString((Clob)value);
                    }catch(Throwable t){
                        logger.error("转换Clob字段发生异常：列名称：{}，异常信息：{}", aliase, t.getMessage());
                    }
                }

            }

            // The column value is stored before flattening, so a member with the same name
            // overwrites it: a column id plus an entity field id leaves the field's value.
            rowData.put(colName, value);

            //如果查询结果返回了集合中，存在复合对象，则单独将其复合属性拆分出来。
            if(value!=null){
                Class clazz = value.getClass();
                // Values such as String, Long, BigDecimal or java.sql.Timestamp stay as plain
                // values; other objects are split into their members.
                if(!clazz.getName().startsWith("java")){
                    //不需要进行级联的处理。
                    logger.debug("结果集中的复合对象：{} 准备拆分", clazz.getName());
                    ClassMetadata meta = ClassMetadataFactory.getClassMetadata(clazz);
                    Map<String,MemberMeta> allFields = meta.getAllFieldInfo();
                    Collection<MemberMeta> allMembers = allFields.values();

                    // On a reflection failure, the stack trace is printed and null is put for that
                    // member, so the rest of the row is still built.
                    for(MemberMeta member : allMembers){
                        Object obj = null;
                        try {
                            obj = member.getterMethod.invoke(value, null);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        logger.debug("结果集中的复合对象：{} ,被拆分，属性：{} ,值：{}", clazz.getName(), member.name, obj);
                        rowData.put(member.name, obj);
                    }
                }
            }
        }

        return rowData;
    }

    /**
     * Rows pass through unchanged, one map per tuple.
     */
    @SuppressWarnings("rawtypes")
	@Override
    public List transformList(List collection) {
        return collection;
    }


}
