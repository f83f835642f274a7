package com.zaldavan.sword.nosql;

import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSource;
import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSourceDescriptor;

import java.util.Map;

import org.dom4j.Element;

/**
 * 
 * NoSQL数据源抽象类<br>
 * 
 * 建议其他类型的NoSQL数据源直接继承该类
 * 
 *
 * @param <C>
 *            NoSQL连接类型
 * @param <D>
 *            NoSQL数据源描述对象
 *
 * @see ISwordNoSQLDataSource
 */
public abstract class AbsSwordNoSQLDataSource<C, D extends ISwordNoSQLDataSourceDescriptor> implements
        ISwordNoSQLDataSource<C, D> {

    /**
     * Set once at construction; getDescriptor hands back this same instance, so subclasses may
     * fill in its fields after calling super.
     */
    private final D descriptor;

    /**
     * 构造函数
     * 
     * @param config
     *            全局配置信息
     * @param element
     *            当前数据源的配置信息XML节点
     * @param descriptor
     *            数据源描述对象
     */
    public AbsSwordNoSQLDataSource(Map<String, String> config, Element element, D descriptor) {
        // The config map and XML element are not read here; subclasses that need them must parse
        // them in their own constructors.
        this.descriptor = descriptor;
    }

    /*
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSource#getDescriptor()
     */
    @Override
    public final D getDescriptor() {
        return descriptor;
    }

}
