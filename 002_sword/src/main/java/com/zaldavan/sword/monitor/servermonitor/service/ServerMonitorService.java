/*
 * Collects monitoring data about the running server and returns it to callers as a JSON model with
 * a status flag. There are three pairs of service methods, and each pair takes a port: the Front
 * variant reads the port and context path from the request and delegates to the variant with
 * explicit arguments. One pair fetches Tomcat manager status XML from localhost and turns JVM
 * memory and connector thread and request attributes into JSON. Another pair fetches the manager's
 * plain-text server info and splits it into key-value pairs. The third gathers host, JVM, path,
 * locale and CPU load values from platform and system utilities without any HTTP call, and every
 * result passes through addStatusToResult, which maps a null payload to fail.
 */
package com.zaldavan.sword.monitor.servermonitor.service;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.component.ServerRunningMode;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.core.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.monitor.servermonitor.util.SwordAddBrToLongString;
import com.zaldavan.sword.monitor.servermonitor.util.SwordURLConnection;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;
import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

@ServiceContainer("/monitor/servermonitor")
public class ServerMonitorService {
	private static final SwordLogUtils logger = SwordLogUtils.getLogger(ServerMonitorService.class);
	// 查询jvm的参数在tomcat URL的后缀
	private static final String SERVERPARAMETER = "/manager/status?XML=true";
	// 获取服务器参数信息在tomcat URL的后缀
	private static final String SERVERPARAMETERSTATIC = "/manager/text/serverinfo";
	// 本机地址
	private static final String LOCALURL = "http://localhost:";
	// 连接tomcat manager的密码
	private static final String PASSWORD = "<tomcat-manager-password>";
	// 连接tomcat manager的用户名
	private static final String USERNAME = "tomcat";

	/**
	 * Converts a byte count given as text to megabytes with two decimals, e.g. "1048576" gives
	 * "1.00" and "5242880" gives "5.00"; Float.valueOf throws NumberFormatException on non-numeric
	 * text, and the XML caller does not catch that exception.
	 */
	private String byteValueToMByteValue(String bValue) {
		// B字节
		Float dBValue = Float.valueOf(bValue);
		// MB兆字节
		Float dmBValue = dBValue / (1024 * 1024);
		return String.format("%.2f", dmBValue);
	}

	/**
	 * @description 获取JVM的cpu使用率
	 *
	 * @return cpu使用百分比
	 */
	private double calJvmCpuPercentage() {
		// getProcessCpuLoad returns a fraction from 0.0 to 1.0, or a negative value when the load
		// is not available.
		OperatingSystemMXBean osBean = ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);
		double cpuLoad = osBean.getProcessCpuLoad();
		// 第一次获取的值有时为－1.0
		if (-1.0 == cpuLoad) {
			logger.debug("第一次启动时JVMcpu占比为-1.0");
			// Only one retry is made; if the second read is still -1.0 it is returned as -100.0,
			// which the %(.2f format in getInfoFromSwordPlatForm renders as (100.00).
			cpuLoad = osBean.getProcessCpuLoad();
			logger.debug("再次获取JVMcpu占比为{}", cpuLoad);
		}
		logger.debug("jvmcpu占比为{}", cpuLoad);
		// Scales the fraction to a percentage, e.g. 0.125 becomes 12.5.
		return cpuLoad * 100.0;
	}

	/**
	 * @description 获取系统cpu的使用率
	 */
	private double calSysCpuPercentage() {
		OperatingSystemMXBean osBean = ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);
		// Follows the same read-and-retry pattern as calJvmCpuPercentage, but for the load of the
		// whole system.
		double cpuLoad = osBean.getSystemCpuLoad();
		// 第一次获取该值有时为-1.0
		if (-1.0 == cpuLoad) {
			logger.debug("第一次启动时系统cpuload的数据为 -1.0");
			cpuLoad = osBean.getSystemCpuLoad();
			logger.debug("再次获取系统cpuload占比为{}", cpuLoad);
		}
		logger.debug("cpu系统占比为{}", cpuLoad);
		return cpuLoad * 100.0;
	}

	/**
	 * @description   添加状态代码，数据为空时为fail
	 */
	private JSONObject addStatusToResult(JSONObject diffJson) {
		// Produces {"status":"success","data":...} for any non-null payload, even an empty object,
		// and {"status":"fail"} with no data key for null.
		JSONObject resultJson = new JSONObject();
		if (diffJson != null) {
			resultJson.put("status", "success");
			resultJson.put("data", diffJson);
		} else {
			resultJson.put("status", "fail");
		}
		return resultJson;
	}

	/**
	 * @description 将引擎的信息从xml转化成json信息
	 */
	private JSONObject xmlToJSonforJVM(String xmlText, int port) {
		JSONObject obj = new JSONObject();
		Document doc = null;
		// A null text comes from a failed HTTP read or from port 0; returning null makes the
		// caller report fail.
		if (xmlText == null) {
			logger.info("用于转换的xmlText为空， 返回空");
			return null;
		}

		try {
			// 将字符串格式的xml转化成document，不加载外部实体
			SAXReader saxReader = new SAXReader();
			// If the parser rejects any of these features, a warning is logged and parsing goes on
			// with the parser's defaults.
			try {
				saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				logger.warn("无法禁用xml外部实体");
			}
			doc = saxReader.read(new StringReader(xmlText));
			// 取得<jvm>标签下面的<memory>节点，并循环取得<memory>节点中的属性
			Element jvmComponentElement = doc.getRootElement().element("jvm").element("memory");
			List<Attribute> attributes = jvmComponentElement.attributes();
			for (Attribute att : attributes) {
				obj.put(att.getName(), byteValueToMByteValue(att.getValue()));
			}

			// 定义查找http属性name的内容，并通过Document获取connector标签的所有元素的集合
			String jvmAttOfHttpBio = new StringBuilder("\"").append("http-bio-").append(port).append("\"").toString();					
			List<Element> connectElements = doc.getRootElement().elements("connector");
			/*
			 * 遍历所有conncetor标签的内容，有多个conncetor标签，取name属性为："http-bio-端口号"的值；
			 * 将内部的thread部分和request部分分别取出来
			 */
			for (Element element : connectElements) {
				// Connectors with a different name are ignored; if several match, later ones
				// overwrite keys with the same name.
				if (jvmAttOfHttpBio.equals(element.attributeValue("name"))) {
					Element threadInfoNode = element.element("threadInfo");
					List<Attribute> threadAttributes = threadInfoNode.attributes();
					for (Attribute att : threadAttributes) {
						// Thread and request attributes are copied as raw strings with no unit
						// conversion, into the same flat object as the memory values, so a shared
						// attribute name overwrites the earlier entry.
						obj.put(att.getName(), att.getValue());
					}
					Element requestInfoNode = element.element("requestInfo");
					List<Attribute> requestInfoAttributes = requestInfoNode.attributes();
					for (Attribute att : requestInfoAttributes) {
						obj.put(att.getName(), att.getValue());
					}
				}
			}
		} catch (DocumentException e) {
			logger.error("xml信息转化为JSON信息失败", new SwordBaseCheckedException(2001010003, e));
		}
		logger.debug("xml信息转化成JSON信息为{}", obj);
		return obj;
	}

	/**
	 * 根据用户输入的端口信息，获取tomcat的引擎信息
	 * 
	 * @param iReq
	 *            包含有端口号信息
	 * @return 返回引擎信息，包括jvm信息和thread, request信息
	 */
	@Service("getFromTomcatFront")
	public ISwordResponse sendRequestToTomcatFront(ISwordRequest iReq){
			// 获取从客户端传过来的端口号
			int httpServerPort = iReq.getHttpServerPort();
			// 获取从客户端传过来的modelName
			String httpServerContextPath = iReq.getHttpServerContextPath();
			// Passes null for the parameter map, which sendRequestToTomcat does not read.
			ISwordResponse res = sendRequestToTomcat(httpServerPort, httpServerContextPath, null);
			return res;
	}
					
	@Service("getFromTomcat")
	public ISwordResponse sendRequestToTomcat(int port, String modelName,Map<String,String[]> noPara){

			ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(null);

			String result = null;
			// With port 0 no connection is made, result stays null and the response becomes
			// {"status":"fail"}.
			if (port != 0) {
				String urlLocation = new StringBuilder(LOCALURL).append(port).append(SERVERPARAMETER).toString();
				SwordURLConnection tomcatUrlConnection = new SwordURLConnection(urlLocation, USERNAME, PASSWORD);
				result = tomcatUrlConnection.urlConnection();
			}
			JSONObject xmlToJson = xmlToJSonforJVM(result, port);
			JSONObject statusResult = addStatusToResult(xmlToJson);
			dRes.setModel(statusResult);
			return dRes;
	}

	/**
	 * 根据前台的输入的端口号，获取静态的信息内容
	 */
	@Service("getFromStaticInfoFront")
	public ISwordResponse sendRequestToStaticInfoFront(ISwordRequest iReq){
			// 获取从客户端传过来的端口号
			int httpServerPort = iReq.getHttpServerPort();
			// 获取从客户端传过来的modelName
			String httpServerContextPath = iReq.getHttpServerContextPath();	
			ISwordResponse res = sendRequestToStaticInfo(httpServerPort, httpServerContextPath, null);
			return res;
	}
			
	@Service("getFromStaticInfo")
	public ISwordResponse sendRequestToStaticInfo(int port, String modelName,Map<String,String[]> noPara){
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(null);

			// Unlike sendRequestToTomcat, this method has no check for port 0, so the URL is built
			// and requested for any port.
			String urlLocation = new StringBuilder(LOCALURL).append(port).append(SERVERPARAMETERSTATIC).toString();
			SwordURLConnection tomcatUrlConnection = new SwordURLConnection(urlLocation, USERNAME, PASSWORD);
			String result = tomcatUrlConnection.urlConnection();
			logger.debug("从tomcat获取的信息为{}", result);
			JSONObject obj = new JSONObject();
			if (result != null) {
				BufferedReader reader = new BufferedReader(new StringReader(result));
				String eachLine;
				try {
					// 跳过第一行的状态行
					eachLine = reader.readLine();
					while ((eachLine = reader.readLine()) != null) {
						Pattern patternOfColon = Pattern.compile(": ");
						// Splits on a colon followed by a space; "OS Name: Linux" yields key "OS
						// Name" and value "Linux", while a line with no separator or with two
						// gives 1 or 3 parts and is dropped.
						String[] eachString = patternOfColon.split(eachLine);
						if (2 == eachString.length) {
							obj.put(eachString[0], eachString[1]);
						}
					}
				} catch (IOException e) {
					// An IOException stops reading but keeps the pairs already added, and the
					// result is still reported as success because result is non-null.
					logger.error("解析tomcat服务器信息错误");
				}
			} else {
				logger.warn("未能从tomcat中取得服务器的信息");
			}
			logger.debug("从Tomcat目录/manager/text/serverinfo下获取的服务器信息为{}", obj);
			// The status depends on whether the HTTP text was null, not on whether any pair was
			// parsed, so an empty object still gives success.
			JSONObject statusResult = addStatusToResult(result != null ? obj : null);
			dRes.setModel(statusResult);
			return dRes;
	}

	/**
	 * 向sword框架中发送请求，获取各种静态信息
	 * 
	 * @param iReq
	 *            前台传送过来的参数包
	 */
	@Service("getInfoFromSwordPlatFormFront")
	public ISwordResponse getInfoFromSwordPlatFormFront(ISwordRequest iReq){
			int httpServerPort = iReq.getHttpServerPort();
			// 获取从客户端传过来的modelName
			String httpServerContextPath = iReq.getHttpServerContextPath();
			ISwordResponse res = getInfoFromSwordPlatForm(httpServerPort, httpServerContextPath, null);
			return res;
	}

	@Service("getInfoFromSwordPlatForm")
	public ISwordResponse getInfoFromSwordPlatForm(int port, String modelName,Map<String,String[]> noPara){
		
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(null);
			JSONObject resultJson = new JSONObject();
			resultJson.put("hostName", SwordServerContext.getHostname());
			resultJson.put("serverUserName", SystemUtils.getUserName());
			resultJson.put("serverNodeName", SwordServerContext.getNodeName());
			resultJson.put("frameWorkID", SwordServerContext.getRackID());

			String serverRunningMode = null;
			// Maps the numeric running-mode constants to labels; any value not listed is shown as
			// Other Mode.
			switch (SwordServerContext.getServerRunningMode()) {
			case ServerRunningMode.PRODUCT_MODE:
				serverRunningMode = "Product Mode";
				break;
			case ServerRunningMode.TEST_MODE:
				serverRunningMode = "Test Mode";
				break;
			case ServerRunningMode.DEVELOP_MODE:
				serverRunningMode = "Develop Mode";
				break;
			default:
				serverRunningMode = "Other Mode";
			}
			resultJson.put("serverMode", serverRunningMode);
			resultJson.put("serverName", SwordServerContext.getServerName());
			resultJson.put("jvmPid", SwordServerContext.getPid());
			resultJson.put("serverIP", SystemUtils.getLocalIP());
			resultJson.put("processNumber", SystemUtils.getAvailableProcessors());
			// Integer division converts bytes to whole megabytes, e.g. 268435456 becomes 256, and
			// any fraction is dropped.
			resultJson.put("maxDirectMemory", SystemUtils.getMaxDirectMemory() / 1024 / 1024);
			resultJson.put("vmParameter", SystemUtils.getInputArguments());
			try {
				// The config path is the sword root joined with sword.xml; if the root lookup
				// throws, this key is simply absent from the result.
				resultJson.put("swordConfigFile",
						new StringBuilder(String.valueOf(SwordFileUtils.getSwordRootPath())).append(File.separator).append("sword.xml")
								.toString());
			} catch (SwordBaseCheckedException e) {
				logger.error("获取sword根目录失败", new SwordBaseCheckedException(2001010004, e));
			}
			String classPath = SystemUtils.getClassPathInfo();
			// Classpath entries are separated by ";" when passed to splitLongString.
			String newClassPath = SwordAddBrToLongString.splitLongString(";", classPath);
			resultJson.put("classPath", newClassPath);
			resultJson.put("server_whetherEpoll", SwordServerContext.isUseEPoll());
			String dynamicLibrary = SystemUtils.getLibraryScanPath();
			String newDynamicLibrary = SwordAddBrToLongString.splitLongString(";",
					dynamicLibrary.substring(0, dynamicLibrary.length() - 1));
			resultJson.put("dynamicLibrary", newDynamicLibrary);
			resultJson.put("tempFileDir", SwordFileUtils.getTempFileDir());
			resultJson.put("defaultCharactEncode", SystemUtils.getDefaultCharsetName());
			TimeZone defaultTimeZone = TimeZone.getDefault();
			// Gives the display name followed by the zone ID in parentheses, e.g. "Coordinated
			// Universal Time(UTC)".
			StringBuilder timeZoneInfo = new StringBuilder(defaultTimeZone.getDisplayName()).append("(").append(defaultTimeZone.getID()).append(")");
			resultJson.put("timeZone", timeZoneInfo.toString());
			resultJson.put("ZipAltEncode", SystemUtils.getZipAltEncoding());
			resultJson.put("defaultDistrict", Locale.getDefault());
			resultJson.put("defaultLanguage", SystemUtils.getDefaultLanguage());
			resultJson.put("currentDir", SwordFileUtils.getUserDir());
			resultJson.put("jvmHome", SystemUtils.getJavaHome());
			// The %( flag puts negative values in parentheses instead of a minus sign, so an
			// unavailable load of -100 shows as (100.00).
			resultJson.put("jvmCpuPercentage", String.format("%(.2f", calJvmCpuPercentage()));
			resultJson.put("sysCpuPercentage", String.format("%(.2f", calSysCpuPercentage()));

			logger.debug("从平台中获取的jvm, os以及中间件信息为{}", resultJson);
			JSONObject statusResult = addStatusToResult(resultJson);
			dRes.setModel(statusResult);
			return dRes;
	}

}
