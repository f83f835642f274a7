/*
 * Holds one row of the SWORD_JOB table as 21 data-element fields and lets a generic persistence
 * layer reach them by position, by name or through maps. Each field has a fixed index from 0 to
 * 20. That index is shared by the order of fields() and fieldNames(), the number each setter
 * passes to recordChangeFlag, the 21-bit insertState and updateState sets, and the static
 * HAS_DEFAULT_VALUE bits. Every write after construction goes through the typed setters, including
 * those from setFieldValue, clone and loadMap, and the setters swap a null for the type's template
 * instance. toMap and toMapWithDEValue export the fields, and checkNotNull checks the four leading
 * fields before an insert or update.
 */
package com.zaldavan.sword.dataDictionary.persistObject.tools;

import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_ACTIVE_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_DATASOURCE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_DESCRIPTION;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_DONE_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_END_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_EXPRESSION;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_GROUP;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_INTERVAL_TYPE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_INTERVAL_VALUE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_NAME;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_ORGID;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_REGISTER_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_REPEAT_COUNT;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_START_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_STATUS;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TARGET_SERVICE_NAME;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TARGET_SERVICE_PARAMS;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TYPE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_USERID;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_UUID;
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
 * 该PO类对应于数据表<SWORD_JOB>。
 */
@PersistObject
public class SwordJobPO extends AbsPersistObject {
    private static final long serialVersionUID = 1L;
    /**
     * One bit per field index. The static blocks below set it for indices 3, 6, 8, 12, 16 and 17,
     * which are jobType, jobRegisterDate, jobStatus, jobWorkload, jobIntervalValue and
     * jobRepeatCount. It is declared ahead of those blocks so it exists when they run, since
     * static initializers execute in textual order. checkNotNull reads bits 0 to 3 on insert, and
     * of those only bit 3 is ever set.
     */
    private static final BitSet HAS_DEFAULT_VALUE = new BitSet(21);

    /**
     * Returned by getTableName; being public and static, it gives the table name without an
     * instance.
     */
    public static final String TABLE_NAME = "SWORD_JOB";

    /**
     * 数据项的内码
     */
    private DE_JOB_UUID jobUuid = DE_JOB_UUID.getTemplateInstance();

    /**
     * 数据元的名称
     */
    private DE_JOB_NAME jobName = DE_JOB_NAME.getTemplateInstance();

    /**
     * 数据项的分组
     */
    private DE_JOB_GROUP jobGroup = DE_JOB_GROUP.getTemplateInstance();

    /**
     * 任务类型
     */
    private DE_JOB_TYPE jobType = DE_JOB_TYPE.getTemplateInstance();
    static {
        // Marks index 3, jobType, as having a default, so checkNotNull with sqlType 0 accepts a
        // null jobType. The number must stay equal to the position of jobType in fields() and
        // fieldNames().
        HAS_DEFAULT_VALUE.set(3, true);
    }

    /**
     * 任务表达式
     */
    private DE_JOB_EXPRESSION jobExpression = DE_JOB_EXPRESSION.getTemplateInstance();

    /**
     * 任务目标服务名
     */
    private DE_JOB_TARGET_SERVICE_NAME jobTargetServiceName = DE_JOB_TARGET_SERVICE_NAME.getTemplateInstance();

    /**
     * 任务注册日期
     */
    private DE_JOB_REGISTER_DATE jobRegisterDate = DE_JOB_REGISTER_DATE.getTemplateInstance();
    static {
        // Index 6 is jobRegisterDate, the seventh entry of fields(); the number must move with it
        // if fields are reordered.
        HAS_DEFAULT_VALUE.set(6, true);
    }

    /**
     * 任务方法描述
     */
    private DE_JOB_DESCRIPTION jobDescription = DE_JOB_DESCRIPTION.getTemplateInstance();

    /**
     * 任务状态（启用、未启用）
     */
    private DE_JOB_STATUS jobStatus = DE_JOB_STATUS.getTemplateInstance();
    static {
        // Index 8 is jobStatus, matching the index its setter passes to recordChangeFlag.
        HAS_DEFAULT_VALUE.set(8, true);
    }

    /**
     * 任务完成日期
     */
    private DE_JOB_DONE_DATE jobDoneDate = DE_JOB_DONE_DATE.getTemplateInstance();

    /**
     * 注册人员编号
     */
    private DE_JOB_USERID jobUserid = DE_JOB_USERID.getTemplateInstance();

    /**
     * 注册组织编号
     */
    private DE_JOB_ORGID jobOrgid = DE_JOB_ORGID.getTemplateInstance();

    /**
     * 任务工作量
     */
    private DE_JOB_WORKLOAD jobWorkload = DE_JOB_WORKLOAD.getTemplateInstance();
    static {
        // Index 12 is jobWorkload, matching setJobWorkload's index.
        HAS_DEFAULT_VALUE.set(12, true);
    }

    /**
     * 任务起始日期
     */
    private DE_JOB_START_DATE jobStartDate = DE_JOB_START_DATE.getTemplateInstance();

    /**
     * 任务结束日期
     */
    private DE_JOB_END_DATE jobEndDate = DE_JOB_END_DATE.getTemplateInstance();

    /**
     * 任务间隔（简单任务时有效）类型,如SECOND、DAY、WEEK、MONTH等
     */
    private DE_JOB_INTERVAL_TYPE jobIntervalType = DE_JOB_INTERVAL_TYPE.getTemplateInstance();

    /**
     * 任务间隔（简单任务时有效）类型具体值,如间隔60分钟则值为60
     */
    private DE_JOB_INTERVAL_VALUE jobIntervalValue = DE_JOB_INTERVAL_VALUE.getTemplateInstance();
    static {
        // Index 16 is jobIntervalValue, matching setJobIntervalValue's index.
        HAS_DEFAULT_VALUE.set(16, true);
    }

    /**
     * 任务重复次数(简单任务时有效)
     */
    private DE_JOB_REPEAT_COUNT jobRepeatCount = DE_JOB_REPEAT_COUNT.getTemplateInstance();
    static {
        // Index 17 is jobRepeatCount, matching setJobRepeatCount's index.
        HAS_DEFAULT_VALUE.set(17, true);
    }

    /**
     * 任务生效日期
     */
    private DE_JOB_ACTIVE_DATE jobActiveDate = DE_JOB_ACTIVE_DATE.getTemplateInstance();

    /**
     * 数据源
     */
    private DE_JOB_DATASOURCE jobDatasource = DE_JOB_DATASOURCE.getTemplateInstance();

    /**
     * 任务目标方法参数
     */
    private DE_JOB_TARGET_SERVICE_PARAMS jobTargetServiceParams = DE_JOB_TARGET_SERVICE_PARAMS.getTemplateInstance();


    /**
     * Field elements come from the initializers above and no setter runs here, so constructing a
     * PO reports no index to recordChangeFlag.
     */
    public SwordJobPO() {

        // Both inherited sets are sized 21, one bit per field index 0 to 20, and start with every
        // bit clear, as any new BitSet does. Adding a field means raising this size together with
        // fields(), fieldNames() and the setter indices.
        insertState = new BitSet(21);
        // checkNotNull consults updateState for sqlType 1: a field whose bit here is clear is
        // skipped there even if its value is null.
        updateState = new BitSet(21);
    }

    /**
     * 数据项的内码的获取方法
     * @return 数据项的内码
     */
    public DE_JOB_UUID getJobUuid() {
        // Returns the stored element object itself, not a copy, so any change made through the
        // returned object is seen by this PO without an index reaching recordChangeFlag.
        return jobUuid;
    }
    /**
     * 数据项的内码的设置方法
     * @param jobUuid 数据项的内码
     */
    public void setJobUuid(DE_JOB_UUID jobUuid) {
        // A null argument is replaced by the template instance, so the field holds an element
        // rather than null. checkNotNull and toString read .value on these fields without a null
        // test.
        if(jobUuid == null){
            jobUuid = DE_JOB_UUID.getTemplateInstance();
        }
        // Index 0 is reported even when the new element is the one already held, because no
        // comparison is made. The flag call comes before the assignment, so if it throws, the old
        // element stays.
        recordChangeFlag(0);
        this.jobUuid = jobUuid;
    }
    /**
     * 数据元的名称的获取方法
     * @return 数据元的名称
     */
    public DE_JOB_NAME getJobName() {
        return jobName;
    }
    /**
     * 数据元的名称的设置方法
     * @param jobName 数据元的名称
     */
    public void setJobName(DE_JOB_NAME jobName) {
        if(jobName == null){
            jobName = DE_JOB_NAME.getTemplateInstance();
        }
        // Index 1 for jobName; because of the null branch above, setJobName(null) resets the field
        // to the template and still reports the index.
        recordChangeFlag(1);
        this.jobName = jobName;
    }
    /**
     * 数据项的分组的获取方法
     * @return 数据项的分组
     */
    public DE_JOB_GROUP getJobGroup() {
        return jobGroup;
    }
    /**
     * 数据项的分组的设置方法
     * @param jobGroup 数据项的分组
     */
    public void setJobGroup(DE_JOB_GROUP jobGroup) {
        if(jobGroup == null){
            jobGroup = DE_JOB_GROUP.getTemplateInstance();
        }
        // Index 2 for jobGroup, whose HAS_DEFAULT_VALUE bit is never set, so a null here fails the
        // insert check.
        recordChangeFlag(2);
        this.jobGroup = jobGroup;
    }
    /**
     * 任务类型的获取方法
     * @return 任务类型
     */
    public DE_JOB_TYPE getJobType() {
        return jobType;
    }
    /**
     * 任务类型的设置方法
     * @param jobType 任务类型
     */
    public void setJobType(DE_JOB_TYPE jobType) {
        if(jobType == null){
            jobType = DE_JOB_TYPE.getTemplateInstance();
        }
        // Index 3 is also the jobType bit in HAS_DEFAULT_VALUE. A null jobType therefore passes
        // the insert check, but fails the update check whenever updateState bit 3 is set.
        recordChangeFlag(3);
        this.jobType = jobType;
    }
    /**
     * 任务表达式的获取方法
     * @return 任务表达式
     */
    public DE_JOB_EXPRESSION getJobExpression() {
        return jobExpression;
    }
    /**
     * 任务表达式的设置方法
     * @param jobExpression 任务表达式
     */
    public void setJobExpression(DE_JOB_EXPRESSION jobExpression) {
        if(jobExpression == null){
            jobExpression = DE_JOB_EXPRESSION.getTemplateInstance();
        }
        recordChangeFlag(4);
        this.jobExpression = jobExpression;
    }
    /**
     * 任务目标服务名的获取方法
     * @return 任务目标服务名
     */
    public DE_JOB_TARGET_SERVICE_NAME getJobTargetServiceName() {
        return jobTargetServiceName;
    }
    /**
     * 任务目标服务名的设置方法
     * @param jobTargetServiceName 任务目标服务名
     */
    public void setJobTargetServiceName(DE_JOB_TARGET_SERVICE_NAME jobTargetServiceName) {
        if(jobTargetServiceName == null){
            jobTargetServiceName = DE_JOB_TARGET_SERVICE_NAME.getTemplateInstance();
        }
        // Index 5 for jobTargetServiceName; like every setter here it stores the passed element by
        // reference.
        recordChangeFlag(5);
        this.jobTargetServiceName = jobTargetServiceName;
    }
    /**
     * 任务注册日期的获取方法
     * @return 任务注册日期
     */
    public DE_JOB_REGISTER_DATE getJobRegisterDate() {
        return jobRegisterDate;
    }
    /**
     * 任务注册日期的设置方法
     * @param jobRegisterDate 任务注册日期
     */
    public void setJobRegisterDate(DE_JOB_REGISTER_DATE jobRegisterDate) {
        if(jobRegisterDate == null){
            jobRegisterDate = DE_JOB_REGISTER_DATE.getTemplateInstance();
        }
        // Index 6; loadMap reaches this setter with a DE_JOB_REGISTER_DATE, one built from a
        // java.util.Date, or one built from a string.
        recordChangeFlag(6);
        this.jobRegisterDate = jobRegisterDate;
    }
    /**
     * 任务方法描述的获取方法
     * @return 任务方法描述
     */
    public DE_JOB_DESCRIPTION getJobDescription() {
        return jobDescription;
    }
    /**
     * 任务方法描述的设置方法
     * @param jobDescription 任务方法描述
     */
    public void setJobDescription(DE_JOB_DESCRIPTION jobDescription) {
        if(jobDescription == null){
            jobDescription = DE_JOB_DESCRIPTION.getTemplateInstance();
        }
        recordChangeFlag(7);
        this.jobDescription = jobDescription;
    }
    /**
     * 任务状态（启用、未启用）的获取方法
     * @return 任务状态（启用、未启用）
     */
    public DE_JOB_STATUS getJobStatus() {
        return jobStatus;
    }
    /**
     * 任务状态（启用、未启用）的设置方法
     * @param jobStatus 任务状态（启用、未启用）
     */
    public void setJobStatus(DE_JOB_STATUS jobStatus) {
        if(jobStatus == null){
            jobStatus = DE_JOB_STATUS.getTemplateInstance();
        }
        // Index 8 for jobStatus, which also has its HAS_DEFAULT_VALUE bit set.
        recordChangeFlag(8);
        this.jobStatus = jobStatus;
    }
    /**
     * 任务完成日期的获取方法
     * @return 任务完成日期
     */
    public DE_JOB_DONE_DATE getJobDoneDate() {
        return jobDoneDate;
    }
    /**
     * 任务完成日期的设置方法
     * @param jobDoneDate 任务完成日期
     */
    public void setJobDoneDate(DE_JOB_DONE_DATE jobDoneDate) {
        if(jobDoneDate == null){
            jobDoneDate = DE_JOB_DONE_DATE.getTemplateInstance();
        }
        // Index 9 for jobDoneDate, one of the five date fields that loadMap can build from a
        // java.util.Date.
        recordChangeFlag(9);
        this.jobDoneDate = jobDoneDate;
    }
    /**
     * 注册人员编号的获取方法
     * @return 注册人员编号
     */
    public DE_JOB_USERID getJobUserid() {
        return jobUserid;
    }
    /**
     * 注册人员编号的设置方法
     * @param jobUserid 注册人员编号
     */
    public void setJobUserid(DE_JOB_USERID jobUserid) {
        if(jobUserid == null){
            jobUserid = DE_JOB_USERID.getTemplateInstance();
        }
        recordChangeFlag(10);
        this.jobUserid = jobUserid;
    }
    /**
     * 注册组织编号的获取方法
     * @return 注册组织编号
     */
    public DE_JOB_ORGID getJobOrgid() {
        return jobOrgid;
    }
    /**
     * 注册组织编号的设置方法
     * @param jobOrgid 注册组织编号
     */
    public void setJobOrgid(DE_JOB_ORGID jobOrgid) {
        if(jobOrgid == null){
            jobOrgid = DE_JOB_ORGID.getTemplateInstance();
        }
        recordChangeFlag(11);
        this.jobOrgid = jobOrgid;
    }
    /**
     * 任务工作量的获取方法
     * @return 任务工作量
     */
    public DE_JOB_WORKLOAD getJobWorkload() {
        return jobWorkload;
    }
    /**
     * 任务工作量的设置方法
     * @param jobWorkload 任务工作量
     */
    public void setJobWorkload(DE_JOB_WORKLOAD jobWorkload) {
        if(jobWorkload == null){
            jobWorkload = DE_JOB_WORKLOAD.getTemplateInstance();
        }
        // Index 12 for jobWorkload; toMapWithDEValue later reads this element's value as a Long.
        recordChangeFlag(12);
        this.jobWorkload = jobWorkload;
    }
    /**
     * 任务起始日期的获取方法
     * @return 任务起始日期
     */
    public DE_JOB_START_DATE getJobStartDate() {
        return jobStartDate;
    }
    /**
     * 任务起始日期的设置方法
     * @param jobStartDate 任务起始日期
     */
    public void setJobStartDate(DE_JOB_START_DATE jobStartDate) {
        if(jobStartDate == null){
            jobStartDate = DE_JOB_START_DATE.getTemplateInstance();
        }
        // Index 13 for jobStartDate; the null check above keeps the field an element even when
        // loadMap passes null.
        recordChangeFlag(13);
        this.jobStartDate = jobStartDate;
    }
    /**
     * 任务结束日期的获取方法
     * @return 任务结束日期
     */
    public DE_JOB_END_DATE getJobEndDate() {
        return jobEndDate;
    }
    /**
     * 任务结束日期的设置方法
     * @param jobEndDate 任务结束日期
     */
    public void setJobEndDate(DE_JOB_END_DATE jobEndDate) {
        if(jobEndDate == null){
            jobEndDate = DE_JOB_END_DATE.getTemplateInstance();
        }
        recordChangeFlag(14);
        this.jobEndDate = jobEndDate;
    }
    /**
     * 任务间隔（简单任务时有效）类型,如SECOND、DAY、WEEK、MONTH等的获取方法
     * @return 任务间隔（简单任务时有效）类型,如SECOND、DAY、WEEK、MONTH等
     */
    public DE_JOB_INTERVAL_TYPE getJobIntervalType() {
        return jobIntervalType;
    }
    /**
     * 任务间隔（简单任务时有效）类型,如SECOND、DAY、WEEK、MONTH等的设置方法
     * @param jobIntervalType 任务间隔（简单任务时有效）类型,如SECOND、DAY、WEEK、MONTH等
     */
    public void setJobIntervalType(DE_JOB_INTERVAL_TYPE jobIntervalType) {
        if(jobIntervalType == null){
            jobIntervalType = DE_JOB_INTERVAL_TYPE.getTemplateInstance();
        }
        // Index 15 for jobIntervalType, whose value toMapWithDEValue exports as a String.
        recordChangeFlag(15);
        this.jobIntervalType = jobIntervalType;
    }
    /**
     * 任务间隔（简单任务时有效）类型具体值,如间隔60分钟则值为60的获取方法
     * @return 任务间隔（简单任务时有效）类型具体值,如间隔60分钟则值为60
     */
    public DE_JOB_INTERVAL_VALUE getJobIntervalValue() {
        return jobIntervalValue;
    }
    /**
     * 任务间隔（简单任务时有效）类型具体值,如间隔60分钟则值为60的设置方法
     * @param jobIntervalValue 任务间隔（简单任务时有效）类型具体值,如间隔60分钟则值为60
     */
    public void setJobIntervalValue(DE_JOB_INTERVAL_VALUE jobIntervalValue) {
        if(jobIntervalValue == null){
            jobIntervalValue = DE_JOB_INTERVAL_VALUE.getTemplateInstance();
        }
        // Index 16 for jobIntervalValue, exported as a Long by toMapWithDEValue.
        recordChangeFlag(16);
        this.jobIntervalValue = jobIntervalValue;
    }
    /**
     * 任务重复次数(简单任务时有效)的获取方法
     * @return 任务重复次数(简单任务时有效)
     */
    public DE_JOB_REPEAT_COUNT getJobRepeatCount() {
        return jobRepeatCount;
    }
    /**
     * 任务重复次数(简单任务时有效)的设置方法
     * @param jobRepeatCount 任务重复次数(简单任务时有效)
     */
    public void setJobRepeatCount(DE_JOB_REPEAT_COUNT jobRepeatCount) {
        if(jobRepeatCount == null){
            jobRepeatCount = DE_JOB_REPEAT_COUNT.getTemplateInstance();
        }
        // Index 17 for jobRepeatCount, also exported as a Long.
        recordChangeFlag(17);
        this.jobRepeatCount = jobRepeatCount;
    }
    /**
     * 任务生效日期的获取方法
     * @return 任务生效日期
     */
    public DE_JOB_ACTIVE_DATE getJobActiveDate() {
        return jobActiveDate;
    }
    /**
     * 任务生效日期的设置方法
     * @param jobActiveDate 任务生效日期
     */
    public void setJobActiveDate(DE_JOB_ACTIVE_DATE jobActiveDate) {
        if(jobActiveDate == null){
            jobActiveDate = DE_JOB_ACTIVE_DATE.getTemplateInstance();
        }
        // Index 18 for jobActiveDate, the last of the date fields.
        recordChangeFlag(18);
        this.jobActiveDate = jobActiveDate;
    }
    /**
     * 数据源的获取方法
     * @return 数据源
     */
    public DE_JOB_DATASOURCE getJobDatasource() {
        return jobDatasource;
    }
    /**
     * 数据源的设置方法
     * @param jobDatasource 数据源
     */
    public void setJobDatasource(DE_JOB_DATASOURCE jobDatasource) {
        if(jobDatasource == null){
            jobDatasource = DE_JOB_DATASOURCE.getTemplateInstance();
        }
        // Index 19 for jobDatasource, exported as a String by toMapWithDEValue.
        recordChangeFlag(19);
        this.jobDatasource = jobDatasource;
    }
    /**
     * 任务目标方法参数的获取方法
     * @return 任务目标方法参数
     */
    public DE_JOB_TARGET_SERVICE_PARAMS getJobTargetServiceParams() {
        return jobTargetServiceParams;
    }
    /**
     * 任务目标方法参数的设置方法
     * @param jobTargetServiceParams 任务目标方法参数
     */
    public void setJobTargetServiceParams(DE_JOB_TARGET_SERVICE_PARAMS jobTargetServiceParams) {
        if(jobTargetServiceParams == null){
            jobTargetServiceParams = DE_JOB_TARGET_SERVICE_PARAMS.getTemplateInstance();
        }
        // Index 20 is the last bit of the 21-bit state sets. A new field would take index 21 and
        // need larger BitSets in the constructor.
        recordChangeFlag(20);
        this.jobTargetServiceParams = jobTargetServiceParams;
    }

    /**
     * 获取PO所包含的所有基表项BaseDataElement的数组
     */
    public BaseDataElement<?>[] fields() {
        // Builds a new array on each call, in index order 0 to 20. Entry i is the element whose
        // setter reports index i, and fieldNames() gives its name at the same position, so the two
        // arrays must be reordered together.
        return new BaseDataElement<?>[]{jobUuid,jobName,jobGroup,jobType,jobExpression,jobTargetServiceName,jobRegisterDate,jobDescription,jobStatus,jobDoneDate,jobUserid,jobOrgid,jobWorkload,jobStartDate,jobEndDate,jobIntervalType,jobIntervalValue,jobRepeatCount,jobActiveDate,jobDatasource,jobTargetServiceParams};
    }
    
    /**
     * 获取PO所包含的所有基表项BaseDataElement的字段名称数组
     */
    public String[] fieldNames() {
        // Entry i names the element at fields()[i]. These strings are the keys accepted by
        // getFieldValue, setFieldValue and loadMap, and the keys produced by toMap and
        // toMapWithDEValue.
        return new String[]{"jobUuid","jobName","jobGroup","jobType","jobExpression","jobTargetServiceName","jobRegisterDate","jobDescription","jobStatus","jobDoneDate","jobUserid","jobOrgid","jobWorkload","jobStartDate","jobEndDate","jobIntervalType","jobIntervalValue","jobRepeatCount","jobActiveDate","jobDatasource","jobTargetServiceParams"};
    }
    
    /**
     * 根据字段名称获取字段数据元对象,如果没有该字段，抛出IllegalArgumentException
     */
    @Override
    public BaseDataElement<?> getFieldValue(String fieldName) {
        // Matches by exact, case-sensitive String.equals, trying names in index order. A null
        // fieldName matches none, since equals on a literal returns false for null, and it ends in
        // the exception below.
        if("jobUuid".equals(fieldName)){
            return jobUuid;
        }
        else if("jobName".equals(fieldName)){
            return jobName;
        }
        else if("jobGroup".equals(fieldName)){
            return jobGroup;
        }
        else if("jobType".equals(fieldName)){
            return jobType;
        }
        else if("jobExpression".equals(fieldName)){
            return jobExpression;
        }
        else if("jobTargetServiceName".equals(fieldName)){
            return jobTargetServiceName;
        }
        else if("jobRegisterDate".equals(fieldName)){
            return jobRegisterDate;
        }
        else if("jobDescription".equals(fieldName)){
            return jobDescription;
        }
        else if("jobStatus".equals(fieldName)){
            return jobStatus;
        }
        else if("jobDoneDate".equals(fieldName)){
            return jobDoneDate;
        }
        else if("jobUserid".equals(fieldName)){
            return jobUserid;
        }
        else if("jobOrgid".equals(fieldName)){
            return jobOrgid;
        }
        else if("jobWorkload".equals(fieldName)){
            return jobWorkload;
        }
        else if("jobStartDate".equals(fieldName)){
            return jobStartDate;
        }
        else if("jobEndDate".equals(fieldName)){
            return jobEndDate;
        }
        else if("jobIntervalType".equals(fieldName)){
            return jobIntervalType;
        }
        else if("jobIntervalValue".equals(fieldName)){
            return jobIntervalValue;
        }
        else if("jobRepeatCount".equals(fieldName)){
            return jobRepeatCount;
        }
        else if("jobActiveDate".equals(fieldName)){
            return jobActiveDate;
        }
        else if("jobDatasource".equals(fieldName)){
            return jobDatasource;
        }
        else if("jobTargetServiceParams".equals(fieldName)){
            return jobTargetServiceParams;
        }
        else{
            // Unknown names raise an unchecked IllegalArgumentException here, while setFieldValue
            // raises the checked SwordBaseCheckedException for the same case, so callers of the
            // two handle different exceptions.
            throw new IllegalArgumentException("PO对象中没有"+fieldName+"字段");
        }
    }
    
    /**
     * 根据字段名称设置字段数据元对象,如果没有该字段，抛出SwordBaseCheckedException
     * <p>
     * 传入的数据元值如果为null，则调用set方法法将数据元置为空数据元
     */
    @Override
    public SwordJobPO setFieldValue(String fieldName, Object fieldValue) throws SwordBaseCheckedException {
        // Rejects a non-null value that is not a BaseDataElement before any name is compared, so a
        // String value with an unknown name fails with this message, not the unknown-field one. A
        // BaseDataElement of the wrong subtype passes this check and fails at the cast below with
        // ClassCastException.
        if(fieldValue != null && !(fieldValue instanceof BaseDataElement<?>)){
            throw new SwordBaseCheckedException("字段值类型不是DataElelement子类型");
        }
        if("jobUuid".equals(fieldName)){
            if(fieldValue==null){
                // A null value still goes through the setter, so the field is reset to the
                // template instance and index 0 is reported.
                setJobUuid(null);
            }else{
                setJobUuid((DE_JOB_UUID)fieldValue);
            }
            // Returns this so calls can be chained; each branch returns right after its one setter
            // call.
            return this;
        }
        else if("jobName".equals(fieldName)){
            if(fieldValue==null){
                setJobName(null);
            }else{
                setJobName((DE_JOB_NAME)fieldValue);
            }
            return this;
        }
        else if("jobGroup".equals(fieldName)){
            if(fieldValue==null){
                setJobGroup(null);
            }else{
                setJobGroup((DE_JOB_GROUP)fieldValue);
            }
            return this;
        }
        else if("jobType".equals(fieldName)){
            if(fieldValue==null){
                setJobType(null);
            }else{
                setJobType((DE_JOB_TYPE)fieldValue);
            }
            return this;
        }
        else if("jobExpression".equals(fieldName)){
            if(fieldValue==null){
                setJobExpression(null);
            }else{
                setJobExpression((DE_JOB_EXPRESSION)fieldValue);
            }
            return this;
        }
        else if("jobTargetServiceName".equals(fieldName)){
            if(fieldValue==null){
                setJobTargetServiceName(null);
            }else{
                setJobTargetServiceName((DE_JOB_TARGET_SERVICE_NAME)fieldValue);
            }
            return this;
        }
        else if("jobRegisterDate".equals(fieldName)){
            if(fieldValue==null){
                setJobRegisterDate(null);
            }else{
                setJobRegisterDate((DE_JOB_REGISTER_DATE)fieldValue);
            }
            return this;
        }
        else if("jobDescription".equals(fieldName)){
            if(fieldValue==null){
                setJobDescription(null);
            }else{
                setJobDescription((DE_JOB_DESCRIPTION)fieldValue);
            }
            return this;
        }
        else if("jobStatus".equals(fieldName)){
            if(fieldValue==null){
                setJobStatus(null);
            }else{
                setJobStatus((DE_JOB_STATUS)fieldValue);
            }
            return this;
        }
        else if("jobDoneDate".equals(fieldName)){
            if(fieldValue==null){
                setJobDoneDate(null);
            }else{
                setJobDoneDate((DE_JOB_DONE_DATE)fieldValue);
            }
            return this;
        }
        else if("jobUserid".equals(fieldName)){
            if(fieldValue==null){
                setJobUserid(null);
            }else{
                setJobUserid((DE_JOB_USERID)fieldValue);
            }
            return this;
        }
        else if("jobOrgid".equals(fieldName)){
            if(fieldValue==null){
                setJobOrgid(null);
            }else{
                setJobOrgid((DE_JOB_ORGID)fieldValue);
            }
            return this;
        }
        else if("jobWorkload".equals(fieldName)){
            if(fieldValue==null){
                setJobWorkload(null);
            }else{
                setJobWorkload((DE_JOB_WORKLOAD)fieldValue);
            }
            return this;
        }
        else if("jobStartDate".equals(fieldName)){
            if(fieldValue==null){
                setJobStartDate(null);
            }else{
                setJobStartDate((DE_JOB_START_DATE)fieldValue);
            }
            return this;
        }
        else if("jobEndDate".equals(fieldName)){
            if(fieldValue==null){
                setJobEndDate(null);
            }else{
                setJobEndDate((DE_JOB_END_DATE)fieldValue);
            }
            return this;
        }
        else if("jobIntervalType".equals(fieldName)){
            if(fieldValue==null){
                setJobIntervalType(null);
            }else{
                setJobIntervalType((DE_JOB_INTERVAL_TYPE)fieldValue);
            }
            return this;
        }
        else if("jobIntervalValue".equals(fieldName)){
            if(fieldValue==null){
                setJobIntervalValue(null);
            }else{
                setJobIntervalValue((DE_JOB_INTERVAL_VALUE)fieldValue);
            }
            return this;
        }
        else if("jobRepeatCount".equals(fieldName)){
            if(fieldValue==null){
                setJobRepeatCount(null);
            }else{
                setJobRepeatCount((DE_JOB_REPEAT_COUNT)fieldValue);
            }
            return this;
        }
        else if("jobActiveDate".equals(fieldName)){
            if(fieldValue==null){
                setJobActiveDate(null);
            }else{
                setJobActiveDate((DE_JOB_ACTIVE_DATE)fieldValue);
            }
            return this;
        }
        else if("jobDatasource".equals(fieldName)){
            if(fieldValue==null){
                setJobDatasource(null);
            }else{
                setJobDatasource((DE_JOB_DATASOURCE)fieldValue);
            }
            return this;
        }
        else if("jobTargetServiceParams".equals(fieldName)){
            if(fieldValue==null){
                setJobTargetServiceParams(null);
            }else{
                setJobTargetServiceParams((DE_JOB_TARGET_SERVICE_PARAMS)fieldValue);
            }
            return this;
        }
        else{
            // Reached for a null or unmatched fieldName; nothing has been changed by then, since
            // no earlier branch ran a setter.
            throw new SwordBaseCheckedException("PO对象中没有"+fieldName+"字段");
        }
    }
    
    /**
     * 克隆该PO对象
     */
    @Override
    protected SwordJobPO clone(){
        // A fresh PO starts with clear state sets. Each setter below then reports its index, so
        // all 21 indices reach recordChangeFlag on the copy, whatever this PO's own state sets
        // hold; those sets are not copied.
        SwordJobPO t = new SwordJobPO();
        // The element object is passed by reference and stored as is, so the copy and this PO
        // share every element; only the PO container is new.
        t.setJobUuid(this.jobUuid);
        t.setJobName(this.jobName);
        t.setJobGroup(this.jobGroup);
        t.setJobType(this.jobType);
        t.setJobExpression(this.jobExpression);
        t.setJobTargetServiceName(this.jobTargetServiceName);
        t.setJobRegisterDate(this.jobRegisterDate);
        t.setJobDescription(this.jobDescription);
        t.setJobStatus(this.jobStatus);
        t.setJobDoneDate(this.jobDoneDate);
        t.setJobUserid(this.jobUserid);
        t.setJobOrgid(this.jobOrgid);
        t.setJobWorkload(this.jobWorkload);
        t.setJobStartDate(this.jobStartDate);
        t.setJobEndDate(this.jobEndDate);
        t.setJobIntervalType(this.jobIntervalType);
        t.setJobIntervalValue(this.jobIntervalValue);
        t.setJobRepeatCount(this.jobRepeatCount);
        t.setJobActiveDate(this.jobActiveDate);
        t.setJobDatasource(this.jobDatasource);
        t.setJobTargetServiceParams(this.jobTargetServiceParams);
        return t;
    }
    
    
    /**
     * 根据Map对象加载该数据对象的数据到相应的数据元中
     */
    @Override
    public SwordJobPO loadMap(Map<String, Object> dataMap) throws SwordBaseCheckedException{
        // One holder is reused for every key, and each block overwrites it before reading it, so
        // no value carries from one key to the next.
        Object value = null;
        // containsKey, not get, decides whether a field is touched. An absent key leaves the field
        // alone and reports no index. A key mapped to null resets the field to its template and
        // reports the index. A null dataMap throws NullPointerException here.
        if(dataMap.containsKey("jobUuid"))
        {
            value = dataMap.get("jobUuid");
            if(value == null)
            {
                setJobUuid(null);
            }
            else if(value instanceof DE_JOB_UUID)
            {
                // An element of the exact type is stored as is, so the PO and the map then hold
                // the same object.
                setJobUuid((DE_JOB_UUID)value);
            }
            else
            {
                // Any other object is turned into text with toString and handed to the element's
                // String constructor; for example, an Integer 7 arrives as the string 7.
                setJobUuid(new DE_JOB_UUID(value.toString()));
            }
        }

        if(dataMap.containsKey("jobName"))
        {
            value = dataMap.get("jobName");
            if(value == null)
            {
                setJobName(null);
            }
            else if(value instanceof DE_JOB_NAME)
            {
                setJobName((DE_JOB_NAME)value);
            }
            else
            {
                setJobName(new DE_JOB_NAME(value.toString()));
            }
        }

        if(dataMap.containsKey("jobGroup"))
        {
            value = dataMap.get("jobGroup");
            if(value == null)
            {
                setJobGroup(null);
            }
            else if(value instanceof DE_JOB_GROUP)
            {
                setJobGroup((DE_JOB_GROUP)value);
            }
            else
            {
                setJobGroup(new DE_JOB_GROUP(value.toString()));
            }
        }

        if(dataMap.containsKey("jobType"))
        {
            value = dataMap.get("jobType");
            if(value == null)
            {
                setJobType(null);
            }
            else if(value instanceof DE_JOB_TYPE)
            {
                setJobType((DE_JOB_TYPE)value);
            }
            else
            {
                setJobType(new DE_JOB_TYPE(value.toString()));
            }
        }

        if(dataMap.containsKey("jobExpression"))
        {
            value = dataMap.get("jobExpression");
            if(value == null)
            {
                setJobExpression(null);
            }
            else if(value instanceof DE_JOB_EXPRESSION)
            {
                setJobExpression((DE_JOB_EXPRESSION)value);
            }
            else
            {
                setJobExpression(new DE_JOB_EXPRESSION(value.toString()));
            }
        }

        if(dataMap.containsKey("jobTargetServiceName"))
        {
            value = dataMap.get("jobTargetServiceName");
            if(value == null)
            {
                setJobTargetServiceName(null);
            }
            else if(value instanceof DE_JOB_TARGET_SERVICE_NAME)
            {
                setJobTargetServiceName((DE_JOB_TARGET_SERVICE_NAME)value);
            }
            else
            {
                setJobTargetServiceName(new DE_JOB_TARGET_SERVICE_NAME(value.toString()));
            }
        }

        if(dataMap.containsKey("jobRegisterDate"))
        {
            value = dataMap.get("jobRegisterDate");
            if(value == null)
            {
                setJobRegisterDate(null);
            }
            else if(value instanceof DE_JOB_REGISTER_DATE)
            {
                setJobRegisterDate((DE_JOB_REGISTER_DATE)value);
            }
            else if(value instanceof java.util.Date)
            {
                // Only the five date fields get this extra branch, so a java.util.Date, or a
                // subclass such as java.sql.Timestamp, goes to the Date constructor instead of
                // through toString. The same pattern repeats for jobDoneDate, jobStartDate,
                // jobEndDate and jobActiveDate.
                setJobRegisterDate(new DE_JOB_REGISTER_DATE((java.util.Date)value));
            }
            else
            {
                setJobRegisterDate(new DE_JOB_REGISTER_DATE(value.toString()));
            }
        }

        if(dataMap.containsKey("jobDescription"))
        {
            value = dataMap.get("jobDescription");
            if(value == null)
            {
                setJobDescription(null);
            }
            else if(value instanceof DE_JOB_DESCRIPTION)
            {
                setJobDescription((DE_JOB_DESCRIPTION)value);
            }
            else
            {
                setJobDescription(new DE_JOB_DESCRIPTION(value.toString()));
            }
        }

        if(dataMap.containsKey("jobStatus"))
        {
            value = dataMap.get("jobStatus");
            if(value == null)
            {
                setJobStatus(null);
            }
            else if(value instanceof DE_JOB_STATUS)
            {
                setJobStatus((DE_JOB_STATUS)value);
            }
            else
            {
                setJobStatus(new DE_JOB_STATUS(value.toString()));
            }
        }

        if(dataMap.containsKey("jobDoneDate"))
        {
            value = dataMap.get("jobDoneDate");
            if(value == null)
            {
                setJobDoneDate(null);
            }
            else if(value instanceof DE_JOB_DONE_DATE)
            {
                setJobDoneDate((DE_JOB_DONE_DATE)value);
            }
            else if(value instanceof java.util.Date)
            {
                setJobDoneDate(new DE_JOB_DONE_DATE((java.util.Date)value));
            }
            else
            {
                setJobDoneDate(new DE_JOB_DONE_DATE(value.toString()));
            }
        }

        if(dataMap.containsKey("jobUserid"))
        {
            value = dataMap.get("jobUserid");
            if(value == null)
            {
                setJobUserid(null);
            }
            else if(value instanceof DE_JOB_USERID)
            {
                setJobUserid((DE_JOB_USERID)value);
            }
            else
            {
                setJobUserid(new DE_JOB_USERID(value.toString()));
            }
        }

        if(dataMap.containsKey("jobOrgid"))
        {
            value = dataMap.get("jobOrgid");
            if(value == null)
            {
                setJobOrgid(null);
            }
            else if(value instanceof DE_JOB_ORGID)
            {
                setJobOrgid((DE_JOB_ORGID)value);
            }
            else
            {
                setJobOrgid(new DE_JOB_ORGID(value.toString()));
            }
        }

        if(dataMap.containsKey("jobWorkload"))
        {
            value = dataMap.get("jobWorkload");
            if(value == null)
            {
                setJobWorkload(null);
            }
            else if(value instanceof DE_JOB_WORKLOAD)
            {
                setJobWorkload((DE_JOB_WORKLOAD)value);
            }
            else
            {
                // jobWorkload has no numeric branch: a Long 5 becomes the string 5 before reaching
                // the DE_JOB_WORKLOAD constructor, so any parsing happens in that constructor.
                setJobWorkload(new DE_JOB_WORKLOAD(value.toString()));
            }
        }

        if(dataMap.containsKey("jobStartDate"))
        {
            value = dataMap.get("jobStartDate");
            if(value == null)
            {
                setJobStartDate(null);
            }
            else if(value instanceof DE_JOB_START_DATE)
            {
                setJobStartDate((DE_JOB_START_DATE)value);
            }
            else if(value instanceof java.util.Date)
            {
                setJobStartDate(new DE_JOB_START_DATE((java.util.Date)value));
            }
            else
            {
                setJobStartDate(new DE_JOB_START_DATE(value.toString()));
            }
        }

        if(dataMap.containsKey("jobEndDate"))
        {
            value = dataMap.get("jobEndDate");
            if(value == null)
            {
                setJobEndDate(null);
            }
            else if(value instanceof DE_JOB_END_DATE)
            {
                setJobEndDate((DE_JOB_END_DATE)value);
            }
            else if(value instanceof java.util.Date)
            {
                setJobEndDate(new DE_JOB_END_DATE((java.util.Date)value));
            }
            else
            {
                setJobEndDate(new DE_JOB_END_DATE(value.toString()));
            }
        }

        if(dataMap.containsKey("jobIntervalType"))
        {
            value = dataMap.get("jobIntervalType");
            if(value == null)
            {
                setJobIntervalType(null);
            }
            else if(value instanceof DE_JOB_INTERVAL_TYPE)
            {
                setJobIntervalType((DE_JOB_INTERVAL_TYPE)value);
            }
            else
            {
                setJobIntervalType(new DE_JOB_INTERVAL_TYPE(value.toString()));
            }
        }

        if(dataMap.containsKey("jobIntervalValue"))
        {
            value = dataMap.get("jobIntervalValue");
            if(value == null)
            {
                setJobIntervalValue(null);
            }
            else if(value instanceof DE_JOB_INTERVAL_VALUE)
            {
                setJobIntervalValue((DE_JOB_INTERVAL_VALUE)value);
            }
            else
            {
                // jobIntervalValue is handled the same way: a number such as 60 reaches its
                // constructor as the text 60.
                setJobIntervalValue(new DE_JOB_INTERVAL_VALUE(value.toString()));
            }
        }

        if(dataMap.containsKey("jobRepeatCount"))
        {
            value = dataMap.get("jobRepeatCount");
            if(value == null)
            {
                setJobRepeatCount(null);
            }
            else if(value instanceof DE_JOB_REPEAT_COUNT)
            {
                setJobRepeatCount((DE_JOB_REPEAT_COUNT)value);
            }
            else
            {
                setJobRepeatCount(new DE_JOB_REPEAT_COUNT(value.toString()));
            }
        }

        if(dataMap.containsKey("jobActiveDate"))
        {
            value = dataMap.get("jobActiveDate");
            if(value == null)
            {
                setJobActiveDate(null);
            }
            else if(value instanceof DE_JOB_ACTIVE_DATE)
            {
                setJobActiveDate((DE_JOB_ACTIVE_DATE)value);
            }
            else if(value instanceof java.util.Date)
            {
                setJobActiveDate(new DE_JOB_ACTIVE_DATE((java.util.Date)value));
            }
            else
            {
                setJobActiveDate(new DE_JOB_ACTIVE_DATE(value.toString()));
            }
        }

        if(dataMap.containsKey("jobDatasource"))
        {
            value = dataMap.get("jobDatasource");
            if(value == null)
            {
                setJobDatasource(null);
            }
            else if(value instanceof DE_JOB_DATASOURCE)
            {
                setJobDatasource((DE_JOB_DATASOURCE)value);
            }
            else
            {
                setJobDatasource(new DE_JOB_DATASOURCE(value.toString()));
            }
        }

        if(dataMap.containsKey("jobTargetServiceParams"))
        {
            value = dataMap.get("jobTargetServiceParams");
            if(value == null)
            {
                setJobTargetServiceParams(null);
            }
            else if(value instanceof DE_JOB_TARGET_SERVICE_PARAMS)
            {
                setJobTargetServiceParams((DE_JOB_TARGET_SERVICE_PARAMS)value);
            }
            else
            {
                setJobTargetServiceParams(new DE_JOB_TARGET_SERVICE_PARAMS(value.toString()));
            }
        }

        // Keys are processed in a fixed order. If one element constructor throws, the fields
        // handled before it keep their new values and those after it stay as they were.
        return this;
    }
    
    /**
     * 将该数据对象转换成Map对象
     */
    public Map<String,Object> toMap(){
        // Exports the element objects themselves, not their raw values, under all 21 keys. The map
        // is a new HashMap but holds the same elements as this PO, and passing it back to loadMap
        // takes the exact-type branch for each key.
        Map<String,Object> dataMap = new HashMap<String,Object>();
        dataMap.put("jobUuid", this.jobUuid);
        dataMap.put("jobName", this.jobName);
        dataMap.put("jobGroup", this.jobGroup);
        dataMap.put("jobType", this.jobType);
        dataMap.put("jobExpression", this.jobExpression);
        dataMap.put("jobTargetServiceName", this.jobTargetServiceName);
        dataMap.put("jobRegisterDate", this.jobRegisterDate);
        dataMap.put("jobDescription", this.jobDescription);
        dataMap.put("jobStatus", this.jobStatus);
        dataMap.put("jobDoneDate", this.jobDoneDate);
        dataMap.put("jobUserid", this.jobUserid);
        dataMap.put("jobOrgid", this.jobOrgid);
        dataMap.put("jobWorkload", this.jobWorkload);
        dataMap.put("jobStartDate", this.jobStartDate);
        dataMap.put("jobEndDate", this.jobEndDate);
        dataMap.put("jobIntervalType", this.jobIntervalType);
        dataMap.put("jobIntervalValue", this.jobIntervalValue);
        dataMap.put("jobRepeatCount", this.jobRepeatCount);
        dataMap.put("jobActiveDate", this.jobActiveDate);
        dataMap.put("jobDatasource", this.jobDatasource);
        dataMap.put("jobTargetServiceParams", this.jobTargetServiceParams);
        return dataMap;
    }
    
    /**
     * 将该数据对象的数据以键值对形式导入Map对象中
     */
    public Map<String,Object> toMapWithDEValue(){
        Map<String,Object> dataMap = new HashMap<String,Object>();
        // Each entry unwraps the element's value. A null element or a null value gives a present
        // key mapped to null; otherwise the value is cast to the type on that line, String for the
        // text fields.
        dataMap.put("jobUuid", (this.jobUuid==null||this.jobUuid.value == null)?null:(String)this.jobUuid.value);
        dataMap.put("jobName", (this.jobName==null||this.jobName.value == null)?null:(String)this.jobName.value);
        dataMap.put("jobGroup", (this.jobGroup==null||this.jobGroup.value == null)?null:(String)this.jobGroup.value);
        dataMap.put("jobType", (this.jobType==null||this.jobType.value == null)?null:(String)this.jobType.value);
        dataMap.put("jobExpression", (this.jobExpression==null||this.jobExpression.value == null)?null:(String)this.jobExpression.value);
        dataMap.put("jobTargetServiceName", (this.jobTargetServiceName==null||this.jobTargetServiceName.value == null)?null:(String)this.jobTargetServiceName.value);
        // The five date fields are cast to java.util.Date, which loadMap accepts directly through
        // its Date branch.
        dataMap.put("jobRegisterDate", (this.jobRegisterDate==null||this.jobRegisterDate.value == null)?null:(java.util.Date)this.jobRegisterDate.value);
        dataMap.put("jobDescription", (this.jobDescription==null||this.jobDescription.value == null)?null:(String)this.jobDescription.value);
        dataMap.put("jobStatus", (this.jobStatus==null||this.jobStatus.value == null)?null:(String)this.jobStatus.value);
        dataMap.put("jobDoneDate", (this.jobDoneDate==null||this.jobDoneDate.value == null)?null:(java.util.Date)this.jobDoneDate.value);
        dataMap.put("jobUserid", (this.jobUserid==null||this.jobUserid.value == null)?null:(String)this.jobUserid.value);
        dataMap.put("jobOrgid", (this.jobOrgid==null||this.jobOrgid.value == null)?null:(String)this.jobOrgid.value);
        // jobWorkload, jobIntervalValue and jobRepeatCount are cast to Long; a value held in
        // another type would make the cast throw ClassCastException.
        dataMap.put("jobWorkload", (this.jobWorkload==null||this.jobWorkload.value == null)?null:(Long)this.jobWorkload.value);
        dataMap.put("jobStartDate", (this.jobStartDate==null||this.jobStartDate.value == null)?null:(java.util.Date)this.jobStartDate.value);
        dataMap.put("jobEndDate", (this.jobEndDate==null||this.jobEndDate.value == null)?null:(java.util.Date)this.jobEndDate.value);
        dataMap.put("jobIntervalType", (this.jobIntervalType==null||this.jobIntervalType.value == null)?null:(String)this.jobIntervalType.value);
        dataMap.put("jobIntervalValue", (this.jobIntervalValue==null||this.jobIntervalValue.value == null)?null:(Long)this.jobIntervalValue.value);
        dataMap.put("jobRepeatCount", (this.jobRepeatCount==null||this.jobRepeatCount.value == null)?null:(Long)this.jobRepeatCount.value);
        dataMap.put("jobActiveDate", (this.jobActiveDate==null||this.jobActiveDate.value == null)?null:(java.util.Date)this.jobActiveDate.value);
        dataMap.put("jobDatasource", (this.jobDatasource==null||this.jobDatasource.value == null)?null:(String)this.jobDatasource.value);
        // jobTargetServiceParams is the only field exported as byte[].
        dataMap.put("jobTargetServiceParams", (this.jobTargetServiceParams==null||this.jobTargetServiceParams.value == null)?null:(byte[])this.jobTargetServiceParams.value);
        return dataMap;
    }

    @Override
    public SwordJobPO newInstance(){
        // Returns an empty PO with clear state sets, not a copy of this one; clone is the copying
        // path.
        return new SwordJobPO();
    }

    public String getTableName(){
        // Gives the same constant for every instance.
        return TABLE_NAME;
    }

    public BaseDataElement<?>[] getPrimaryKey(){
        // The key is the single element jobUuid, index 0, in a new array on each call. The array
        // holds the element current at the time of the call, so a later setJobUuid does not change
        // an array fetched earlier.
        return new BaseDataElement<?>[]{jobUuid};
    }

    /**
     * sqlType 0 runs the insert checks and 1 runs the update checks; any other value checks
     * nothing and returns normally.
     */
    public void checkNotNull(byte sqlType) throws SwordBaseCheckedException {
        // Messages for every failing field are gathered first, so a single exception reports all
        // of them.
        StringBuilder errorMsg = new StringBuilder();
        // 0: insert, 1: update
        if(sqlType==0){
            // On insert, a field fails only if its value is null and its HAS_DEFAULT_VALUE bit is
            // clear. Bits 0 to 2 are never set, so jobUuid, jobName and jobGroup must be non-null
            // here.
            if(jobUuid.value == null && !HAS_DEFAULT_VALUE.get(0)){
                errorMsg.append("字段jobUuid不允许为空\n");
            }
            if(jobName.value == null && !HAS_DEFAULT_VALUE.get(1)){
                errorMsg.append("字段jobName不允许为空\n");
            }
            if(jobGroup.value == null && !HAS_DEFAULT_VALUE.get(2)){
                errorMsg.append("字段jobGroup不允许为空\n");
            }
            // For jobType the second condition is always false, because bit 3 was set statically,
            // so this message is never added on insert.
            if(jobType.value == null && !HAS_DEFAULT_VALUE.get(3)){
                errorMsg.append("字段jobType不允许为空\n");
            }
        }
        else if(sqlType==1){
            // On update, a field is checked only when its updateState bit is set, and
            // HAS_DEFAULT_VALUE is not consulted. Fields whose bit is clear are ignored whatever
            // their value.
            if(updateState.get(0) && jobUuid.value == null){
                errorMsg.append("字段jobUuid不允许为空\n");
            }
            if(updateState.get(1) && jobName.value == null){
                errorMsg.append("字段jobName不允许为空\n");
            }
            if(updateState.get(2) && jobGroup.value == null){
                errorMsg.append("字段jobGroup不允许为空\n");
            }
            // Unlike on insert, a null jobType fails here once updateState bit 3 is set, since its
            // default bit plays no part in the update check.
            if(updateState.get(3) && jobType.value == null){
                errorMsg.append("字段jobType不允许为空\n");
            }
        }
        if(errorMsg.length() > 0){
            // Drops the newline after the last message; with jobUuid and jobName both null on
            // insert, the text becomes those two messages joined by one newline.
            errorMsg.setLength(errorMsg.length()-1);
            // Thrown only when at least one message was gathered, as the checked exception the
            // method declares.
            throw new SwordBaseCheckedException(errorMsg.toString());
        }
    }

    public void updateLrrq(DateDE lrrq) {
        
    }
    
    public void updateXgrq(DateDE xgrq) {
        
    }
    
    @Override
    public String toString(){
        // Builds a name, a colon, the value and a space for each of the 21 fields in index order,
        // leaving a trailing space after the last one.
        StringBuilder str = new StringBuilder();
        // A null value prints as nothing after the colon; otherwise the element itself is
        // appended, so its own toString decides the text. The cast makes both ternary branches
        // Object, so append(Object) is used.
        str.append("jobUuid:").append(this.jobUuid.value!=null?(Object)this.jobUuid:"").append(" ");
        str.append("jobName:").append(this.jobName.value!=null?(Object)this.jobName:"").append(" ");
        str.append("jobGroup:").append(this.jobGroup.value!=null?(Object)this.jobGroup:"").append(" ");
        str.append("jobType:").append(this.jobType.value!=null?(Object)this.jobType:"").append(" ");
        str.append("jobExpression:").append(this.jobExpression.value!=null?(Object)this.jobExpression:"").append(" ");
        str.append("jobTargetServiceName:").append(this.jobTargetServiceName.value!=null?(Object)this.jobTargetServiceName:"").append(" ");
        str.append("jobRegisterDate:").append(this.jobRegisterDate.value!=null?(Object)this.jobRegisterDate:"").append(" ");
        str.append("jobDescription:").append(this.jobDescription.value!=null?(Object)this.jobDescription:"").append(" ");
        str.append("jobStatus:").append(this.jobStatus.value!=null?(Object)this.jobStatus:"").append(" ");
        str.append("jobDoneDate:").append(this.jobDoneDate.value!=null?(Object)this.jobDoneDate:"").append(" ");
        str.append("jobUserid:").append(this.jobUserid.value!=null?(Object)this.jobUserid:"").append(" ");
        str.append("jobOrgid:").append(this.jobOrgid.value!=null?(Object)this.jobOrgid:"").append(" ");
        str.append("jobWorkload:").append(this.jobWorkload.value!=null?(Object)this.jobWorkload:"").append(" ");
        str.append("jobStartDate:").append(this.jobStartDate.value!=null?(Object)this.jobStartDate:"").append(" ");
        str.append("jobEndDate:").append(this.jobEndDate.value!=null?(Object)this.jobEndDate:"").append(" ");
        str.append("jobIntervalType:").append(this.jobIntervalType.value!=null?(Object)this.jobIntervalType:"").append(" ");
        str.append("jobIntervalValue:").append(this.jobIntervalValue.value!=null?(Object)this.jobIntervalValue:"").append(" ");
        str.append("jobRepeatCount:").append(this.jobRepeatCount.value!=null?(Object)this.jobRepeatCount:"").append(" ");
        str.append("jobActiveDate:").append(this.jobActiveDate.value!=null?(Object)this.jobActiveDate:"").append(" ");
        str.append("jobDatasource:").append(this.jobDatasource.value!=null?(Object)this.jobDatasource:"").append(" ");
        str.append("jobTargetServiceParams:").append(this.jobTargetServiceParams.value!=null?(Object)this.jobTargetServiceParams:"").append(" ");
        // The string lists every field, including those never set, which print with an empty
        // value.
        return str.toString();
    }
}
