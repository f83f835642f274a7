/*
 * Wraps a job's workload as a Long data element. String input is parsed into a Long before it
 * reaches LongDE, range checking accepts any value, and clone and newInstance each build a fresh
 * instance.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.LongDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_WORKLOAD extends LongDE {	
	// ---------------------------------------------Static------------------------------------------------------------
	private static final long serialVersionUID = 1L;
	private static DE_JOB_WORKLOAD defaultInstance; 
	
	//--------------------------------------------Instance---------------------------------------------------
	//默认constructor
	public DE_JOB_WORKLOAD() {
		super();
	}
	
	public static DE_JOB_WORKLOAD getTemplateInstance() {
		return defaultInstance;
	}
	
	public DE_JOB_WORKLOAD clone() throws CloneNotSupportedException {
		DE_JOB_WORKLOAD v = null;
		try 
		{
			// Clone casts the stored value to Long and rebuilds from it; a constructor failure is
			// rethrown as CloneNotSupportedException carrying only the message.
			v = new DE_JOB_WORKLOAD((Long)value);
		}catch(SwordBaseCheckedException ex){
			throw new CloneNotSupportedException(ex.getMessage());
		}

		return v;
	}
	
	/**
	 * Empty, so negative and zero workloads are accepted as well.
	 */
	protected void checkValueRange() throws SwordBaseCheckedException {
		// No need to check
	}
	
	public String getDeName() {
		return "JOB_WORKLOAD";	
	}

	public String getMemo() {
		return "目标服务的工作总量";
	}
	public static final String Data_Element_Name = "JOB_WORKLOAD";
	public DE_JOB_WORKLOAD(java.lang.String value) throws SwordBaseCheckedException {
		// Null or "" is treated as "0", so new DE_JOB_WORKLOAD("") holds 0L; a non-numeric string
		// such as "12a" fails in Long parsing with NumberFormatException, not
		// SwordBaseCheckedException.
		this(new Long((value == null || "".equals(value)) ? "0" : value));
	}
	public DE_JOB_WORKLOAD(java.lang.Long value) throws SwordBaseCheckedException {
		super(value);
	}
	public DE_JOB_WORKLOAD newInstance(java.lang.Long value) throws SwordBaseCheckedException {
		return new DE_JOB_WORKLOAD(value);
	}
}
