/*
 * Connects the scheduler manager's job descriptions, Quartz and the job tables. Registration info
 * for either a service job or a stored-procedure job becomes a Quartz JobDetail carrying run data,
 * plus a cron, simple or delayed trigger. The same info is also saved as a SwordJobPO row, with
 * its parameters stored as Java-serialized bytes. Reverse converters rebuild job, procedure,
 * trigger and log objects from those rows, and the log helpers record results, start times and
 * progress. Every database call goes through getPersistenceService, which first points the service
 * at the scheduler data source. loadPreConfigJob registers pre-configured rows through the manager
 * and deletes the ones that succeed.
 */
package com.zaldavan.sword.scheduler.comp;

import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_ACTIVE_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_DATASOURCE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_DESCRIPTION;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_END_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_EXPRESSION;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_GROUP;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_INTERVAL_TYPE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_INTERVAL_VALUE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_LOG_UUID;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_NAME;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_ORGID;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_REGISTER_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_REPEAT_COUNT;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_RUN_EXCEPTIONS;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_START_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_STATUS;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TARGET_SERVICE_END_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TARGET_SERVICE_NAME;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TARGET_SERVICE_PARAMS;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TARGET_SERVICE_START_DATE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_TYPE;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_USERID;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_UUID;
import com.zaldavan.sword.dataDictionary.dataElement.pzgl.DE_JOB_WORKLOAD;
import com.zaldavan.sword.dataDictionary.persistObject.tools.SwordJobLogPO;
import com.zaldavan.sword.dataDictionary.persistObject.tools.SwordJobPO;
import com.zaldavan.sword.dataDictionary.persistObject.tools.SwordJobPreConfigPO;
import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobInfo;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobLogInfo;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobRegisterInfo;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobTrigger;
import com.zaldavan.sword.kernel.base.scheduler.ISwordProcedureJob;
import com.zaldavan.sword.kernel.base.scheduler.ISwordSchedulerManager;
import com.zaldavan.sword.kernel.base.scheduler.SwordJobDelayTrigger;
import com.zaldavan.sword.kernel.base.scheduler.SwordJobLogInfo;
import com.zaldavan.sword.kernel.base.scheduler.SwordJobRegisterInfo;
import com.zaldavan.sword.kernel.base.scheduler.SwordJobSimpleTrigger;
import com.zaldavan.sword.kernel.base.scheduler.SwordJobTrigger;
import com.zaldavan.sword.kernel.base.scheduler.SwordProcedureJob;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.scheduler.comp.SwordSchedulerConstants.JobStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * SchedulerManager的辅助类
 */
class SchedulerManagerHelper {
    /**
     * Shared logger for the class; the trigger, conversion and serialization paths log each error
     * here before wrapping it in a SwordBaseCheckedException.
     */
    private static final SwordLogUtils log = SwordLogUtils.getLogger(SchedulerManagerHelper.class);

    /**
     *
     * 生成JobDetail.
     *
     * @param jobRegInfo 注册的任务信息
     * @param jobId 任务编号
     * @throws SwordBaseCheckedException 如果生成JobDetail异常将会抛出
     *
     */
    public static JobDetail newJobDetail(ISwordJobRegisterInfo jobRegInfo, String jobId) throws SwordBaseCheckedException {
        // Quartz creates a SwordJobProxy instance each time this job fires and hands it the
        // detail's data map. The job key is the registered name and group, so two registrations
        // with the same name and group produce the same key.
        JobDetail jobDetail = JobBuilder.newJob(SwordJobProxy.class).withIdentity(jobRegInfo.getJobName(), jobRegInfo.getJobGroup()).build();
        // The map holds the service name, its parameter map, the user and org ids, and the stored
        // job id. The keys are literal strings, so anything reading the map must use exactly the
        // same spelling.
        jobDetail.getJobDataMap().put("servicename", jobRegInfo.getServiceName());
        jobDetail.getJobDataMap().put("serviceparams", jobRegInfo.getServiceParams());
        jobDetail.getJobDataMap().put("userid", jobRegInfo.getUserID());
        jobDetail.getJobDataMap().put("orgid", jobRegInfo.getOrgID());
        // jobId links the Quartz job to a stored job row, such as the UUID that saveRegisteredJob
        // returns.
        jobDetail.getJobDataMap().put("swordSchedulerJobId", jobId);
        return jobDetail;
    }

    /**
     *
     * 生成JobDetail.
     *
     * @param jobRegInfo 注册的任务信息
     * @param jobId 任务编号
     * @throws SwordBaseCheckedException 如果生成JobDetail异常将会抛出
     *
     */
    public static JobDetail newJobDetail(ISwordProcedureJob jobRegInfo, String jobId) throws SwordBaseCheckedException {
        // Same shape as the service variant, but SwordProcedureJobProxy is the job class, so
        // procedure jobs fire through a different proxy under the same name and group key scheme.
        JobDetail jobDetail = JobBuilder.newJob(SwordProcedureJobProxy.class).withIdentity(jobRegInfo.getJobName(), jobRegInfo.getJobGroup()).build();

        // The procedure name, parameter list and data source take the place of the service name
        // and params; the user, org and job id keys match the service variant.
        jobDetail.getJobDataMap().put("procedureName", jobRegInfo.getProcedureName());
        jobDetail.getJobDataMap().put("procedureParams", jobRegInfo.getProcedureParameterList());
        jobDetail.getJobDataMap().put("procedureDS", jobRegInfo.getDataSource());
        jobDetail.getJobDataMap().put("userid", jobRegInfo.getUserID());
        jobDetail.getJobDataMap().put("orgid", jobRegInfo.getOrgID());
        jobDetail.getJobDataMap().put("swordSchedulerJobId", jobId);
        return jobDetail;
    }

    /**
     * 根据注册的存储过程任务信息生成触发器
     *
     * @param jobRegInfo 注册的存储过程任务信息
     * @return 触发器
     * @throws SwordBaseCheckedException 如果生成触发器异常将会抛出
     */
    public static Trigger newJobTrigger(ISwordProcedureJob jobRegInfo) throws SwordBaseCheckedException {
        // Procedure triggers get their own suffixes. Job "load" in group "etl" gets trigger
        // "load_ProcedureTrigger" in group "etl_ProcedureTriggerGROUP", which is distinct from the
        // "_Trigger" names a service job with the same name and group would get.
        return newJobTrigger(jobRegInfo, "_ProcedureTrigger", "_ProcedureTriggerGROUP");
    }

    /**
     * 根据注册的任务信息生成触发器
     *
     * @param jobRegInfo 注册的任务信息
     * @return 触发器
     * @throws SwordBaseCheckedException 如果生成触发器异常将会抛出
     */
    public static Trigger newJobTrigger(ISwordJobRegisterInfo jobRegInfo) throws SwordBaseCheckedException {
        // Service triggers are named by suffix: job "daily" in group "report" gets trigger
        // "daily_Trigger" in group "report_TriggerGROUP".
        return newJobTrigger(jobRegInfo, "_Trigger", "_TriggerGROUP");
    }

    /**
     * 根据任务信息生成触发器
     *
     * @param jobInfo 任务信息
     * @return 触发器
     * @param triggerNameSuffix String
     * @param triggerGroupSuffix String
     * @throws SwordBaseCheckedException 如果生成触发器异常将会抛出
     */
    private static Trigger newJobTrigger(ISwordJobInfo jobInfo, String triggerNameSuffix, String triggerGroupSuffix) throws SwordBaseCheckedException {
        // The trigger identity is set before the type is checked, and the same builder is then
        // passed to whichever generator matches the type.
        TriggerBuilder<Trigger> tb = TriggerBuilder.newTrigger().withIdentity(jobInfo.getJobName() + triggerNameSuffix, jobInfo.getJobGroup() + triggerGroupSuffix);

        Trigger trigger = null;

        // Type "1" builds a cron trigger from the trigger's time fields, bounded by the job's
        // start and end effective dates.
        if ("1".equals(jobInfo.getJobTrigger().getType())) {
            log.debug("生成CronExpresion类型触发器");
            trigger = SchedulerManagerHelper.generateCronTrigger(jobInfo.getJobTrigger(), jobInfo.getStartEffectiveDate(), jobInfo.getEndEffectiveDate(), tb);
        } else if ("2".equals(jobInfo.getJobTrigger().getType())) {
            log.debug("生成Simple类型触发器");
            // Type "2" builds a repeating simple trigger, also bounded by the effective dates.
            trigger = SchedulerManagerHelper.generateSimpleTrigger(jobInfo.getJobTrigger(), jobInfo.getStartEffectiveDate(), jobInfo.getEndEffectiveDate(), tb);
        } else if ("3".equals(jobInfo.getJobTrigger().getType())) {
            log.debug("生成Simple_Delay类型触发器");
            // Type "3" builds a trigger from the delay alone; the job's effective dates play no
            // part here.
            trigger = SchedulerManagerHelper.generateDelayTrigger(jobInfo.getJobTrigger(), tb);
        } else {
            // Any other type stops trigger creation with SJ-00021. A null type also lands here,
            // because the literals sit on the left of equals. The UnsupportedOperationException is
            // created only to carry a stack trace into the log and into the checked exception.
            String code = "SJ-00021: ";
            String mess = "不支持的触发器类型: " + jobInfo.getJobTrigger().getType();
            UnsupportedOperationException e = new UnsupportedOperationException(code + mess);
            log.error(code + mess, e);
            throw new SwordBaseCheckedException(code + mess, mess, e);
        }
        return trigger;
    }

    /**
     *
     * 生成简单延迟触发器
     *
     * @param jobTrigger 任务触发器
     * @param tb TriggerBuilder
     * @return 触发器
     * @throws SwordBaseCheckedException 如果生成触发器异常将会抛出
     */
    private static Trigger generateDelayTrigger(ISwordJobTrigger jobTrigger, TriggerBuilder<Trigger> tb) throws SwordBaseCheckedException {
        // A delay of 0 starts the trigger at build time. Any other value is added to the system
        // current time as seconds, so a delay of 30 at 10:00:00 starts at 10:00:30.
        if (jobTrigger.getDelay() == 0) {
            return tb.startNow().build();
        } else {
            Calendar cal = SwordDateUtils.getSystemCurrentTime();
            cal.add(Calendar.SECOND, jobTrigger.getDelay());
            // Neither branch attaches a schedule, so Quartz builds a simple trigger with no
            // repeats that fires once at the start time.
            return tb.startAt(cal.getTime()).build();
        }
    }

    /**
     * 生成简单触发器
     *
     * @param jobTrigger 任务触发器
     * @param startEffectiveDate 开始日期
     * @param endEffectiveDate 结束日期
     * @param tb TriggerBuilder
     * @return 触发器
     * @throws SwordBaseCheckedException 如果生成触发器异常将会抛出
     */
    private static Trigger generateSimpleTrigger(ISwordJobTrigger jobTrigger, Date startEffectiveDate,
                                                 Date endEffectiveDate, TriggerBuilder<Trigger> tb) throws SwordBaseCheckedException {
        // The unit comes from the interval type: "h" for hours, "m" for minutes, "s" for seconds.
        // The interval value and repeat count are unboxed here, so a simple trigger must carry a
        // non-null interval type, value and repeat count.
        SimpleScheduleBuilder ssb = SimpleScheduleBuilder.simpleSchedule();
        if (jobTrigger.getIntervalType().equals("h")) {
            // Quartz counts repeats after the first fire. For example, unit "m" with value 5 and
            // repeat count 3 fires at start, then at +5, +10 and +15 minutes, four times in all.
            ssb.withIntervalInHours(jobTrigger.getIntervalValue()).withRepeatCount(jobTrigger.getRepeatCount());// 时间间隔
        } else if (jobTrigger.getIntervalType().equals("m")) {
            ssb.withIntervalInMinutes(jobTrigger.getIntervalValue()).withRepeatCount(jobTrigger.getRepeatCount());
        } else if (jobTrigger.getIntervalType().equals("s")) {
            ssb.withIntervalInSeconds(jobTrigger.getIntervalValue()).withRepeatCount(jobTrigger.getRepeatCount());
        } else {
            // Any other unit fails with SJ-00022 before a schedule is attached to the builder.
            String code = "SJ-00022: ";
            String mess = "不支持的Simple触发器频率类型: " + jobTrigger.getIntervalType();
            UnsupportedOperationException e = new UnsupportedOperationException(code + mess);
            log.error(code + mess, e);
            throw new SwordBaseCheckedException(code + mess, mess, e);
        }
        TriggerBuilder<SimpleTrigger> scheduler = tb.withSchedule(ssb);
        // The start date is applied only when it lies in the future. A past or missing start date
        // leaves Quartz's default start, the time the trigger is built, so a job whose effective
        // date has already passed starts from now.
        if (null != startEffectiveDate && startEffectiveDate.after(SwordDateUtils.getSystemCurrentTime().getTime())) {
            scheduler.startAt(startEffectiveDate);
        }

        // The end date is applied as given whenever it is present; after that time the trigger
        // fires no more.
        if (null != endEffectiveDate) {
            scheduler.endAt(endEffectiveDate);
        }

        SimpleTrigger simpleTrigger = scheduler.build();
        return simpleTrigger;
    }

    /**
     * 生成CronTrigger型触发器
     *
     * @param triggerInfo 触发器信息
     * @param startEffectiveDate 开始日期
     * @param endEffectiveDate 结束日期
     * @param tb TriggerBuilder
     * @return 触发器
     */
    @SuppressWarnings("unchecked")
    private static CronTrigger generateCronTrigger(ISwordJobTrigger triggerInfo, Date startEffectiveDate,
                                                   Date endEffectiveDate, TriggerBuilder<Trigger> tb) {
        // The cron string is built from the trigger's fields and Quartz parses it here. A
        // malformed field surfaces as an unchecked exception from cronSchedule, not as the
        // SwordBaseCheckedException the callers declare.
        String cronExpression = SchedulerManagerHelper.generateCronExpression(triggerInfo);
        log.debug("CronExpression: ", cronExpression);
        TriggerBuilder<CronTrigger> ct = (TriggerBuilder<CronTrigger>) tb.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression));
        // The same start rule as the simple trigger applies: only a future start date is kept,
        // otherwise the cron schedule begins from build time.
        if (null != startEffectiveDate && startEffectiveDate.after(SwordDateUtils.getSystemCurrentTime().getTime())) {
            ct.startAt(startEffectiveDate);
        }

        if (null != endEffectiveDate) {
            ct.endAt(endEffectiveDate);
        }

        CronTrigger cronTrigger = ct.build();
        return cronTrigger;
    }

    /**
     * 由触发器的各时间字段拼出Cron表达式, 年放在最后; 非Cron类型返回空串
     */
    private static String generateCronExpression(ISwordJobTrigger trigger) {
        StringBuilder expression = new StringBuilder();
        // Fields are joined with single spaces in Quartz order, seconds first and the optional
        // year seventh. For example, second "0", minute "30", hour "2", day "?", month "*", week
        // "MON" and year "*" yield "0 30 2 ? * MON *".
        if (trigger.getType().equals("1")) {
            expression.append(trigger.getSecond()).append(" ");
            expression.append(trigger.getMinute()).append(" ");
            expression.append(trigger.getHour()).append(" ");
            expression.append(trigger.getDay()).append(" ");
            expression.append(trigger.getMonth()).append(" ");
            expression.append(trigger.getWeek()).append(" ");
            expression.append(trigger.getYear());
        }
        // For types other than "1" the builder stays untouched; convert2QrtzSwordJobPO stores that
        // result as the expression for simple and delay jobs.
        return expression.toString();
    }

    /**
     * 保存或更新任务历史记录.
     *
     * @param jobLog 任务历史记录对象
     * @param insert 布尔值标识
     * @throws SwordBaseCheckedException 如果保存或更新任务历史记录异常将会抛出
     */
    public static void recordFiredJob(SwordJobLogPO jobLog, boolean insert) throws SwordBaseCheckedException {
        // insert is true for a new log row and false to update an existing row with the same key.
        // The caller makes that choice; this method does no lookup of its own.
        if (insert) {
            SchedulerManagerHelper.getPersistenceService().insertPO(jobLog);
        } else {
            SchedulerManagerHelper.getPersistenceService().updatePO(jobLog);
        }
    }

    /**
     *
     * 保存注册任务.
     *
     * @param jobRegInfo Job注册信息
     * @return jobUuid 任务的编号
     * @throws SwordBaseCheckedException 如果保存注册任务异常将会抛出
     */
    public static String saveRegisteredJob(ISwordJobRegisterInfo jobRegInfo) throws SwordBaseCheckedException {
        // The conversion assigns a fresh random UUID, the current time as register date and NORMAL
        // status, so each call yields a row with a new id.
        SwordJobPO po = SchedulerManagerHelper.convert2QrtzSwordJobPO(jobRegInfo);
        SchedulerManagerHelper.getPersistenceService().insertPO(po);
        log.debug("保存注册的任务[jobName=", jobRegInfo.getJobName(), ", jobGroup=", jobRegInfo.getJobGroup(), "]");
        // The returned id is the UUID generated during conversion. It can be passed to
        // newJobDetail as jobId, or to deleteRegisteredJob if scheduling afterwards fails.
        return (String) po.getJobUuid().value;
    }

    /**
     * 删除已保存的注册任务, 用于其调度失败时.
     *
     * @param jobId 任务编号
     * @throws SwordBaseCheckedException 如果删除注册任务异常将会抛出
     */
    public static void deleteRegisteredJob(String jobId) throws SwordBaseCheckedException {
        // Only the UUID element is filled in, so the delete depends on the job id alone.
        SwordJobPO po = new SwordJobPO();
        po.setJobUuid(new DE_JOB_UUID(jobId));
        SchedulerManagerHelper.getPersistenceService().deletePO(po);
    }

    /**
     * 保存注册存储过程任务
     *
     * @param jobRegInfo 注册存储过程任务信息
     * @return jobUuid 任务编号
     * @throws SwordBaseCheckedException 如果保存注册存储过程任务异常将会抛出
     */
    public static String saveRegisteredProcedureJob(ISwordProcedureJob jobRegInfo) throws SwordBaseCheckedException {

        // Procedure jobs share the job table with service jobs; the procedure converter
        // additionally fills the data source column.
        SwordJobPO po = SchedulerManagerHelper.convert2QrtzSwordJobPO(jobRegInfo);
        SchedulerManagerHelper.getPersistenceService().insertPO(po);
        log.debug("保存注册的任务(存储过程)[jobName=", jobRegInfo.getJobName(), ", jobGroup=", jobRegInfo.getJobGroup(), "]");
        return (String) po.getJobUuid().value;
    }

    /**
     *
     * 更新任务状态.
     *
     * @param jobName 任务注册的名称
     * @param jobGroup 任务注册的分组
     * @param status 任务状态
     * @return 更新行数
     * @throws SwordBaseCheckedException 根据任务名称和分组更新任务状态异常将会抛出
     */
    public static int updateJobStatus(String jobName, String jobGroup, JobStatus status) throws SwordBaseCheckedException {
        // Parameters are bound by position, so their order must match the keyed updateJobStatus
        // statement: status ordinal, current time, then name and group. Status is stored as the
        // enum ordinal, so reordering JobStatus constants would change the stored codes and the
        // comparisons made in the converters.
        SQLParam param = new SQLParam(3);
        param.addParam(status.ordinal());
        param.addParam(SwordDateUtils.getSystemCurrentTime().getTime());
        param.addParam(jobName);
        param.addParam(jobGroup);
        // The affected row count from the keyed update is returned unchanged to the caller.
        int n = SchedulerManagerHelper.getPersistenceService().executeByKey("updateJobStatus", param);
        log.debug("更新任务状态[jobName=", jobName, ", jobGroup=", jobGroup, ", status=", status.name(), "]");
        return n;
    }

    /**
     * 根据任务名称和分组从数据库中得到任务注册信息
     *
     * @param jobName 任务注册的名称
     * @param jobGroup 任务注册的分组
     * @return 任务注册信息
     * @throws SwordBaseCheckedException 根据任务名称和分组从数据库中得到任务注册信息异常将会抛出
     */
    public static ISwordJobRegisterInfo findJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
        // Looks the job up by name and group through the keyed queryJob statement; a missing row
        // gives null rather than an exception.
        SQLParam param = new SQLParam(2);
        param.addParam(jobName);
        param.addParam(jobGroup);
        SwordJobPO qrtzSwordJobPO = SchedulerManagerHelper.getPersistenceService().queryPOByKey("queryJob", param, SwordJobPO.class);
        if (qrtzSwordJobPO != null) {
            return SchedulerManagerHelper.convert2JobRegInfo(qrtzSwordJobPO);
        }
        return null;
    }

    /**
     *
     * 根据任务Id从数据库中得到任务注册信息
     *
     * @param jobId 任务Id
     * @return ISwordJobRegisterInfo
     * @throws SwordBaseCheckedException 根据任务Id从数据库中得到任务注册信息异常将会抛出
     */
    public static ISwordJobRegisterInfo findJobById(String jobId) throws SwordBaseCheckedException {
        // Uses the same queryJobById key as findProcedureJobById; the two differ only in which
        // converter reads the row.
        IPersistenceService ps = SchedulerManagerHelper.getPersistenceService();
        SQLParam param = new SQLParam(1);
        param.addParam(jobId);
        SwordJobPO jobPO = ps.queryPOByKey("queryJobById", param, SwordJobPO.class);
        if (jobPO != null) {
            return SchedulerManagerHelper.convert2JobRegInfo(jobPO);
        }
        return null;
    }

    /**
     *
     * 根据任务日志Id从数据库中得到JobLog信息
     *
     * @param jobLogId 任务日志Id
     * @param isProcedure 是否为存储过程任务
     * @return JobLog信息
     * @throws SwordBaseCheckedException 根据任务日志Id从数据库中得到JobLog信息异常将会抛出
     */
    public static ISwordJobLogInfo findJobLogId(String jobLogId, boolean isProcedure) throws SwordBaseCheckedException {
        // The result stays null when the log row is missing or has no job id, so callers must
        // handle a null result.
        ISwordJobLogInfo jobLogInfo = null;
        IPersistenceService ps = SchedulerManagerHelper.getPersistenceService();
        SQLParam param = new SQLParam(1);
        param.addParam(jobLogId);
        SwordJobLogPO logPO = ps.queryPOByKey("queryJobLogById", param, SwordJobLogPO.class);
        // The job id check guards the cast and the nested job lookup below.
        if (logPO != null && logPO.getJobUuid() != null) {
            jobLogInfo = SchedulerManagerHelper.convert2JobLogInfo(logPO);
            // The caller decides the job kind; the log row itself is not inspected. The attached
            // job info is null if no job row has that id.
            if (isProcedure) {
                jobLogInfo.setJobInfo(SchedulerManagerHelper.findProcedureJobById((String) logPO.getJobUuid().value));
            } else {
                jobLogInfo.setJobInfo(SchedulerManagerHelper.findJobById((String) logPO.getJobUuid().value));
            }
        }
        return jobLogInfo;
    }

    /**
     *
     * 更新日志中任务的达成量.
     *
     * @param jobLogId 日志编号
     * @param achievedIncrease 达成量
     * @throws SwordBaseCheckedException 更新日志中任务的达成量异常将会抛出
     */
    public static void updateJobExecuteProgress(String jobLogId, long achievedIncrease) throws SwordBaseCheckedException {
        // Parameters are bound by position: the increase first, then the log id, in the order the
        // keyed updateJobExecuteProgress statement takes them.
        SQLParam param = new SQLParam(2);
        param.addParam(achievedIncrease);
        param.addParam(jobLogId);
        SchedulerManagerHelper.getPersistenceService().executeByKey("updateJobExecuteProgress", param);
    }

    /**
     * 根据日志Id更新任务运行结果.
     *
     * @param jobLogId 任务日志Id
     * @param result 运行结果
     * @param endDate 结束日期
     * @throws SwordBaseCheckedException 根据日志Id更新任务运行结果异常将会抛出
     */
    public static void updateJobRunResult(String jobLogId, String result, Date endDate) throws SwordBaseCheckedException {
        // Only the result and the end date are passed on; the start date element of the partial PO
        // is left unset.
        SchedulerManagerHelper.updateJobLog(jobLogId, result, null, endDate);
    }

    /**
     * 根据日志Id更新任务开始日期.
     *
     * @param jobLogId 任务日志Id
     * @param startDate 开始日期
     * @throws SwordBaseCheckedException 根据日志Id更新任务开始日期异常将会抛出
     */
    public static void updateJobStartDate(String jobLogId, Date startDate) throws SwordBaseCheckedException {
        // Only the start date is set; with a null result, updateJobLog takes the plain updatePO
        // path.
        SchedulerManagerHelper.updateJobLog(jobLogId, null, startDate, null);
    }

    /**
     * 更新日志信息
     *
     * @param jobLogId 任务日志Id
     * @param result 运行结果
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @throws SwordBaseCheckedException 更新日志信息异常将会抛出
     */
    private static void updateJobLog(String jobLogId, String result, Date startDate, Date endDate)
            throws SwordBaseCheckedException {
        // Builds a partial PO that holds the key plus whichever values were passed as non-null.
        SwordJobLogPO jobLog = new SwordJobLogPO();
        jobLog.setJobLogUuid(new DE_JOB_LOG_UUID(jobLogId));
        if (result != null) {
            jobLog.setJobRunExceptions(new DE_JOB_RUN_EXCEPTIONS(result));
        }
        if (startDate != null) {
            jobLog.setJobTargetServiceStartDate(new DE_JOB_TARGET_SERVICE_START_DATE(startDate));
        }
        if (endDate != null) {
            jobLog.setJobTargetServiceEndDate(new DE_JOB_TARGET_SERVICE_END_DATE(endDate));
        }

        // A result is written only where job_run_exceptions is still null. The first recorded
        // result for a log row therefore stays, and later calls with a result, along with the end
        // date set beside it, change nothing.
        if (result != null) {
            // The single placeholder in the SQL expression is bound to the log id.
            BaseDataElement<?>[] pms = new BaseDataElement[]{new DE_JOB_LOG_UUID(jobLogId)};
            SchedulerManagerHelper.getPersistenceService().updatePOWithSQLExpr(jobLog, " job_log_uuid = ? and job_run_exceptions is null", pms);
        } else {
            // Without a result there is no null guard, so an existing start date can be
            // overwritten.
            SchedulerManagerHelper.getPersistenceService().updatePO(jobLog);
        }
    }

    /**
     *
     * 加载预配置的任务信息
     *
     * @param manager 引擎调度器管理器
     * @throws SwordBaseCheckedException 如果加载预配置的任务信息异常将会抛出
     *
     */
    public static void loadPreConfigJob(ISwordSchedulerManager manager) throws SwordBaseCheckedException {
        // The keyed query takes no parameters and returns every pre-configured job row.
        List<SwordJobPreConfigPO> list = SchedulerManagerHelper.getPersistenceService().queryPOListByKey("queryJobPreConfigList", null, SwordJobPreConfigPO.class);
        // Successes and failures are tracked separately so that only successful rows are deleted;
        // failed rows remain in place for the next load.
        List<SwordJobPreConfigPO> successed = new ArrayList<SwordJobPreConfigPO>();
        List<SwordJobPreConfigPO> failed = new ArrayList<SwordJobPreConfigPO>();
        List<SwordBaseCheckedException> eList = new ArrayList<SwordBaseCheckedException>();
        log.info("读取到", list.size(), "个定时任务预配置信息.");
        for (SwordJobPreConfigPO po : list) {
            try {
                ISwordJobRegisterInfo jobRegInfo = null;
                ISwordProcedureJob procedureJob = null;
                // A non-empty data source marks a procedure job, which goes to
                // registerProcedureJob; otherwise the row is treated as a service job and goes to
                // registerJob.
                if (!po.getJobDatasource().toString().equals("")) {
                    procedureJob = SchedulerManagerHelper.convert2ProcedureJob(po);
                    manager.registerProcedureJob(procedureJob);
                } else {
                    jobRegInfo = SchedulerManagerHelper.convert2JobRegInfo(po);
                    manager.registerJob(jobRegInfo);
                }
                successed.add(po);
                log.info("预配置定时任务: [jobName=", po.getJobName(), ", jobGroup=", po.getJobGroup(), "] 注册成功");
            } catch (SwordBaseCheckedException e) {
                // A failure is logged and collected, not rethrown, so one bad row does not stop
                // the remaining rows from registering.
                failed.add(po);
                String code = "SJ-00004: ";
                String mess = "预配置定时任务: [jobName=" + po.getJobName() + ", jobGroup=" + po.getJobGroup() + "] 注册失败.";
                log.error(code + mess, e);
                eList.add(new SwordBaseCheckedException(code + mess, mess, e));
            }
        }
        // Registered rows are removed in a single call after the loop, so each pre-configured job
        // is registered once. The delete runs only when at least one row succeeded.
        if (successed.size() > 0) {
            SchedulerManagerHelper.getPersistenceService().deletePOs(successed);
        }
        log.info("注册成功", successed.size(), "个定时任务预配置信息.");
        log.info("注册失败", failed.size(), "个定时任务预配置信息.");
        // Collected failures are logged again together as a summary after the success and failure
        // counts.
        if (!eList.isEmpty()) {
            log.error("SJ-00003: 预配置定时任务注册异常.");
            for (SwordBaseCheckedException e : eList) {
                log.error(e);
            }
        }
    }

    /**
     * 根据任务组名称得到关联的任务注册信息
     *
     * @param group 任务组名称
     * @return 任务注册信息列表
     * @throws SwordBaseCheckedException 根据任务组名称得到关联的任务注册信息异常将会抛出
     */
    public static List<ISwordJobRegisterInfo> findJobsByGroupName(String group) throws SwordBaseCheckedException {
        // Returns an empty list, never null, when the query yields no rows or null.
        SQLParam param = new SQLParam(1);
        param.addParam(group);
        List<SwordJobPO> poList = SchedulerManagerHelper.getPersistenceService().queryPOListByKey("queryJobsByGroup", param, SwordJobPO.class);
        List<ISwordJobRegisterInfo> list = new ArrayList<ISwordJobRegisterInfo>();
        if (poList != null) {
            for (SwordJobPO po : poList) {
                list.add(SchedulerManagerHelper.convert2JobRegInfo(po));
            }
        }
        return list;
    }

    /**
     *
     * 根据任务名称和分组从数据库中得到ISwordProcedureJob
     *
     * @param jobName Job名称
     * @param jobGroup Job分组
     * @return ISwordProcedureJob
     * @throws SwordBaseCheckedException 如果根据任务名称和分组从数据库中得到ISwordProcedureJob异常将会抛出
     *
     */
    public static ISwordProcedureJob findProcedure(String jobName, String jobGroup)
            throws SwordBaseCheckedException {
        // Reads the same queryJob row as findJob but converts it as a procedure job, including its
        // data source.
        SQLParam param = new SQLParam(2);
        param.addParam(jobName);
        param.addParam(jobGroup);
        SwordJobPO jobPO = SchedulerManagerHelper.getPersistenceService().queryPOByKey("queryJob", param, SwordJobPO.class);
        if (jobPO != null) {
            return SchedulerManagerHelper.convert2ProcedureJob(jobPO);
        }
        return null;
    }

    /**
     * 根据任务Id获取ISwordProcedureJob
     *
     * @param jobId 任务Id
     * @return ISwordProcedureJob
     * @throws SwordBaseCheckedException 根据任务Id获取ISwordProcedureJob异常将会抛出
     */
    public static ISwordProcedureJob findProcedureJobById(String jobId) throws SwordBaseCheckedException {
        // Returns null when no row has this id; findJobLogId calls it for procedure job logs.
        SQLParam param = new SQLParam(1);
        param.addParam(jobId);
        SwordJobPO jobPO = SchedulerManagerHelper.getPersistenceService().queryPOByKey("queryJobById", param, SwordJobPO.class);
        if (jobPO != null) {
            return SchedulerManagerHelper.convert2ProcedureJob(jobPO);
        }
        return null;
    }

    /**
     * 将预配置信息对象转为任务注册信息接口对象
     *
     * @param po 预配置信息对象
     * @return ISwordJobRegisterInfo 任务注册信息接口对象
     * @throws SwordBaseCheckedException 将预配置信息对象转为任务注册信息接口对象异常将会抛出
     */
    private static ISwordJobRegisterInfo convert2JobRegInfo(SwordJobPreConfigPO po) throws SwordBaseCheckedException {
        // This converter sets no job id, register date or status flags; only fields present on the
        // pre-configuration row are copied.
        SwordJobRegisterInfo jobRegInfo = new SwordJobRegisterInfo();
        jobRegInfo.setJobName(po.getJobName().value);
        jobRegInfo.setJobGroup(po.getJobGroup().value);
        jobRegInfo.setJobTrigger(SchedulerManagerHelper.convert2SwordJobTrigger(po));
        jobRegInfo.setDescription(po.getJobDescription().value);
        jobRegInfo.setUserID(po.getJobUserid().value);
        jobRegInfo.setOrgID(po.getJobOrgid().value);
        jobRegInfo.setServiceName(po.getJobTargetServiceName().value);
        // Service params are rebuilt from serialized bytes. The unchecked cast expects the Map
        // that getBytes stored from getServiceParams, so other content fails only when it is later
        // used as a map.
        jobRegInfo.setServiceParams((Map<String, Object>) SchedulerManagerHelper.getObjectFromByte(po.getJobTargetServiceParams().value));
        jobRegInfo.setWorkload(po.getJobWorkload().value);
        jobRegInfo.setStartEffectiveDate(po.getJobStartDate().value);
        jobRegInfo.setEndEffectiveDate(po.getJobEndDate().value);
        jobRegInfo.setActiveDate(po.getJobActiveDate().value);
        return jobRegInfo;
    }

    /**
     *
     * 将预配置信息对象转为ISwordProcedureJob对象
     *
     * @param po Job预配置信息对象
     * @return ISwordProcedureJob
     * @throws SwordBaseCheckedException 将预配置信息对象转为ISwordProcedureJob对象异常将会抛出
     */
    private static ISwordProcedureJob convert2ProcedureJob(SwordJobPreConfigPO po) throws SwordBaseCheckedException {
        // Mirrors the service converter but reads the target service name as the procedure name
        // and the serialized params as a list of string maps, and it copies the data source.
        SwordProcedureJob procedure = new SwordProcedureJob();
        procedure.setJobName(po.getJobName().value);
        procedure.setJobGroup(po.getJobGroup().value);
        procedure.setJobTrigger(SchedulerManagerHelper.convert2SwordJobTrigger(po));
        procedure.setDescription(po.getJobDescription().value);
        procedure.setUserID(po.getJobUserid().value);
        procedure.setOrgID(po.getJobOrgid().value);
        procedure.setProcedureName(po.getJobTargetServiceName().value);
        procedure.setProcedureParameterList((List<Map<String, String>>) SchedulerManagerHelper.getObjectFromByte(po.getJobTargetServiceParams().value));
        procedure.setDataSource(po.getJobDatasource().value);
        procedure.setStartEffectiveDate(po.getJobStartDate().value);
        procedure.setEndEffectiveDate(po.getJobEndDate().value);
        procedure.setActiveDate(po.getJobActiveDate().value);
        return procedure;
    }

    /**
     *
     * 将SwordJobPO类型对象转为ISwordJobRegisterInfo类型对象.
     *
     * @param jobPO SwordJobPO类型对象
     * @return ISwordJobRegisterInfo类型对象
     * @throws SwordBaseCheckedException SwordJobPO类型对象转为ISwordJobRegisterInfo类型对象异常将会抛出
     */
    private static ISwordJobRegisterInfo convert2JobRegInfo(SwordJobPO jobPO) throws SwordBaseCheckedException {
        SwordJobRegisterInfo jobRegInfo = new SwordJobRegisterInfo();
        // Rebuilds a service job with its stored id and register date, then derives the status
        // flags from the status column.
        jobRegInfo.setJobId(jobPO.getJobUuid().value);
        jobRegInfo.setJobName(jobPO.getJobName().value);
        jobRegInfo.setJobGroup(jobPO.getJobGroup().value);
        jobRegInfo.setJobTrigger(SchedulerManagerHelper.convert2SwordJobTrigger(jobPO));
        jobRegInfo.setServiceName(jobPO.getJobTargetServiceName().value);
        jobRegInfo.setServiceParams((Map<String, Object>) SchedulerManagerHelper.getObjectFromByte(jobPO.getJobTargetServiceParams().value));
        jobRegInfo.setDescription(jobPO.getJobDescription().value);
        jobRegInfo.setRegisterDate(jobPO.getJobRegisterDate().value);
        jobRegInfo.setUserID(jobPO.getJobUserid().value);
        jobRegInfo.setOrgID(jobPO.getJobOrgid().value);
        jobRegInfo.setWorkload(jobPO.getJobWorkload().value);
        jobRegInfo.setStartEffectiveDate(jobPO.getJobStartDate().value);
        jobRegInfo.setEndEffectiveDate(jobPO.getJobEndDate().value);
        jobRegInfo.setActiveDate(jobPO.getJobActiveDate().value);
        // Status is stored as the string form of a JobStatus ordinal. Each flag compares against
        // one constant, so at most one flag is true, and none is when the value matches none of
        // these four. A null status value throws at this line.
        jobRegInfo.setPause(jobPO.getJobStatus().value.equals(String.valueOf(JobStatus.PAUSE.ordinal())));
        jobRegInfo.setNormal(jobPO.getJobStatus().value.equals(String.valueOf(JobStatus.NORMAL.ordinal())));
        jobRegInfo.setCancel(jobPO.getJobStatus().value.equals(String.valueOf(JobStatus.CANCEL.ordinal())));
        jobRegInfo.setComplete(jobPO.getJobStatus().value.equals(String.valueOf(JobStatus.COMPLETE.ordinal())));
        return jobRegInfo;
    }

    /**
     *
     * 将SwordJobPO类型对象转换为ISwordProcedureJob对象
     *
     * @param jobPO SwordJobPO类型对象
     * @return ISwordProcedureJob
     * @throws SwordBaseCheckedException 如果SwordJobPO类型对象转换为ISwordProcedureJob对象异常将会抛出
     *
     */
    private static ISwordProcedureJob convert2ProcedureJob(SwordJobPO jobPO) throws SwordBaseCheckedException {
        SwordProcedureJob jobInfo = new SwordProcedureJob();
        // The casts to String and byte[] follow the data elements' value types. The fields match
        // convert2JobRegInfo with the procedure name, parameter list and data source added and no
        // workload.
        jobInfo.setJobId((String) jobPO.getJobUuid().value);
        jobInfo.setJobName((String) jobPO.getJobName().value);
        jobInfo.setJobGroup((String) jobPO.getJobGroup().value);
        jobInfo.setJobTrigger(SchedulerManagerHelper.convert2SwordJobTrigger(jobPO));
        jobInfo.setProcedureName((String) jobPO.getJobTargetServiceName().value);
        jobInfo.setProcedureParameterList((List<Map<String, String>>) SchedulerManagerHelper.getObjectFromByte((byte[]) jobPO.getJobTargetServiceParams().value));
        jobInfo.setDataSource((String) jobPO.getJobDatasource().value);
        jobInfo.setDescription((String) jobPO.getJobDescription().value);
        jobInfo.setRegisterDate(jobPO.getJobRegisterDate().value);
        jobInfo.setUserID((String) jobPO.getJobUserid().value);
        jobInfo.setOrgID((String) jobPO.getJobOrgid().value);
        jobInfo.setStartEffectiveDate(jobPO.getJobStartDate().value);
        jobInfo.setEndEffectiveDate(jobPO.getJobEndDate().value);
        jobInfo.setActiveDate(jobPO.getJobActiveDate().value);
        jobInfo.setPause(jobPO.getJobStatus().value.equals(String.valueOf(JobStatus.PAUSE.ordinal())));
        jobInfo.setNormal(jobPO.getJobStatus().value.equals(String.valueOf(JobStatus.NORMAL.ordinal())));
        jobInfo.setCancel(jobPO.getJobStatus().value.equals(String.valueOf(JobStatus.CANCEL.ordinal())));
        jobInfo.setComplete(jobPO.getJobStatus().value.equals(String.valueOf(JobStatus.COMPLETE.ordinal())));
        return jobInfo;
    }

    /**
     * 将ISwordJobRegisterInfo类型转为SwordJobPO类型
     *
     * @param jobRegInfo 注册的信息接口对象
     * @return SwordJobPO类型
     * @throws SwordBaseCheckedException 将ISwordJobRegisterInfo类型转为SwordJobPO类型异常将会抛出
     */
    private static SwordJobPO convert2QrtzSwordJobPO(ISwordJobRegisterInfo jobRegInfo) throws SwordBaseCheckedException {
        SwordJobPO po = new SwordJobPO();
        // A fresh random UUID on every conversion becomes the job id that the save methods return.
        po.setJobUuid(new DE_JOB_UUID(UUID.randomUUID().toString()));
        po.setJobName(new DE_JOB_NAME(jobRegInfo.getJobName()));
        po.setJobGroup(new DE_JOB_GROUP(jobRegInfo.getJobGroup()));
        // The expression column holds the cron string for type "1" jobs only;
        // convert2SwordJobTrigger parses it back for that type alone.
        po.setJobExpression(new DE_JOB_EXPRESSION(SchedulerManagerHelper.generateCronExpression(jobRegInfo.getJobTrigger())));
        po.setJobTargetServiceName(new DE_JOB_TARGET_SERVICE_NAME(jobRegInfo.getServiceName()));
        // Params are Java-serialized; null params store a null column.
        po.setJobTargetServiceParams(new DE_JOB_TARGET_SERVICE_PARAMS(SchedulerManagerHelper.getBytes(jobRegInfo.getServiceParams())));
        po.setJobRegisterDate(new DE_JOB_REGISTER_DATE(SwordDateUtils.getSystemCurrentTime().getTime()));
        po.setJobDescription(new DE_JOB_DESCRIPTION(jobRegInfo.getDescription()));
        // Every newly converted job starts as NORMAL, stored as its ordinal string.
        po.setJobStatus(new DE_JOB_STATUS(String.valueOf(JobStatus.NORMAL.ordinal())));
        po.setJobUserid(new DE_JOB_USERID(jobRegInfo.getUserID()));
        po.setJobOrgid(new DE_JOB_ORGID(jobRegInfo.getOrgID()));
        po.setJobWorkload(new DE_JOB_WORKLOAD(jobRegInfo.getWorkload()));
        po.setJobStartDate(new DE_JOB_START_DATE(jobRegInfo.getStartEffectiveDate()));
        po.setJobEndDate(new DE_JOB_END_DATE(jobRegInfo.getEndEffectiveDate()));
        // Type, interval type, interval value and repeat count are stored so that
        // convert2SwordJobTrigger can rebuild a simple trigger.
        po.setJobType(new DE_JOB_TYPE(jobRegInfo.getJobTrigger().getType()));
        po.setJobIntervalType(new DE_JOB_INTERVAL_TYPE(jobRegInfo.getJobTrigger().getIntervalType()));
        // The null checks avoid unboxing a missing interval value or repeat count; in that case
        // the column is left unset.
        if (jobRegInfo.getJobTrigger().getIntervalValue() != null) {
            po.setJobIntervalValue(new DE_JOB_INTERVAL_VALUE(jobRegInfo.getJobTrigger().getIntervalValue().longValue()));
        }
        if (jobRegInfo.getJobTrigger().getRepeatCount() != null) {
            po.setJobRepeatCount(new DE_JOB_REPEAT_COUNT(jobRegInfo.getJobTrigger().getRepeatCount().longValue()));
        }

        po.setJobActiveDate(new DE_JOB_ACTIVE_DATE(jobRegInfo.getActiveDate()));
        return po;
    }

    /**
     * 将ISwordProcedureJob类型转为SwordJobPO类型
     *
     * @param jobInfo ISwordProcedureJob类型对象
     * @return SwordJobPO类型
     * @throws SwordBaseCheckedException 将ISwordProcedureJob类型转为SwordJobPO类型异常将会抛出
     */
    private static SwordJobPO convert2QrtzSwordJobPO(ISwordProcedureJob jobInfo) throws SwordBaseCheckedException {
        SwordJobPO po = new SwordJobPO();
        po.setJobUuid(new DE_JOB_UUID(UUID.randomUUID().toString()));
        po.setJobName(new DE_JOB_NAME(jobInfo.getJobName()));
        po.setJobGroup(new DE_JOB_GROUP(jobInfo.getJobGroup()));
        po.setJobExpression(new DE_JOB_EXPRESSION(SchedulerManagerHelper.generateCronExpression(jobInfo.getJobTrigger())));
        po.setJobTargetServiceName(new DE_JOB_TARGET_SERVICE_NAME(jobInfo.getProcedureName()));
        po.setJobTargetServiceParams(new DE_JOB_TARGET_SERVICE_PARAMS(SchedulerManagerHelper.getBytes(jobInfo.getProcedureParameterList())));
        // Same mapping as the service conversion, with the procedure name and parameter list in
        // the service columns and the data source filled in; no workload is stored.
        po.setJobDatasource(new DE_JOB_DATASOURCE(jobInfo.getDataSource()));
        po.setJobRegisterDate(new DE_JOB_REGISTER_DATE(SwordDateUtils.getSystemCurrentTime().getTime()));
        po.setJobDescription(new DE_JOB_DESCRIPTION(jobInfo.getDescription()));
        po.setJobStatus(new DE_JOB_STATUS(String.valueOf(JobStatus.NORMAL.ordinal())));
        po.setJobUserid(new DE_JOB_USERID(jobInfo.getUserID()));
        po.setJobOrgid(new DE_JOB_ORGID(jobInfo.getOrgID()));
        po.setJobStartDate(new DE_JOB_START_DATE(jobInfo.getStartEffectiveDate()));
        po.setJobEndDate(new DE_JOB_END_DATE(jobInfo.getEndEffectiveDate()));
        po.setJobType(new DE_JOB_TYPE(jobInfo.getJobTrigger().getType()));
        po.setJobIntervalType(new DE_JOB_INTERVAL_TYPE(jobInfo.getJobTrigger().getIntervalType()));
        if (jobInfo.getJobTrigger().getIntervalValue() != null) {
            po.setJobIntervalValue(new DE_JOB_INTERVAL_VALUE(jobInfo.getJobTrigger().getIntervalValue().longValue()));
        }
        if (jobInfo.getJobTrigger().getRepeatCount() != null) {
            po.setJobRepeatCount(new DE_JOB_REPEAT_COUNT(jobInfo.getJobTrigger().getRepeatCount().longValue()));
        }

        po.setJobActiveDate(new DE_JOB_ACTIVE_DATE(jobInfo.getActiveDate()));
        return po;
    }

    /**
     * 将SwordJobLogPO类型对象转为SwordJobLogInfo类型对象
     *
     * @param logPO SwordJobLogPO类型
     * @return SwordJobLogInfo类型
     */
    private static SwordJobLogInfo convert2JobLogInfo(SwordJobLogPO logPO) {
        // Copies the log row field by field; the related job info is attached afterwards by
        // findJobLogId.
        SwordJobLogInfo logInfo = new SwordJobLogInfo();
        logInfo.setJobLogId(logPO.getJobLogUuid().value);
        logInfo.setJobName(logPO.getJobName().value);
        logInfo.setJobGroup(logPO.getJobGroup().value);
        logInfo.setFireDate(logPO.getJobFireDate().value);
        logInfo.setNextFireDate(logPO.getJobNextFireDate().value);
        logInfo.setServiceStartDate(logPO.getJobTargetServiceStartDate().value);
        logInfo.setServiceEndDate(logPO.getJobTargetServiceEndDate().value);
        logInfo.setService(logPO.getJobTargetServiceName().value);
        logInfo.setException(logPO.getJobRunExceptions().value);
        logInfo.setAchieved(logPO.getJobAchieved().value);
        return logInfo;
    }

    /**
     * 将SwordJobPO类型对象转为ISwordJobTrigger类型对象
     *
     * @param jobPO SwordJobPO类型
     * @return ISwordJobTrigger类型
     * @throws SwordBaseCheckedException 将SwordJobPO类型对象转为ISwordJobTrigger类型对象异常将会抛出
     */
    private static ISwordJobTrigger convert2SwordJobTrigger(SwordJobPO jobPO) throws SwordBaseCheckedException {
        ISwordJobTrigger trigger = null;
        // Type "1" rebuilds the cron fields by parsing the stored expression text.
        if (jobPO.getJobType().value.equals("1")) {
            trigger = new SwordJobTrigger();
            trigger.parserExpression(jobPO.getJobExpression().toString());
        } else if (jobPO.getJobType().value.equals("2")) {
            // Type "2" restores the interval value, repeat count and unit; any number missing from
            // the row is not set.
            trigger = new SwordJobSimpleTrigger();
            if (jobPO.getJobIntervalValue().value != null) {
                ((SwordJobSimpleTrigger) trigger).setIntervalValue(jobPO.getJobIntervalValue().value.intValue());
            }
            if (jobPO.getJobRepeatCount().value != null) {
                ((SwordJobSimpleTrigger) trigger).setRepeatCount(jobPO.getJobRepeatCount().value.intValue());
            }
            ((SwordJobSimpleTrigger) trigger).setIntervalType(jobPO.getJobIntervalType().value);
        } else if (jobPO.getJobType().value.equals("3")) {
            // Type "3" yields a delay trigger with no delay value taken from the row.
            trigger = new SwordJobDelayTrigger();
        } else {
            // An unknown stored type fails the read with SJ-00021, the same code used when
            // building triggers.
            String code = "SJ-00021: ";
            String mess = "不支持的触发器类型: " + jobPO.getJobType().value;
            UnsupportedOperationException e = new UnsupportedOperationException(code + mess);
            log.error(code + mess, e);
            throw new SwordBaseCheckedException(code + mess, mess, e);
        }
        return trigger;
    }

    /**
     * 将SwordJobPreConfigPO类型对象转为ISwordJobTrigger类型对象
     *
     * @param jobPO SwordJobPreConfigPO类型对象
     * @return ISwordJobTrigger类型
     * @throws SwordBaseCheckedException 将SwordJobPreConfigPO类型对象转为ISwordJobTrigger类型对象异常将会抛出
     */
    private static ISwordJobTrigger convert2SwordJobTrigger(SwordJobPreConfigPO jobPO)
            throws SwordBaseCheckedException {
        // Same rules as the SwordJobPO variant, applied to a pre-configuration row.
        ISwordJobTrigger trigger = null;
        if (jobPO.getJobType().value.equals("1")) {
            trigger = new SwordJobTrigger();
            trigger.parserExpression(jobPO.getJobExpression().toString());
        } else if (jobPO.getJobType().value.equals("2")) {
            trigger = new SwordJobSimpleTrigger();
            if (jobPO.getJobIntervalValue().value != null) {
                ((SwordJobSimpleTrigger) trigger).setIntervalValue(jobPO.getJobIntervalValue().value.intValue());
            }
            if (jobPO.getJobRepeatCount().value != null) {
                ((SwordJobSimpleTrigger) trigger).setRepeatCount(jobPO.getJobRepeatCount().value.intValue());
            }
            ((SwordJobSimpleTrigger) trigger).setIntervalType(jobPO.getJobIntervalType().value);
        } else if (jobPO.getJobType().value.equals("3")) {
            trigger = new SwordJobDelayTrigger();
        } else {
            String code = "SJ-00021: ";
            String mess = "不支持的触发器类型: " + jobPO.getJobType().value;
            UnsupportedOperationException e = new UnsupportedOperationException(code + mess);
            log.error(code + mess, e);
            throw new SwordBaseCheckedException(code + mess, mess, e);
        }
        return trigger;
    }

    /**
     * 获得二进制流
     *
     * @param obj Object类型对象
     * @return 二进制流
     * @throws SwordBaseCheckedException 获得二进制流异常将会抛出
     */
    private static byte[] getBytes(Object obj) throws SwordBaseCheckedException {
        // Null stays null, so a job without params stores a null column and reads back as null
        // through getObjectFromByte.
        if (obj == null) {
            return null;
        }
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] bytes = null;
        try {
            // Uses standard Java serialization: obj and everything it references must be
            // Serializable, or writeObject throws NotSerializableException, an IOException that is
            // mapped to SJ-00024.
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(obj);
            // Flushing before toByteArray pushes any buffered object data into bout, so the
            // returned bytes are complete.
            out.flush();
            bytes = bout.toByteArray();
            bout.close();
            out.close();
            return bytes;
        } catch (IOException e) {
            String code = "SJ-00024: ";
            String mess = "序列化服务参数时出错";
            log.error(code + mess, e);
            throw new SwordBaseCheckedException(code + mess, mess, e);
        }
    }

    /**
     * 反序列化Object对象
     *
     * @param bytes 二进制流
     * @return Object对象
     * @throws SwordBaseCheckedException 反序列化Object对象异常将会抛出
     */
    private static Object getObjectFromByte(byte[] bytes) throws SwordBaseCheckedException {
        // Null bytes give null, the inverse of getBytes.
        if (bytes == null) {
            return null;
        }
        Object object = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // readObject needs the serialized classes on the classpath. ClassNotFoundException,
            // stream corruption and any other failure are all caught and rethrown as SJ-00023.
            object = ois.readObject();
            return object;
        } catch (Exception e) {
            String code = "SJ-00023: ";
            String mess = "反序列化任务参数时出错";
            log.error(code + mess, e);
            throw new SwordBaseCheckedException(code + mess, mess, e);
        }
    }

    /**
     * 获取持久化服务对象
     *
     * @return 持久化服务对象
     * @throws SwordBaseCheckedException 如果获取持久化服务对象异常将会抛出
     */
    private static IPersistenceService getPersistenceService() throws SwordBaseCheckedException {
        // The data source name is set on every call, so each query and update in this class
        // targets the scheduler job data source.
        IPersistenceService ps = SwordPersistenceUtils.getPersistenceService();
        ps.setDatasouceName(SwordSchedulerConstants.DS_SWORD_JOB);
        return ps;
    }

}
