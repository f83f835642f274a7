/*
 * Keeps each non-forced sequence's current value and cached range in one local data file, one
 * record per sequence name. loadAllFromFile builds the file path, opens the file, tries to lock
 * it, and parses existing records into the shared static map from name to a proxy bound to its
 * record. saveToFile writes through that map and claims a new record the first time a name is
 * saved; saveAllToFile repeats this for every known info. loadAllFromFile must run first, since it
 * opens the static file handle the proxies use.
 */
package com.zaldavan.sword.billcode.persistence;

import com.zaldavan.sword.billcode.manager.BillCodeConfigManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.sequence.ISequencePersistence;
import com.zaldavan.sword.kernel.base.sequence.IUnforceBillCodeInfo;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 本地持久类，用于非强制连续号在本地文件的持久能力<br>
 *
 * 完成获取本地缓存，查看、更新本地缓存等能力
 *
 */
public class LocalPersistence implements ISequencePersistence {

	private static final SwordLogUtils log = SwordLogUtils
			.getLogger(LocalPersistence.class);

	private static LocalPersistence instance = new LocalPersistence();

	/**
	 * Keyed by sequence name; each value is a proxy locked to one record with its own memory
	 * mapping, so later saves never rescan the file.
	 */
	private static final Map<String, LocalPersistenceProxy> cache = new HashMap<String, LocalPersistenceProxy>(
			new BillCodeConfigManager().getBillCodeCount());

	/**
	 * Assigned by loadAllFromFile and stays null until then.
	 */
	public static String cacheFileName = null;

	private static RandomAccessFile cacheFile;

	/**
	 * Picks "rws" over "rw" when the file opens, and is passed to each proxy so it forces its
	 * mapped writes to storage.
	 */
	private boolean syncWriteStorage = true;

	private LocalPersistence() {
	}

	public static LocalPersistence getInstance() {
		return instance;
	}

	@Override
	public synchronized int loadAllFromFile(boolean syncWriteStorage)
			throws IOException {
		this.syncWriteStorage = syncWriteStorage;

		// 构造本地缓存文件名
		try {
			StringBuilder fileName = new StringBuilder();
			// Product mode stores the file under the root path, otherwise under the temp
			// directory; for example "/data" becomes "/data/sequence-cache-srv1.dat" on server
			// srv1.
			if (SwordServerContext.isProductMode()) {
				fileName.append(SwordFileUtils.getSwordRootPath());
			} else {
				fileName.append(SwordFileUtils.getTempFileDir());
			}
			if (!fileName.toString().endsWith(File.separator)) {
				fileName.append(File.separator);
			}
			fileName.append("sequence-cache-")
					.append(SwordServerContext.getServerName()).append(".dat");
			cacheFileName = fileName.toString();
		} catch (SwordBaseCheckedException ex) {
			// Rethrown as IOException so the method keeps the interface's declared exception.
			throw new IOException(ex.getMessage());
		}

		if (new File(cacheFileName).exists()) {
			log.info("开始解析单据号非强制连续号码本地缓存数据文件:", cacheFileName);
		} else {
			log.info("开始生成单据号非强制连续号码本地缓存数据文件:", cacheFileName);
		}
		cacheFile = new RandomAccessFile(cacheFileName,
				this.syncWriteStorage ? "rws" : "rw");
		// tryLock returns null when another process holds the lock; the code logs an error and
		// keeps using the file.
		if (cacheFile.getChannel().tryLock() == null) {
			log.error(new SwordBaseCheckedException(
					"SE-00011:无法锁定单据号本地缓存数据文件" + cacheFileName
							+ "，此文件正被其它进程已经使用"));
		}

		// 检查合法性
		int count = 0;
		try {
			if (cacheFile.length() > 0L) {
				count = parseFile(cacheFile, false);
			}
		} catch (Throwable ex) {
			log.warn("SE-00010:单据号非强制连接号码本地缓存数据文件" + cacheFileName
					+ "格式错误，系统将重新生成本地缓存文件", ex);
			cacheFile.close();
			new File(cacheFileName).deleteOnExit();
			cacheFile = new RandomAccessFile(cacheFileName, "rw");
		}
		return count;
	}

	/**
	 * With showOnly true the file is only read: no records are deleted and nothing enters the
	 * cache, which lets main inspect files.
	 */
	private int parseFile(RandomAccessFile cacheFile, boolean showOnly)
			throws IOException {

		int count = 0;
		LocalPersistenceProxy proxy = new LocalPersistenceProxy(cacheFile,
				syncWriteStorage);

		while (proxy.hasNextPage()) {

			proxy.nextPage();

			// A zero header byte means none of the page's records hold data, so the whole page is
			// skipped.
			if (proxy.readEmptyFlag() == 0) {
				continue;
			}

			for (int recordNum = 0; recordNum < LocalPersistenceProxy.PAGE_RECORD_COUNT; recordNum++) {

				proxy.gotoPageRecord(recordNum);
				if (proxy.isEmpty(recordNum)) {
					continue;
				}

				String name = proxy.readName();
				// A record with a zero name length is treated as unused.
				if (name == null) {
					continue;
				}
				String[] djbsAndYdm = BillCodeConfigManager.parseKey(name);

				// 单据代码已不存在，清除本地记录
				if (!showOnly
						&& BillCodeConfigManager.findBillCode(djbsAndYdm[0]) == null) {
					log.info("单据号", name, "已从数据库中删除，清除本地缓存记录");
					proxy.deleteRecord(recordNum);
					continue;
				}

				long[] values = proxy.readCacheValue();
				// A record is valid when min <= current <= max; for example current 105, min 100,
				// max 199 logs a cache length of 100. Otherwise all three are zeroed in memory
				// before use.
				if (values[0] >= values[1] && values[0] <= values[2]) {
					log.debug("成功解析单据号", name, "本地缓存信息:当前值", values[0],
							",缓存下限值", values[1], ",缓存上限值", values[2],
							",缓存长度", (values[2] - values[1] + 1));
				} else {
					log.error("SE-00012:本地缓存的单据号", name, "的记录数据错误",
							Arrays.toString(values), "，系统将清除本地记录并重新获取");
					values[0] = values[1] = values[2] = 0L;
				}

				if (!showOnly) {
					IUnforceBillCodeInfo info = BillCodeConfigManager
							.createUnforceBillCodeInfo(name, null, -1L);
					info.updateMinAndMax(values[1], values[2], values[0]);
					// copy() makes a separate locked proxy mapped at this record, because the
					// scanning proxy keeps moving on to later records.
					cache.put(info.getName(), proxy.copy());
				}

				// Counts every kept record, including zeroed ones and those seen in showOnly mode,
				// but not deleted ones.
				count++;
			}
		}

		return count;
	}

	public synchronized int saveAllToFile() throws IOException {

		Collection<IUnforceBillCodeInfo> allFindUnforceBillCodeInfo = BillCodeConfigManager
				.getAllFindUnforceBillCodeInfo();
		for (IUnforceBillCodeInfo info : allFindUnforceBillCodeInfo) {
			saveToFile(info, info.getCurrentValue(), true);
		}
		return allFindUnforceBillCodeInfo.size();
	}

	@Override
	public void saveToFile(IUnforceBillCodeInfo info, long nextValue,
			boolean writeMinMax) throws IOException {
		LocalPersistenceProxy proxy = cache.get(info.getName());
		if (proxy == null) {
			proxy = new LocalPersistenceProxy(info.getName(), cacheFile,
					syncWriteStorage);
			cache.put(proxy.getName(), proxy);
			proxy.findEmptyRecord();
		}

		// With writeMinMax false only the current value is written and the stored range is left as
		// it was.
		proxy.writeCacheValue(nextValue, info.getCurrentMinRange(),
				info.getCurrentMaxRange(), writeMinMax);
	}

	/**
	 * 单据号文件解析主程序入口，解析指定的单据号文件，并通过日志输出
	 */
	public static void main(String[] args) throws Exception {
		// main stops at the first missing or unreadable file without logging a total.
		if (args.length == 0) {
			log.error("请指定要解决析文件名，多个文件请用空格分隔");
			return;
		}

		int count = 0;
		for (String fileName : args) {

			File f = new File(fileName);
			if (!f.exists()) {
				log.error("文件", fileName, "不存在");
				return;
			}
			if (!f.canRead()) {
				log.error("文件", fileName, "无法读取，请检查文件读取权限并保证文件完好");
				return;
			}
			log.info("开始解析单据号本地缓存数据文件:", fileName);
			// Opened read-only, matching parseFile's showOnly mode.
			count += getInstance().parseFile(new RandomAccessFile(f, "r"), true);
		}
		log.info("记录总数:", count);
	}
}
