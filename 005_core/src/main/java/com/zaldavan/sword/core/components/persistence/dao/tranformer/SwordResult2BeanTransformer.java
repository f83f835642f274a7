/*
 * Converts each Hibernate result row into an instance of the configured value-object class. On the
 * first row it checks the tuple and the target class's field metadata once. It records in instance
 * fields whether some column already holds the target object, and which setters take a non-java
 * typed parameter. Later rows reuse that decision and never re-check it. An instance is therefore
 * tied to the column layout of the first row it sees.
 */
package com.zaldavan.sword.core.components.persistence.dao.tranformer;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.utils.SwordBeanFactory;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadata;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadataFactory;
import com.zaldavan.sword.core.kernel.utils.clazz.MemberMeta;
import com.zaldavan.sword.utils.SwordStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.transform.ResultTransformer;

/**
 * hibernate查询结果转换器。
 *
 */
public class SwordResult2BeanTransformer implements ResultTransformer {
    private static final long serialVersionUID = 7972455418211563627L;

    /**
     * 返回对象类型
     */
    private Class<? extends IValueObject> resultClass;

    /**
     * 标识是否第一次游标。
     * true: 是第一次游标 ; false: 不是第一次游标
     */
    private boolean isFirstCursor = true;

    /**
     * Only the class is stored here; its metadata is read on the first transformTuple call.
     */
    public SwordResult2BeanTransformer(final Class<? extends IValueObject> T) {
        this.resultClass = T;
    }

    /**
     * 标志值，如果你想创建的resultClass,是从查询结果集中直接获取的，
     * 则tag=1;
     * 如果resultClass含有复合属性，则tag=2；
     * 否则tag=0。
     */
    private int tag = 0;
    /**
     * 查询结果集中和resultClass相同的元素的索引
     */
    private int targetIndex = 0;

    /**
     * 保存复杂属性的列表：如果你的resultClass,有复合属性，如属性 subBean类型是 SubBean,
     * 则保存在这个属性中。
     */
    private List<MemberMeta> complexFieldList = new ArrayList<MemberMeta>();

    /**
     * Hibernate calls this once per row, and the first call fixes tag, targetIndex and
     * complexFieldList for every later call.
     */
    @Override
    public Object transformTuple(Object[] tuple, String[] aliases) {
        // a JPQL query without a select clause ("from Entity e ...") has no aliases: its tuple holds the entity
        int colCount = aliases == null ? tuple.length : aliases.length;
        // Runs once; isFirstCursor is cleared at the end of this block.
        if (isFirstCursor) {
            // 如果是第一次
            ClassMetadata meta = ClassMetadataFactory
                    .getClassMetadata(this.resultClass);
            Map<String, MemberMeta> map = meta.getAllFieldInfo();

            // Types are matched by exact class name, so a subclass of resultClass does not match;
            // if several columns match, the last one sets targetIndex.
            for (int i = 0; i < colCount; i++) {
                Object value = tuple[i];
                // 如果是第一次游标,则判断哪一列的对象恰好就是期望类型;
                // 然后，判断结果集中的对象列的类型和期望的类是否一致
                if (value instanceof IValueObject
                        && value.getClass().getName()
                        .equals(this.resultClass.getName())) {
                    tag = 1;
                    targetIndex = i;
                }
            }

            // 判断期望类型中是否含有复合属性（setter方法的参数是一个非java包下的类）
            Iterator<String> it = map.keySet().iterator();
            // This scan runs after the column scan and can overwrite tag, so tag 2 wins over tag
            // 1: a row that holds the target object still goes through map building if the class
            // has a complex setter.
            while (it.hasNext()) {
                String key = (String) it.next();
                MemberMeta member = map.get(key);

                // A parameter type of a.b.SubBean counts as complex; java.lang.String (and javax
                // types) fail the prefix test, and a primitive such as int fails the dot test.
                if (member.setterMethod != null
                        && !member.setterMethodParamType.startsWith("java")
                        && member.setterMethodParamType.contains(".")) {
                    tag = 2;
                    complexFieldList.add(member);
                }
            }
            // end

            isFirstCursor = false;
        } // end if

        // The existing object is returned unchanged and the aliases are ignored.
        if (tag == 1) {
            // 如果本身就是期望对象类型，直接返回它。
            return tuple[targetIndex];
        }

        // A new map is built for each row; when aliases is null the loop adds nothing, so the bean
        // is created from an empty map.
        Map<String,Object> dataMap = new HashMap<String, Object>();
        for (int i = 0; aliases != null && i < colCount; i++) {
            String colName = aliases[i];
            Object value = tuple[i];

            // Keys pass through underlineToCamel; if two aliases convert to the same key, the
            // later column's value replaces the earlier one.
            colName = SwordStringUtils.underlineToCamel(colName );
            dataMap.put(colName, value);
        }

        // Nested beans are built from the same flat column map and stored under the member name
        // before the outer bean is created; a null result leaves the map unchanged.
        if (tag == 2 && complexFieldList.size() > 0) {
            for (MemberMeta member : complexFieldList) {
                Object obj = SwordBeanFactory.createBean(member.typeClass,
                        dataMap);
                if (obj != null) {
                    dataMap.put(member.name, obj);
                }
            }
        }

        return SwordBeanFactory.createBean(resultClass, dataMap);
    }

    /**
     * Rows are returned exactly as transformTuple produced them, with no de-duplication or
     * regrouping.
     */
    @SuppressWarnings("rawtypes")
	@Override
    public List transformList(List collection) {
        return collection;
    }
}
