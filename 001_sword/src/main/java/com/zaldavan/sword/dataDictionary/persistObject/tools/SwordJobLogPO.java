/*
 * Maps one row of the SWORD_JOB_LOG table onto twelve typed data-element fields and moves them
 * between this object, name-keyed maps and the persistence layer inherited from AbsPersistObject.
 * Every write goes through a typed setter. Each setter replaces null with the type's template
 * instance and passes the field's fixed index, 0 to 11, to recordChangeFlag. The generic
 * setFieldValue, loadMap and clone all route through these setters. The same index order is
 * repeated in the setters, fields(), fieldNames() and checkNotNull, so they must stay in step when
 * a column is added or moved.
 */
package com.zaldavan.sword.dataDictionary.persistObject.tools;

import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_ACHIEVED;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_FIRE_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_GROUP;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_JDBM;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_LOG_UUID;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_NAME;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_NEXT_FIRE_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_RUN_EXCEPTIONS;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TARGET_SERVICE_END_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TARGET_SERVICE_NAME;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TARGET_SERVICE_START_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_UUID;
import com.zaldavan.sword.kernel.base.annotation.PersistObject;
import com.zaldavan.sword.kernel.base.dataElement.AbsPersistObject;
import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.DateDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 表名：定时服务日志表<br>
 * 表描述：定时服务日志表<br>
 */
@PersistObject
public class SwordJobLogPO extends AbsPersistObject {

	/** 序列化ID. */
	private static final long serialVersionUID = 1L;
	
	/** 组件的字段基数. */
	private static final int FIELD_COUNT = 12;
	
	/** 是否拥有默认值. */
	private static final BitSet HAS_DEFAULT_VALUE = new BitSet(FIELD_COUNT);
	
	/** 表名. */
    public static final String TABLE_NAME = "SWORD_JOB_LOG";
	
	/** jobLogUuid数据元. */
	private DE_JOB_LOG_UUID jobLogUuid = DE_JOB_LOG_UUID.getTemplateInstance();
	
	/** jobName数据元. */
	private DE_JOB_NAME jobName = DE_JOB_NAME.getTemplateInstance();
	
	/** jobGroup数据元. */
	private DE_JOB_GROUP jobGroup = DE_JOB_GROUP.getTemplateInstance();
	
	/** jobFireDate数据元. */
	private DE_JOB_FIRE_DATE jobFireDate = DE_JOB_FIRE_DATE.getTemplateInstance();
	
	/** jobNextFireDate数据元. */
	private DE_JOB_NEXT_FIRE_DATE jobNextFireDate = DE_JOB_NEXT_FIRE_DATE.getTemplateInstance();
	
	/** jobTargetServiceStartDate数据元. */
	private DE_JOB_TARGET_SERVICE_START_DATE jobTargetServiceStartDate = DE_JOB_TARGET_SERVICE_START_DATE.getTemplateInstance();
	
	/** jobTargetServiceEndDate数据元. */
	private DE_JOB_TARGET_SERVICE_END_DATE jobTargetServiceEndDate = DE_JOB_TARGET_SERVICE_END_DATE.getTemplateInstance();
	
	/** jobAchieved数据元. */
	private DE_JOB_ACHIEVED jobAchieved = DE_JOB_ACHIEVED.getTemplateInstance();
	
	/** jobTargetServiceName数据元. */
	private DE_JOB_TARGET_SERVICE_NAME jobTargetServiceName = DE_JOB_TARGET_SERVICE_NAME.getTemplateInstance();
	
	/** jobUuid数据元. */
	private DE_JOB_UUID jobUuid = DE_JOB_UUID.getTemplateInstance();
	
	/** jobJdbm数据元. */
	private DE_JOB_JDBM jobJdbm = DE_JOB_JDBM.getTemplateInstance();
	
	/** jobRunExceptions数据元. */
	private DE_JOB_RUN_EXCEPTIONS jobRunExceptions = DE_JOB_RUN_EXCEPTIONS.getTemplateInstance();
	
    
    static {
		// Marks index 7, jobAchieved, as a column that has a default value. Bits that are not set
		// here stay false.
		HAS_DEFAULT_VALUE.set(7, true);
	}

	/**
	 * Each instance gets its own insertState and updateState, sized so the twelve change indices 0
	 * to 11 fit; checkNotNull reads updateState for updates.
	 */
	public SwordJobLogPO() {
		//insertState 用来记录insert语句，要插入值的字段
		insertState = new BitSet(FIELD_COUNT);
		//updateState 用来记录update语句，要更新值的字段
		updateState = new BitSet(FIELD_COUNT);
	}
	
	/**
	 * Returns the held element reference, not a copy. The field is never null, because the
	 * initializer and every setter supply a template instance instead of null.
	 */
	public DE_JOB_LOG_UUID getJobLogUuid() {
    	return this.jobLogUuid;
	}
	
	/**
	 * Never stores null: a null argument becomes a fresh template instance, and the change flag is
	 * still recorded, so passing null marks the field as changed rather than skipping it. Every
	 * setter below follows the same pattern with its own index.
	 */
	public void setJobLogUuid(DE_JOB_LOG_UUID jobLogUuid) {
		if(jobLogUuid == null) {
			jobLogUuid = DE_JOB_LOG_UUID.getTemplateInstance();
		}
		//0 是字段jobLogUuid在PO中的索引
		recordChangeFlag(0);
		// The flag is recorded before assignment, and index 0 must match this field's position in
		// fields() and fieldNames().
		this.jobLogUuid = jobLogUuid;
	}
	
	public DE_JOB_NAME getJobName() {
    	return this.jobName;
	}
	
	public void setJobName(DE_JOB_NAME jobName) {
		if(jobName == null) {
			jobName = DE_JOB_NAME.getTemplateInstance();
		}
		//1 是字段jobName在PO中的索引
		recordChangeFlag(1);
		this.jobName = jobName;
	}
	
	public DE_JOB_GROUP getJobGroup() {
    	return this.jobGroup;
	}
	
	public void setJobGroup(DE_JOB_GROUP jobGroup) {
		if(jobGroup == null) {
			jobGroup = DE_JOB_GROUP.getTemplateInstance();
		}
		//2 是字段jobGroup在PO中的索引
		recordChangeFlag(2);
		this.jobGroup = jobGroup;
	}
	
	public DE_JOB_FIRE_DATE getJobFireDate() {
    	return this.jobFireDate;
	}
	
	public void setJobFireDate(DE_JOB_FIRE_DATE jobFireDate) {
		if(jobFireDate == null) {
			jobFireDate = DE_JOB_FIRE_DATE.getTemplateInstance();
		}
		//3 是字段jobFireDate在PO中的索引
		recordChangeFlag(3);
		this.jobFireDate = jobFireDate;
	}
	
	public DE_JOB_NEXT_FIRE_DATE getJobNextFireDate() {
    	return this.jobNextFireDate;
	}
	
	public void setJobNextFireDate(DE_JOB_NEXT_FIRE_DATE jobNextFireDate) {
		if(jobNextFireDate == null) {
			jobNextFireDate = DE_JOB_NEXT_FIRE_DATE.getTemplateInstance();
		}
		//4 是字段jobNextFireDate在PO中的索引
		recordChangeFlag(4);
		this.jobNextFireDate = jobNextFireDate;
	}
	
	public DE_JOB_TARGET_SERVICE_START_DATE getJobTargetServiceStartDate() {
    	return this.jobTargetServiceStartDate;
	}
	
	public void setJobTargetServiceStartDate(DE_JOB_TARGET_SERVICE_START_DATE jobTargetServiceStartDate) {
		if(jobTargetServiceStartDate == null) {
			jobTargetServiceStartDate = DE_JOB_TARGET_SERVICE_START_DATE.getTemplateInstance();
		}
		//5 是字段jobTargetServiceStartDate在PO中的索引
		recordChangeFlag(5);
		this.jobTargetServiceStartDate = jobTargetServiceStartDate;
	}
	
	public DE_JOB_TARGET_SERVICE_END_DATE getJobTargetServiceEndDate() {
    	return this.jobTargetServiceEndDate;
	}
	
	public void setJobTargetServiceEndDate(DE_JOB_TARGET_SERVICE_END_DATE jobTargetServiceEndDate) {
		if(jobTargetServiceEndDate == null) {
			jobTargetServiceEndDate = DE_JOB_TARGET_SERVICE_END_DATE.getTemplateInstance();
		}
		//6 是字段jobTargetServiceEndDate在PO中的索引
		recordChangeFlag(6);
		this.jobTargetServiceEndDate = jobTargetServiceEndDate;
	}
	
	public DE_JOB_ACHIEVED getJobAchieved() {
    	return this.jobAchieved;
	}
	
	/**
	 * Index 7 is also the one bit set in HAS_DEFAULT_VALUE.
	 */
	public void setJobAchieved(DE_JOB_ACHIEVED jobAchieved) {
		if(jobAchieved == null) {
			jobAchieved = DE_JOB_ACHIEVED.getTemplateInstance();
		}
		//7 是字段jobAchieved在PO中的索引
		recordChangeFlag(7);
		this.jobAchieved = jobAchieved;
	}
	
	public DE_JOB_TARGET_SERVICE_NAME getJobTargetServiceName() {
    	return this.jobTargetServiceName;
	}
	
	public void setJobTargetServiceName(DE_JOB_TARGET_SERVICE_NAME jobTargetServiceName) {
		if(jobTargetServiceName == null) {
			jobTargetServiceName = DE_JOB_TARGET_SERVICE_NAME.getTemplateInstance();
		}
		//8 是字段jobTargetServiceName在PO中的索引
		recordChangeFlag(8);
		this.jobTargetServiceName = jobTargetServiceName;
	}
	
	public DE_JOB_UUID getJobUuid() {
    	return this.jobUuid;
	}
	
	public void setJobUuid(DE_JOB_UUID jobUuid) {
		if(jobUuid == null) {
			jobUuid = DE_JOB_UUID.getTemplateInstance();
		}
		//9 是字段jobUuid在PO中的索引
		recordChangeFlag(9);
		this.jobUuid = jobUuid;
	}
	
	public DE_JOB_JDBM getJobJdbm() {
    	return this.jobJdbm;
	}
	
	public void setJobJdbm(DE_JOB_JDBM jobJdbm) {
		if(jobJdbm == null) {
			jobJdbm = DE_JOB_JDBM.getTemplateInstance();
		}
		//10 是字段jobJdbm在PO中的索引
		recordChangeFlag(10);
		this.jobJdbm = jobJdbm;
	}
	
	public DE_JOB_RUN_EXCEPTIONS getJobRunExceptions() {
    	return this.jobRunExceptions;
	}
	
	/**
	 * Index 11 is the last one, FIELD_COUNT - 1. Adding a column means raising FIELD_COUNT and
	 * extending every index-ordered list in this class.
	 */
	public void setJobRunExceptions(DE_JOB_RUN_EXCEPTIONS jobRunExceptions) {
		if(jobRunExceptions == null) {
			jobRunExceptions = DE_JOB_RUN_EXCEPTIONS.getTemplateInstance();
		}
		//11 是字段jobRunExceptions在PO中的索引
		recordChangeFlag(11);
		this.jobRunExceptions = jobRunExceptions;
	}
	
	/**
	 * Builds a new array on each call, in index order. Position i holds the element whose setter
	 * flags index i, and fieldNames() gives its property name at the same position.
	 */
	public BaseDataElement<?>[] fields() {
		return new BaseDataElement[]{jobLogUuid,jobName,jobGroup,jobFireDate,jobNextFireDate,jobTargetServiceStartDate,jobTargetServiceEndDate,jobAchieved,jobTargetServiceName,jobUuid,jobJdbm,jobRunExceptions};
	}
	
	/**
	 * Names are the Java property names, not column names, and are the same keys that
	 * getFieldValue, setFieldValue, loadMap and toMap match.
	 */
	public String[] fieldNames() {
		return new String[]{"jobLogUuid","jobName","jobGroup","jobFireDate","jobNextFireDate","jobTargetServiceStartDate","jobTargetServiceEndDate","jobAchieved","jobTargetServiceName","jobUuid","jobJdbm","jobRunExceptions"};
	}
	
     /**
      * Matches by exact, case-sensitive comparison against the twelve property names. A null or
      * unknown name fails every test and raises the unchecked IllegalArgumentException, whereas
      * setFieldValue throws the checked SwordBaseCheckedException for the same case.
      */
     @Override
     public BaseDataElement<?> getFieldValue(String fieldName){
		if("jobLogUuid".equals(fieldName)) {
			return this.jobLogUuid;
		}
		if("jobName".equals(fieldName)) {
			return this.jobName;
		}
		if("jobGroup".equals(fieldName)) {
			return this.jobGroup;
		}
		if("jobFireDate".equals(fieldName)) {
			return this.jobFireDate;
		}
		if("jobNextFireDate".equals(fieldName)) {
			return this.jobNextFireDate;
		}
		if("jobTargetServiceStartDate".equals(fieldName)) {
			return this.jobTargetServiceStartDate;
		}
		if("jobTargetServiceEndDate".equals(fieldName)) {
			return this.jobTargetServiceEndDate;
		}
		if("jobAchieved".equals(fieldName)) {
			return this.jobAchieved;
		}
		if("jobTargetServiceName".equals(fieldName)) {
			return this.jobTargetServiceName;
		}
		if("jobUuid".equals(fieldName)) {
			return this.jobUuid;
		}
		if("jobJdbm".equals(fieldName)) {
			return this.jobJdbm;
		}
		if("jobRunExceptions".equals(fieldName)) {
			return this.jobRunExceptions;
		}
	    throw new IllegalArgumentException("PO对象中没有"+fieldName+"字段");
	}
     
     /**
      * The type test runs before the name is matched, so a value that is not a data element fails
      * even for an unknown name. A data element of the wrong subtype passes this test and then
      * fails at the cast with ClassCastException. Null goes to the setter, which resets the field
      * to its template and flags it. Returns this so calls can be chained.
      */
     @Override
     public SwordJobLogPO setFieldValue(String fieldName, Object fieldValue) throws SwordBaseCheckedException {
	    if(fieldValue != null && !(fieldValue instanceof BaseDataElement<?> )) {
	    	throw new SwordBaseCheckedException("字段值类型不是DataElelement子类型");
	    }	
		if("jobLogUuid".equals(fieldName)) {
		    if( fieldValue == null) {
				this.setJobLogUuid(null);				
			} else {
				this.setJobLogUuid((DE_JOB_LOG_UUID)fieldValue);
			}
			return this;
		}
		if("jobName".equals(fieldName)) {
		    if( fieldValue == null) {
				this.setJobName(null);				
			} else {
				this.setJobName((DE_JOB_NAME)fieldValue);
			}
			return this;
		}
		if("jobGroup".equals(fieldName)) {
		    if( fieldValue == null) {
				this.setJobGroup(null);				
			} else {
				this.setJobGroup((DE_JOB_GROUP)fieldValue);
			}
			return this;
		}
		if("jobFireDate".equals(fieldName)) {
		    if( fieldValue == null) {
				this.setJobFireDate(null);				
			} else {
				this.setJobFireDate((DE_JOB_FIRE_DATE)fieldValue);
			}
			return this;
		}
		if("jobNextFireDate".equals(fieldName)) {
		    if( fieldValue == null) {
				this.setJobNextFireDate(null);				
			} else {
				this.setJobNextFireDate((DE_JOB_NEXT_FIRE_DATE)fieldValue);
			}
			return this;
		}
		if("jobTargetServiceStartDate".equals(fieldName)) {
		    if( fieldValue == null) {
				this.setJobTargetServiceStartDate(null);				
			} else {
				this.setJobTargetServiceStartDate((DE_JOB_TARGET_SERVICE_START_DATE)fieldValue);
			}
			return this;
		}
		if("jobTargetServiceEndDate".equals(fieldName)) {
		    if( fieldValue == null) {
				this.setJobTargetServiceEndDate(null);				
			} else {
				this.setJobTargetServiceEndDate((DE_JOB_TARGET_SERVICE_END_DATE)fieldValue);
			}
			return this;
		}
		if("jobAchieved".equals(fieldName)) {
		    if( fieldValue == null) {
				this.setJobAchieved(null);				
			} else {
				this.setJobAchieved((DE_JOB_ACHIEVED)fieldValue);
			}
			return this;
		}
		if("jobTargetServiceName".equals(fieldName)) {
		    if( fieldValue == null) {
				this.setJobTargetServiceName(null);				
			} else {
				this.setJobTargetServiceName((DE_JOB_TARGET_SERVICE_NAME)fieldValue);
			}
			return this;
		}
		if("jobUuid".equals(fieldName)) {
		    if( fieldValue == null) {
				this.setJobUuid(null);				
			} else {
				this.setJobUuid((DE_JOB_UUID)fieldValue);
			}
			return this;
		}
		if("jobJdbm".equals(fieldName)) {
		    if( fieldValue == null) {
				this.setJobJdbm(null);				
			} else {
				this.setJobJdbm((DE_JOB_JDBM)fieldValue);
			}
			return this;
		}
		if("jobRunExceptions".equals(fieldName)) {
		    if( fieldValue == null) {
				this.setJobRunExceptions(null);				
			} else {
				this.setJobRunExceptions((DE_JOB_RUN_EXCEPTIONS)fieldValue);
			}
			return this;
		}
	    // Reached only when no name matched, which includes a null fieldName.
	    throw new SwordBaseCheckedException("PO对象中没有"+fieldName+"字段");
	}
	
	/**
	 * Copies by calling each setter with this object's element references, so the copy shares the
	 * same element objects. All twelve change flags are recorded on the copy through
	 * recordChangeFlag, whatever flags the source had. Object.clone is not used.
	 */
	@Override
	protected SwordJobLogPO clone() {
		SwordJobLogPO t = new SwordJobLogPO();
		t.setJobLogUuid(this.jobLogUuid);
		t.setJobName(this.jobName);
		t.setJobGroup(this.jobGroup);
		t.setJobFireDate(this.jobFireDate);
		t.setJobNextFireDate(this.jobNextFireDate);
		t.setJobTargetServiceStartDate(this.jobTargetServiceStartDate);
		t.setJobTargetServiceEndDate(this.jobTargetServiceEndDate);
		t.setJobAchieved(this.jobAchieved);
		t.setJobTargetServiceName(this.jobTargetServiceName);
		t.setJobUuid(this.jobUuid);
		t.setJobJdbm(this.jobJdbm);
		t.setJobRunExceptions(this.jobRunExceptions);
		
		return t;
	}

    /**
     * Only keys present in the map are touched: an absent key leaves the field and its change flag
     * as they were, while a key mapped to null resets the field to its template and flags it. A
     * value of the field's own element type is stored as is; anything else is turned into a string
     * and passed to the element's String constructor. A null map throws NullPointerException at
     * the first containsKey.
     */
    @Override
    public SwordJobLogPO loadMap(Map<String, Object> dataMap) throws SwordBaseCheckedException {
    	Object value = null;
		if(dataMap.containsKey("jobLogUuid")) {
			value = dataMap.get("jobLogUuid");
			if(value == null) {
				this.setJobLogUuid(null);
			} else if(value instanceof DE_JOB_LOG_UUID) {
				this.setJobLogUuid((DE_JOB_LOG_UUID)value) ;			
			} else {//参数Map中的值不是DataElement类型，按照Java基本类型进行转换
				this.setJobLogUuid(new DE_JOB_LOG_UUID(value.toString()));
			}
		
		}
		if(dataMap.containsKey("jobName")) {
			value = dataMap.get("jobName");
			if(value == null) {
				this.setJobName(null);
			} else if(value instanceof DE_JOB_NAME) {
				this.setJobName((DE_JOB_NAME)value) ;			
			} else {//参数Map中的值不是DataElement类型，按照Java基本类型进行转换
				this.setJobName(new DE_JOB_NAME(value.toString()));
			}
		
		}
		if(dataMap.containsKey("jobGroup")) {
			value = dataMap.get("jobGroup");
			if(value == null) {
				this.setJobGroup(null);
			} else if(value instanceof DE_JOB_GROUP) {
				this.setJobGroup((DE_JOB_GROUP)value) ;			
			} else {//参数Map中的值不是DataElement类型，按照Java基本类型进行转换
				this.setJobGroup(new DE_JOB_GROUP(value.toString()));
			}
		
		}
		if(dataMap.containsKey("jobFireDate")) {
			value = dataMap.get("jobFireDate");
			if(value == null) {
				this.setJobFireDate(null);
			} else if(value instanceof DE_JOB_FIRE_DATE) {
				this.setJobFireDate((DE_JOB_FIRE_DATE)value) ;
			} else if(value instanceof Date) {
				this.setJobFireDate(new DE_JOB_FIRE_DATE((Date)value));			
			} else {//参数Map中的值不是DataElement类型，按照Java基本类型进行转换
				this.setJobFireDate(new DE_JOB_FIRE_DATE(value.toString()));
			}
		
		}
		if(dataMap.containsKey("jobNextFireDate")) {
			value = dataMap.get("jobNextFireDate");
			if(value == null) {
				this.setJobNextFireDate(null);
			} else if(value instanceof DE_JOB_NEXT_FIRE_DATE) {
				this.setJobNextFireDate((DE_JOB_NEXT_FIRE_DATE)value) ;
			} else if(value instanceof Date) {
				this.setJobNextFireDate(new DE_JOB_NEXT_FIRE_DATE((Date)value));			
			} else {//参数Map中的值不是DataElement类型，按照Java基本类型进行转换
				this.setJobNextFireDate(new DE_JOB_NEXT_FIRE_DATE(value.toString()));
			}
		
		}
		if(dataMap.containsKey("jobTargetServiceStartDate")) {
			value = dataMap.get("jobTargetServiceStartDate");
			if(value == null) {
				this.setJobTargetServiceStartDate(null);
			} else if(value instanceof DE_JOB_TARGET_SERVICE_START_DATE) {
				this.setJobTargetServiceStartDate((DE_JOB_TARGET_SERVICE_START_DATE)value) ;
			} else if(value instanceof Date) {
				this.setJobTargetServiceStartDate(new DE_JOB_TARGET_SERVICE_START_DATE((Date)value));			
			} else {//参数Map中的值不是DataElement类型，按照Java基本类型进行转换
				this.setJobTargetServiceStartDate(new DE_JOB_TARGET_SERVICE_START_DATE(value.toString()));
			}
		
		}
		if(dataMap.containsKey("jobTargetServiceEndDate")) {
			value = dataMap.get("jobTargetServiceEndDate");
			if(value == null) {
				this.setJobTargetServiceEndDate(null);
			} else if(value instanceof DE_JOB_TARGET_SERVICE_END_DATE) {
				this.setJobTargetServiceEndDate((DE_JOB_TARGET_SERVICE_END_DATE)value) ;
			} else if(value instanceof Date) {
				this.setJobTargetServiceEndDate(new DE_JOB_TARGET_SERVICE_END_DATE((Date)value));			
			} else {//参数Map中的值不是DataElement类型，按照Java基本类型进行转换
				this.setJobTargetServiceEndDate(new DE_JOB_TARGET_SERVICE_END_DATE(value.toString()));
			}
		
		}
		// jobAchieved has no numeric branch, so a Long 1 in the map reaches the String constructor
		// as "1", even though toMapWithDEValue unwraps this field as Long.
		if(dataMap.containsKey("jobAchieved")) {
			value = dataMap.get("jobAchieved");
			if(value == null) {
				this.setJobAchieved(null);
			} else if(value instanceof DE_JOB_ACHIEVED) {
				this.setJobAchieved((DE_JOB_ACHIEVED)value) ;			
			} else {//参数Map中的值不是DataElement类型，按照Java基本类型进行转换
				this.setJobAchieved(new DE_JOB_ACHIEVED(value.toString()));
			}
		
		}
		if(dataMap.containsKey("jobTargetServiceName")) {
			value = dataMap.get("jobTargetServiceName");
			if(value == null) {
				this.setJobTargetServiceName(null);
			} else if(value instanceof DE_JOB_TARGET_SERVICE_NAME) {
				this.setJobTargetServiceName((DE_JOB_TARGET_SERVICE_NAME)value) ;			
			} else {//参数Map中的值不是DataElement类型，按照Java基本类型进行转换
				this.setJobTargetServiceName(new DE_JOB_TARGET_SERVICE_NAME(value.toString()));
			}
		
		}
		if(dataMap.containsKey("jobUuid")) {
			value = dataMap.get("jobUuid");
			if(value == null) {
				this.setJobUuid(null);
			} else if(value instanceof DE_JOB_UUID) {
				this.setJobUuid((DE_JOB_UUID)value) ;			
			} else {//参数Map中的值不是DataElement类型，按照Java基本类型进行转换
				this.setJobUuid(new DE_JOB_UUID(value.toString()));
			}
		
		}
		if(dataMap.containsKey("jobJdbm")) {
			value = dataMap.get("jobJdbm");
			if(value == null) {
				this.setJobJdbm(null);
			} else if(value instanceof DE_JOB_JDBM) {
				this.setJobJdbm((DE_JOB_JDBM)value) ;			
			} else {//参数Map中的值不是DataElement类型，按照Java基本类型进行转换
				this.setJobJdbm(new DE_JOB_JDBM(value.toString()));
			}
		
		}
		if(dataMap.containsKey("jobRunExceptions")) {
			value = dataMap.get("jobRunExceptions");
			if(value == null) {
				this.setJobRunExceptions(null);
			} else if(value instanceof DE_JOB_RUN_EXCEPTIONS) {
				this.setJobRunExceptions((DE_JOB_RUN_EXCEPTIONS)value) ;			
			} else {//参数Map中的值不是DataElement类型，按照Java基本类型进行转换
				this.setJobRunExceptions(new DE_JOB_RUN_EXCEPTIONS(value.toString()));
			}
		
		}
		
    	return this;
    }
    
    /**
     * Puts the element objects themselves under their property names. A later loadMap with this
     * map therefore takes the instanceof branch for every key and stores the same references.
     */
    public Map<String, Object> toMap() {
    	Map<String,Object> dataMap = new HashMap<String, Object>();
		dataMap.put("jobLogUuid", this.jobLogUuid);
		dataMap.put("jobName", this.jobName);
		dataMap.put("jobGroup", this.jobGroup);
		dataMap.put("jobFireDate", this.jobFireDate);
		dataMap.put("jobNextFireDate", this.jobNextFireDate);
		dataMap.put("jobTargetServiceStartDate", this.jobTargetServiceStartDate);
		dataMap.put("jobTargetServiceEndDate", this.jobTargetServiceEndDate);
		dataMap.put("jobAchieved", this.jobAchieved);
		dataMap.put("jobTargetServiceName", this.jobTargetServiceName);
		dataMap.put("jobUuid", this.jobUuid);
		dataMap.put("jobJdbm", this.jobJdbm);
		dataMap.put("jobRunExceptions", this.jobRunExceptions);
		
    	return dataMap;
    }
    
    /**
     * Unwraps each element to its raw value with a cast that fixes the expected Java type: String
     * for text columns, Date for the four date columns and Long for jobAchieved. A template
     * instance whose value is null yields a null entry, so all twelve keys are present in the
     * result.
     */
    public Map<String, Object> toMapWithDEValue() {
    	Map<String,Object> dataMap = new HashMap<String, Object>();
		dataMap.put("jobLogUuid", this.jobLogUuid == null ? null : (String)this.jobLogUuid.value);
		dataMap.put("jobName", this.jobName == null ? null : (String)this.jobName.value);
		dataMap.put("jobGroup", this.jobGroup == null ? null : (String)this.jobGroup.value);
		dataMap.put("jobFireDate", this.jobFireDate == null ? null : (Date)this.jobFireDate.value);
		dataMap.put("jobNextFireDate", this.jobNextFireDate == null ? null : (Date)this.jobNextFireDate.value);
		dataMap.put("jobTargetServiceStartDate", this.jobTargetServiceStartDate == null ? null : (Date)this.jobTargetServiceStartDate.value);
		dataMap.put("jobTargetServiceEndDate", this.jobTargetServiceEndDate == null ? null : (Date)this.jobTargetServiceEndDate.value);
		// jobAchieved is the only column unwrapped as Long.
		dataMap.put("jobAchieved", this.jobAchieved == null ? null : (Long)this.jobAchieved.value);
		dataMap.put("jobTargetServiceName", this.jobTargetServiceName == null ? null : (String)this.jobTargetServiceName.value);
		dataMap.put("jobUuid", this.jobUuid == null ? null : (String)this.jobUuid.value);
		dataMap.put("jobJdbm", this.jobJdbm == null ? null : (String)this.jobJdbm.value);
		dataMap.put("jobRunExceptions", this.jobRunExceptions == null ? null : (String)this.jobRunExceptions.value);
		
    	return dataMap;
    }


	/**
	 * Returns an empty object with fresh change sets; nothing is copied from this one.
	 */
	@Override
	public SwordJobLogPO newInstance() {
		return new SwordJobLogPO();
	}

	/**
	 * Returns the constant table name, independent of any field values.
	 */
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * The key is the single column jobLogUuid, returned as a one-element array holding the current
	 * reference.
	 */
	public BaseDataElement<?>[] getPrimaryKey() {
		return new BaseDataElement[]{jobLogUuid};
	}

	/**
	 * Leaves the object unchanged; the date argument is not used.
	 */
	public void updateLrrq(DateDE lrrq) {
	}
	
	/**
	 * Also leaves the object unchanged; no field is written.
	 */
	public void updateXgrq(DateDE xgrq) {
	}
	/**
	 * Only jobLogUuid, jobName and jobGroup are checked. For an insert (0), a null value fails
	 * unless that index has a default bit. For an update (1), a null value fails only if the
	 * field's bit in updateState is set. Any other sqlType checks nothing. Failures are collected
	 * before throwing, one message per line.
	 */
	public void checkNotNull(byte sqlType) throws SwordBaseCheckedException {
		StringBuilder errorMsg = new StringBuilder();
		//sqlType: 0 为insert，1 为update
		if (sqlType == 0) {
			// HAS_DEFAULT_VALUE bits 0 to 2 are not set, so on insert each of these three fields
			// must hold a non-null value.
			if (jobLogUuid.value == null && !HAS_DEFAULT_VALUE.get(0)) {
				errorMsg.append("字段jobLogUuid不允许为空").append("\n");
			}
			if (jobName.value == null && !HAS_DEFAULT_VALUE.get(1)) {
				errorMsg.append("字段jobName不允许为空").append("\n");
			}
			if (jobGroup.value == null && !HAS_DEFAULT_VALUE.get(2)) {
				errorMsg.append("字段jobGroup不允许为空").append("\n");
			}
		} else if (sqlType == 1) {
			// A field left untouched by the setters has no updateState bit, so its null template
			// value is not reported here.
			if (updateState.get(0) && jobLogUuid.value == null) {
				errorMsg.append("字段jobLogUuid不允许为空").append("\n");
			}
			if (updateState.get(1) && jobName.value == null) {
				errorMsg.append("字段jobName不允许为空").append("\n");
			}
			if (updateState.get(2) && jobGroup.value == null) {
				errorMsg.append("字段jobGroup不允许为空").append("\n");
			}
		}
		if (errorMsg.length() > 0) {
			// Drops the final newline so the message has no trailing line break. For example, an
			// insert with null jobName and jobGroup gives "字段jobName不允许为空" and "字段jobGroup不允许为空"
			// joined by one newline.
			errorMsg.setLength(errorMsg.length() - 1);
			throw new SwordBaseCheckedException(errorMsg.toString());
		}

	}
    
	/**
	 * Prints each property as name:value followed by a space, in index order, with an empty value
	 * where the element holds null. The trailing space after jobRunExceptions is kept. Each field
	 * is dereferenced directly, which works because the setters never store null.
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("jobLogUuid:").append(jobLogUuid.value != null?jobLogUuid:"").append(" ");
		str.append("jobName:").append(jobName.value != null?jobName:"").append(" ");
		str.append("jobGroup:").append(jobGroup.value != null?jobGroup:"").append(" ");
		str.append("jobFireDate:").append(jobFireDate.value != null?jobFireDate:"").append(" ");
		str.append("jobNextFireDate:").append(jobNextFireDate.value != null?jobNextFireDate:"").append(" ");
		str.append("jobTargetServiceStartDate:").append(jobTargetServiceStartDate.value != null?jobTargetServiceStartDate:"").append(" ");
		str.append("jobTargetServiceEndDate:").append(jobTargetServiceEndDate.value != null?jobTargetServiceEndDate:"").append(" ");
		str.append("jobAchieved:").append(jobAchieved.value != null?jobAchieved:"").append(" ");
		str.append("jobTargetServiceName:").append(jobTargetServiceName.value != null?jobTargetServiceName:"").append(" ");
		str.append("jobUuid:").append(jobUuid.value != null?jobUuid:"").append(" ");
		str.append("jobJdbm:").append(jobJdbm.value != null?jobJdbm:"").append(" ");
		str.append("jobRunExceptions:").append(jobRunExceptions.value != null?jobRunExceptions:"").append(" ");
		
		return str.toString();
	}

}
