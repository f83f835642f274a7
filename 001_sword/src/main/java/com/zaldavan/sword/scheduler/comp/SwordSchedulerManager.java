/*
 * Starts, stops and reloads a Quartz scheduler built from /scheduler-config.xml, and passes job
 * operations on to helper managers. start reads the XML, sets the job data source and component
 * name, builds the Quartz properties and starts the scheduler. It then registers this instance in
 * the shared component map under the component name, which is how getSwordSchedulerManager finds
 * it. The service and procedure job managers are created only once the scheduler exists, and
 * platformStarted needs start to have set the scheduler. Most public operations call check first,
 * so they fail unless the component reports that it is running.
 */
package com.zaldavan.sword.scheduler.comp;

import com.zaldavan.sword.dataDictionary.persistObject.tools.SwordJobLogPO;
import com.zaldavan.sword.kernel.base.annotation.ComponentManager;
import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobLogInfo;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobRegisterInfo;
import com.zaldavan.sword.kernel.base.scheduler.ISwordProcedureJob;
import com.zaldavan.sword.kernel.base.scheduler.ISwordSchedulerManager;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.scheduler.job.SwordSchedulerInnerJobManager;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 定时任务管理器
 */
@ComponentManager
public class SwordSchedulerManager extends AbsSwordComponentManager implements ISwordSchedulerManager {

	private final static SwordLogUtils log = SwordLogUtils.getLogger(SwordSchedulerManager.class);

	/**
	 * Kept so that reload can restart with the same map that was passed to the last start.
	 */
	private Map<String, String> parameters;
	
	private Scheduler scheduler;
	
	/**
	 * Guards loadPreConfigJob so its helper runs at most once until reload clears the flag.
	 */
	private boolean preConfigLoaded = false;
	
	private SwordSchedulerInnerJobManager innerJobManager;
	
	private SwordSchedulerServiceJobManager serviceJobManager;
	
	private SwordSchedulerProcedureJobManager procedureJobManager;

	/**
	 * Stops the current scheduler, clears the pre-config flag so pre-configured jobs can load
	 * again, then starts again with the stored parameters.
	 */
	public void reload() throws SwordBaseCheckedException {
		this.stop();
		preConfigLoaded = false;
		this.start(parameters);
	}
	
	/**
	 * Calls the pre-config service by name, then builds the inner job manager. It reads the
	 * scheduler's name, so start must already have set the scheduler.
	 */
	public void platformStarted() throws SwordBaseCheckedException {
		SwordServiceUtils.callService("schedulerLoadPreConfigService", new Object[0]);
		
		// init innerJobManager
		try {
			// A Quartz failure while reading the name is wrapped as a checked exception, and the
			// inner manager is then not started.
			innerJobManager = new SwordSchedulerInnerJobManager(scheduler.getSchedulerName());
		} catch (SchedulerException e) {
			throw new SwordBaseCheckedException("获取schedulerName时出错", e);
		}
		innerJobManager.start();
	}
	
	public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
		// 1: 准备启动
		state = 1;
		parameters = parameter;
		SAXReader reader = new SAXReader();
		Document doc = null;
		try {
			// A parse error is logged and rethrown as a checked exception before any setting or
			// scheduler state changes.
			doc = reader.read(SwordFileUtils.getInputStream("/scheduler-config.xml", null));
		} catch (DocumentException ex) {
			log.error("SJ-00001: 读取scheduler-config.xml时发生错误", ex);
			throw new SwordBaseCheckedException(
					"SJ-00001: 读取scheduler-config.xml时发生错误", "读取scheduler-config.xml时发生错误", ex);
		}
		
		// The datasource element is optional. Without it, or without its name attribute, the
		// default held in SwordSchedulerConstants stays in use.
		Element dsElement = doc.getRootElement().element("datasource");
		if (dsElement != null && dsElement.attribute("name") != null) {
			SwordSchedulerConstants.setSwordJobDS(dsElement.attribute("name").getValue());
			log.debug(new Object[]{"使用设置的数据源:", SwordSchedulerConstants.DS_SWORD_JOB});
		} else {
			log.debug(new Object[]{"使用默认的数据源:", SwordSchedulerConstants.DS_SWORD_JOB});
		}
		
		// The component name set here is also the key used to register and look up this manager,
		// so it must be set before the registration below.
		Element compElement = doc.getRootElement().element("component-name");
		if (compElement != null && compElement.attribute("name") != null) {
			SwordSchedulerConstants.setComponentName(compElement.attribute("name").getValue());
			log.debug(new Object[]{"使用设置的组件名:", SwordSchedulerConstants.COMPONENT_NAME});
		} else {
			log.debug(new Object[]{"使用默认的组件名:", SwordSchedulerConstants.COMPONENT_NAME});
		}
		
		Properties props = loadSchedulerConfig(doc);
		
		try {
			// A new factory and scheduler are made on every start, so reload never tries to
			// restart the scheduler that stop shut down.
			StdSchedulerFactory factory = new StdSchedulerFactory();
			factory.initialize(props);
			this.scheduler = factory.getScheduler();
			this.scheduler.start();
			// The instance is registered only after the scheduler has started without error.
			SwordComponentRef.othersComponentManager.put(SwordSchedulerConstants.COMPONENT_NAME, this);
		} catch (SchedulerException e) {
			log.error("SJ-00002: 定时器组件启动出错.", e);
			throw new SwordBaseCheckedException("SJ-00002: 定时器组件启动时出错.", "定时器组件启动时出错.", e);
		}
		// Both job managers are rebuilt around the new scheduler on each start, so after a reload
		// they do not hold the old one.
		serviceJobManager = new SwordSchedulerServiceJobManager(this.scheduler);
		procedureJobManager = new SwordSchedulerProcedureJobManager(this.scheduler);
		// The MXBean holds no reference to this object; its methods look the manager up again
		// through the component map.
		SwordPlatformMXBeanManager.registerMBean(null, "SchedulerManager", new SwordSchedulerManagerMXBean());
		// 2: 运行中
		state = 2;
		log.info("定时任务组件启动完成, 运行模式: 服务器");
	}

	/**
	 * Returns null if no start has registered a manager under the current component name.
	 */
	public static SwordSchedulerManager getSwordSchedulerManager() {
		return (SwordSchedulerManager)SwordComponentRef.othersComponentManager.get(
				SwordSchedulerConstants.COMPONENT_NAME);
	}

	public void stop() throws SwordBaseCheckedException {
		try {
			if (scheduler != null) {
				// The argument true makes Quartz wait for running jobs to finish before shutdown
				// returns. The null check lets stop run before any start.
				scheduler.shutdown(true);
			}
		} catch (SchedulerException e) {
			log.error("SJ-00007: 定时器组件停止时出错.", e);
			throw new SwordBaseCheckedException("SJ-00007: 定时器组件停止时出错.", "定时器组件停止时出错.", e);
		}
		// 3: 已停止
		state = 3;
		log.info("定时任务组件已停止.");
	}
	
	/**
	 * 加载定时器配置.
	 * 
	 * @param doc 已读取好的文档信息.
	 * @return 加载好的Properties
	 * @throws SwordBaseCheckedException
	 */
	private Properties loadSchedulerConfig(Document doc) throws SwordBaseCheckedException {
		// The properties element is required. Each child must carry key and value attributes, or
		// reading them fails.
		Properties props = new Properties();
		List<Element> propertiesElement = doc.getRootElement().element("properties").elements();
		for (Element element: propertiesElement) {
			props.put(element.attribute("key").getValue(), element.attribute("value").getValue());
		}
		// Default instance name, for example cluster "c1" and server "s1" give "c1_s1_scheduler".
		// With no cluster name the result is "NON_CLUSTER_s1_scheduler".
		if (props.getProperty("org.quartz.scheduler.instanceName") == null) {
			StringBuilder schedulerName = new StringBuilder();
			schedulerName.append(
					SwordServerContext.getClusterName() != null ? SwordServerContext.getClusterName() : "NON_CLUSTER")
					.append("_").append(SwordServerContext.getServerName()).append("_scheduler");
			props.setProperty("org.quartz.scheduler.instanceName", schedulerName.toString());
		}
		if (props.getProperty("org.quartz.scheduler.instanceId") == null) {
			// "AUTO" asks Quartz to generate the instance id.
			props.setProperty("org.quartz.scheduler.instanceId", "AUTO");
		}
		return props;
	}

	/**
	 * Lists running jobs as "jobName:a,jobGroup:g", with entries separated by CRLF and no trailing
	 * separator. With no running jobs the result is an empty string.
	 */
	public String queryCurrentExecutingJobList() throws SwordBaseCheckedException {
		this.check();
		StringBuilder str = new StringBuilder();
		try {
			List<JobExecutionContext> list = this.scheduler.getCurrentlyExecutingJobs();
			int len = list.size();
			for (int i = 0; i < len; i++) {
				str.append("jobName:");
				str.append(list.get(i).getJobDetail().getKey().getName());
				str.append(",jobGroup:");
				str.append(list.get(i).getJobDetail().getKey().getGroup());
				if (i != len - 1) {
					str.append("\r\n");
				}
			}
		} catch (SchedulerException e) {
			log.error("SJ-00008: 查询当前正在执行任务列表时出错", e);
			throw new SwordBaseCheckedException(
					"SJ-00008: 查询当前正在执行任务列表时出错", "查询当前正在执行任务列表时出错", e);
		}
		return str.toString();
	}

	public void loadPreConfigJob() throws SwordBaseCheckedException {
		if (preConfigLoaded) {
			return;
		}
		// The flag is set before the helper runs, so if the helper throws, loading is not retried
		// until reload.
		preConfigLoaded = true;
		SchedulerManagerHelper.loadPreConfigJob(this);
	}
	
	@Override
	public String registerJob(ISwordJobRegisterInfo jobRegInfo) throws SwordBaseCheckedException {
		this.check();
		return serviceJobManager.registerJob(jobRegInfo);
	}

	@Override
	public Boolean unregisterJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		this.check();
		return serviceJobManager.unregisterJob(jobName, jobGroup);
	}

	@Override
	public ISwordJobRegisterInfo findJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		this.check();
		return serviceJobManager.findJob(jobName, jobGroup);
	}
	
	@Override
	public ISwordJobRegisterInfo findJobById(String jobId) throws SwordBaseCheckedException {
		this.check();
		return serviceJobManager.findJobById(jobId);
	}
	
	@Override
	public ISwordJobLogInfo findJobLogInfo(String jobLogId, boolean procedure)
			throws SwordBaseCheckedException {
		this.check();
		// The procedure flag chooses which manager looks up the log record.
		if (procedure) {
			return procedureJobManager.findJobLogInfo(jobLogId);
		}
		return serviceJobManager.findJobLogInfo(jobLogId);
	}

	@Override
	public Boolean pauseJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		this.check();
		return serviceJobManager.pauseJob(jobName, jobGroup);
	}

	@Override
	public Boolean resumeJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		this.check();
		return serviceJobManager.resumeJob(jobName, jobGroup);
	}
	
	@Override
	public List<String> getJobGroupNames() throws SwordBaseCheckedException {
		// Unlike most operations here, there is no running check. It reads group names straight
		// from the Quartz scheduler.
		try {
			return this.scheduler.getJobGroupNames();
		} catch (SchedulerException e) {
			log.error("SJ-00016: 获取所有任务组名时出错", e);
			throw new SwordBaseCheckedException("SJ-00016: 获取所有任务组名时出错", "获取所有组名失败", e);
		}
	}
	
	@Override
	public List<ISwordJobRegisterInfo> findJobsByGroupName(String group) throws SwordBaseCheckedException {
		// Uses the helper directly rather than a job manager, and makes no running check.
		return SchedulerManagerHelper.findJobsByGroupName(group);
	}
	
	@Override
	public Boolean updateJobRunResult(String jobLogId, String result, Date endDate) throws SwordBaseCheckedException {
		// Always returns true when it returns at all; failures come back as exceptions from the
		// service job manager.
		this.check();
		serviceJobManager.updateJobRunResult(jobLogId, result, endDate);
		return true;
	}
	
	@Override
	public Boolean updateJobExecuteProgress(String jobLogId, Long archievedIncrease) throws SwordBaseCheckedException {
		this.check();
		serviceJobManager.updateJobExecuteProgress(jobLogId, archievedIncrease);
		return true;
	}
	
	@Override
	public Boolean updateJobStartDate(String jobLogId, Date startDate) throws SwordBaseCheckedException {
		this.check();
		serviceJobManager.updateJobStartDate(jobLogId, startDate);
		return true;
	}
	
	public void updateJobStatus(String jobName, String jobGroup, SwordSchedulerConstants.JobStatus status) throws SwordBaseCheckedException {
		this.check();
		serviceJobManager.updateJobStatus(jobName, jobGroup, status);
	}
	
	public void recordFiredJob(SwordJobLogPO jobLog, boolean insert) throws SwordBaseCheckedException {
		this.check();
		serviceJobManager.recordFiredJob(jobLog, insert);
	}

	@Override
	public ISwordProcedureJob findProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		this.check();
		return this.procedureJobManager.findProcedureJob(jobName, jobGroup);
	}
	
	@Override
	public ISwordProcedureJob findProcedureJobById(String jobId) throws SwordBaseCheckedException {
		this.check();
		return this.procedureJobManager.findProcedureJobById(jobId);
	}

	@Override
	public Boolean pauseProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		this.check();
		return this.procedureJobManager.pauseProcedureJob(jobName, jobGroup);
	}

	@Override
	public String registerProcedureJob(ISwordProcedureJob procedureJob) throws SwordBaseCheckedException {
		this.check();
		return this.procedureJobManager.registerProcedureJob(procedureJob);
	}

	@Override
	public Boolean resumeProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		this.check();
		return this.procedureJobManager.resumeProcedureJob(jobName, jobGroup);
	}

	@Override
	public Boolean unregisterProcedureJob(String jobName, String jobGroup) throws SwordBaseCheckedException {
		this.check();
		return this.procedureJobManager.unregisterProcedureJob(jobName, jobGroup);
	}
	
	/**
	 * The inner manager is set only in platformStarted, so it is null before that even when the
	 * component is running.
	 */
	public SwordSchedulerInnerJobManager getInnerJobManager() throws SwordBaseCheckedException {
		this.check();
		
		return innerJobManager;
	}

	/**
	 * Guard used by most operations. It relies on the inherited running state, which start and
	 * stop change.
	 */
	private void check() throws SwordBaseCheckedException {
		if (!this.isRunning()) {
			throw new SwordBaseCheckedException("定时任务组件没有运行,不能调用.");
		}
	}
}
