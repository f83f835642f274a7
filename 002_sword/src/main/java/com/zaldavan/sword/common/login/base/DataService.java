/*
 * Gives static helpers that route insert, delete, update, upsert and primary-key lookup through
 * the framework service call, and the service methods that do the work against the persistence
 * service. Each static helper sends a path whose last segment matches a @Service name below and
 * whose prefix matches the container name, passing its arguments as an Object array. Failures are
 * printed and turned into false or null rather than thrown, so callers only see the return value.
 */
package com.zaldavan.sword.common.login.base;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

/**
 * 数据存取
 *
 */
@ServiceContainer("login/dtbs")
public class DataService {


	 /**
	  * Returns null when the call fails with a checked exception; the cast to T is unchecked, so
	  * the caller's class must match what the service returns.
	  */
	 public static <T> T GetKeybyId(Class<T> c,String s) {
	  T ret=null;
	  try {
	   ret=(T) SwordServiceUtils.callService("/login/dtbs/getKeyById", new Object[]{c,s});
	  } catch (SwordBaseCheckedException e) {
	   e.printStackTrace();
	  }
	  return ret;
	 }

	 public static Boolean Delete(AbsPersistObject obj) {
	  // Starts at false so a failed call reports false; a null result from the service makes this
	  // null instead.
	  Boolean bret=false;
	  try {
	   bret=(Boolean) SwordServiceUtils.callService("/login/dtbs/delete", new Object[]{obj});
	  } catch (SwordBaseCheckedException e) {
	   e.printStackTrace();
	  }
	  return bret;
	 }

	 public static Boolean Insert(AbsPersistObject obj) {
	  Boolean bret=false;
	  try {
	   bret=(Boolean) SwordServiceUtils.callService("/login/dtbs/insert", new Object[]{obj});
	  } catch (SwordBaseCheckedException e) {
	   e.printStackTrace();
	  }
	  return bret;
	 }

	 public static Boolean Update(AbsPersistObject obj) {
	  Boolean bret=false;
	  try {
	   bret=(Boolean) SwordServiceUtils.callService("/login/dtbs/update", new Object[]{obj});
	  } catch (SwordBaseCheckedException e) {
	   e.printStackTrace();
	  }
	  return bret;
	 }
	 public static Boolean UpdateOrInsert(AbsPersistObject obj) {
	  Boolean bret=false;
	  try {
	   bret=(Boolean) SwordServiceUtils.callService("/login/dtbs/updateOrInsert", new Object[]{obj});
	  } catch (SwordBaseCheckedException e) {
	   e.printStackTrace();
	  }
	  return bret;
	 }


	@Service("insert")
	public Boolean _Insert(AbsPersistObject obj) {
	 Boolean ret=false;
	 try {
	  // The persistence service is fetched on every call rather than kept in a field, and these
	  // service methods hold no state of their own.
	  IPersistenceService dao=SwordPersistenceUtils.getPersistenceService();
	  ret=dao.insert(obj);
	 } catch (SwordBaseCheckedException e) {
	  e.printStackTrace();
	 }
	 return ret;
	}
	@Service("delete")
	public Boolean _Delete(AbsPersistObject obj) {
	 Boolean ret=false;
	 try {
	  IPersistenceService dao=SwordPersistenceUtils.getPersistenceService();
	  ret=dao.delete(obj);
	 } catch (SwordBaseCheckedException e) {
	  e.printStackTrace();
	 }
	 return ret;
	}
	@Service("update")
	public Boolean _Update(AbsPersistObject obj) {
	 Boolean ret=false;
	 try {
	  IPersistenceService dao=SwordPersistenceUtils.getPersistenceService();
	  ret=dao.update(obj);
	 } catch (SwordBaseCheckedException e) {
	  e.printStackTrace();
	 }
	 return ret;
	}
	@Service("updateOrInsert")
	public Boolean _UpdateOrInsert(AbsPersistObject obj) {
	 Boolean ret=false;
	 try {
	  IPersistenceService dao=SwordPersistenceUtils.getPersistenceService();
	  ret=dao.saveOrUpdate(obj);
	 } catch (SwordBaseCheckedException e) {
	  e.printStackTrace();
	 }
	 return ret;
	}
	 @Service("getKeyById")
	public <T> T  getKeybyId(Class<T> c,String s) {
	 T t=null;
	 try {
	  IPersistenceService dao=SwordPersistenceUtils.getPersistenceService();
	  // The raw Class cast lets the typed class reach the lookup; unlike the writers, any
	  // Exception is caught here, giving null.
	  t= (T) dao.findOneByPrimaryKey((Class) c,s);
	 }catch(Exception e) {
	  e.printStackTrace();
	 }
		return t;
	}

}
