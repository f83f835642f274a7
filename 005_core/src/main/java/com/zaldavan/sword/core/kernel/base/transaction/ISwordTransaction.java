/*
 * Declares transaction control: begin, commit, roll back and clear, each of which may fail with a
 * checked exception.
 */
package com.zaldavan.sword.core.kernel.base.transaction;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

public interface ISwordTransaction {
	
	public void beginTransaction() throws SwordBaseCheckedException;

	public void commit() throws SwordBaseCheckedException;

	public void rollBack() throws SwordBaseCheckedException;

	public void clear() throws SwordBaseCheckedException;
}
