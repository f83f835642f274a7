/*
 * Collects names shared across the scheduler. These are service names passed to SwordServiceUtils,
 * SQL keys, the JobDataMap keys read by both job proxies, and trigger name suffixes. Two mutable
 * settings, the component name and the job data source, keep defaults that package-private setters
 * can replace.
 */
package com.zaldavan.sword.scheduler.comp;

public class SwordSchedulerConstants {
	public static final String SERVICE_LOAD_PRE_CONFIG_JOB = "schedulerLoadPreConfigService";
	/**
	 * Called by both proxies with the job log and a boolean to record each firing.
	 */
	public static final String SERVICE_RECORD_FIRED_JOB = "schedulerRecordFiredJob";
	/**
	 * Called by both proxies with job name, group and JobStatus.COMPLETE after a trigger's last
	 * firing.
	 */
	public static final String SERVICE_UPDATE_JOB_STATUS = "schedulerUpdateJobStatus";
	public static final String SERVICE_CLEAR_JOB_LOG = "schedulerClearJobLog";
	
	public static final String SQL_KEY_QUERY_JOB = "queryJob";
	public static final String SQL_KEY_QUERY_JOB_BY_ID = "queryJobById";
	public static final String SQL_KEY_QUERY_JOB_LOG_BY_ID = "queryJobLogById";
	public static final String SQL_KEY_QUERY_JOBS_BY_GROUP = "queryJobsByGroup";
	public static final String SQL_KEY_UPDATE_JOB_EXECUTE_PROGRESS = "updateJobExecuteProgress";
	public static final String SQL_KEY_UPDATE_JOB_STATUS = "updateJobStatus";
	public static final String SQL_KEY_QUERY_JOB_PRE_CONFIGS = "queryJobPreConfigList";
	
	/**
	 * Read by SwordJobProxy from the merged data map, together with the params, user and org keys
	 * below.
	 */
	public static final String KEY_SERVICE_NAME = "servicename";
	
	public static final String KEY_SERVICE_PARAMS = "serviceparams";
	public static final String KEY_USERID = "userid";
	public static final String KEY_ORGID = "orgid";
	
	/**
	 * These three keys are read by SwordProcedureJobProxy for the procedure name, its string
	 * parameter list and its data source.
	 */
	public static final String KEY_PROCEDURE_NAME = "procedureName";
	public static final String KEY_PROCEDURE_PARAMS = "procedureParams";
	public static final String KEY_PROCEDURE_DS = "procedureDS";
	private static final String DEFAULT_COMPONENT_NAME = "schedulerManager";
	/**
	 * Public and not final: it starts as "schedulerManager" and is changed only through
	 * setComponentName from this package.
	 */
	public static String COMPONENT_NAME = SwordSchedulerConstants.DEFAULT_COMPONENT_NAME;
	
	/**
	 * The pair for service jobs and the pair for procedure jobs give separate suffixes for trigger
	 * names and trigger groups.
	 */
	public static final String TRIGGER_NAME_SUFFIX = "_Trigger";
	public static final String TRIGGER_GROUP_SUFFIX = "_TriggerGROUP";
	public static final String TRIGGER_NAME_PROCEDURE_SUFFIX = "_ProcedureTrigger";
	public static final String TRIGGER_GROUP_PROCEDURE_SUFFIX = "_ProcedureTriggerGROUP";
	
	static void setComponentName(String compName){
		COMPONENT_NAME = compName;
	}
	
	/**
	 * 定时器任务所在的数据库名称对于sword来说默认是swordjob,但是开发人员也可以自定义此属性
	 * */
	private static final String DEFAULT_DS_SWORD_JOB = "swordjob";
	/**
	 * Stays "swordjob" until setSwordJobDS replaces it; readers see the value that was last set.
	 */
	public static String DS_SWORD_JOB = SwordSchedulerConstants.DEFAULT_DS_SWORD_JOB;
	
	static void setSwordJobDS(String ds){
		DS_SWORD_JOB = ds;
	}
	
	/**
	 * <p>定时任务的状态有普通，取消，完成，暂停状态</p>
	 * <p>Title :JobStatus </p>
	 * <p>Description :定时任务状态枚举类 </p>
	 * */	
	public enum JobStatus {
		/**正常*/
		NORMAL,
		/**取消*/
		CANCEL,
		/**完成*/
		COMPLETE,
		/**暂停*/
		PAUSE
	}
}
