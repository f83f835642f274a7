/*
 * Runs MongoDB operations on one driver DB handle for a data source. Every operation except
 * collectionExists is wrapped in SwordPerformanceUtils start and stop calls. The stop call sits in
 * a finally block, so timing ends even when the driver throws. Query maps become driver DBObjects
 * before each call, and results come back as wrapped IDBCursor objects or as counts. Write methods
 * report affected counts only when the descriptor enables safe operation; otherwise they return 0
 * without looking at the result.
 */
package com.zaldavan.sword.nosql.mongodb;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.nosql.IDBCursor;
import com.zaldavan.sword.kernel.base.nosql.IDBObject;
import com.zaldavan.sword.kernel.base.nosql.SortDescription;
import com.zaldavan.sword.kernel.utils.SwordPerformanceUtils;
import com.zaldavan.sword.nosql.AbsSwordNoSQLConnection;
import com.mongodb.BasicDBObject;
import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.DB;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoException;
import com.mongodb.WriteResult;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * MongoDB连接实现类
 * 
 *
 */
public class SwordMongoDBConnection extends AbsSwordNoSQLConnection<DB> {

    /**
     * Kept for its safe-operation flag, which decides whether write results are checked.
     */
    private final SwordMongoDBDataSourceDescriptor descriptor;

    public SwordMongoDBConnection(SwordMongoDBDataSourceDescriptor descriptor, DB connection) {
        super(connection);
        this.descriptor = descriptor;
    }

    @Override
    public boolean collectionExists(String name) {
        return connection.collectionExists(name);
    }

    @Override
    public long count(String name) {
        try {

            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_NoSQL_Count");

            return connection.getCollection(name).count();
        } finally {
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }

    @Override
    public long count(String name, Map<String, Object> query) throws SwordBaseCheckedException {
        DBObject queryParam = null;

        // A null query counts the whole collection through count(name), which does its own timing,
        // so the timer is not started twice.
        if (query == null) {
            return count(name);
        } else {
            queryParam = BasicDBObjectBuilder.start(query).get();
        }

        try {

            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_NoSQL_Count");

            return connection.getCollection(name).count(queryParam);

        } finally {
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }

    @Override
    public IDBCursor find(String name) throws SwordBaseCheckedException {
        try {

            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_NoSQL_FindAll");

            DBCursor cursor = connection.getCollection(name).find();
            // A null cursor from the driver is passed on as null rather than wrapped.
            if (cursor == null) {
                return null;
            } else {
                return new SwordMongoDBCursor(cursor);
            }
        } finally {
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }

    @Override
    public IDBCursor find(String name, String[] fieldNames, Map<String, Object> query, SortDescription[] orderBy,
            int skip, int limit, int batchSize) throws SwordBaseCheckedException {
        DBCursor cursor = null;

        DBObject queryParam = null;
        DBObject fieldParam = null;

        DBObject orderByParam = null;

        if (query != null) {
            queryParam = BasicDBObjectBuilder.start(query).get();
        }

        // Builds an inclusion projection, so {name, age} becomes {name:1, age:1}; a null or empty
        // array returns whole documents.
        if (fieldNames != null && fieldNames.length > 0) {
            fieldParam = new BasicDBObject();
            for (String fieldName : fieldNames) {
                fieldParam.put(fieldName, 1);
            }
        }

        try {

            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_NoSQL_Find");

            // The driver cursor is lazy: the calls below only configure it, so the timer covers
            // building the query, and documents are fetched later as the caller iterates.
            cursor = connection.getCollection(name).find(queryParam, fieldParam);
            if (cursor == null) {
                return null;
            }

            // Each of skip, limit and batchSize is applied only when it is positive, so 0 or a
            // negative value leaves the driver default, such as no limit.
            if (skip > 0) {
                cursor = cursor.skip(skip);
            }

            if (limit > 0) {
                cursor = cursor.limit(limit);
            }

            if (batchSize > 0) {
                cursor = cursor.batchSize(batchSize);
            }

            // Fields are added in array order, which sets sort priority: [{a, asc}, {b, desc}]
            // becomes {a:1, b:-1}, sorting by a and then by b.
            if (orderBy != null && orderBy.length > 0) {
                orderByParam = new BasicDBObject();
                for (SortDescription sort : orderBy) {
                    orderByParam.put(sort.fieldName, sort.isAsc ? 1 : -1);
                }

                cursor = cursor.sort(orderByParam);
            }
        } finally {

            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
        return new SwordMongoDBCursor(cursor);
    }

    @Override
    public int delete(String name, Map<String, Object> query) throws SwordBaseCheckedException {
        DBObject queryParam = null;

        if (query != null) {
            queryParam = new BasicDBObject(query);
        }

        WriteResult result;
        try {

            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_NoSQL_Delete");

            result = connection.getCollection(name).remove(queryParam);

            // With safe operation off, the write result is not examined and 0 is returned, so the
            // caller cannot tell how many documents were removed.
            if (!descriptor.isSafeOperation()) {
                return 0;
            } else {
                // An exception in the driver's last-error record becomes NS-02001; otherwise getN
                // is the number of removed documents.
                MongoException ex = result.getLastError().getException();
                if (ex != null) {
                    throw new SwordBaseCheckedException("NS-02001:删除MongoDB数据库集合" + name + "中的数据时发生错误", ex);
                } else {
                    return result.getN();
                }
            }
        } finally {
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }

    @Override
    public void truncate(String name) throws SwordBaseCheckedException {
        try {

            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_NoSQL_Truncate");

            // drop removes the collection itself, including its indexes, not only its documents.
            connection.getCollection(name).drop();
        } finally {

            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }

    @Override
    public int insert(String name, IDBObject... objects) throws SwordBaseCheckedException {
        // Each IDBObject is copied through its map form into a BasicDBObject, so the driver
        // receives its own document type.
        DBObject[] arr = new DBObject[objects.length];
        for (int i = 0; i < objects.length; i++) {
            arr[i] = new BasicDBObject(objects[i].toMap());
        }

        WriteResult result;
        try {

            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_NoSQL_Insert");

            result = connection.getCollection(name).insert(arr);

            // Result handling matches delete: 0 when safe operation is off, otherwise NS-02002 on
            // an error or the driver's count.
            if (!descriptor.isSafeOperation()) {
                return 0;
            } else {
                MongoException ex = result.getLastError().getException();
                if (ex != null) {
                    throw new SwordBaseCheckedException("NS-02002:向MongoDB数据库集合" + name + "插入数据时发生错误", ex);
                } else {
                    return result.getN();
                }
            }
        } finally {
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }

    @Override
    public int insert(String name, List<IDBObject> objects) throws SwordBaseCheckedException {
        LinkedList<DBObject> list = new LinkedList<DBObject>();

        for (IDBObject obj : objects) {
            list.add(new BasicDBObject(obj.toMap()));
        }

        WriteResult result;

        try {

            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_NoSQL_Insert");

            result = connection.getCollection(name).insert(list);

            if (!descriptor.isSafeOperation()) {
                return 0;
            } else {
                MongoException ex = result.getLastError().getException();
                if (ex != null) {
                    throw new SwordBaseCheckedException("NS-02002:向MongoDB数据库集合" + name + "插入数据时发生错误", ex);
                } else {
                    return result.getN();
                }
            }
        } finally {
            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }

    @Override
    public int update(String name, Map<String, Object> query, IDBObject object, boolean upsert)
            throws SwordBaseCheckedException {
        DBObject queryParam = null;
        DBObject valueParam = null;
        if (query != null) {
            queryParam = BasicDBObjectBuilder.start(query).get();
        }
        // Wraps the fields in $set, so only the given fields change and the rest of each matched
        // document is kept; {status: done} becomes {$set: {status: done}}.
        valueParam = new BasicDBObject("$set", BasicDBObjectBuilder.start(object.toMap()).get());

        WriteResult result;
        try {

            SwordPerformanceUtils.startAcquisitionPerformanceInfo("Sword_NoSQL_Update");

            // The last argument is the driver's multi flag, so every matching document is updated;
            // with upsert true and no match, a new document is inserted.
            result = connection.getCollection(name).update(queryParam, valueParam, upsert, true);

            if (!descriptor.isSafeOperation()) {
                return 0;
            } else {
                MongoException ex = result.getLastError().getException();
                if (ex != null) {
                    throw new SwordBaseCheckedException("NS-02003:更新MongoDB数据库集合" + name + "中的数据时发生错误", ex);
                } else {
                    return result.getN();
                }
            }
        } finally {

            SwordPerformanceUtils.stopAcquisitionPerformanceInfo();
        }
    }
}
