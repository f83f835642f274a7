/*
 * Adapts a driver DBCursor to the IDBCursor interface. hasNext is passed straight through. next
 * wraps each returned document in a SwordMongoDBObject and remembers it, so current can return it
 * again without advancing the cursor.
 */
package com.zaldavan.sword.nosql.mongodb;

import com.zaldavan.sword.kernel.base.nosql.IDBCursor;
import com.zaldavan.sword.kernel.base.nosql.IDBObject;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

/**
 * 
 * MongoDB游标包装类
 * 
 *
 * @see IDBCursor
 */
public class SwordMongoDBCursor implements IDBCursor {

    /**
     * MongoDB游标
     */
    private final DBCursor cursor;

    /**
     * 当前的游标对象
     */
    private IDBObject currentDBObject;

    public SwordMongoDBCursor(DBCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public boolean hasNext() {
        return cursor.hasNext();
    }

    @Override
    public IDBObject next() {
        DBObject dbObject = cursor.next();
        currentDBObject = new SwordMongoDBObject(dbObject);
        return currentDBObject;
    }

    /*
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.nosql.IDBCursor#current()
     */
    @Override
    public IDBObject current() {
        // Returns null until next has been called once.
        return currentDBObject;
    }

    /**
     * hashCode and toString come straight from the wrapped driver cursor.
     */
    @Override
    public int hashCode() {
        return cursor.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return cursor.equals(obj);
    }

    @Override
    public String toString() {
        return cursor.toString();
    }
}
