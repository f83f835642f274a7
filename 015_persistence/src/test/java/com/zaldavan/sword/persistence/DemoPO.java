/*
 * A test persistent object for SWORD_PERSISTENCE_DEMO that keeps seven data elements in a
 * fixed-order array. NAMES gives the field name at each index, and every access by name goes
 * through index. The order of NAMES, the values array and the bit positions in insertState and
 * updateState must stay aligned. setFieldValue records the change flag for an index before storing
 * the element, and SQLUtils reads those bits to choose the columns it writes. getPrimaryKey
 * exposes the first element as the only key, and checkNotNull guards the first two fields.
 */
package com.zaldavan.sword.persistence;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.AbsPersistObject;
import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.BigNumberDE;
import com.zaldavan.sword.kernel.base.dataElement.BlobDE;
import com.zaldavan.sword.kernel.base.dataElement.CharDE;
import com.zaldavan.sword.kernel.base.dataElement.ClobDE;
import com.zaldavan.sword.kernel.base.dataElement.DateDE;
import com.zaldavan.sword.kernel.base.dataElement.LongDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Test PO of table SWORD_PERSISTENCE_DEMO (schema: /sword-persistence-demo.sql); each field is a data
 * element whose name is its column. The data element templates are registered by the class scanner.
 */
public class DemoPO extends AbsPersistObject {
	private static final long serialVersionUID = 1L;

	/**
	 * A field's position here is also its bit index, e.g. demoQty is bit 2 and DEMO_QTY is its
	 * column.
	 */
	private static final String[] NAMES = { "demoId", "demoName", "demoQty", "demoAmount", "demoDate", "demoPhoto", "demoText" };

	/**
	 * Each slot starts as its class's shared defaultInstance, which must be set before a DemoPO is
	 * built or later calls such as get and getDeName meet a null slot.
	 */
	private final BaseDataElement<?>[] values = { DemoId.defaultInstance, DemoName.defaultInstance, DemoQty.defaultInstance,
			DemoAmount.defaultInstance, DemoDate.defaultInstance, DemoPhoto.defaultInstance, DemoText.defaultInstance };

	public DemoPO() {
		// insertState and updateState are inherited fields; both are sized to the field count.
		insertState = new BitSet(NAMES.length);
		updateState = new BitSet(NAMES.length);
	}

	/** A PO with the given values set through setFieldValue, in field order; null values are skipped. */
	public static DemoPO of(String id, String name, Long qty, BigDecimal amount, Date date, byte[] photo, String text)
			throws SwordBaseCheckedException {
		DemoPO po = new DemoPO();
		// Argument order must match NAMES, since raw[i] is stored under NAMES[i].
		Object[] raw = { id, name, qty, amount, date, photo, text };
		for (int i = 0; i < raw.length; i++) {
			// Null arguments never reach setFieldValue, so their fields keep the template element
			// and the change flags of a new PO.
			if (raw[i] != null) {
				po.setFieldValue(NAMES[i], ((BaseDataElement) po.values[i]).newInstance(raw[i]));
			}
		}
		return po;
	}

	/** The raw value of a field. */
	public Object get(String name) {
		// An unknown name throws IllegalArgumentException from index.
		return getFieldValue(name).value;
	}

	public BaseDataElement<?>[] fields() {
		// The copy stops callers from replacing slots, but the element objects themselves are
		// shared.
		return values.clone();
	}

	public String[] fieldNames() {
		return NAMES.clone();
	}

	public BaseDataElement<?> getFieldValue(String name) {
		return values[index(name)];
	}

	public DemoPO setFieldValue(String name, Object value) throws SwordBaseCheckedException {
		int i = index(name);
		// The flag is recorded before the store, so resetting a field with null still marks it as
		// changed.
		recordChangeFlag(i);
		// Null puts back the element a new DemoPO starts with; a value that is not a data element
		// fails the cast with ClassCastException.
		values[i] = value == null ? newInstance().values[i] : (BaseDataElement<?>) value;
		return this;
	}

	public DemoPO loadMap(Map<String, Object> map) throws SwordBaseCheckedException {
		// Entries are applied in the map's iteration order, and an unknown key stops the loop with
		// earlier keys already applied and flagged.
		for (Map.Entry<String, Object> e : map.entrySet()) {
			setFieldValue(e.getKey(), e.getValue());
		}
		return this;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < NAMES.length; i++) {
			// Values here are the data element objects; toMapWithDEValue gives their raw values
			// instead.
			map.put(NAMES[i], values[i]);
		}
		return map;
	}

	public Map<String, Object> toMapWithDEValue() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < NAMES.length; i++) {
			map.put(NAMES[i], values[i].value);
		}
		return map;
	}

	public DemoPO newInstance() {
		// Gives a PO with template elements and empty state bits; setFieldValue uses it only to
		// take a fresh slot element.
		return new DemoPO();
	}

	public String getTableName() {
		return "SWORD_PERSISTENCE_DEMO";
	}

	public BaseDataElement<?>[] getPrimaryKey() {
		// Read from the current slot on each call, so it reflects the latest setFieldValue on
		// demoId.
		return new BaseDataElement[] { values[0] };
	}

	/** demoId and demoName may not be null on insert (mode 0), nor when set for update (mode 1). */
	public void checkNotNull(byte mode) throws SwordBaseCheckedException {
		// Only indexes 0 and 1 are checked. Mode 0 checks both unconditionally, mode 1 checks only
		// those whose update bit is set, and any other mode checks nothing. E.g. an update that
		// sets demoName to null throws, one that leaves it alone does not.
		for (int i = 0; i < 2; i++) {
			if (values[i].value == null && (mode == 0 || (mode == 1 && updateState.get(i)))) {
				throw new SwordBaseCheckedException("字段" + NAMES[i] + "不允许为空");
			}
		}
	}

	private static int index(String name) {
		// Linear, case-sensitive search of NAMES.
		int i = Arrays.asList(NAMES).indexOf(name);
		if (i < 0)
			throw new IllegalArgumentException("PO对象中没有" + name + "字段");
		return i;
	}

	/**
	 * Each nested class is one column's data element: getDeName is the column name SQLUtils
	 * writes, and clone returns the same instance instead of a copy.
	 */
	@DataElement
	public static final class DemoId extends CharDE {
		private static final long serialVersionUID = 1L;
		/**
		 * Template shared by the values initializer of every DemoPO.
		 */
		private static DemoId defaultInstance;
		public DemoId() { }
		public DemoId(String v) throws SwordBaseCheckedException { super(v); }
		public DemoId newInstance(String v) throws SwordBaseCheckedException { return new DemoId(v); }
		public DemoId clone() { return this; }
		protected void checkValueRange() { }
		public String getDeName() { return "DEMO_ID"; }
		public String getMemo() { return "编号"; }
	}

	@DataElement
	public static final class DemoName extends CharDE {
		private static final long serialVersionUID = 1L;
		private static DemoName defaultInstance;
		public DemoName() { }
		public DemoName(String v) throws SwordBaseCheckedException { super(v); }
		public DemoName newInstance(String v) throws SwordBaseCheckedException { return new DemoName(v); }
		public DemoName clone() { return this; }
		protected void checkValueRange() { }
		public String getDeName() { return "DEMO_NAME"; }
		public String getMemo() { return "名称"; }
	}

	@DataElement
	public static final class DemoQty extends LongDE {
		private static final long serialVersionUID = 1L;
		private static DemoQty defaultInstance;
		public DemoQty() { }
		public DemoQty(Long v) throws SwordBaseCheckedException { super(v); }
		public DemoQty newInstance(Long v) throws SwordBaseCheckedException { return new DemoQty(v); }
		public DemoQty clone() { return this; }
		protected void checkValueRange() { }
		public String getDeName() { return "DEMO_QTY"; }
		public String getMemo() { return "数量"; }
	}

	@DataElement
	public static final class DemoAmount extends BigNumberDE {
		private static final long serialVersionUID = 1L;
		private static DemoAmount defaultInstance;
		public DemoAmount() { }
		public DemoAmount(BigDecimal v) throws SwordBaseCheckedException { super(v); }
		public DemoAmount newInstance(BigDecimal v) throws SwordBaseCheckedException { return new DemoAmount(v); }
		public DemoAmount clone() { return this; }
		protected void checkValueRange() { }
		public String getDeName() { return "DEMO_AMOUNT"; }
		public String getMemo() { return "金额"; }
	}

	@DataElement
	public static final class DemoDate extends DateDE {
		private static final long serialVersionUID = 1L;
		private static DemoDate defaultInstance;
		public DemoDate() { }
		public DemoDate(Date v) throws SwordBaseCheckedException { super(v); }
		public DemoDate newInstance(Date v) throws SwordBaseCheckedException { return new DemoDate(v); }
		public DemoDate clone() { return this; }
		protected void checkValueRange() { }
		public String getDeName() { return "DEMO_DATE"; }
		public String getMemo() { return "日期"; }
	}

	@DataElement
	public static final class DemoPhoto extends BlobDE {
		private static final long serialVersionUID = 1L;
		private static DemoPhoto defaultInstance;
		public DemoPhoto() { }
		public DemoPhoto(byte[] v) throws SwordBaseCheckedException { super(v); }
		public DemoPhoto newInstance(byte[] v) throws SwordBaseCheckedException { return new DemoPhoto(v); }
		public DemoPhoto clone() { return this; }
		public String getDeName() { return "DEMO_PHOTO"; }
		public String getMemo() { return "照片"; }
	}

	@DataElement
	public static final class DemoText extends ClobDE {
		private static final long serialVersionUID = 1L;
		private static DemoText defaultInstance;
		public DemoText() { }
		public DemoText(String v) throws SwordBaseCheckedException { super(v); }
		public DemoText newInstance(String v) throws SwordBaseCheckedException { return new DemoText(v); }
		public DemoText clone() { return this; }
		public String getDeName() { return "DEMO_TEXT"; }
		public String getMemo() { return "说明"; }
	}
}
