/*
 * Defines a value object that maps to a table. It exposes the table name, the primary key and the
 * field elements, and loads from and exports to maps. It reports insert and update state as bit
 * sets, can switch change listening on and off, and stamps the lrrq and xgrq date elements.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.BitSet;
import java.util.Map;

public interface IPersistObject extends IValueObject{	
	public String getTableName();
	public BaseDataElement<?>[] getPrimaryKey();
	public BaseDataElement<?> getFieldValue(String method);
	public IPersistObject loadMap(Map<String, Object> map) throws SwordBaseCheckedException;
	public BitSet getInsertState();
	public BitSet getUpdateState();
	public BaseDataElement<?>[] fields();
	public Map<String,Object> toMapWithDEValue();
	public IPersistObject newInstance();
	public void checkNotNull(byte mode) throws SwordBaseCheckedException; 
	public void enableChangeListener();
	public void disableChangeListener();
	public Object copy() throws SwordBaseCheckedException; 
	public boolean hasLrrq();
	public boolean hasXgrq();
	public void updateLrrq(DateDE lrrq);
	public void updateXgrq(DateDE xgrq);
}
