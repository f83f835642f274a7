/*
 * Gives persistent objects insert, update, save and delete methods that each work the same way.
 * Each method looks up the persistence service from SwordPersistenceUtils at call time and passes
 * this object to it. It returns the service's boolean result unchanged and lets the service's
 * checked exception propagate. As a mapped superclass with no mapped fields of its own, it adds no
 * columns to subclasses.
 */
package com.zaldavan.sword.core.kernel.base.dataElement;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;

import javax.persistence.MappedSuperclass;

/**
 * 基本持久化对象；Sword领域层以上的持久化对象建议继承此对象；
 */
@MappedSuperclass
public abstract class AbsPersistObject implements IPersistObject {
    private static final long serialVersionUID = -2046295868277446150L;

    /**
     * insert Base Object
     * @return
     * @throws SwordBaseCheckedException
     */
    public boolean insert() throws SwordBaseCheckedException {
        // The service is fetched on every call rather than kept in a field, so a serialized object
        // carries no service reference.
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        return dao.insert(this);
    }

    /**
     * update Base Object
     * @return
     * @throws SwordBaseCheckedException 
     */
    public boolean update() throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        return dao.update(this);
    }

    /**
     * save Base Object
     * @return
     * @throws SwordBaseCheckedException 
     */
    public boolean save() throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        // Save maps to saveOrUpdate, so the service, not this class, decides whether the object is
        // inserted or updated.
        return dao.saveOrUpdate(this);
    }

    /**
     * delete Base Object
     * @return
     * @throws SwordBaseCheckedException 
     */
    public boolean delete() throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        return dao.delete(this);
    }

}
