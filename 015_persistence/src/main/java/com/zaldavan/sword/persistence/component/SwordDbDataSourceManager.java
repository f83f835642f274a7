/*
 * Builds each data source declared in /datasource.xml when the manager is constructed, and keeps
 * them in a name-keyed index for later lookups. init reads the file, turns each datasource element
 * into a SwordDataSourceDescriptor and wraps it in a SwordDbDataSource. JNDI entries only choose a
 * transaction manager type, while local entries also get pool settings from
 * parseLocalConnectionPoolConfigurations. getDsByName falls back to the default name held by the
 * persistence manager in SwordComponentRef, so that manager's info must be set before a lookup
 * with a null name.
 */
package com.zaldavan.sword.persistence.component;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.ISwordDataSourceManager;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordDataSource;
import com.zaldavan.sword.kernel.base.persistence.database.handler.SwordDataSourceDescriptor;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.persistence.database.handler.SwordDbDataSource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * <p>
 * <b>文件：</b>SwordDbDataSourceManager.java<br>
 * <b>描述：</b><br>
 * 数据源管理器的默认实现
 * <ul>
 * <li>{@link #init(Map)}<br>
 * 解析/datasource.xml文件，为每个数据源定义建立dsDescriptor并实例化SwordDbDataSource；
 * 建立好的数据源对象会放入到dsIndex索引中</li>
 * <li>{@link #getDsByName(String)}<br>
 * 根据索引dsName从dsIndex中取出对应名称的数据源</li>
 * </ul>
 * </p>
 */
class SwordDbDataSourceManager implements ISwordDataSourceManager {

	private SwordLogUtils	log	= SwordLogUtils.getLogger(SwordDbDataSourceManager.class);

	/**
	 * Maps each datasource name attribute to its built data source. ConcurrentHashMap rejects null
	 * keys, so an element without a name makes put throw NullPointerException, and a repeated name
	 * keeps only the last definition.
	 */
	private Map<String, ISwordDataSource>	dsIndex = new ConcurrentHashMap<String, ISwordDataSource>();

	/**
	 * <p>
	 * <b>描述：</b>构造实例，初始化/datasource.xml中声明的数据源
	 * </p>
	 * @param parameter 引导配置文件中定义的参数
	 * @throws SwordBaseCheckedException
	 */
	public SwordDbDataSourceManager(Map<String, String> parameter) throws SwordBaseCheckedException {
		// All sources are built eagerly here, so a failure to read the file surfaces as the
		// constructor's checked exception.
		init(parameter);
	}
	/**
	 * <p>
	 * <b>描述：</b>初始化
	 * </p>
	 * @param parameter
	 * @throws SwordBaseCheckedException
	 */
	private void init(Map<String, String> parameter) throws SwordBaseCheckedException {
		SAXReader reader = new SAXReader();
		Document doc = null;
		try {
			// Turning off external entities and external DTD loading keeps the parser from
			// fetching anything outside the file itself.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = reader.read(SwordFileUtils.getInputStream("/datasource.xml", null));
		} catch (DocumentException | SAXException e) {
            throw new SwordBaseCheckedException("读取/datasource.xml文件时发生错误",e);
        }
		Element rootElement = doc.getRootElement();
		// Only direct children named datasource are read; with none, the index simply stays empty.
		List<Element> dsConf = rootElement.elements("datasource");
		//遍历所有定义的数据源
		for (Element dsEl : dsConf) {
			String dsName = dsEl.attributeValue("name");
			log.info("开始初始化数据源:"+dsName);
			SwordDataSourceDescriptor dsDescriptor = new SwordDataSourceDescriptor();
			dsDescriptor.setDsName(dsName);
			// Boolean.parseBoolean is true only for "true" in any case, so a missing or misspelled
			// isJndiDs makes the entry a local pooled source.
			dsDescriptor.setJndiDs(Boolean.parseBoolean(dsEl.attributeValue("isJndiDs")));
			dsDescriptor.setUrl(dsEl.attributeValue("url"));
			dsDescriptor.setUser(dsEl.attributeValue("user"));
			dsDescriptor.setPassword(dsEl.attributeValue("password"));
			// Set for every entry, but parseLocalConnectionPoolConfigurations clears it again, so
			// only JNDI sources keep a JTA URL.
			dsDescriptor.setJTATransactionUrl(dsEl.attributeValue("jtaTransactionUrl"));
			if(dsDescriptor.isJndiDs()) {
				String tmType = dsEl.attributeValue("tmType");
				//默认使用局部事务管理器方式，仅tmType为global时使用全局事务管理器
				dsDescriptor.setGlobalTransactionManager((tmType != null && "global".equalsIgnoreCase(tmType)));
			}else {
				//本地数据源
				parseLocalConnectionPoolConfigurations(dsEl,dsDescriptor);
			}
			// The descriptor must be complete at this point because the data source is built from
			// it right away; NumberFormatException from a pool attribute is unchecked and escapes
			// before this line.
			dsIndex.put(dsName, new SwordDbDataSource(dsDescriptor));
			// For local sources the manager type logged is the descriptor's own value, since init
			// never sets it for them.
			log.info("成功初始化"+(dsDescriptor.isJndiDs()?"JNDI":"本地")+"数据源:"+dsName+"，事务管理器类型:"+(dsDescriptor.isGlobalTransactionManager()?"全局事务管理器":"本地事务管理器"));
		}
	}
	/**
	 * <p>
	 * <b>描述：</b>解析本地连接池配置信息
	 * </p>
	 * @param dsEl
	 * @param dsDescriptor
	 */
	private void parseLocalConnectionPoolConfigurations(Element dsEl,SwordDataSourceDescriptor dsDescriptor) {
		// Optional attributes are copied only when present, so an absent one leaves the
		// descriptor's existing value. Present numbers go through Integer.parseInt, so
		// maxPoolSize="20" sets 20, while an empty or non-numeric value throws rather than being
		// skipped.
		String attribute = null;
		dsDescriptor.setDriverClassName(dsEl.attributeValue("driverClassName"));
		// Forcing these here makes this method alone define a local descriptor: not JNDI and with
		// no JTA URL.
		dsDescriptor.setJndiDs(false);
		dsDescriptor.setJTATransactionUrl(null);
		// Unlike the optional attributes below, this is always set, and an absent attribute means
		// false.
		dsDescriptor.setAutoRegisterMBean(Boolean.parseBoolean(dsEl.attributeValue("autoRegisterMBean")));
		if((attribute = dsEl.attributeValue("maxPoolSize"))!=null) {
			dsDescriptor.setMaxPoolSize(Integer.parseInt(attribute));
		}
		if((attribute = dsEl.attributeValue("minPoolSize"))!=null) {
			dsDescriptor.setMinPoolSize(Integer.parseInt(attribute));
		}
		if((attribute = dsEl.attributeValue("initialPoolSize"))!=null) {
			dsDescriptor.setInitialPoolSize(Integer.parseInt(attribute));
		}
		if((attribute = dsEl.attributeValue("maxStatements"))!=null) {
			dsDescriptor.setMaxStatements(Integer.parseInt(attribute));
		}
		if((attribute =dsEl.attributeValue("maxStatementsPerConnection"))!=null) {
			dsDescriptor.setMaxStatementsPerConnection(Integer.parseInt(attribute));
		}
		if((attribute =dsEl.attributeValue("maxIdleTime"))!=null) {
			dsDescriptor.setMaxIdleTime(Integer.parseInt(attribute));
		}
		if((attribute = dsEl.attributeValue("acquireIncrement"))!=null) {
			dsDescriptor.setAcquireIncrement(Integer.parseInt(attribute));
		}
		if((attribute = dsEl.attributeValue("acquireRetryAttempts"))!=null) {
			dsDescriptor.setAcquireRetryAttempts(Integer.parseInt(attribute));
		}
		if((attribute = dsEl.attributeValue("acquireRetryDelay"))!=null) {
			dsDescriptor.setAcquireRetryDelay(Integer.parseInt(attribute));
		}
		if((attribute =dsEl.attributeValue("autoCommitOnClose"))!=null) {
			// A boolean attribute that is present but holds any text other than "true" sets false
			// rather than keeping the old value.
			dsDescriptor.setAutoCommitOnClose(Boolean.parseBoolean(attribute));
		}
		if((attribute =dsEl.attributeValue("breakAfterAcquireFailure"))!=null) {
			dsDescriptor.setBreakAfterAcquireFailure(Boolean.parseBoolean(attribute));
		}
		if((attribute =dsEl.attributeValue("connectionTesterClassName"))!=null) {
			dsDescriptor.setConnectionTesterClassName(attribute);
		}
		if((attribute =dsEl.attributeValue("factoryClassLocation"))!=null) {
			dsDescriptor.setFactoryClassLocation(attribute);
		}
		if((attribute =dsEl.attributeValue("idleConnectionTestPeriod"))!=null) {
			dsDescriptor.setIdleConnectionTestPeriod(Integer.parseInt(attribute));
		}
		if((attribute =dsEl.attributeValue("numHelperThreads"))!=null) {
			dsDescriptor.setNumHelperThreads(Integer.parseInt(attribute));
		}
		if((attribute =dsEl.attributeValue("overrideDefaultUser"))!=null) {
			dsDescriptor.setOverrideDefaultUser(attribute);
		}
		if((attribute =dsEl.attributeValue("overrideDefaultPassword"))!=null) {
			dsDescriptor.setOverrideDefaultPassword(attribute);
		}
		if((attribute =dsEl.attributeValue("propertyCycle"))!=null) {
			dsDescriptor.setPropertyCycle(Integer.parseInt(attribute));
		}
		if((attribute =dsEl.attributeValue("testConnectionOnCheckout"))!=null) {
			dsDescriptor.setTestConnectionOnCheckout(Boolean.parseBoolean(attribute));
		}
		if((attribute =dsEl.attributeValue("testConnectionOnCheckin"))!=null) {
			dsDescriptor.setTestConnectionOnCheckin(Boolean.parseBoolean(attribute));
		}
		if((attribute =dsEl.attributeValue("automaticTestTable"))!=null) {
			dsDescriptor.setAutomaticTestTable(attribute);
		}
	}
	/**
	 * <p>
	 * <b>描述：</b>返回指定名称的数据源，名称为空时返回默认数据源
	 * </p>
	 * @see com.zaldavan.sword.kernel.base.persistence.ISwordDataSourceManager#getDsByName(java.lang.String)
	 */
	@Override
	public ISwordDataSource getDsByName(String dsName) {
		// A null name means the default name. An unknown name returns null, and a null default
		// name makes the map lookup throw NullPointerException.
		if(dsName==null){
			dsName = SwordComponentRef.persistenceManager.getPersistenceInfo().getDefaultDsName();
		}
		return dsIndex.get(dsName);
	}

}
