/*
 * Implements the NoSQL manager on MongoDB. start loads host, credential and pool settings into
 * SwordMongoDBConfig, builds the MongoClient and selects the database. It then creates a pool of
 * size 50 through SwordThreadPoolManager. Every other method relies on the db field that start
 * sets: while it is null, writes are skipped and finds return null. Insert, delete, update and
 * save wrap their work in local Runnable classes and submit them to that pool, so they return
 * before MongoDB is touched and their failures never reach the caller; the two find methods query
 * on the calling thread. Persist objects are mapped to documents and back by reflection over
 * ClassMetadata getters and field names. Their collection is named from the persistence table
 * name.
 */
package com.zaldavan.sword.core.components.nosql.manager;

import com.zaldavan.sword.core.components.nosql.connection.SwordMongoDBConfig;
import com.zaldavan.sword.core.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.component.threadPool.SwordThreadPoolManager;
import com.zaldavan.sword.core.kernel.utils.SwordBeanFactory;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadata;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadataFactory;
import com.zaldavan.sword.core.kernel.utils.clazz.MemberMeta;
import com.zaldavan.sword.utils.SwordStringUtils;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.conversions.Bson;

public class SwordNosqlMongoDbManager extends AbsSwordNosqlManager {

	private static final SwordLogUtils	logger			= SwordLogUtils.getLogger(SwordNosqlMongoDbManager.class);

	//把线程池初始化到Nosql中
	private final String				COMPONENT_NAME	= "Nosql";

	/**
	 * Pool key used both when start creates the pool and when every write task is submitted.
	 */
	private final String				POOL_NAME		= "MongoDb";

	/**
	 * Static, so one client is shared by all instances and each call to start replaces it; db is
	 * per instance and is set only by start.
	 */
	private static MongoClient			client			= null;
	private MongoDatabase				db				= null;


	@Override
	public void start(Map<String,String> configInfo) throws Exception {
		if(configInfo != null){
			//分割多个IP地址，依据";"来分割
			String hostAll = configInfo.get("host");
			// Stays null when there is no host key, in which case setHost is called with null.
			String[] hostSet = null;
			if(hostAll != null){
				hostSet = hostAll.split(";");
			}
			SwordMongoDBConfig.setHost(hostSet);
			SwordMongoDBConfig.setDbName(configInfo.get("dbname"));
			SwordMongoDBConfig.setUserName(configInfo.get("username"));
			SwordMongoDBConfig.setPwd(configInfo.get("password"));
			//连接池每个主机最大连接数
			if(configInfo.get("maxConnections")!= null)
				SwordMongoDBConfig.setConnectionsPerHost(Integer.parseInt(configInfo.get("maxConnections")));
			//线程的最大数目和每个线程可以占用的连接的乘积
			if(configInfo.get("maxThreads")!= null)
				SwordMongoDBConfig.setThreadsAllowedToBlockForConnectionMultiplier(Integer.parseInt(configInfo.get("maxThreads")));
			SwordMongoDBConfig.setReadPreference(configInfo.get("readpreference"));
		}
		if(SwordMongoDBConfig.getHost() ==  null ){
			throw new NumberFormatException("MongoDB的IP地址为空");
		}
		if(SwordMongoDBConfig.getPort() == null){
			throw new NumberFormatException("MongoDB的端口号为空");
		}
		if(SwordMongoDBConfig.getHost().size() !=  SwordMongoDBConfig.getPort().size()){
			throw new NumberFormatException("IP地址的个数为"+SwordMongoDBConfig.getHost().size()+",和端口号的地址数"+SwordMongoDBConfig.getPort().size()+"不相等");
		}
		List<ServerAddress> replicaSetSeeds = new ArrayList<ServerAddress>();
		for (int i = 0; i < SwordMongoDBConfig.getHost().size(); i++) {
			replicaSetSeeds.add(new ServerAddress(SwordMongoDBConfig.getHost().get(i),SwordMongoDBConfig.getPort().get(i)));
		}
		MongoCredential credential = null;
		// A credential is built only when both user name and password are present, authenticating
		// against the configured database; otherwise the client connects without credentials.
		if(SwordMongoDBConfig.getUserName() != null && SwordMongoDBConfig.getPwd() != null ){
			credential = MongoCredential.createCredential(SwordMongoDBConfig.getUserName(), SwordMongoDBConfig.getDbName(), SwordMongoDBConfig.getPwd().toCharArray()); 
		}
		MongoClientOptions options = SwordMongoDBConfig.getMongoDBOptions();
		if(credential != null){
			client = new MongoClient(replicaSetSeeds, Arrays.asList(credential), options);
		}else{
			client = new MongoClient(replicaSetSeeds, options);
		}
		client.getConnectPoint();
		// A missing database name ends start with an exception before any pool is created.
		if(client != null && SwordMongoDBConfig.getDbName() != null){
			db = client.getDatabase(SwordMongoDBConfig.getDbName());
			// Calling first() on this lazy listing makes the driver contact the server now, so an
			// unreachable host or rejected credentials fail start here rather than on the first
			// write.
			MongoIterable<String> allCollections = db.listCollectionNames();
			String ss = allCollections.first();
			ss = null;
		}else if(client == null){
			throw new Exception("错误由获取连接数据库失败引起");
		}else{
			throw new Exception("缺少数据库名的配置");
		}
		if(db == null){
			throw new Exception("无法连接mongoDB");
		}
		// Created only after every check above has passed. If the pool is absent, execute throws
		// SwordBaseCheckedException, which the write methods catch and report.
		SwordThreadPoolManager.newFixedThreadPool(COMPONENT_NAME, POOL_NAME, 50, null);
	}

	/**
	 * Uses the class's table name from persistence metadata, converted by underlineToCamel. When
	 * that result is null, the fully qualified class name is used instead.
	 */
	private String createCollectionName(Class<? extends IPersistObject> clazz) {
		String collectionName = SwordPersistenceUtils.getPersistObjectMetadata(clazz, false).getTableName();
		collectionName = SwordStringUtils.underlineToCamel(collectionName, true);
		if (collectionName == null) {
			collectionName = clazz.getName();
		}
		return collectionName;
	}

	/**
	 * One entry per field that has a getter, keyed by field name; if a getter call fails its stack
	 * trace is printed and the field is still written with a null value.
	 */
	private Document convertToDocument(IPersistObject po) {
		ClassMetadata meta = ClassMetadataFactory.getClassMetadata(po.getClass());
		Map<String, MemberMeta> allMemberMap = meta.getAllFieldInfo();
		Collection<MemberMeta> allMembers = allMemberMap.values();
		Document doc = new Document();
		for (MemberMeta member : allMembers) {
			String name = member.name;
			Method getterMethod = member.getterMethod;
			// 没有getter的字段(如serialVersionUID)不写入
			if (getterMethod == null) {
				continue;
			}
			Object value = null;
			try {
				// A null argument array means the getter is invoked with no arguments.
				value = getterMethod.invoke(po, null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			doc.append(name, value);
		}
		return doc;
	}

	@SuppressWarnings("rawtypes")
	private <T> T convertToObject(BasicDBObject dbObject, Class<T> clazz) {
		Map<String, Object> dataMap=new HashMap<String, Object>();
		ClassMetadata meta = ClassMetadataFactory.getClassMetadata(clazz);
		Map<String, MemberMeta> allMemberMap = meta.getAllFieldInfo();
		Collection<MemberMeta> allMembers = allMemberMap.values();
		for (MemberMeta member : allMembers) {
			String name = member.name;
			Object value=dbObject.get(name);
			dataMap.put(name, value);
		}
		return SwordBeanFactory.createBean(clazz, dataMap);
	}

	/**
	 * 
	 * <p>
	 * Title: insert
	 * </p>
	 * <p>
	 * Description: 插入数据
	 * </p>
	 * 
	 * @param po
	 * @see com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlManager#insert(com.zaldavan.sword.core.kernel.base.dataElement.IPersistObject)
	 */
	@Override
	public void insert(final IPersistObject po) {
		if(db != null){
			try {
				// The task captures po and reads it on the pool thread when it runs, not when
				// insert returns, so changing po after the call can change what is stored.
				class InsertTask implements Runnable{
					public void run(){
						String collectionName = createCollectionName(po.getClass());
						MongoCollection<Document> coll = db.getCollection(collectionName);
						coll.insertOne(convertToDocument(po));
					}
				}
				SwordThreadPoolManager.execute(POOL_NAME, new InsertTask());
			} catch (SwordBaseCheckedException e) {
				logger.error("线程池不存在",e);
			}
		}
	}

	/**
	 * 
	 * <p>
	 * Title: insert
	 * </p>
	 * <p>
	 * Description: 插入数据
	 * </p>
	 * 
	 * @param poList
	 * @see com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlManager#insert(List)
	 */
	@Override
	public void insert(final List<? extends IPersistObject> poList) {
		// Null or empty lists are ignored. Every element goes into the collection derived from the
		// first element's class, and all are sent in one insertMany call.
		if (poList != null && poList.size() > 0 && db != null) {
			try {
				class InsertTask implements Runnable{
					public void run(){
						String collectionName = createCollectionName(poList.get(0).getClass());
						MongoCollection<Document> coll = db.getCollection(collectionName);
						List<Document> poMany = new ArrayList<Document>();
						for (IPersistObject po : poList) {
							poMany.add(convertToDocument(po));
						}
						coll.insertMany(poMany);
					}
				}
				SwordThreadPoolManager.execute(POOL_NAME, new InsertTask());
			} catch (SwordBaseCheckedException e) {
				logger.error("线程池不存在",e);
			}
		}
	}

	/**
	 * 
	 * <p>
	 * Title: delete
	 * </p>
	 * <p>
	 * Description: 删除数据
	 * </p>
	 * 
	 * @param po
	 * @see com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlManager#delete(IPersistObject)
	 */
	@Override
	public void delete(final IPersistObject po) {
		if (db != null) {
			try {
				class DeleteTask implements Runnable{
					public void run(){
						String collectionName = createCollectionName(po.getClass());
						MongoCollection<Document> coll = db.getCollection(collectionName);
						// The filter is po's full document, so only stored documents matching
						// every getter value, nulls included, are removed, and all such matches
						// are deleted.
						coll.deleteMany(convertToDocument(po));
					}
				}
				SwordThreadPoolManager.execute(POOL_NAME, new DeleteTask());
			} catch (SwordBaseCheckedException e) {
				logger.error("线程池不存在",e);
			}
		}
	}

	/**
	 * 
	 * <p>
	 * Title: delete
	 * </p>
	 * <p>
	 * Description: 删除数据
	 * </p>
	 * 
	 * @param poList
	 * @see com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlManager#delete(List)
	 */
	@Override
	public void delete(final List<? extends IPersistObject> poList) {
		if (poList != null && poList.size() > 0 && db != null) {
			try {
				class DeleteTask implements Runnable{
					public void run(){
						// Unlike the single-object delete, each element removes at most one
						// matching document through its own deleteOne. All of them use the first
						// element's collection.
						String collectionName = createCollectionName(poList.get(0).getClass());
						MongoCollection<Document> coll = db.getCollection(collectionName);
						List<Document> poMany = new ArrayList<Document>();
						for (IPersistObject po : poList) {
							coll.deleteOne(convertToDocument(po));
						}
					}
				}
				SwordThreadPoolManager.execute(POOL_NAME, new DeleteTask());
			} catch (SwordBaseCheckedException e) {
				logger.error("线程池不存在",e);
			}
		}
	}

	/**
	 * 
	 * <p>
	 * Title: findByFilter
	 * </p>
	 * <p>
	 * Description: 根据过滤条件查找数据
	 * </p>
	 * 
	 * @param filter
	 * @return
	 * @see com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlManager#findByFilter(Map, Class, int, int)
	 */
	@Override
	public <T> List<T> findByFilter(final Map<String, Object> filter,final Class<? extends IPersistObject> T, int start, int pageSize) {
		Bson bsonFilter = new Document(filter);
		// Returns null when start has not set db or when filter is null.
		if (db != null && filter != null) {
			List<T> resultList = new ArrayList<T>();
			String collectionName = createCollectionName(T);
			MongoCollection<Document> coll = db.getCollection(collectionName);
			FindIterable<BasicDBObject> result = null;
			// start is one-based and counts records, not pages: start 1 with pageSize 10 skips 0
			// and returns up to 10, and start 11 skips 10. A start below 1 or a negative pageSize
			// returns an empty list. pageSize 0 reaches limit(0), which MongoDB treats as no
			// limit.
			if((start-1)>=0&&pageSize>=0){
				result = coll.find(BasicDBObject.class).filter(bsonFilter).skip(start-1).limit(pageSize);
			}else{
				logger.debug("分页数数值必须>=0");
				return resultList;
			}
			MongoCursor<BasicDBObject> cursor = result.iterator();
			while (cursor.hasNext()) {
				BasicDBObject obj = cursor.next();
				// The cast to T is unchecked, so the caller's element type must match the class
				// passed in.
				T po = (T) convertToObject(obj,T);
				resultList.add(po);
			}
			return resultList;
		}
		return null;
	}

	/**
	 * 
	 * <p>
	 * Title: findByFilterAndSort
	 * </p>
	 * <p>
	 * Description: 根据过滤条件并按照某个字段排序查找
	 * </p>
	 * 
	 * @param filter
	 * @return
	 * @see com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlManager#findByFilterAndSort(Map,
	 *      Class, int, int, Map)
	 */
	@Override
	public <T> List<T> findByFilterAndSort(final Map<String, Object> filter,final Class<? extends IPersistObject> T, int start, int pageSize, final Map<String, Object> sortFilter) {
		Bson bsonFilter = new Document(filter);
		// sortFilter uses MongoDB sort-document form, for example time mapped to -1 for descending
		// order.
		Bson bsonSortFilter = new Document(sortFilter);
		if (db != null && filter != null) {
			List<T> resultList = new ArrayList<T>();
			String collectionName = createCollectionName(T);
			MongoCollection<Document> coll = db.getCollection(collectionName);
			FindIterable<BasicDBObject> result = null;
			if((start-1)>=0&&pageSize>=0){
				// MongoDB applies the sort before skip and limit whatever order these builder
				// calls are chained in, so paging walks the sorted results.
				result = coll.find(BasicDBObject.class).filter(bsonFilter).skip(start-1).limit(pageSize).sort(bsonSortFilter);
			}else{
				logger.debug("分页数数值必须>=0");
				return resultList;
			}
			MongoCursor<BasicDBObject> cursor = result.iterator();
			while (cursor.hasNext()) {
				BasicDBObject obj = cursor.next();
				T po = (T) convertToObject(obj,T);
				resultList.add(po);
			}
			return resultList;
		}
		return null;
	}

	/**
	 * 
	 * <p>
	 * Title: update
	 * </p>
	 * <p>
	 * Description: 更新数据
	 * </p>
	 * 
	 * @param collectionName
	 * @param filter
	 * @param update
	 * @see com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlManager#update(String,
	 *      Map, Map)
	 */
	@Override
	public void update(final String collectionName, final Map<String, Object> filter, final Map<String, Object> update) {
		// collectionName is used as given, not derived from a class. The update map becomes the
		// update document for updateMany, so its keys are expected to be update operators such as
		// $set.
		if (db != null && filter != null) {
			try {
				class UpdateTask implements Runnable{
					public void run(){
						Bson bsonFilter = new Document(filter);
						Bson bsonUpdate = new Document(update);
						MongoCollection<Document> coll = db.getCollection(collectionName);
						coll.updateMany(bsonFilter, bsonUpdate);
					}
				}
				SwordThreadPoolManager.execute(POOL_NAME, new UpdateTask());
			} catch (SwordBaseCheckedException e) {
				logger.error("线程池不存在",e);
			}
		}
	}

	/**
	 * 
	 * <p>
	 * Title: saveOrUpdate
	 * </p>
	 * <p>
	 * Description: 是存数据或更新，没有就存，有就更新
	 * </p>
	 * 
	 * @param po
	 * @see com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlManager#saveOrUpdate(com.zaldavan.sword.core.kernel.base.dataElement.IPersistObject)
	 */
	@Override
	public void saveOrUpdate(IPersistObject po) {

	}
	
	/**
	 * 
	 * <p>
	 * Title: save
	 * </p>
	 * <p>
	 * Description: 存数据
	 * </p>
	 * 
	 * @param collectionName
	 * @param data key-value键值对
	 * @see com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlManager#save(String, Map)
	 */
	@Override
	public void save(final String collectionName,final Map<String, Object> data){
		// Inserts the raw map as one document, asynchronously like the other writes; when the pool
		// is missing the message goes to standard output rather than the class logger.
		if (db != null) {
			try {
				class SaveTask implements Runnable{
					public void run(){			
						MongoCollection<Document> coll = db.getCollection(collectionName);
						coll.insertOne(new Document(data));
					}
				}
				SwordThreadPoolManager.execute(POOL_NAME, new SaveTask());
			} catch (SwordBaseCheckedException e) {
				System.out.println("线程池不存在");
			}
		}
	}
}
