package com.zaldavan.sword.kernel.base.dataElement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.io.Serializable;

/**
 * sword框架使用的数据元基类，所有数据元的基类<br>
 * 数据元按照MDE物理数据元标准定义
 */
public abstract class BaseDataElement<T> implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * sword框架支持的数据元类型定义
	 */
	public enum DataElemetType {
		INTEGER,

		DOUBLE,

		LONG,

		CHAR,

		DATE,

		BLOB,

		CLOB,

		DATEYMD,

		BIG_NUMBER,

		BYTE,

		SHORT,

		FLOAT,

		BOOLEAN
	}

	/**
	 * 数据元值对象,任何不可变的数据,都应该被定义为final属性，确保唯一
	 */
	public final T value;

	/**
	 * Leaves value null; toString handles that, but hashCode and equals throw NullPointerException
	 * on such an instance.
	 */
	public BaseDataElement() {
		this.value = null;
	}

	/**
	 * 构造时指定属性值
	 * 
	 * @param value
	 *            属性值
	 * @param doCheck
	 *            是否进行检查
	 * @throws SwordBaseCheckedException
	 *             检查异常
	 */
	public BaseDataElement(T value, boolean doCheck) throws SwordBaseCheckedException {
		// The value is assigned before the check because checkValueRange reads the final field; a
		// failed check throws, so no instance is returned.
		this.value = value;
		if (doCheck)
			checkValueRange();
	}

	/**
	 * 构造一个新实例，用于框架访问
	 * 
	 * @param value
	 *            数据元值
	 * @return
	 */
	public abstract BaseDataElement<T> newInstance(T value) throws SwordBaseCheckedException;

	/**
	 * 克隆一个新对象
	 * 
	 * @throws CloneNotSupportedException
	 */
	@Override
	public abstract BaseDataElement<T> clone() throws CloneNotSupportedException;

	/**
	 * Check value validity, if invalid throw exception<br>
	 * 必须实现方法，在构造时调用以保证数据元的合法性<br>
	 * 此方法使用保护修饰符，是为了防止手工调用，避免无必要的检查，确保检查有效性
	 * 
	 * @throws SwordBaseCheckedException
	 */
	protected abstract void checkValueRange() throws SwordBaseCheckedException;

	/**
	 * 比较方法，用于确定数据元之间大小关系
	 * 
	 * @param desc
	 *            数据元
	 * @return 负数/0/正数
	 */
	public abstract int comparator(BaseDataElement<?> desc);

	/**
	 * 获取数据元编号
	 * 
	 * @return 数据元编号
	 */
	public abstract String getDeName();

	/**
	 * 返回数据元值的字符串形式
	 */
	@Override
	public String toString() {
		if (value == null)
			return "";
		return value.toString();
	}

	/**
	 * 获取数据元类型
	 * 
	 * @return 类型
	 */
	public abstract DataElemetType getDataElementType();

	/**
	 * 获取数据元说明
	 */
	public abstract String getMemo();

	@Override
	public int hashCode() {
		// Throws NullPointerException when value is null.
		return value.hashCode();
	}

	/**
	 * Indicates whether some other object is "equal to" this one.<br>
	 * If obj is a subclass of BaseDataElement then is equal to value
	 * 
	 * @param obj
	 * @return
	 */
	@Override
	public boolean equals(Object obj) {
		// Compares by value only, so an instance also equals a bare value of the same type,
		// although the bare value does not equal the element back.
		if (obj instanceof BaseDataElement) {
			return value.equals(((BaseDataElement<?>) obj).value);
		}
		return value.equals(obj);
	}
}
