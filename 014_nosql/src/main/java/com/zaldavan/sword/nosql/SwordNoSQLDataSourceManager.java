/*
 * Reads /nosql.xml, builds one data source for each MongoDB datasource element, and registers it
 * in a single map under both its name and its alias. getDataSource uses the same map, and a null
 * name there falls back to the default name taken from the init parameters. stopAll calls stop on
 * every entry of that map. init must run before the other methods, since the map is created only
 * there.
 */
package com.zaldavan.sword.nosql;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSource;
import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSourceManager;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.nosql.mongodb.SwordMongoDBDataSource;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * NoSQL数据源管理实现类
 * 
 * <br>
 * 主要功能为加载数据源配置信息完成数据源的初始化、所有NoSQL数据源的停止、数据源的获取
 * 
 *
 * @see ISwordNoSQLDataSourceManager
 */
public class SwordNoSQLDataSourceManager implements ISwordNoSQLDataSourceManager {

    /**
     * 日志对象
     */
    private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordNoSQLDataSourceManager.class);

    /**
     * 数据源管理器
     */
    private Map<String, ISwordNoSQLDataSource<?, ?>> dsManager = null;

    /**
     * 默认数据源名称
     */
    private String defaultDsName = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSourceManager#init(java. util.Map)
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void init(Map<String, String> parameter) throws SwordBaseCheckedException {
        SAXReader reader = new SAXReader();
        try {
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ex) {
            // 解析器不支持时沿用默认设置
        }
        Document doc = null;
        // A missing resource gives a null stream, which is reported as NS-00001 before any parsing
        // is tried.
        InputStream is = SwordFileUtils.getInputStream("/nosql.xml", null);
        if (is == null) {
            throw new SwordBaseCheckedException("NS-00001:nosql.xml文件不存在");
        }
        try {
            doc = reader.read(is);
        } catch (DocumentException ex) {
            throw new SwordBaseCheckedException("NS-00002:读取nosql.xml文件时发生错误", ex);
        }

        Element rootElement = doc.getRootElement();

        // Only direct children named datasource are read. The element count is just an initial map
        // capacity, since each source may take two keys.
        @SuppressWarnings("unchecked")
        List<Element> dsConf = rootElement.elements("datasource");
        dsManager = new HashMap<String, ISwordNoSQLDataSource<?, ?>>(dsConf.size());
        for (Element dsEl : dsConf) {

            // 逻辑名称
            String name = dsEl.attributeValue("name");

            // 别名
            String alias = dsEl.attributeValue("alias");

            // 类型
            String type = dsEl.attributeValue("type");

            // 其他数据库类型扩展
            ISwordNoSQLDataSource.DataSourceType dbType = ISwordNoSQLDataSource.DataSourceType.getType(type);

            ISwordNoSQLDataSource datasource = null;

            // An absent or empty alias becomes the name, so such a source takes one map key; for
            // example, name=main with no alias is stored once under main.
            if (alias == null || "".equals(alias)) {
                alias = name;
            }

            // Entries whose type does not resolve to MONGODB are skipped with no error and are
            // never registered.
            if (dbType == ISwordNoSQLDataSource.DataSourceType.MONGODB) {
                log.info("开如初始化NoSQL数据源:", name, "[", alias, "]", ",数据库类型:", type);
                datasource = new SwordMongoDBDataSource(parameter, dsEl, name, alias);
                // Names and aliases share one key space: the name is checked against every earlier
                // name and alias, then the alias likewise, so alias x on one source blocks name x
                // on a later one. Any clash aborts the whole init.
                if (dsManager.containsKey(name)) {
                    throw new SwordBaseCheckedException("NS-00004:NoSQL数据源名" + name + "已被占用");
                }

                if (dsManager.containsKey(alias)) {
                    throw new SwordBaseCheckedException("NS-00005:NoSQL数据源" + name + "的别名" + alias + "已被占用");
                }

                dsManager.put(name, datasource);
                dsManager.put(alias, datasource);
            }
        }

        // Read after the loop and not checked against the map; a wrong default name shows up only
        // when getDataSource(null) is called.
        defaultDsName = parameter.get("defaultDsName");

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSourceManager#stopAll()
     */
    @Override
    public void stopAll() throws SwordBaseCheckedException {
        ISwordNoSQLDataSource<?, ?> ds;
        // The map starts null and is created only by init, so init must have run first.
        for (Map.Entry<String, ISwordNoSQLDataSource<?, ?>> entry : dsManager.entrySet()) {
            ds = entry.getValue();
            ds.stop();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSourceManager#getDataSource(java. lang.String)
     */
    @Override
    public ISwordNoSQLDataSource<?, ?> getDataSource(String dsName) throws SwordBaseCheckedException {
        // A null name means the default; with defaultDsName=main, getDataSource(null) returns the
        // source under main. If no default was configured, the lookup uses a null key, finds
        // nothing and throws NS-00003 like any unknown name.
        if (dsName == null) {
            dsName = defaultDsName;
        }
        ISwordNoSQLDataSource<?, ?> datasource = dsManager.get(dsName);
        if (datasource == null) {
            throw new SwordBaseCheckedException("NS-00003:不存在NoSQL数据源" + dsName);
        }
        return datasource;
    }

    /*
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSourceManager#getDefaultDsName( )
     */
    @Override
    public String getDefaultDsName() {
        return defaultDsName;
    }
}
