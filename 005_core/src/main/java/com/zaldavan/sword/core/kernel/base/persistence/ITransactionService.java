/*
 * Declares transaction control in the style of java.sql.Connection: isolation level, auto commit,
 * read-only mode, savepoints and close. Signatures follow that JDBC interface, with
 * SwordBaseCheckedException in place of SQLException.
 */
package com.zaldavan.sword.core.kernel.base.persistence;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.sql.Savepoint;

/**
 * @info: 事务相关的操作，例如commit，rollback，startTransaction等
 */
public interface ITransactionService
{
   
   int getTransactionIsolation()
      throws SwordBaseCheckedException;

   /**
    * Takes an isolation level in the same int form that getTransactionIsolation returns.
    */
   void setTransactionIsolation(int serialIned)
      throws SwordBaseCheckedException;

   void setAutoCommit(boolean transAutoCommit)
      throws SwordBaseCheckedException;

   boolean getAutoCommit()
      throws SwordBaseCheckedException;

   void setReadOnly(boolean transReadOnly)
      throws SwordBaseCheckedException;

   boolean isReadOnly()
      throws SwordBaseCheckedException;
   
   boolean supportsSavepoints()
      throws SwordBaseCheckedException;
   
   /**
    * Creating, releasing or rolling back to a savepoint presumes that supportsSavepoints reports
    * true.
    */
   Savepoint setSavepoint()
      throws SwordBaseCheckedException;
   
   Savepoint setSavepoint(String name)
      throws SwordBaseCheckedException;
   
   void releaseSavepoint(Savepoint savepoint)
      throws SwordBaseCheckedException;
   
   void rollback(Savepoint savepoint)
      throws SwordBaseCheckedException;

   void close() throws SwordBaseCheckedException;

}
