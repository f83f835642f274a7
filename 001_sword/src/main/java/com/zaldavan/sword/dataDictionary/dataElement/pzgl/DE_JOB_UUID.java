/*
 * Wraps a job UUID as a character data element: the string goes to CharDE, the range check accepts
 * any value, and both clone and newInstance build a fresh instance from a string.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.CharDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_UUID extends CharDE {

	// ---------------------------------------------Static------------------------------------------------------------
	private static final long serialVersionUID = 1L;
	/**
	 * Not assigned anywhere in this class; getTemplateInstance simply returns whatever it
	 * currently holds.
	 */
	private static DE_JOB_UUID defaultInstance;

	// --------------------------------------------Instance---------------------------------------------------
	// 默认constructor
	public DE_JOB_UUID() {
		super();
	}

	public static DE_JOB_UUID getTemplateInstance() {
		return defaultInstance;
	}

	public DE_JOB_UUID clone() throws CloneNotSupportedException {
		DE_JOB_UUID v = null;
		try {
			// Clone rebuilds from the current value cast to String, and a
			// SwordBaseCheckedException from the constructor becomes a CloneNotSupportedException
			// that keeps only its message.
			v = new DE_JOB_UUID((String) value);
		} catch (SwordBaseCheckedException ex) {
			throw new CloneNotSupportedException(ex.getMessage());
		}
		return v;
	}

	/**
	 * Left empty, so any string, including null or empty, passes this check.
	 */
	protected void checkValueRange() throws SwordBaseCheckedException {
		// No need to check
	}

	public String getDeName() {
		return "JOB_UUID";
	}

	public String getMemo() {
		return "UUID";
	}
	/**
	 * Holds the same text that getDeName returns.
	 */
	public static final String Data_Element_Name = "JOB_UUID";

	public DE_JOB_UUID(java.lang.String value) throws SwordBaseCheckedException {
		super(value);
	}

	public DE_JOB_UUID newInstance(java.lang.String value)
			throws SwordBaseCheckedException {
		return new DE_JOB_UUID(value);
	}
}
