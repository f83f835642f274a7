/*
 * Declares the persistence operations the rest of the program uses to write objects through one
 * database session. The operations are inserting, updating and deleting single objects or
 * collections, each returning an affected-row count, plus transaction commit, rollback and session
 * release. The static factory is the only place that picks the concrete implementation.
 */
package com.zaldavan.sword.persistence.base;

import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.IPersistObject;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.persistence.dao.SwordPersistSession;
import com.zaldavan.sword.persistence.database.handler.SwordSQLException;

import java.util.Collection;

public abstract class AbsPersistManager
{
    public abstract void commit()throws SwordBaseCheckedException;
    public abstract void rollback()throws SwordBaseCheckedException;
    public abstract void release()throws SwordSQLException;
    public abstract SwordPersistSession getJdbcSession();
    public abstract int insert(IPersistObject po)throws SwordBaseCheckedException;
    public abstract int insert(Collection<? extends IPersistObject> listPos)throws SwordBaseCheckedException;
    public abstract int update(IPersistObject po) throws SwordBaseCheckedException;
    /**
     * The where expression is appended to the generated update, and its placeholders are bound
     * from sqlWhereParameters in array order, after the changed-field values.
     */
    public abstract int update(IPersistObject po,String sqlWhereExpr,BaseDataElement<?>[] sqlWhereParameters) throws SwordBaseCheckedException;
    public abstract int update(Collection<? extends IPersistObject> listPos)throws SwordBaseCheckedException;
    public abstract int delete(IPersistObject po)throws  SwordBaseCheckedException;
    public abstract int delete(Collection<? extends IPersistObject> listPos)throws  SwordBaseCheckedException;


    /**
     * Each call builds a new PersistManagerImpl and therefore opens a new session. A null name
     * makes the implementation use the default session constructor.
     */
    public static AbsPersistManager getInstance(String dataSourceName) throws SwordBaseCheckedException
    {
 	   return new PersistManagerImpl(dataSourceName);
    }
}
