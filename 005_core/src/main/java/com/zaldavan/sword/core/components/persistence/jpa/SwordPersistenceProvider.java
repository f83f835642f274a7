/*
 * Serves JPA for one data source, whose name is the persistence unit name, and passes the work to
 * Hibernate. createEntityManagerFactory and generateSchema(String, Map) answer only for that name,
 * each building a SwordPersistenceUnitInfo instead of reading persistence.xml. The unit info scans
 * the class path for roots holding the Sword package. The first root becomes the unit root and the
 * rest become jar URLs, so Hibernate scans them all for entities. The DataSource is taken from
 * SwordDataSourceManager only when Hibernate asks for it.
 */
package com.zaldavan.sword.core.components.persistence.jpa;

import com.zaldavan.sword.core.components.persistence.dataSource.SwordDataSourceManager;
import com.zaldavan.sword.core.kernel.base.component.SwordPlatformConstrants;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceException;
import javax.persistence.SharedCacheMode;
import javax.persistence.ValidationMode;
import javax.persistence.spi.ClassTransformer;
import javax.persistence.spi.PersistenceProvider;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.persistence.spi.ProviderUtil;
import javax.sql.DataSource;

import org.hibernate.jpa.HibernatePersistenceProvider;

/**
 * 一个数据源对应的JPA提供者：不读取persistence.xml，持久化单元名即数据源名，
 * 使用该数据源的连接池(SwordDataSourceManager)，交由Hibernate创建EntityManagerFactory。
 * 实体类为类路径上含SwordPlatformConstrants.SWORD_PACKAGE_HEAD包的目录和jar中的@Entity类。
 */
public class SwordPersistenceProvider implements PersistenceProvider {

	private final String dataSourceName;

	private final PersistenceProvider delegate = new HibernatePersistenceProvider();

	public SwordPersistenceProvider(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	/**
	 * @return 持久化单元名不是本数据源时为null，由下一个提供者处理
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public EntityManagerFactory createEntityManagerFactory(String emName, Map map) {
		if (!dataSourceName.equals(emName)) {
			// Returning null lets JPA bootstrapping move on to the next registered provider, one
			// per data source.
			return null;
		}
		// Uses the container entry point, because the unit description is built in code rather
		// than parsed from persistence.xml.
		return delegate.createContainerEntityManagerFactory(new SwordPersistenceUnitInfo(), map);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public EntityManagerFactory createContainerEntityManagerFactory(PersistenceUnitInfo info, Map map) {
		return delegate.createContainerEntityManagerFactory(info, map);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void generateSchema(PersistenceUnitInfo info, Map map) {
		delegate.generateSchema(info, map);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean generateSchema(String persistenceUnitName, Map map) {
		if (!dataSourceName.equals(persistenceUnitName)) {
			// False reports that this provider does not handle the unit.
			return false;
		}
		delegate.generateSchema(new SwordPersistenceUnitInfo(), map);
		return true;
	}

	@Override
	public ProviderUtil getProviderUtil() {
		return delegate.getProviderUtil();
	}

	/**
	 * 本数据源的持久化单元：本地事务(RESOURCE_LOCAL)，不排除未列出的类
	 */
	private class SwordPersistenceUnitInfo implements PersistenceUnitInfo {

		private final ClassLoader classLoader = SwordPersistenceProvider.class.getClassLoader();

		/**
		 * Computed when each unit info is constructed, so every factory or schema call scans the
		 * class path again.
		 */
		private final List<URL> entityLocations = findEntityLocations();

		/**
		 * Class path roots (directories and jar files) that hold the Sword package, e.g.
		 * "file:/x/classes/com/zaldavan/sword" gives "file:/x/classes/" and
		 * "jar:file:/x/a.jar!/com/zaldavan/sword" gives "file:/x/a.jar".
		 */
		private List<URL> findEntityLocations() {
			String packagePath = SwordPlatformConstrants.SWORD_PACKAGE_HEAD.replace('.', '/');
			List<URL> locations = new ArrayList<URL>();
			try {
				Enumeration<URL> urls = classLoader.getResources(packagePath);
				while (urls.hasMoreElements()) {
					URL url = urls.nextElement();
					String path = url.getPath();
					if ("jar".equals(url.getProtocol())) {
						// A jar URL's path looks like "file:/x/a.jar!/com/...", so everything
						// before "!/" is the jar's own URL.
						locations.add(new URL(path.substring(0, path.indexOf("!/"))));
					} else {
						String location = url.toExternalForm();
						// Cuts at the last occurrence, so a root whose own path happens to contain
						// the package path is kept whole.
						locations.add(new URL(location.substring(0, location.lastIndexOf(packagePath))));
					}
				}
			} catch (IOException ex) {
				// Wrapped because JPA callers expect PersistenceException rather than a checked
				// IOException.
				throw new PersistenceException(ex);
			}
			return locations;
		}

		@Override
		public String getPersistenceUnitName() {
			return dataSourceName;
		}

		@Override
		public String getPersistenceProviderClassName() {
			return HibernatePersistenceProvider.class.getName();
		}

		@Override
		public PersistenceUnitTransactionType getTransactionType() {
			return PersistenceUnitTransactionType.RESOURCE_LOCAL;
		}

		@Override
		public DataSource getJtaDataSource() {
			return null;
		}

		@Override
		public DataSource getNonJtaDataSource() {
			// Looked up by name on each call, so Hibernate gets whatever pool the manager holds
			// for this source at that moment.
			return SwordDataSourceManager.getDataSource(dataSourceName).getDataSource();
		}

		@Override
		public List<String> getMappingFileNames() {
			return Collections.emptyList();
		}

		@Override
		public List<URL> getJarFileUrls() {
			// Everything after the first root; with zero or one root there are no extra jar URLs.
			return entityLocations.size() > 1 ? entityLocations.subList(1, entityLocations.size()) : Collections.<URL>emptyList();
		}

		@Override
		public URL getPersistenceUnitRootUrl() {
			// Null when no root holds the Sword package, so no entity location is given.
			return entityLocations.isEmpty() ? null : entityLocations.get(0);
		}

		@Override
		public List<String> getManagedClassNames() {
			return Collections.emptyList();
		}

		@Override
		public boolean excludeUnlistedClasses() {
			// False makes Hibernate include the @Entity classes it finds in the scanned locations,
			// since no class names are listed.
			return false;
		}

		@Override
		public SharedCacheMode getSharedCacheMode() {
			return SharedCacheMode.UNSPECIFIED;
		}

		@Override
		public ValidationMode getValidationMode() {
			return ValidationMode.AUTO;
		}

		@Override
		public Properties getProperties() {
			return new Properties();
		}

		@Override
		public String getPersistenceXMLSchemaVersion() {
			return "2.2";
		}

		@Override
		public ClassLoader getClassLoader() {
			return classLoader;
		}

		/**
		 * No bytecode enhancement is configured, so there is nothing to register.
		 */
		@Override
		public void addTransformer(ClassTransformer transformer) {
		}

		@Override
		public ClassLoader getNewTempClassLoader() {
			return null;
		}
	}
}
