/*
 * Keeps a pool of SQL statements by key, filled from XML files in the Sword root path whose names
 * start with "sql" and end with ".xml". One eagerly created instance is shared. It records each
 * file's last-modified time so that later loads parse only new or changed files. Loading only adds
 * or replaces keys, while putSQL and removeSQL change the pool directly.
 */
package com.zaldavan.sword.persistence.component;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.ISwordSQLManager;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * <p>
 * <b>文件：</b>SwordSQLManager.java<br>
 * <b>描述：</b>Sql统一管理器<br>
 * <b>设计：</b>采用单例模式实现<br>
 * </p>
 */
public class SwordSQLManager implements ISwordSQLManager{

	private static SwordSQLManager sqlManager = new SwordSQLManager();
	/**sql文件的修改时间**/
	private final Map<File, Long> sqlFileVersion = new LinkedHashMap<File, Long>();
     /**存放SQL语句的内存池**/
	private Map<String,SwordSQL> sqlPool = new ConcurrentHashMap<String, SwordSQL>();

	private SwordLogUtils log = SwordLogUtils.getLogger(this.getClass());

	/**
	 * <p>
	 * <b>描述：</b>私有构造方法。
	 * </p>
	 */
	private SwordSQLManager(){


	}
	/**
	 * <p>
	 * <b>描述：</b>获得SwordSQLManager实例，采用单例模式
	 * </p>
	 * @return
	 */
	public static SwordSQLManager getInstance() {
		return sqlManager;
	}

	@Override
	@SuppressWarnings({ "rawtypes" })
	public void loadSQLConfig() throws SwordBaseCheckedException{
		String rootPath = SwordFileUtils.getSwordRootPath();
        File rootFile = new File(rootPath);
        // listFiles returns null when the root path is not a readable directory, and the loop then
        // throws NullPointerException, so the root must exist.
        File[] files = rootFile.listFiles(new FilenameFilter(){
			@Override
			public boolean accept(File file, String name) {
				if(name.startsWith("sql") && name.endsWith(".xml")){
					return true;
				}
				return false;
			}
        });
        for (File sqlFile:files) {
			Long oldVersion  = sqlFileVersion.get(sqlFile);
			// For example, a file recorded at time 1000 and untouched is skipped; once its time
			// changes, its statements are parsed again and overwrite entries with the same keys.
			if(oldVersion==null || oldVersion.longValue()!=sqlFile.lastModified()){
				Document doc = null;
				try {
					log.info("开始加载"+sqlFile);
					SAXReader reader = new SAXReader();
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					doc = reader.read(sqlFile);
				} catch (Exception e) {
					log.error(sqlFile +"处理时发生错误");
					// A parse failure stops the whole load, so later files wait for the next call,
					// and this file's time is not recorded, so it is retried then.
					throw new SwordBaseCheckedException(e.getMessage(), e);
				}
				Element root = doc.getRootElement();
				Iterator i = root.elements().iterator();
				while(i.hasNext()){
					Element element = (Element)i.next();
					String version = element.attributeValue("version");
					// Every child of the root becomes a statement. tables is required and split on
					// commas, so "T_A,T_B" gives two names, and a missing or empty version gives
					// -1.
					SwordSQL sql = new SwordSQL(element.attributeValue("key"),
							element.attributeValue("sql"),
							element.attributeValue("tables").split(","),
							version!=null&&!"".equals(version)?Integer.parseInt(version):-1);
					sqlPool.put(sql.key, sql);
				}
				sqlFileVersion.put(sqlFile, sqlFile.lastModified());
			}
		}
	}
	@Override
	public SwordSQL getSQLByKey(String key){
		return sqlPool.get(key);
	}

	public void putSQL(String key, SwordSQL sql) {
		sqlPool.put(key, sql);
	}

	public void removeSQL(String key) {
		sqlPool.remove(key);
	}

	public Collection<SwordSQL> getAllSQL() {
		// Returns the pool's live values view, so later puts and removals show through it.
		return sqlPool.values();
	}

}
