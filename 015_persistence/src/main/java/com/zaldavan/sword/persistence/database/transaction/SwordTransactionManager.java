/*
 * Keeps a HashMap registry of per-data-source transaction managers keyed by index name. The
 * constructor taking a UserTransaction registers a default SwordBeanTransactionManager under the
 * null key, which getJTATransactionManager(null) returns.
 */
package com.zaldavan.sword.persistence.database.transaction;

import com.zaldavan.sword.kernel.base.persistence.transaction.ISwordDbTransactionManager;
import com.zaldavan.sword.kernel.base.persistence.transaction.ISwordTransactionManager;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.UserTransaction;

public class SwordTransactionManager implements ISwordTransactionManager {

	private Map<String, ISwordDbTransactionManager> managers = new HashMap<String, ISwordDbTransactionManager>();
	public SwordTransactionManager(){
		
	}
	public SwordTransactionManager(UserTransaction defaultUserTransaction){
		if(defaultUserTransaction==null)
			return;
		managers.put(null,new SwordBeanTransactionManager(null,defaultUserTransaction));
	}
	public void addTransactionManager(String indexName,ISwordDbTransactionManager manager){
		// Null names are refused, so the default entry under the null key cannot be replaced here;
		// a repeated name overwrites the earlier manager.
		if(indexName==null)
			return;
		managers.put(indexName,manager);
	}
	public void removeTransactionManager(String indexName){
		managers.remove(indexName);
	}
	public Map<String, ISwordDbTransactionManager> getAllTransactionManagers() {
		// Returns the live map, so changes made through it change the registry.
		return managers;
	}
	public ISwordDbTransactionManager getJTATransactionManager(String indexName) {
		return managers.get(indexName);
	}

}
