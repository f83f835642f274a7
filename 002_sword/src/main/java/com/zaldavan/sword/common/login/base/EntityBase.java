/*
 * Gives persistent entities instance methods that save, remove or upsert themselves by passing
 * this to the same login/dtbs service paths the static DataService helpers use; subclasses supply
 * the fields and this class adds no state.
 */
package com.zaldavan.sword.common.login.base;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;

import java.io.Serializable;

/**
 *
 *参考引入实体模板
 */
public abstract class EntityBase  extends AbsPersistObject implements Serializable{
	
		public Boolean Delete(){
			// As in DataService, a checked exception is printed and false is returned, so callers
			// cannot tell a failed call from the service reporting false.
			Boolean bret=false;
			try {
				bret=(Boolean) SwordServiceUtils.callService("/login/dtbs/delete", new Object[]{this});
			} catch (SwordBaseCheckedException e) {
				e.printStackTrace();
			}
			return bret;
		}
		public  Boolean Insert() {
			Boolean bret=false;
			try {
				bret=(Boolean) SwordServiceUtils.callService("/login/dtbs/insert", new Object[]{this});
			} catch (SwordBaseCheckedException e) {
				e.printStackTrace();
			}
			return bret;
		}
		public Boolean Update() {
			Boolean bret=false;
			try {
				bret=(Boolean) SwordServiceUtils.callService("/login/dtbs/update", new Object[]{this});
			} catch (SwordBaseCheckedException e) {
				e.printStackTrace();
			}
			return bret;
		}
		public Boolean UpdateOrInsert() {
			Boolean bret=false;
			try {
				bret=(Boolean) SwordServiceUtils.callService("/login/dtbs/updateOrInsert", new Object[]{this});
			} catch (SwordBaseCheckedException e) {
				e.printStackTrace();
			}
			return bret;
		}

	}
