/*
 * Wraps a driver DBObject behind IDBObject and hands each call to it. Reads through get,
 * removeField and toMap wrap any DBObject value in a new SwordMongoDBObject, while put and putAll
 * store values exactly as given.
 */
package com.zaldavan.sword.nosql.mongodb;

import com.zaldavan.sword.kernel.base.nosql.IDBObject;
import com.mongodb.DBObject;

import java.util.Map;
import java.util.Set;

/**
 * 对DBObject的封装
 */
public class SwordMongoDBObject implements IDBObject{

	/**
	 * 记录值
	 */
	private final DBObject dbObject;

	public SwordMongoDBObject(DBObject dbObject) {
		this.dbObject = dbObject;
	}

	@Override
	public Object get(String key) {
		return processDBObject(dbObject.get(key));
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = dbObject.toMap();
		// Only top-level values are replaced, through entry.setValue; deeper DBObjects are wrapped
		// when read through the wrapper's get.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (entry.getValue() instanceof DBObject) {
				entry.setValue(new SwordMongoDBObject((DBObject) entry.getValue()));
			}
		}
		return map;
	}

	public Object removeField(String key) {
		return processDBObject(dbObject.removeField(key));
	}

	public boolean containsField(String key) {
		return dbObject.containsField(key);
	}

	@Override
	public Set<String> keySet() {
		return dbObject.keySet();
	}

	/**
	 * 若对象是DBObject，则包装为SwordMongoDBObject
	 */
	private Object processDBObject(Object object) {
		if (object instanceof DBObject) {
			object = new SwordMongoDBObject((DBObject) object);
		}
		return object;
	}

	public Object put(String key,Object value) {
		// No unwrapping happens, so putting a SwordMongoDBObject stores the wrapper itself.
		return dbObject.put(key, value);
	}

	public void putAll(Map<? extends String, ? extends Object> map) {
		dbObject.putAll(map);
	}

	@Override
	public int hashCode() {
		return dbObject.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Two wrappers compare their wrapped objects; any other argument goes straight to the
		// wrapped object's equals.
		if (obj instanceof SwordMongoDBObject) {
			return dbObject.equals(((SwordMongoDBObject) obj).dbObject);
		}
		return dbObject.equals(obj);
	}

	@Override
	public String toString() {
		return dbObject.toString();
	}
}
