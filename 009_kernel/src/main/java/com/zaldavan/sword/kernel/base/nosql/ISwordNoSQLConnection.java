package com.zaldavan.sword.kernel.base.nosql;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.List;
import java.util.Map;

/**
 * NoSQL连接接口，按集合名操作数据
 *
 * @param <C> NoSQL连接类型
 */
public interface ISwordNoSQLConnection<C> {

	/**
	 * 获取底层连接对象
	 */
	C getConnection() throws SwordBaseCheckedException;

	/**
	 * 集合是否存在
	 */
	boolean collectionExists(String name) throws SwordBaseCheckedException;

	/**
	 * 集合中的记录数
	 */
	long count(String name) throws SwordBaseCheckedException;

	/**
	 * 满足查询条件的记录数
	 */
	long count(String name, Map<String, Object> query) throws SwordBaseCheckedException;

	/**
	 * 查询集合中的全部记录
	 */
	IDBCursor find(String name) throws SwordBaseCheckedException;

	/**
	 * 查询记录
	 * @param name 集合名
	 * @param fieldNames 返回的字段，为空返回全部字段
	 * @param query 查询条件
	 * @param orderBy 排序
	 * @param skip 跳过的记录数，小于等于0不跳过
	 * @param limit 最多返回的记录数，小于等于0不限制
	 * @param batchSize 每批读取的记录数，小于等于0取默认值
	 */
	IDBCursor find(String name, String[] fieldNames, Map<String, Object> query, SortDescription[] orderBy,
			int skip, int limit, int batchSize) throws SwordBaseCheckedException;

	/**
	 * 删除满足条件的记录，返回删除的记录数
	 */
	int delete(String name, Map<String, Object> query) throws SwordBaseCheckedException;

	/**
	 * 清空集合
	 */
	void truncate(String name) throws SwordBaseCheckedException;

	/**
	 * 插入记录，返回插入的记录数
	 */
	int insert(String name, IDBObject... objects) throws SwordBaseCheckedException;

	/**
	 * 插入记录，返回插入的记录数
	 */
	int insert(String name, List<IDBObject> objects) throws SwordBaseCheckedException;

	/**
	 * 更新满足条件的记录，返回更新的记录数
	 * @param upsert 无满足条件的记录时是否插入
	 */
	int update(String name, Map<String, Object> query, IDBObject object, boolean upsert) throws SwordBaseCheckedException;
}
