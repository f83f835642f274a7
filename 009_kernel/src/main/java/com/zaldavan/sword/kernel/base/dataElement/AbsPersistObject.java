/*
 * Base for table-backed beans that records which fields were assigned, using two BitSets.
 * insertState marks every assigned field, while updateState marks one only while the change
 * listener is on. Both sets start null, so a subclass must create them before recordChangeFlag
 * runs. copy builds a fresh object through newInstance and moves every field named by fieldNames
 * across with getFieldValue and setFieldValue; clone wraps copy.
 */
package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.BitSet;

/**
 * 表对应的JavaBean的基类
 */
public abstract class AbsPersistObject implements IPersistObject {

	private static final long serialVersionUID = -7230653435784747718L;

	/**
	 * 新增状态控制
	 */
	protected BitSet insertState = null;

	/**
	 * 修改状态控制,控制字段是否修改
	 */
	protected BitSet updateState = null;

	/**
	 * 对象是否包含"LRRQ"(录入日期)字段
	 */
	protected boolean hasLrrq = false;

	/**
	 * 对象是否包含"XGRQ"(修改日期)字段
	 */
	protected boolean hasXgrq = false;

	/**
	 * 变更监听器<br>
	 * true:开启（默认），变更记录;false:关闭，不记录变更信息
	 */
	protected boolean changeListener = true;

	/**
	 * Sets the bit for a field index. With the listener off only insertState changes: for index 3,
	 * insertState bit 3 is set and updateState is left as it was.
	 */
	protected void recordChangeFlag(int index) {
		if (changeListener) {
			updateState.set(index, true);
		}
		insertState.set(index, true);
	}

	/**
	 * 获取新增状态<br>
	 * 此方法禁止用户使用，否则将会造成不可知的错误
	 */
	@Override
	public BitSet getInsertState() {
		return insertState;
	}

	/**
	 * 获得修改状态<br>
	 * 此方法禁止用户使用，否则将会造成不可知的错误
	 */
	@Override
	public BitSet getUpdateState() {
		return updateState;
	}

	/**
	 * 所有字段修改操作只会记录变更信息<br>
	 * 此处状态为开启变更记录
	 */
	@Override
	public void enableChangeListener() {
		changeListener = true;
	}

	/**
	 * 屏蔽所有字段变更记录，赋值操作将不会记录变更信息<br>
	 * 此处状态为关闭变更记录，赋值操作，不会被记录，新增状态除外<br>
	 * <p>
	 * 此方法禁止用户使用，否则将会造成不可知的错误
	 */
	@Override
	public void disableChangeListener() {
		changeListener = false;
	}

	/**
	 * 复制一个自身的拷贝对象
	 */
	@Override
	public Object copy() throws SwordBaseCheckedException {
		IPersistObject po = newInstance();
		String[] fieldNames = fieldNames();
		for (String fieldName : fieldNames) {
			po.setFieldValue(fieldName, getFieldValue(fieldName));
		}
		return po;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		try {
			return copy();
		} catch (SwordBaseCheckedException ex) {
			// A SwordBaseCheckedException from copy becomes a CloneNotSupportedException that
			// keeps only the message.
			throw new CloneNotSupportedException(ex.getMessage());
		}
	}

	/**
	 * 是否包含LRRQ字段
	 * 
	 * @return
	 */
	@Override
	public final boolean hasLrrq() {
		return hasLrrq;
	}

	@Override
	public void updateLrrq(DateDE lrrq) {
	}
	
	/**
	 * 是否包含XGRQ字段
	 * 
	 * @return
	 */
	@Override
	public final boolean hasXgrq() {
		return hasXgrq;
	}

	@Override
	public void updateXgrq(DateDE xgrq) {
	}
}
