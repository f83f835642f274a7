/*
 * Creates DBObject instances for the NoSQL component; each call returns a new SwordNoSQLDBObject,
 * with no caching or reuse.
 */
package com.zaldavan.sword.nosql;

import com.zaldavan.sword.kernel.base.nosql.IDBObject;
import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDBObjectFactory;

/**
 * 
 * 默认DBObject生成类
 * 
 *
 */
public class SwordNoSQLDBObjectFactory implements ISwordNoSQLDBObjectFactory {

    /*
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDBObjectFactory#createDBObject()
     */
    @Override
    public IDBObject createDBObject() {
        return new SwordNoSQLDBObject();
    }

}
