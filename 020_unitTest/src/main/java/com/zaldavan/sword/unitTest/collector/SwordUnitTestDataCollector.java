/*
 * Records test data for services flagged as unit-test services and writes it as one XML file per
 * outermost transaction. application places a SwordUnitTestData holder in the session's temporary
 * data, choosing its keep-first, keep-last or keep-all policy from collect-mode. before serializes
 * the session and arguments into a map and pushes it on the holder's call stack. after and
 * exception both go through end, which pops that map, adds the outcome, serializes it and hands it
 * to the holder's policy. release writes everything once the stack is empty, then clears the list
 * and the thread's root service name.
 */
package com.zaldavan.sword.unitTest.collector;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.service.SwordServiceContainer;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceAfterFilter;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceBeforeFilter;
import com.zaldavan.sword.kernel.base.service.filter.ISwordServiceExceptionFilter;
import com.zaldavan.sword.kernel.base.tpMonitor.ISwordResourceManager;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.utils.serialize.SwordDataWalker;
import com.zaldavan.sword.kernel.platform.component.utils.serialize.formater.SwordDataFormatUtils;
import com.zaldavan.sword.kernel.platform.component.utils.serialize.saver.SwordSerializeStringSaver;
import com.zaldavan.sword.kernel.platform.component.utils.serialize.xml.SwordObject2XmlAdapter;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordSessionUtils;
import com.zaldavan.sword.unitTest.ISwordUnitTestConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * <p>Title: 服务测试数据收集器</p>
 */
public class SwordUnitTestDataCollector implements ISwordServiceBeforeFilter,
		ISwordServiceAfterFilter, ISwordServiceExceptionFilter, ISwordResourceManager {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordUnitTestDataCollector.class);
	public static final String NAME = "SwordServiceTestDataCollector";
	
	/**
	  * 测试数据保存模式
	  * 0：重复记录保留首次/1：保存最新/2：记录所有测试数据
	  */
	private final byte collectMode;
	
	/**
	 * 测试服务名搜索表达式
	 */
	private Pattern serviceNamePattern = null;
	
	/**
	 * collect-mode is matched case-insensitively: "first"→0, "last"→1, "all"→2, and a missing or
	 * other value →1. A serviceNamePattern that is missing, "*" or blank after trimming leaves no
	 * filter. Otherwise it must match the whole name, so "query.*" accepts "queryUser" but rejects
	 * "doQuery".
	 */
	public SwordUnitTestDataCollector(Map<String, String> parameter) {
		//1			解析测试数据保存模式
		String collectMode = parameter.get("collect-mode");
		if ("first".equalsIgnoreCase(collectMode)) {
			this.collectMode = 0;
		} else if ("last".equalsIgnoreCase(collectMode)) {
			this.collectMode = 1;
		} else if ("all".equalsIgnoreCase(collectMode)) {
			this.collectMode = 2;
		} else {
			//默认仅保存最新的
			this.collectMode = 1;
		}
		
		//2			解析测试服务名
		String serviceNamePattern = parameter.get("serviceNamePattern");
		if (serviceNamePattern == null || serviceNamePattern.trim().equals("*")) { 
			return;
		}
		serviceNamePattern = serviceNamePattern.trim();
		if (serviceNamePattern.length() == 0) { 
			return;
		}
		this.serviceNamePattern = Pattern.compile(serviceNamePattern);
	}
	
	/**
	 * 获取当前会话的测试数据收集器
	 */
	private SwordUnitTestData getTestDataCollection() {
		// Returns null when the session has no temporary data or no holder stored in it.
		if (SwordServerContext.getSession().getTmpData() == null) {
			return null;
		}
		return (SwordUnitTestData) SwordServerContext.getSession().getTmpData().get(SwordUnitTestData.ServiceTestData);
	}

	@Override
	public void application(IMediationRequest req, Map<String, Object> parameter) {
		ConcurrentHashMap<Object, Object> tmpData = SwordServerContext.getSession().getTmpData();
		if (tmpData == null) {
			tmpData = new ConcurrentHashMap<Object, Object>();
			SwordServerContext.getSession().setTmpData(tmpData);
		}
		
		// A holder with calls still pending means a nested transaction, so it is kept to let
		// pending calls pair with their end. In every other case a new holder replaces any
		// existing one.
		if (tmpData.get(SwordUnitTestData.ServiceTestData) != null && !getTestDataCollection().callServiceStack.isEmpty()) {
			//测试数据已存在且仍有未结束的服务调用时直接返回
			return;
		}
		
		SwordUnitTestData testData = null;
		//根据收集器的保存模式选择不同的数据收集器
		switch (this.collectMode) {
			case 0 : 
				// Keep-first: a service is refused once it has any record, and each put marks it
				// -1 and appends.
				testData = new SwordUnitTestData() {
					@Override
					public boolean canCollect(String serviceName) {
						//已存在相同的服务数据则不允许收集
						return !this.services.containsKey(serviceName);
					}
					
					@Override
					public void putServiceTestData(String serviceName, String data) {
						//禁止覆盖
						this.services.put(serviceName, -1);
						this.serviceTestData.add(data);
					}
				};
				break;
			case 2 :
				// Keep-all: every record is appended and the services map stays empty, so the
				// default canCollect always accepts.
				testData = new SwordUnitTestData() {
					@Override
					public void putServiceTestData(String serviceName, String data) {
						//不管是否已经存在都统统保存
						this.serviceTestData.add(data);
					}
				};
				break;
			//默认采用保存最新的数据
			case 1 :
			default :
				// Keep-last: the base class overwrites the service's earlier slot.
				testData = new SwordUnitTestData();
				break;
		}
		tmpData.put(SwordUnitTestData.ServiceTestData, testData);
	}

	/**
	 * Checks run in this order: a service container must be found (lookup exceptions count as not
	 * found), the service must carry the unitTest flag, a holder must exist, the name must fully
	 * match any configured pattern, and finally the holder's policy decides.
	 */
	private boolean canCollect(SwordUnitTestData data, String serviceName) {
		SwordServiceContainer container = null;
		try {
			container = SwordComponentRef.serviceManager.findServiceContainerByServieName(serviceName);
		} catch (SwordBaseCheckedException ex) {}
		if (container == null) {return false;}
		//必须是单元测试服务
		if (!container.serviceInfo.unitTest) {
			return false;
		}
		
		if (data == null) {
			return false;
		}
		
		//如果设置了测试服务名搜索表达式必须匹配
		if (this.serviceNamePattern != null) { 
			if (!this.serviceNamePattern.matcher(serviceName).matches()) {
				return false;
			}
		}
		
		//由具体收集器判断是否可以收集
		return data.canCollect(serviceName);
	}
	
	private void save(SwordUnitTestData testData, String serviceName, String data) {
		testData.putServiceTestData(serviceName, data);
	}
	
	@Override
	public void before(Class<?> serviceClass, String serviceName, Object[] args) throws SwordBaseCheckedException {
		SwordUnitTestData testData = getTestDataCollection();
		if (testData == null) {return;}
		if (!canCollect(testData, serviceName)) {
			return;
		}
		
		//记录输入数据
		Map<String, Object> callServiceInfo  = new HashMap<String, Object>();
		
		//记录会话信息
		saveSessionInfo(callServiceInfo);
		
		//保存基本信息
		callServiceInfo.put(ISwordUnitTestConstant.SERVICE_NAME, serviceName);
		
		if (args != null && args.length != 0) {
			// Arguments are serialized to XML now, so their values are captured as they were at
			// call time.
			SwordObject2XmlAdapter adapter = new SwordObject2XmlAdapter(null, new SwordSerializeStringSaver());
			new SwordDataWalker(adapter).processStart(args);
			callServiceInfo.put(ISwordUnitTestConstant.SERVICE_INPUT_PARAMETER, "<CUSTOM_XML_FLAG>:" + adapter.getValueObject());
		}
		// One map per collected call in progress; end pops the most recent, pairing nested calls
		// last-in first-out.
		testData.callServiceStack.push(callServiceInfo);
		
		// The first collected service on this thread names the output file; release resets it
		// after a write.
		if (SwordUnitTestData.rootService.get() == null) {
			SwordUnitTestData.rootService.set(serviceName);
		}
	}
	
	@Override
	public void after(Class<?> serviceClass, String serviceName, Object[] args, Object value) throws SwordBaseCheckedException {
		// Success and failure share end; success passes a null exception.
		this.end(true, serviceClass, serviceName, args, value, null);
	}
	
	@Override
	public void exception(Class<?> serviceClass, String serviceName, Object[] args,
			SwordBaseCheckedException exception) throws SwordBaseCheckedException {
		// Failure passes a null value, so only the exception is recorded.
		this.end(false, serviceClass, serviceName, args, null, exception);
	}
	
	private void end(boolean success, Class<?> serviceClass, String serviceName, Object[] args,
			Object value, SwordBaseCheckedException exception) throws SwordBaseCheckedException {
		SwordUnitTestData testData = getTestDataCollection();
		if (testData == null) {return;}
		if (!canCollect(testData, serviceName)) {
			return;
		}

		// No pending map means there was no collected before for this call, so nothing is
		// recorded.
		if (testData.callServiceStack.isEmpty()) {return;}
		
		//记录此服务的执行结果
		Map<String, Object> callServiceInfo  = testData.callServiceStack.pop();
		
		if (success) {
			//保存返回值
			if (value != null) {
				callServiceInfo.put(ISwordUnitTestConstant.SERVICE_RETURN_VALUE, value);
			}
		} else {
			//保存异常信息
			callServiceInfo.put(ISwordUnitTestConstant.SERVICE_CACHED_EXCEPTION, exception);
		}
		
		//将callServiceInfo对象序列化为XML
		SwordObject2XmlAdapter adapter = new SwordObject2XmlAdapter(null, new SwordSerializeStringSaver());
		// The whole map is serialized, including the session and argument strings already prepared
		// in before.
		new SwordDataWalker(adapter).processStart(callServiceInfo);
		String xml = adapter.getValueObject().toString();
		// The holder's policy decides whether this XML is appended or overwrites the service's
		// earlier record.
		save(testData, serviceName, xml);
	}
	
	private void saveSessionInfo(Map<String, Object> callServiceInfo) throws SwordBaseCheckedException {
		Map<String, Object> sessionInfo = new HashMap<String, Object>();
		String userID = SwordServerContext.getSession().getUserID();
		String orgID = SwordServerContext.getSession().getOrgID();
		//只有用户和单位信息都存在时才保存session信息
		if (userID == null || orgID == null) {
			return;
		}
		sessionInfo.put(ISwordUnitTestConstant.SESSION_USER_ID, userID);
		sessionInfo.put(ISwordUnitTestConstant.SESSION_ORG_ID, orgID);
		sessionInfo.put(ISwordUnitTestConstant.SESSION_SYSTEM_CONTEXT, SwordServerContext.getSession().getSystemContext());
		sessionInfo.put(ISwordUnitTestConstant.SESSION_APPLICATION_CONTEXT, SwordServerContext.getSession().getApplicationContext());
		sessionInfo.put(ISwordUnitTestConstant.SESSION_TMP_DATA, SwordServerContext.getSession().getTmpData());
		
		//Session中保存了测试数据收集器，序列化会话信息时需要将其忽略
		Object t = SwordSessionUtils.getTempDataFromSession(SwordUnitTestData.ServiceTestData);
		// The holder lives in the same temporary data that is serialized here. It is taken out for
		// the serialization and put back afterwards so it is not written into its own record.
		SwordSessionUtils.removeTempDataFromSession(SwordUnitTestData.ServiceTestData);
		
		SwordObject2XmlAdapter adapter = new SwordObject2XmlAdapter(null, new SwordSerializeStringSaver());
		new SwordDataWalker(adapter).processStart(sessionInfo);
		callServiceInfo.put(ISwordUnitTestConstant.SESSSION_INFO, "<CUSTOM_XML_FLAG>:" + adapter.getValueObject());
		//将测试收集器再次存入到Session中
		SwordSessionUtils.putTempDataInSession(SwordUnitTestData.ServiceTestData, t);
	}

	@Override
	public void release(IMediationRequest req, Map<String, Object> parameter) {
		//仍有未结束的服务调用时直接返回
		if (!getTestDataCollection().callServiceStack.isEmpty()) {
			return;
		}
		
		//判断是否有收集的测试数据，如果无需要收集的数据则不必生成文件
		if (getTestDataCollection().serviceTestData.isEmpty()) {
			return;
		}
		
		String path = System.getProperty("unit_datafile_dir");
		// The name is "UnitTest_" + root service + "_" + the current time formatted by
		// SwordDateUtils index 9 + "_" + the digits of System.nanoTime from position 6 on +
		// ".xml". For example, a nanoTime of 123456789012 contributes "789012".
		String testDataFileName = ISwordUnitTestConstant.FILE_HEAD
				+ SwordUnitTestData.rootService.get() + "_"
				+ SwordDateUtils.toDateStrByFormatIndex(Calendar.getInstance(), 9) + "_"
				+ String.valueOf(System.nanoTime()).substring(6) + ".xml";
		
		FileOutputStream fos = null;
		
		//文件存放路径
		if (path == null || "".equals(path)) {
			// An unset or empty unit_datafile_dir falls back to "c:/".
			path = "c:/";
		}
		
		File p = new File(path);
		// An existing non-directory path is logged and nothing is written, so the collected data
		// stays in memory.
		if (p.exists() && !p.isDirectory()) {
			log.error(new SwordBaseCheckedException(path + "已存在，但不是目录，无法保存测试任务文件"));
			return;
		}
		// The mkdirs result is ignored; a directory that cannot be created shows up as an
		// exception when the stream is opened.
		p.mkdirs();
		try {
			testDataFileName = p.getCanonicalPath() + File.separator + testDataFileName;
			fos = new FileOutputStream(testDataFileName);
		} catch (Exception ex) {
			log.error("创建测序任务文件时发生错误", ex);
			return;
		}
		
		//组装XML数据
		StringBuilder xml = new StringBuilder();
		// Every collected record is wrapped in one TestJob root element. Its title attribute comes
		// from the unitTestTitle property and defaults to empty.
		xml.append("<").append(ISwordUnitTestConstant.TEST_DATA_ROOT_ELEMENT).append(
				" version=\"1.0\" title=\"" + System.getProperty("unitTestTitle", "") + "\">");
		
		for (String testData : this.getTestDataCollection().getServiceTestData()) {
			xml.append(testData);
		}
		
		xml.append("</").append(ISwordUnitTestConstant.TEST_DATA_ROOT_ELEMENT).append(">");
		try {
			// The XML is formatted and encoded with DATA_CHARSET (UTF-8).
			fos.write(SwordDataFormatUtils.formatXML(xml.toString(), ISwordUnitTestConstant.DATA_CHARSET).getBytes(ISwordUnitTestConstant.DATA_CHARSET));
		} catch (Exception ex) {
			log.error("写入测试任务数据时发生异常", ex);
		} finally {
			try {
				// If close fails, the method returns before clearing, so the collected data and
				// root name are kept.
				fos.close();
			} catch (IOException ex) {
				log.error("保存失败，关闭测试数据文件时发生异常", ex);
				return;
			}
		}
		
		//清除已收集的测试数据
		getTestDataCollection().serviceTestData.clear();
		SwordUnitTestData.rootService.set(null);
		log.info("成功生成测试任务文件:" + testDataFileName);
	}

	@Override
	public void cancel(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException ex) {
		// A cancelled transaction is handled like a release, so data collected before the failure
		// is still written.
		this.release(req, parameter);
	}
	
	@Override
	public String getName() {
		// The manager passes this name to unregister the collector as a resource manager.
		return SwordUnitTestDataCollector.NAME;
	}
}
