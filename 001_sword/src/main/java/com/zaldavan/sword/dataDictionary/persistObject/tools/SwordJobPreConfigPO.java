/*
 * Holds one row of the SWORD_JOB_PRE_CONFIG table as seventeen typed data-element fields. Each
 * field starts as its type's template instance, and the setters never store null. Every write
 * inside the class goes through a setter, which swaps null for the template and passes the field's
 * fixed index (0 to 16) to the inherited recordChangeFlag. The bulk paths reuse those setters:
 * setFieldValue routes by field name, loadMap converts raw map values into data elements, and
 * clone copies field references into a new object. On the read side the same fields are exposed as
 * an ordered array, a name list, a map of elements, a map of raw values and a primary key of
 * jobGroup then jobName, while checkNotNull tests the required columns before an insert or update.
 */
package com.zaldavan.sword.dataDictionary.persistObject.tools;

import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_ACTIVE_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_DATASOURCE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_DESCRIPTION;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_END_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_EXPRESSION;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_GROUP;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_INTERVAL_TYPE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_INTERVAL_VALUE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_NAME;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_ORGID;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_REPEAT_COUNT;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_START_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TARGET_SERVICE_NAME;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TARGET_SERVICE_PARAMS;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TYPE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_USERID;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_WORKLOAD;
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
 * Each field's position index is shared by several members: the setters' recordChangeFlag
 * argument, the order of fields() and fieldNames(), the bits of HAS_DEFAULT_VALUE and the
 * updateState bits read in checkNotNull. Adding, removing or reordering a column means keeping all
 * of these in step.
 */
@PersistObject
public class SwordJobPreConfigPO extends  AbsPersistObject {
	private static final long serialVersionUID = 1L;
    /**
     * Bit i marks the column at field index i whose null check checkNotNull skips on insert. It is
     * sized 17 to match the field count, and unset bits read as false.
     */
    private static final BitSet HAS_DEFAULT_VALUE = new BitSet(17);
    
    static {
        // Index 7 is jobWorkload.
        HAS_DEFAULT_VALUE.set(7, true);
        // Index 10 is jobType, one of the three columns checkNotNull tests, so a null jobType is
        // accepted on insert.
        HAS_DEFAULT_VALUE.set(10, true);
        // Index 12 is jobIntervalValue.
        HAS_DEFAULT_VALUE.set(12, true);
        // Index 13 is jobRepeatCount.
        HAS_DEFAULT_VALUE.set(13, true);
    }
    /** 表名SWORD_JOB_PRE_CONFIG*/
	public static final String TABLE_NAME = "SWORD_JOB_PRE_CONFIG";


    /** 字段:jobName*/
    private DE_JOB_NAME jobName = DE_JOB_NAME.getTemplateInstance();
    /** 字段:jobGroup*/
    private DE_JOB_GROUP jobGroup = DE_JOB_GROUP.getTemplateInstance();
    /** 字段:jobExpression*/
    private DE_JOB_EXPRESSION jobExpression = DE_JOB_EXPRESSION.getTemplateInstance();
    /** 字段:jobTargetServiceName*/
    private DE_JOB_TARGET_SERVICE_NAME jobTargetServiceName = DE_JOB_TARGET_SERVICE_NAME.getTemplateInstance();
    /** 字段:jobDescription*/
    private DE_JOB_DESCRIPTION jobDescription = DE_JOB_DESCRIPTION.getTemplateInstance();
    /** 字段:jobUserid*/
    private DE_JOB_USERID jobUserid = DE_JOB_USERID.getTemplateInstance();
    /** 字段:jobOrgid*/
    private DE_JOB_ORGID jobOrgid = DE_JOB_ORGID.getTemplateInstance();
    /** 字段:jobWorkload*/
    private DE_JOB_WORKLOAD jobWorkload = DE_JOB_WORKLOAD.getTemplateInstance();
    /** 字段:jobStartDate*/
    private DE_JOB_START_DATE jobStartDate = DE_JOB_START_DATE.getTemplateInstance();
    /** 字段:jobEndDate*/
    private DE_JOB_END_DATE jobEndDate = DE_JOB_END_DATE.getTemplateInstance();
    /** 字段:jobType*/
    private DE_JOB_TYPE jobType = DE_JOB_TYPE.getTemplateInstance();
    /** 字段:jobIntervalType*/
    private DE_JOB_INTERVAL_TYPE jobIntervalType = DE_JOB_INTERVAL_TYPE.getTemplateInstance();
    /** 字段:jobIntervalValue*/
    private DE_JOB_INTERVAL_VALUE jobIntervalValue = DE_JOB_INTERVAL_VALUE.getTemplateInstance();
    /** 字段:jobRepeatCount*/
    private DE_JOB_REPEAT_COUNT jobRepeatCount = DE_JOB_REPEAT_COUNT.getTemplateInstance();
    /** 字段:jobActiveDate*/
    private DE_JOB_ACTIVE_DATE jobActiveDate = DE_JOB_ACTIVE_DATE.getTemplateInstance();
    /** 字段:jobDatasource*/
    private DE_JOB_DATASOURCE jobDatasource = DE_JOB_DATASOURCE.getTemplateInstance();
    /** 字段:jobTargetServiceParams*/
    private DE_JOB_TARGET_SERVICE_PARAMS jobTargetServiceParams = DE_JOB_TARGET_SERVICE_PARAMS.getTemplateInstance();


    /**
     * Returns the stored element itself, not a copy. Only the setter calls recordChangeFlag, so
     * any change made on the returned object is not flagged.
     */
    public DE_JOB_NAME getJobName() {
    	return jobName;
    }
	
	
    /**
     * A null argument is replaced by the template instance, so the field is never null. That is
     * why checkNotNull and toString can read .value without guarding the element.
     */
    public void setJobName(DE_JOB_NAME jobName) {
        if(jobName == null){
        	jobName = DE_JOB_NAME.getTemplateInstance();
        }
        // Index 0 is jobName's position in fields(), fieldNames() and the change-state bit sets.
        // The flag is recorded on every call, including when null is passed or the same element is
        // set again.
        recordChangeFlag(0);
        this.jobName= jobName;
    }

    /**
     * Returns the live element, which is also the first primary-key column.
     */
    public DE_JOB_GROUP getJobGroup() {
    	return jobGroup;
    }
	
	
    /**
     * Same null-to-template rule as the other setters.
     */
    public void setJobGroup(DE_JOB_GROUP jobGroup) {
        if(jobGroup == null){
        	jobGroup = DE_JOB_GROUP.getTemplateInstance();
        }
        // Index 1. checkNotNull tests this bit on update to require a non-null jobGroup.
        recordChangeFlag(1);
        this.jobGroup= jobGroup;
    }

    public DE_JOB_EXPRESSION getJobExpression() {
    	return jobExpression;
    }
	
	
    public void setJobExpression(DE_JOB_EXPRESSION jobExpression) {
        if(jobExpression == null){
        	jobExpression = DE_JOB_EXPRESSION.getTemplateInstance();
        }
        // Index 2.
        recordChangeFlag(2);
        this.jobExpression= jobExpression;
    }

    public DE_JOB_TARGET_SERVICE_NAME getJobTargetServiceName() {
    	return jobTargetServiceName;
    }
	
	
    public void setJobTargetServiceName(DE_JOB_TARGET_SERVICE_NAME jobTargetServiceName) {
        if(jobTargetServiceName == null){
        	jobTargetServiceName = DE_JOB_TARGET_SERVICE_NAME.getTemplateInstance();
        }
        // Index 3.
        recordChangeFlag(3);
        this.jobTargetServiceName= jobTargetServiceName;
    }

    public DE_JOB_DESCRIPTION getJobDescription() {
    	return jobDescription;
    }
	
	
    public void setJobDescription(DE_JOB_DESCRIPTION jobDescription) {
        if(jobDescription == null){
        	jobDescription = DE_JOB_DESCRIPTION.getTemplateInstance();
        }
        // Index 4.
        recordChangeFlag(4);
        this.jobDescription= jobDescription;
    }

    public DE_JOB_USERID getJobUserid() {
    	return jobUserid;
    }
	
	
    public void setJobUserid(DE_JOB_USERID jobUserid) {
        if(jobUserid == null){
        	jobUserid = DE_JOB_USERID.getTemplateInstance();
        }
        // Index 5.
        recordChangeFlag(5);
        this.jobUserid= jobUserid;
    }

    public DE_JOB_ORGID getJobOrgid() {
    	return jobOrgid;
    }
	
	
    public void setJobOrgid(DE_JOB_ORGID jobOrgid) {
        if(jobOrgid == null){
        	jobOrgid = DE_JOB_ORGID.getTemplateInstance();
        }
        // Index 6.
        recordChangeFlag(6);
        this.jobOrgid= jobOrgid;
    }

    public DE_JOB_WORKLOAD getJobWorkload() {
    	return jobWorkload;
    }
	
	
    public void setJobWorkload(DE_JOB_WORKLOAD jobWorkload) {
        if(jobWorkload == null){
        	jobWorkload = DE_JOB_WORKLOAD.getTemplateInstance();
        }
        // Index 7, which is also set in HAS_DEFAULT_VALUE.
        recordChangeFlag(7);
        this.jobWorkload= jobWorkload;
    }

    public DE_JOB_START_DATE getJobStartDate() {
    	return jobStartDate;
    }
	
	
    /**
     * Index 8. loadMap also accepts a java.util.Date for this column before it arrives here as an
     * element.
     */
    public void setJobStartDate(DE_JOB_START_DATE jobStartDate) {
        if(jobStartDate == null){
        	jobStartDate = DE_JOB_START_DATE.getTemplateInstance();
        }
        recordChangeFlag(8);
        this.jobStartDate= jobStartDate;
    }

    public DE_JOB_END_DATE getJobEndDate() {
    	return jobEndDate;
    }
	
	
    public void setJobEndDate(DE_JOB_END_DATE jobEndDate) {
        if(jobEndDate == null){
        	jobEndDate = DE_JOB_END_DATE.getTemplateInstance();
        }
        // Index 9, the second of the three date columns.
        recordChangeFlag(9);
        this.jobEndDate= jobEndDate;
    }

    public DE_JOB_TYPE getJobType() {
    	return jobType;
    }
	
	
    public void setJobType(DE_JOB_TYPE jobType) {
        if(jobType == null){
        	jobType = DE_JOB_TYPE.getTemplateInstance();
        }
        // Index 10. On update, checkNotNull reads updateState bit 10 to require a non-null
        // jobType.
        recordChangeFlag(10);
        this.jobType= jobType;
    }

    public DE_JOB_INTERVAL_TYPE getJobIntervalType() {
    	return jobIntervalType;
    }
	
	
    public void setJobIntervalType(DE_JOB_INTERVAL_TYPE jobIntervalType) {
        if(jobIntervalType == null){
        	jobIntervalType = DE_JOB_INTERVAL_TYPE.getTemplateInstance();
        }
        // Index 11.
        recordChangeFlag(11);
        this.jobIntervalType= jobIntervalType;
    }

    public DE_JOB_INTERVAL_VALUE getJobIntervalValue() {
    	return jobIntervalValue;
    }
	
	
    public void setJobIntervalValue(DE_JOB_INTERVAL_VALUE jobIntervalValue) {
        if(jobIntervalValue == null){
        	jobIntervalValue = DE_JOB_INTERVAL_VALUE.getTemplateInstance();
        }
        // Index 12, another HAS_DEFAULT_VALUE bit.
        recordChangeFlag(12);
        this.jobIntervalValue= jobIntervalValue;
    }

    public DE_JOB_REPEAT_COUNT getJobRepeatCount() {
    	return jobRepeatCount;
    }
	
	
    public void setJobRepeatCount(DE_JOB_REPEAT_COUNT jobRepeatCount) {
        if(jobRepeatCount == null){
        	jobRepeatCount = DE_JOB_REPEAT_COUNT.getTemplateInstance();
        }
        // Index 13.
        recordChangeFlag(13);
        this.jobRepeatCount= jobRepeatCount;
    }

    public DE_JOB_ACTIVE_DATE getJobActiveDate() {
    	return jobActiveDate;
    }
	
	
    public void setJobActiveDate(DE_JOB_ACTIVE_DATE jobActiveDate) {
        if(jobActiveDate == null){
        	jobActiveDate = DE_JOB_ACTIVE_DATE.getTemplateInstance();
        }
        // Index 14, the third date column that loadMap builds from a Date.
        recordChangeFlag(14);
        this.jobActiveDate= jobActiveDate;
    }

    public DE_JOB_DATASOURCE getJobDatasource() {
    	return jobDatasource;
    }
	
	
    public void setJobDatasource(DE_JOB_DATASOURCE jobDatasource) {
        if(jobDatasource == null){
        	jobDatasource = DE_JOB_DATASOURCE.getTemplateInstance();
        }
        // Index 15.
        recordChangeFlag(15);
        this.jobDatasource= jobDatasource;
    }

    public DE_JOB_TARGET_SERVICE_PARAMS getJobTargetServiceParams() {
    	return jobTargetServiceParams;
    }
	
	
    public void setJobTargetServiceParams(DE_JOB_TARGET_SERVICE_PARAMS jobTargetServiceParams) {
        if(jobTargetServiceParams == null){
        	jobTargetServiceParams = DE_JOB_TARGET_SERVICE_PARAMS.getTemplateInstance();
        }
        // Index 16, the last of the 17 positions covered by the bit sets created in the
        // constructor.
        recordChangeFlag(16);
        this.jobTargetServiceParams= jobTargetServiceParams;
    }

    /**
     * Creates both inherited change-state sets with room for the 17 field indexes. Each starts
     * with all bits clear, while every field already holds its template from the field
     * initializers.
     */
    public SwordJobPreConfigPO(){
        this.insertState = new BitSet(17);
        this.updateState = new BitSet(17);
    }

    /**
     * This order defines the field index: position i holds the element whose setter records flag
     * i. A new array is built on each call, but its entries are the live field objects.
     */
    public BaseDataElement<?>[] fields() {
        return new BaseDataElement<?>[] {
            this.jobName,
            this.jobGroup,
            this.jobExpression,
            this.jobTargetServiceName,
            this.jobDescription,
            this.jobUserid,
            this.jobOrgid,
            this.jobWorkload,
            this.jobStartDate,
            this.jobEndDate,
            this.jobType,
            this.jobIntervalType,
            this.jobIntervalValue,
            this.jobRepeatCount,
            this.jobActiveDate,
            this.jobDatasource,
            this.jobTargetServiceParams
        };
    }

    /**
     * Same order as fields(), so element i here names element i there, and callers can pair the
     * two arrays by position.
     */
    public String[] fieldNames() {
        return new String[] {
            "jobName",
            "jobGroup",
            "jobExpression",
            "jobTargetServiceName",
            "jobDescription",
            "jobUserid",
            "jobOrgid",
            "jobWorkload",
            "jobStartDate",
            "jobEndDate",
            "jobType",
            "jobIntervalType",
            "jobIntervalValue",
            "jobRepeatCount",
            "jobActiveDate",
            "jobDatasource",
            "jobTargetServiceParams"
        };
    }

    /**
     * Finds a field by its exact, case-sensitive name through a chain of equals tests. A null name
     * matches nothing and falls through to the exception.
     */
    @Override
    public BaseDataElement<?> getFieldValue(String fieldName) {
        if("jobName".equals(fieldName)){
            return this.jobName;
        }
        if("jobGroup".equals(fieldName)){
            return this.jobGroup;
        }
        if("jobExpression".equals(fieldName)){
            return this.jobExpression;
        }
        if("jobTargetServiceName".equals(fieldName)){
            return this.jobTargetServiceName;
        }
        if("jobDescription".equals(fieldName)){
            return this.jobDescription;
        }
        if("jobUserid".equals(fieldName)){
            return this.jobUserid;
        }
        if("jobOrgid".equals(fieldName)){
            return this.jobOrgid;
        }
        if("jobWorkload".equals(fieldName)){
            return this.jobWorkload;
        }
        if("jobStartDate".equals(fieldName)){
            return this.jobStartDate;
        }
        if("jobEndDate".equals(fieldName)){
            return this.jobEndDate;
        }
        if("jobType".equals(fieldName)){
            return this.jobType;
        }
        if("jobIntervalType".equals(fieldName)){
            return this.jobIntervalType;
        }
        if("jobIntervalValue".equals(fieldName)){
            return this.jobIntervalValue;
        }
        if("jobRepeatCount".equals(fieldName)){
            return this.jobRepeatCount;
        }
        if("jobActiveDate".equals(fieldName)){
            return this.jobActiveDate;
        }
        if("jobDatasource".equals(fieldName)){
            return this.jobDatasource;
        }
        if("jobTargetServiceParams".equals(fieldName)){
            return this.jobTargetServiceParams;
        }
        // An unknown name raises an unchecked IllegalArgumentException here, whereas setFieldValue
        // throws the checked SwordBaseCheckedException.
        throw new IllegalArgumentException("PO对象中没有" + fieldName + "字段");
    }

    /**
     * Sets a field by name through its setter, so the change flag is recorded exactly as with a
     * direct call, and returns this for chaining.
     */
    @Override
    public SwordJobPreConfigPO setFieldValue(String fieldName, Object fieldValue) throws SwordBaseCheckedException{
        // Only null or a data element passes. A raw String or Date gets the type error below, and
        // loadMap is the path that converts raw values.
        if(fieldValue == null || fieldValue instanceof BaseDataElement<?>){
            // A data element of another subtype passes the instanceof test but fails the cast with
            // ClassCastException; for example, a DE_JOB_GROUP given for jobName.
            if("jobName".equals(fieldName)){
                // Null is forwarded, and the setter turns it into the template instance.
                if(fieldValue == null){
                    this.setJobName(null);
                }else{
                    this.setJobName((DE_JOB_NAME)fieldValue);
                }
                return this;
            }
            if("jobGroup".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobGroup(null);
                }else{
                    this.setJobGroup((DE_JOB_GROUP)fieldValue);
                }
                return this;
            }
            if("jobExpression".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobExpression(null);
                }else{
                    this.setJobExpression((DE_JOB_EXPRESSION)fieldValue);
                }
                return this;
            }
            if("jobTargetServiceName".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobTargetServiceName(null);
                }else{
                    this.setJobTargetServiceName((DE_JOB_TARGET_SERVICE_NAME)fieldValue);
                }
                return this;
            }
            if("jobDescription".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobDescription(null);
                }else{
                    this.setJobDescription((DE_JOB_DESCRIPTION)fieldValue);
                }
                return this;
            }
            if("jobUserid".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobUserid(null);
                }else{
                    this.setJobUserid((DE_JOB_USERID)fieldValue);
                }
                return this;
            }
            if("jobOrgid".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobOrgid(null);
                }else{
                    this.setJobOrgid((DE_JOB_ORGID)fieldValue);
                }
                return this;
            }
            if("jobWorkload".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobWorkload(null);
                }else{
                    this.setJobWorkload((DE_JOB_WORKLOAD)fieldValue);
                }
                return this;
            }
            if("jobStartDate".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobStartDate(null);
                }else{
                    this.setJobStartDate((DE_JOB_START_DATE)fieldValue);
                }
                return this;
            }
            if("jobEndDate".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobEndDate(null);
                }else{
                    this.setJobEndDate((DE_JOB_END_DATE)fieldValue);
                }
                return this;
            }
            if("jobType".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobType(null);
                }else{
                    this.setJobType((DE_JOB_TYPE)fieldValue);
                }
                return this;
            }
            if("jobIntervalType".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobIntervalType(null);
                }else{
                    this.setJobIntervalType((DE_JOB_INTERVAL_TYPE)fieldValue);
                }
                return this;
            }
            if("jobIntervalValue".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobIntervalValue(null);
                }else{
                    this.setJobIntervalValue((DE_JOB_INTERVAL_VALUE)fieldValue);
                }
                return this;
            }
            if("jobRepeatCount".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobRepeatCount(null);
                }else{
                    this.setJobRepeatCount((DE_JOB_REPEAT_COUNT)fieldValue);
                }
                return this;
            }
            if("jobActiveDate".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobActiveDate(null);
                }else{
                    this.setJobActiveDate((DE_JOB_ACTIVE_DATE)fieldValue);
                }
                return this;
            }
            if("jobDatasource".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobDatasource(null);
                }else{
                    this.setJobDatasource((DE_JOB_DATASOURCE)fieldValue);
                }
                return this;
            }
            if("jobTargetServiceParams".equals(fieldName)){
                if(fieldValue == null){
                    this.setJobTargetServiceParams(null);
                }else{
                    this.setJobTargetServiceParams((DE_JOB_TARGET_SERVICE_PARAMS)fieldValue);
                }
                return this;
            }
            // Reached only for a name outside fieldNames().
            throw new SwordBaseCheckedException("PO对象中没有" + fieldName + "字段");
        }
        // Reached when the value is neither null nor a BaseDataElement. This happens before the
        // name is examined, so an unknown name paired with a raw value reports the type error, not
        // the missing field.
        throw new SwordBaseCheckedException("字段值类型不是DataElelement子类型");
    }

    /**
     * Builds a new object and copies each field through its setter. The copy therefore holds the
     * same element references as this object, so elements are shared rather than duplicated, and
     * it has all 17 change flags recorded. The copy's change-state sets come from its own
     * constructor, not from this object.
     */
    @Override
    protected SwordJobPreConfigPO clone() {
        SwordJobPreConfigPO t = new SwordJobPreConfigPO();
        t.setJobName(this.jobName);
        t.setJobGroup(this.jobGroup);
        t.setJobExpression(this.jobExpression);
        t.setJobTargetServiceName(this.jobTargetServiceName);
        t.setJobDescription(this.jobDescription);
        t.setJobUserid(this.jobUserid);
        t.setJobOrgid(this.jobOrgid);
        t.setJobWorkload(this.jobWorkload);
        t.setJobStartDate(this.jobStartDate);
        t.setJobEndDate(this.jobEndDate);
        t.setJobType(this.jobType);
        t.setJobIntervalType(this.jobIntervalType);
        t.setJobIntervalValue(this.jobIntervalValue);
        t.setJobRepeatCount(this.jobRepeatCount);
        t.setJobActiveDate(this.jobActiveDate);
        t.setJobDatasource(this.jobDatasource);
        t.setJobTargetServiceParams(this.jobTargetServiceParams);
        return t;
    }

    /**
     * Loads only the keys present in the map. An absent key leaves the field and its flag
     * untouched, while a key mapped to null resets the field to its template and still records the
     * flag. A value already of the field's element type is used as is, a java.util.Date goes to
     * the date constructor for the three date columns, and anything else is passed through
     * toString to the element's String constructor.
     */
    @Override
    public SwordJobPreConfigPO loadMap(Map<String, Object> dataMap) throws SwordBaseCheckedException {
        // Reused for each key in turn.
        Object value = null;
        
        // containsKey is used rather than a get-and-null test so that an explicit null entry is
        // told apart from a missing key. A null map fails here with NullPointerException.
        if(dataMap.containsKey("jobName")) {
            value = dataMap.get("jobName");
            if(value == null) {
          	    this.setJobName(null);
            }else{
                if(value instanceof DE_JOB_NAME) {
            	    this.setJobName((DE_JOB_NAME)value);
                }else{
                    // Example: {"jobName": 42} becomes new DE_JOB_NAME("42"), and setJobName
                    // records flag 0.
                    this.setJobName(new DE_JOB_NAME(value.toString()));
                }
            }
        }
        
        if(dataMap.containsKey("jobGroup")) {
            value = dataMap.get("jobGroup");
            if(value == null) {
          	    this.setJobGroup(null);
            }else{
                // A DE of some other type under this key is not rejected; it goes to the toString
                // branch.
                if(value instanceof DE_JOB_GROUP) {
            	    this.setJobGroup((DE_JOB_GROUP)value);
                }else{
                    this.setJobGroup(new DE_JOB_GROUP(value.toString()));
                }
            }
        }
        
        if(dataMap.containsKey("jobExpression")) {
            value = dataMap.get("jobExpression");
            if(value == null) {
          	    this.setJobExpression(null);
            }else{
                if(value instanceof DE_JOB_EXPRESSION) {
            	    this.setJobExpression((DE_JOB_EXPRESSION)value);
                }else{
                    this.setJobExpression(new DE_JOB_EXPRESSION(value.toString()));
                }
            }
        }
        
        if(dataMap.containsKey("jobTargetServiceName")) {
            value = dataMap.get("jobTargetServiceName");
            if(value == null) {
          	    this.setJobTargetServiceName(null);
            }else{
                if(value instanceof DE_JOB_TARGET_SERVICE_NAME) {
            	    this.setJobTargetServiceName((DE_JOB_TARGET_SERVICE_NAME)value);
                }else{
                    this.setJobTargetServiceName(new DE_JOB_TARGET_SERVICE_NAME(value.toString()));
                }
            }
        }
        
        if(dataMap.containsKey("jobDescription")) {
            value = dataMap.get("jobDescription");
            if(value == null) {
          	    this.setJobDescription(null);
            }else{
                if(value instanceof DE_JOB_DESCRIPTION) {
            	    this.setJobDescription((DE_JOB_DESCRIPTION)value);
                }else{
                    this.setJobDescription(new DE_JOB_DESCRIPTION(value.toString()));
                }
            }
        }
        
        if(dataMap.containsKey("jobUserid")) {
            value = dataMap.get("jobUserid");
            if(value == null) {
          	    this.setJobUserid(null);
            }else{
                if(value instanceof DE_JOB_USERID) {
            	    this.setJobUserid((DE_JOB_USERID)value);
                }else{
                    this.setJobUserid(new DE_JOB_USERID(value.toString()));
                }
            }
        }
        
        if(dataMap.containsKey("jobOrgid")) {
            value = dataMap.get("jobOrgid");
            if(value == null) {
          	    this.setJobOrgid(null);
            }else{
                if(value instanceof DE_JOB_ORGID) {
            	    this.setJobOrgid((DE_JOB_ORGID)value);
                }else{
                    this.setJobOrgid(new DE_JOB_ORGID(value.toString()));
                }
            }
        }
        
        if(dataMap.containsKey("jobWorkload")) {
            value = dataMap.get("jobWorkload");
            if(value == null) {
          	    this.setJobWorkload(null);
            }else{
                if(value instanceof DE_JOB_WORKLOAD) {
            	    this.setJobWorkload((DE_JOB_WORKLOAD)value);
                }else{
                    // Numeric columns also go through the String form. A Long 5 under jobWorkload
                    // becomes new DE_JOB_WORKLOAD("5"), and any parsing happens inside that
                    // constructor.
                    this.setJobWorkload(new DE_JOB_WORKLOAD(value.toString()));
                }
            }
        }
        
        if(dataMap.containsKey("jobStartDate")) {
            value = dataMap.get("jobStartDate");
            if(value == null) {
          	    this.setJobStartDate(null);
            }else{
                if(value instanceof DE_JOB_START_DATE) {
            	    this.setJobStartDate((DE_JOB_START_DATE)value);
                }else{
                    // A Date takes its own constructor instead of toString, so it is never turned
                    // into its text form first; a String still goes to the String constructor.
                    if(value instanceof Date) {
                        this.setJobStartDate(new DE_JOB_START_DATE((Date)value));
                    }else{
                        this.setJobStartDate(new DE_JOB_START_DATE(value.toString()));
                    }
                }
            }
        }
        
        if(dataMap.containsKey("jobEndDate")) {
            value = dataMap.get("jobEndDate");
            if(value == null) {
          	    this.setJobEndDate(null);
            }else{
                if(value instanceof DE_JOB_END_DATE) {
            	    this.setJobEndDate((DE_JOB_END_DATE)value);
                }else{
                    // Same three-way choice as jobStartDate: element, Date or text.
                    if(value instanceof Date) {
                        this.setJobEndDate(new DE_JOB_END_DATE((Date)value));
                    }else{
                        this.setJobEndDate(new DE_JOB_END_DATE(value.toString()));
                    }
                }
            }
        }
        
        if(dataMap.containsKey("jobType")) {
            value = dataMap.get("jobType");
            if(value == null) {
          	    this.setJobType(null);
            }else{
                if(value instanceof DE_JOB_TYPE) {
            	    this.setJobType((DE_JOB_TYPE)value);
                }else{
                    this.setJobType(new DE_JOB_TYPE(value.toString()));
                }
            }
        }
        
        if(dataMap.containsKey("jobIntervalType")) {
            value = dataMap.get("jobIntervalType");
            if(value == null) {
          	    this.setJobIntervalType(null);
            }else{
                if(value instanceof DE_JOB_INTERVAL_TYPE) {
            	    this.setJobIntervalType((DE_JOB_INTERVAL_TYPE)value);
                }else{
                    this.setJobIntervalType(new DE_JOB_INTERVAL_TYPE(value.toString()));
                }
            }
        }
        
        if(dataMap.containsKey("jobIntervalValue")) {
            value = dataMap.get("jobIntervalValue");
            if(value == null) {
          	    this.setJobIntervalValue(null);
            }else{
                if(value instanceof DE_JOB_INTERVAL_VALUE) {
            	    this.setJobIntervalValue((DE_JOB_INTERVAL_VALUE)value);
                }else{
                    this.setJobIntervalValue(new DE_JOB_INTERVAL_VALUE(value.toString()));
                }
            }
        }
        
        if(dataMap.containsKey("jobRepeatCount")) {
            value = dataMap.get("jobRepeatCount");
            if(value == null) {
          	    this.setJobRepeatCount(null);
            }else{
                if(value instanceof DE_JOB_REPEAT_COUNT) {
            	    this.setJobRepeatCount((DE_JOB_REPEAT_COUNT)value);
                }else{
                    this.setJobRepeatCount(new DE_JOB_REPEAT_COUNT(value.toString()));
                }
            }
        }
        
        if(dataMap.containsKey("jobActiveDate")) {
            value = dataMap.get("jobActiveDate");
            if(value == null) {
          	    this.setJobActiveDate(null);
            }else{
                if(value instanceof DE_JOB_ACTIVE_DATE) {
            	    this.setJobActiveDate((DE_JOB_ACTIVE_DATE)value);
                }else{
                    // Third and last date column given the Date branch.
                    if(value instanceof Date) {
                        this.setJobActiveDate(new DE_JOB_ACTIVE_DATE((Date)value));
                    }else{
                        this.setJobActiveDate(new DE_JOB_ACTIVE_DATE(value.toString()));
                    }
                }
            }
        }
        
        if(dataMap.containsKey("jobDatasource")) {
            value = dataMap.get("jobDatasource");
            if(value == null) {
          	    this.setJobDatasource(null);
            }else{
                if(value instanceof DE_JOB_DATASOURCE) {
            	    this.setJobDatasource((DE_JOB_DATASOURCE)value);
                }else{
                    this.setJobDatasource(new DE_JOB_DATASOURCE(value.toString()));
                }
            }
        }
        
        if(dataMap.containsKey("jobTargetServiceParams")) {
            value = dataMap.get("jobTargetServiceParams");
            if(value == null) {
          	    this.setJobTargetServiceParams(null);
            }else{
                // Only an existing DE_JOB_TARGET_SERVICE_PARAMS is kept as is; every other value
                // goes through toString.
                if(value instanceof DE_JOB_TARGET_SERVICE_PARAMS) {
            	    this.setJobTargetServiceParams((DE_JOB_TARGET_SERVICE_PARAMS)value);
                }else{
                    this.setJobTargetServiceParams(new DE_JOB_TARGET_SERVICE_PARAMS(value.toString()));
                }
            }
        }
        
        // Returns this, so a load can be chained, e.g. newInstance().loadMap(row).
        return this;
    }

    /**
     * Maps each field name to its live element object. A new HashMap is built each call, so
     * changing the map's entries does not affect this object, but the elements themselves are
     * shared.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("jobName", this.jobName);
        dataMap.put("jobGroup", this.jobGroup);
        dataMap.put("jobExpression", this.jobExpression);
        dataMap.put("jobTargetServiceName", this.jobTargetServiceName);
        dataMap.put("jobDescription", this.jobDescription);
        dataMap.put("jobUserid", this.jobUserid);
        dataMap.put("jobOrgid", this.jobOrgid);
        dataMap.put("jobWorkload", this.jobWorkload);
        dataMap.put("jobStartDate", this.jobStartDate);
        dataMap.put("jobEndDate", this.jobEndDate);
        dataMap.put("jobType", this.jobType);
        dataMap.put("jobIntervalType", this.jobIntervalType);
        dataMap.put("jobIntervalValue", this.jobIntervalValue);
        dataMap.put("jobRepeatCount", this.jobRepeatCount);
        dataMap.put("jobActiveDate", this.jobActiveDate);
        dataMap.put("jobDatasource", this.jobDatasource);
        dataMap.put("jobTargetServiceParams", this.jobTargetServiceParams);
        return dataMap;
    }

    /**
     * Unwraps each element's value into a plain Java object, with the cast fixing the expected
     * type: String for text columns, Long for jobWorkload, jobIntervalValue and jobRepeatCount,
     * Date for the three date columns and byte[] for jobTargetServiceParams. A stored value of
     * another type makes the cast throw ClassCastException.
     */
    public Map<String, Object> toMapWithDEValue() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // The test guards only the field reference; a null value inside the element simply becomes
        // a null map entry.
        dataMap.put("jobName", this.jobName == null?null:(String)this.jobName.value);
        dataMap.put("jobGroup", this.jobGroup == null?null:(String)this.jobGroup.value);
        dataMap.put("jobExpression", this.jobExpression == null?null:(String)this.jobExpression.value);
        dataMap.put("jobTargetServiceName", this.jobTargetServiceName == null?null:(String)this.jobTargetServiceName.value);
        dataMap.put("jobDescription", this.jobDescription == null?null:(String)this.jobDescription.value);
        dataMap.put("jobUserid", this.jobUserid == null?null:(String)this.jobUserid.value);
        dataMap.put("jobOrgid", this.jobOrgid == null?null:(String)this.jobOrgid.value);
        // A Long cast does not widen; an Integer stored as the value would throw here.
        dataMap.put("jobWorkload", this.jobWorkload == null?null:(Long)this.jobWorkload.value);
        dataMap.put("jobStartDate", this.jobStartDate == null?null:(Date)this.jobStartDate.value);
        dataMap.put("jobEndDate", this.jobEndDate == null?null:(Date)this.jobEndDate.value);
        dataMap.put("jobType", this.jobType == null?null:(String)this.jobType.value);
        dataMap.put("jobIntervalType", this.jobIntervalType == null?null:(String)this.jobIntervalType.value);
        dataMap.put("jobIntervalValue", this.jobIntervalValue == null?null:(Long)this.jobIntervalValue.value);
        dataMap.put("jobRepeatCount", this.jobRepeatCount == null?null:(Long)this.jobRepeatCount.value);
        dataMap.put("jobActiveDate", this.jobActiveDate == null?null:(Date)this.jobActiveDate.value);
        dataMap.put("jobDatasource", this.jobDatasource == null?null:(String)this.jobDatasource.value);
        // The array is put into the map as the same object, not copied, so writing into it changes
        // the element's value too.
        dataMap.put("jobTargetServiceParams", this.jobTargetServiceParams == null?null:(byte[])this.jobTargetServiceParams.value);
        return dataMap;
    }

    public void updateLrrq(DateDE lrrq) {
    }

    public void updateXgrq(DateDE xgrq) {
    }

    /**
     * Returns a blank object of this class with cleared change sets, for callers that hold an
     * instance and need an empty one of the same type.
     */
    @Override
    public SwordJobPreConfigPO newInstance() {
        return new SwordJobPreConfigPO();
    }

	/**
	 * Same value for every instance, taken from TABLE_NAME.
	 */
	public String getTableName() {
		return TABLE_NAME;
	}

    /**
     * The composite key is ordered jobGroup then jobName, the reverse of their order in fields().
     * Callers matching key columns by position must use this order.
     */
    public BaseDataElement<?>[] getPrimaryKey(){
        // A new array on each call, holding the live key elements.
        return new BaseDataElement<?>[] {
            jobGroup,
            jobName
        };
    }

    /**
     * Collects every violation before throwing, so one call reports all missing required columns.
     * Only jobName, jobGroup and jobType are checked. sqlType 0 is treated as an insert and 1 as
     * an update; any other value checks nothing and returns normally.
     */
    public void checkNotNull(byte sqlType) throws SwordBaseCheckedException {
        StringBuilder errorMsg = new StringBuilder();
        // 0: insert, 1: update
        if(sqlType == 0){
            // On insert a null value is reported unless the column's HAS_DEFAULT_VALUE bit is on.
            // Bits 0 and 1 are off, so a null jobName or jobGroup is always reported.
            if(this.jobName.value == null && !HAS_DEFAULT_VALUE.get(0)){
                errorMsg.append("字段jobName不允许为空").append("\n");
            }
            if(this.jobGroup.value == null && !HAS_DEFAULT_VALUE.get(1)){
                errorMsg.append("字段jobGroup不允许为空").append("\n");
            }
            // Bit 10 is on, so this condition is false and a null jobType gives no error on
            // insert.
            if(this.jobType.value == null && !HAS_DEFAULT_VALUE.get(10)){
                errorMsg.append("字段jobType不允许为空").append("\n");
            }
        }else if(sqlType == 1){
            // On update, a null value is reported only for a column whose updateState bit is set.
            // A column with a clear bit is not checked, whatever its value.
            if(updateState.get(0) && this.jobName.value == null){
                errorMsg.append("字段jobName不允许为空").append("\n");
            }
            if(updateState.get(1) && this.jobGroup.value == null){
                errorMsg.append("字段jobGroup不允许为空").append("\n");
            }
            // Unlike the insert branch, jobType's HAS_DEFAULT_VALUE bit plays no part here.
            if(updateState.get(10) && this.jobType.value == null){
                errorMsg.append("字段jobType不允许为空").append("\n");
            }
        }
        // Example: an insert with both jobName and jobGroup null appends two messages, each
        // followed by a newline. The trailing newline is removed, so the exception text is the two
        // messages separated by a single newline.
        if(errorMsg.length() > 0){
            errorMsg.setLength(errorMsg.length() - 1);
            throw new SwordBaseCheckedException(errorMsg.toString());
        }
    }

    /**
     * Lists all 17 columns as name:value pairs, each followed by a space, so the result ends with
     * a trailing space. An element whose value is null prints as an empty string; otherwise the
     * element's own toString is used.
     */
    @Override
    public String toString(){
        StringBuilder str = new StringBuilder();
        // Reads .value without a null guard on the element, relying on the setters never storing
        // null.
        str.append("jobName:").append(jobName.value != null?jobName:"").append(" ");
        str.append("jobGroup:").append(jobGroup.value != null?jobGroup:"").append(" ");
        str.append("jobExpression:").append(jobExpression.value != null?jobExpression:"").append(" ");
        str.append("jobTargetServiceName:").append(jobTargetServiceName.value != null?jobTargetServiceName:"").append(" ");
        str.append("jobDescription:").append(jobDescription.value != null?jobDescription:"").append(" ");
        str.append("jobUserid:").append(jobUserid.value != null?jobUserid:"").append(" ");
        str.append("jobOrgid:").append(jobOrgid.value != null?jobOrgid:"").append(" ");
        str.append("jobWorkload:").append(jobWorkload.value != null?jobWorkload:"").append(" ");
        str.append("jobStartDate:").append(jobStartDate.value != null?jobStartDate:"").append(" ");
        str.append("jobEndDate:").append(jobEndDate.value != null?jobEndDate:"").append(" ");
        str.append("jobType:").append(jobType.value != null?jobType:"").append(" ");
        str.append("jobIntervalType:").append(jobIntervalType.value != null?jobIntervalType:"").append(" ");
        str.append("jobIntervalValue:").append(jobIntervalValue.value != null?jobIntervalValue:"").append(" ");
        str.append("jobRepeatCount:").append(jobRepeatCount.value != null?jobRepeatCount:"").append(" ");
        str.append("jobActiveDate:").append(jobActiveDate.value != null?jobActiveDate:"").append(" ");
        str.append("jobDatasource:").append(jobDatasource.value != null?jobDatasource:"").append(" ");
        str.append("jobTargetServiceParams:").append(jobTargetServiceParams.value != null?jobTargetServiceParams:"").append(" ");
        return str.toString();
    }
}
