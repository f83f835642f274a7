/*
 * Starts and stops the NoSQL component. start builds a data source manager, which reads the
 * configuration and opens every configured source, then creates the default DBObject factory, and
 * then publishes this instance through the static SwordComponentRef.noSqlManager field. stop
 * closes all sources and clears that field. Both getters return null until start has run, and stop
 * needs start to have assigned dsManager first.
 */
package com.zaldavan.sword.nosql;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLComponentManager;
import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDBObjectFactory;
import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSourceManager;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;

import java.util.Map;

/**
 * NoSQL组件管理器实现类
 * 
 * <br>
 * 组件管理器的主要功能为管理NoSQL数据源、生成NoSQL组件其他对象
 * 
 *
 */
public class SwordNoSQLComponentManager extends AbsSwordComponentManager implements
        ISwordNoSQLComponentManager {

    /**
     * 数据源管理器
     */
    private ISwordNoSQLDataSourceManager dsManager;

    /**
     * DBObject对象工厂
     */
    private ISwordNoSQLDBObjectFactory dbObjectFactory;

    /* (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager#start(java.util.Map)
     */
    @Override
    public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
        dsManager = new SwordNoSQLDataSourceManager();
        // If init throws, the factory is never created and the static reference is never
        // published.
        dsManager.init(parameter);
        dbObjectFactory = new SwordNoSQLDBObjectFactory();
        setMemo("SwordNoSQLComponentManager");
        // Set last, so other code can reach this manager through the shared reference only after
        // its data sources are ready.
        SwordComponentRef.noSqlManager = this;
    }

    /* (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager#stop()
     */
    @Override
    public void stop() throws SwordBaseCheckedException {
        dsManager.stopAll();
        SwordComponentRef.noSqlManager = null;
    }

    /* (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLComponentManager#getDataSourceManager()
     */
    @Override
    public ISwordNoSQLDataSourceManager getDataSourceManager() {
        return dsManager;
    }

    /* (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLComponentManager#getDBObjectFactory()
     */
    @Override
    public ISwordNoSQLDBObjectFactory getDBObjectFactory() {
        return dbObjectFactory;
    }

}
