/*
 * Parses performance log files into ParserInfo records, where an entry starts with a line of the
 * form "level:name ... [..:time]" and may continue on following lines. main builds the file list
 * from its arguments, recursing into directories, and parses the files in parallel with one pooled
 * task per file. In memory mode, each entry updates shared indexes of the longest run, call count
 * and running average per name. After all files finish, sort() regroups those indexes into
 * descending maps and query() answers console commands. When both driver and url system properties
 * are set, entries are instead batched per thread and inserted through a per-thread JDBC
 * connection, and no query is offered. init() must run before any parsing because it builds the
 * patterns, maps and dbHelper.
 */
package com.zaldavan.sword.tools.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>性能日志文件分析器</p>
 *
 */
public class PerformanceLogFileParser {
	/**
	 * 解析结果对象
	 */
	static class ParserInfo implements Comparable<ParserInfo>{
		public final String logFileName;
		public final long rownum;
		public final String info;
		public final int level;
		public final String name;
		public final String dateTime;
		public final String sessionID;
		public final long executionTime;
		public final String args;
		/**
		 * Fixed at construction from the previous entry of the same file, which builds a call tree
		 * where a larger level number is deeper, for example a level 3 entry after a level 2 entry
		 * becomes that entry's child.
		 */
		public final ParserInfo parent;
		public final List<ParserInfo> subs = new LinkedList<ParserInfo>();
		
		/**
		 * If the previous entry has the same level, the new entry becomes its sibling; if the
		 * previous level is lower, the previous entry becomes the parent. The constructor also
		 * appends itself to the parent's subs, so building an entry changes another object.
		 */
		public ParserInfo(String logFileName,long rownum, String info, int level, String name,long executionTime ,String args, ParserInfo preNode, String dateTime, String sessionID) {
			super();
			this.logFileName = logFileName;
			this.rownum = rownum;
			this.info = info;
			this.level = level;
			this.name = name;
			this.executionTime = executionTime;
			this.args = args;
			this.dateTime = dateTime; 
			this.sessionID = sessionID;
			if (preNode != null) {
				if (preNode.level > this.level) {
					// Climbs to the nearest ancestor whose level is below this node's level, or
					// null if there is none.
					ParserInfo p = preNode.parent;
					while (p != null && p.level >= this.level) {
						p = p.parent;
					}
					this.parent = p;
				} else if(preNode.level == this.level) {
					this.parent = preNode.parent;
				} else {
					this.parent = preNode;
				}
			} else {
				this.parent = null;
			}
			if (this.parent != null) {
				this.parent.subs.add(this);
			}
		}

		/**
		 * Orders by descending executionTime, so sorting puts the slowest entry first and equal
		 * times compare as 0 even when the names differ.
		 */
		public int compareTo(ParserInfo o) {
			if (o.executionTime > this.executionTime) {
				return 1;
			} else if (o.executionTime == this.executionTime) {
				return 0;
			} else {
				return -1;
			}
		}

		/**
		 * Equality and hashing use only name, so two runs of the same call with different times
		 * are equal.
		 */
		@Override
		public int hashCode() {
			return this.name.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			return this.name.equals(((ParserInfo)obj).name);
		}

		/**
		 * Reads the static showFileInfo flag, which init sets from a system property.
		 */
		@Override
		public String toString() {
			return showFileInfo?logFileName+":"+rownum+"->"+info:info;
		}
	}

	private static boolean fullPath = false;
	private static boolean showFileInfo = false;
	private static Pattern logPattern;
	private static Pattern sessionPattern;
	private final static ThreadLocal<ParserInfo> currentNode = new ThreadLocal<ParserInfo>();
	/**
	 * Maps an executionTime to the entries that have it; sort() fills it from topIndex, and the
	 * comparator makes the largest time come first.
	 */
	private static Map<Long, List<ParserInfo>> top;
	/**
	 * Holds one entry per name, namely the one with the largest executionTime seen so far.
	 */
	private static Map<String, ParserInfo> topIndex;
	private static Map<Long, List<String>> callTop;
	private static Map<String, Long> callIndex;
	private static Map<Long, List<String>> avgTimeTop;
	private static Map<String, Long> avgTimeIndex;

	private static boolean isInDB = false;
	private static String batchNum;
	private static String driver;
	private static String url;
	private static String user;
	private static String passwd;
	private static DBHelper dbHelper;
	private static String insertSQL = "insert into Performance_Log_File_Parser(uuid,batchNum,sessionid,datetime,logFileName,linenum,callLevel,name,executionTime,info) values(?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Both values are read once at class load, and a non-numeric property makes Integer.valueOf
	 * throw; for example, the default threadCount on 8 processors is 160.
	 */
	private final static int batchProcessSize = Integer.valueOf(System.getProperty("batchProcessSize", "512"));
	private final static int threadCount = Integer.valueOf(System.getProperty("threadCount", (Runtime.getRuntime().availableProcessors()*20)+""));

	private final static ThreadLocal<List<ParserInfo>> parserInfoList = new ThreadLocal<List<ParserInfo>>(){
		protected List<ParserInfo> initialValue() {
			return new ArrayList<ParserInfo>();
		}
	};
	/**
	 * Opens one connection per pool thread on first get(). On failure it prints the error and
	 * returns null. It is reached only in DB mode, because the list that triggers saveToDB is
	 * filled only when isInDB is set.
	 */
	private final static ThreadLocal<Connection> connectPools = new ThreadLocal<Connection>(){
		protected Connection initialValue() {
			try {
				return dbHelper.getConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	};

	public static void main(String[] args) throws Exception {
		// With no arguments at all, the help text is skipped and the empty file list later
		// triggers the "no files" error.
		if (args== null || (args.length == 1 && (args[0].equals("-?")))) {
			System.out.println("性能日志分析器\r\n");
			System.out.println("默认将性能日志文件分析结果存储在内存, 使用下列命令查询");
			System.out.println("\t命令列表[top,call,callTop,avgTime,avgTimeTop,exit]\r\n");
			System.out.println("如果要将分析结果存储到DB, 请使用建表脚本建表, 并在启动时添加下列参数: [批次号, 驱动, 数据库链接地址, 用户, 密码]");
			System.out.println("\t-DbatchNum=");
			System.out.println("\t\t此次分析批次号,可做多次不同分析间的标示");
			System.out.println("\t-Ddriver=");
			System.out.println("\t-Durl=");
			System.out.println("\t-Duser=");
			System.out.println("\t-Dpasswd=");
			System.out.println("\t-DbatchProcessSize=");
			System.out.println("\t\t每线程批量提交保存数据库记录数");
			System.out.println("\t-DthreadCount=");
			System.out.println("\t\t并行解析线程数量");
			return;
		}
		
		long startTime = System.currentTimeMillis();
		System.out.println("初始化配置信息");
		init();
		System.out.println("获取性能日志文件表列");
		List<String> files = getLogFiles(args);
		if (files.isEmpty()) {
			System.err.println("没有找到任何日志文件!");
		} else {
			startParallelParse(files);
			long endTime = System.currentTimeMillis();
			// Elapsed time is shown in whole seconds by integer division, so a 1999 ms run prints
			// 1.
			System.out.println("共处理"+files.size()+"个文件, 总时间(秒): " + ((endTime-startTime)/1000));
			if (!isInDB) {
				System.out.println("开始进行相关排序计算");
				sort();
				query();
			}
		}
	}
	
	/**
	 * 并行解析
	 */
	private static void startParallelParse(List<String> files) throws Exception {
		// The pool size is the smaller of the file count and threadCount, so 3 files with
		// threadCount 160 use 3 threads.
		ExecutorService executorService = Executors.newFixedThreadPool((files.size()<threadCount?files.size():threadCount));
		// The latch is counted down in finally, so a file whose parse throws still releases the
		// wait.
		final CountDownLatch latch = new CountDownLatch(files.size());
		for (final String file: files) {
			executorService.execute(new Runnable(){
				public void run(){
					try {
						Thread.currentThread().setName("ParserThread:"+file);
						long t = System.currentTimeMillis();
						System.out.println("开始解析性能日志文件" + file);
						parse(file);
						System.out.println("性能日志文件"+file+"分析完成, 时间(秒):"+ ((System.currentTimeMillis()-t)/1000));
					} catch (Exception e) {
						System.out.println("解析文件"+file+"时出错."+e.getMessage());
					} finally {
						latch.countDown();
					}
				}
			});
		}
		// Waiting here makes sort() and query() see the indexes only after every file is parsed.
		latch.await();
		executorService.shutdown();		
	}
	
	/**
	 * 递归获取日志文件表列
	 */
	private static List<String> getLogFiles(String[] roots) {
		// Paths that do not exist are skipped silently, and a directory contributes all files
		// beneath it at any depth.
		List<String> files = new ArrayList<String>();
		for (String root : roots) {
			File f = new File(root);
			if (f.exists()) {
				if (f.isFile()) {
					files.add(root);
				} else if (f.isDirectory()) {
					for (File subFile : f.listFiles()) {
						files.addAll(getLogFiles(new String[]{subFile.getAbsolutePath()}));
					}
				}
			}
		}
		return files;
	}

	private static void init() throws Exception {
		// Gives a descending order, so iterating the TreeMaps yields the largest time or count
		// first.
		Comparator<Long> comparator = new Comparator<Long>() {
			public int compare(Long o1, Long o2) {
				if (o1 > o2) {
					return -1;
				} else if (o1.longValue() == o2.longValue()) {
					return 0;
				} else {
					return 1;
				}
			}
		};
		top = new TreeMap<Long, List<ParserInfo>>(comparator);
		topIndex = new LinkedHashMap<String, ParserInfo>();
		callTop = new TreeMap<Long, List<String>>(comparator);
		callIndex = new LinkedHashMap<String, Long>();
		avgTimeTop = new TreeMap<Long, List<String>>(comparator);
		avgTimeIndex = new LinkedHashMap<String, Long>();
		// Tracing "2:svc.m [x:150]:a" gives level 2, name "svc.m", time 150 (the digits after the
		// last colon inside the brackets) and args "a".
		logPattern = Pattern.compile("(\\d+):(.+)\\s+\\[.+:(\\d+)\\]:?(.*)");
		// Captures an hh:mm:ss,mmm timestamp and the alphanumeric run that follows the literal 交易
		// marker.
		sessionPattern = Pattern.compile("(\\d\\d:\\d\\d:\\d\\d,\\d{1,3}).*交易([a-zA-Z0-9]+).*");
		
		fullPath = Boolean.parseBoolean(System.getProperty("fullPath", "false"));
		showFileInfo = Boolean.parseBoolean(System.getProperty("showFileInfo", "false"));
		// 是否将数据保存到DB
		batchNum = System.getProperty("batchNum");
		driver = System.getProperty("driver");
		url = System.getProperty("url");
		user = System.getProperty("user");
		passwd = System.getProperty("passwd");
		// DB mode needs only driver and url; user, passwd and batchNum may stay null and are
		// passed through as null.
		isInDB = (driver != null) && (url != null);
		if (isInDB) {
			dbHelper = new DBHelper(driver, url, user, passwd);
		}
	}

	
	private static void parse(String fileName) throws Exception{
		File f = new File(fileName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		// rowCount counts every line read, blank ones included, and rowNum keeps the 1-based line
		// where the pending entry began, so an entry starting on the fifth line gets rownum 5.
		long rowCount = 0;
		long rowNum = 0;
		String row = null;
		StringBuilder log = new StringBuilder();
		if (!fullPath) {
			fileName = f.getName();
		}
		String dateTime = null;
		String session = null;
		// Clears the last node left by a previous file on this pooled thread, so the new file's
		// first entry has no parent.
		currentNode.remove();
		try {
			while (true) {
				row = reader.readLine();
				rowCount++;

				if (row != null) {
					row = row.trim(); // 去掉前后空字符和tab键
				}

				// 获取当前sessionid等相关信息
				if (row != null && (row.length() == 0 || row.matches("\\d\\d:\\d\\d:\\d\\d.+"))) {
					Matcher matcher = sessionPattern.matcher(row);
					if (matcher.find()) {
						dateTime = matcher.group(1);
						session = matcher.group(2);
					}
					continue;
				}

				ParserInfo info = null;
				// At end of file the loop runs one more time with a null row, which flushes the
				// last pending entry.
				if (row == null) {
					info = parseLog(fileName, rowNum, (log==null?null:log.toString()), dateTime, session);
				} else if (row.matches("\\d+:.+")) {
					// The first entry line flushes the initially empty builder, which fails the
					// pattern and yields null.
					info = parseLog(fileName, rowNum, (log==null?null:log.toString()), dateTime, session);
					log = new StringBuilder(row);
					rowNum = rowCount;
				} else {
					// Continuation lines are trimmed and joined with no separator.
					log.append(row);
				}
				if (isInDB && info != null) {
					parserInfoList.get().add(info);
					// A buffer that reaches exactly batchProcessSize is written and cleared, so at
					// most one partial batch remains at end of file.
					if (parserInfoList.get().size() == batchProcessSize) {
						saveToDB(parserInfoList.get(), connectPools.get());
						parserInfoList.get().clear();
					}
				}
				if (row == null) {
					// The final partial batch is saved here, and the thread-local list is cleared
					// so a pooled thread that parses another file starts empty.
					if (!parserInfoList.get().isEmpty()) {
						saveToDB(parserInfoList.get(), connectPools.get());
						parserInfoList.get().clear();
					}
					break;
				}
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * Returns null when the text does not match logPattern. A level or time too large for int or
	 * long throws, which ends parsing of the whole file, and the worker's catch reports it.
	 */
	private static ParserInfo parseLog(String fileName, long rownum, String log, String dateTime, String sessionID) throws Exception {
		if (log == null) {
			return null;
		}
		Matcher m = logPattern.matcher(log);
		boolean found = m.find();
		if (!found) {
			return null;
		}
		String level = m.group(1);
		String name = m.group(2);
		String executionTime = m.group(3);
		String args = m.group(4);
		
		ParserInfo info = new ParserInfo(fileName, rownum, log, Integer.parseInt(level), name, Long.parseLong(executionTime), args, currentNode.get(), dateTime, sessionID);
		// Tree linking and aggregate indexes are updated only in memory mode. Each parser thread
		// links entries only to the previous entry of the file it is parsing, and the shared
		// indexes are updated under a lock.
		if (!isInDB) {
			synchronized (PerformanceLogFileParser.class) {
			// Ties keep the entry seen first, because only a strictly larger time replaces it.
			if (!topIndex.containsKey(name) || topIndex.get(name).executionTime < info.executionTime){
				topIndex.put(name, info);
			}
			
			long count = 1;
			if (callIndex.containsKey(info.name)) {
				count = callIndex.get(info.name)+1;
				callIndex.put(info.name, count);
			} else {
				callIndex.put(info.name, 1L);
			}
			
			if (avgTimeIndex.containsKey(info.name)) {
				// This is an integer running average, so with a stored average of 10 over 1 call
				// and a new time of 15, count is 2 and the result is (10*1+15)/2 = 12.
				avgTimeIndex.put(info.name, (avgTimeIndex.get(info.name)*(count-1)+info.executionTime)/count);
			} else {
				avgTimeIndex.put(info.name, info.executionTime);
			}
	
			// Set only in memory mode, so in DB mode every entry is built with a null previous
			// node and has no parent.
			currentNode.set(info);
			}
		}
		return info;
	}

	/**
	 * 批量保存到DB
	 */
	private static void saveToDB(List<ParserInfo> infoList, Connection conn) throws Exception {
		conn.setAutoCommit(false);
		PreparedStatement pstat = null;
		try {
			pstat = conn.prepareStatement(insertSQL);
			int colIdx = 1;
			for (ParserInfo info: infoList) {
				colIdx = 1;
				pstat.setString(colIdx++, UUID.randomUUID().toString());
				pstat.setString(colIdx++, batchNum);
				pstat.setString(colIdx++, info.sessionID);
				pstat.setString(colIdx++, info.dateTime);
				pstat.setString(colIdx++, info.logFileName);
				pstat.setLong(colIdx++, info.rownum);
				pstat.setInt(colIdx++, info.level);
				pstat.setString(colIdx++, info.name);
				pstat.setLong(colIdx++, info.executionTime);
				// The info column receives the full joined entry text, not only the args.
				pstat.setObject(colIdx++, info.info);
				pstat.addBatch();
			}
			pstat.executeBatch();
			conn.commit();
		} catch (Throwable e) {
			System.out.println("执行批量插入时出错.");
			e.printStackTrace();
			conn.rollback();
		} finally {
			if (pstat != null) {
				pstat.clearBatch();
				pstat.close();
			}
		}
	}

	/**
	 * Inverts each index into its descending map; names that share a value go into one list in
	 * first-seen order.
	 */
	private static void sort() {
		for (Map.Entry<String, ParserInfo> entry : topIndex.entrySet()) {
			List<ParserInfo> tmp = top.get(entry.getValue().executionTime);
			if (tmp == null) {
				tmp = new LinkedList<ParserInfo>();
				top.put(entry.getValue().executionTime, tmp);
			}
			tmp.add(entry.getValue());
		}

		for (Map.Entry<String, Long> entry : callIndex.entrySet()) {
			List<String> tmp = callTop.get(entry.getValue());
			if (tmp == null) {
				tmp = new LinkedList<String>();
				callTop.put(entry.getValue(), tmp);
			}
			tmp.add(entry.getKey());
		}

		for (Map.Entry<String, Long> entry : avgTimeIndex.entrySet()) {
			List<String> tmp = avgTimeTop.get(entry.getValue());
			if (tmp == null) {
				tmp = new LinkedList<String>();
				avgTimeTop.put(entry.getValue(), tmp);
			}
			tmp.add(entry.getKey());
		}
	}

	private static void query() {
		BufferedReader line = new BufferedReader(new InputStreamReader(System.in));
		String cmd = null;
		while (true) {
			try {
				System.out.print(":");
				cmd = line.readLine();
			} catch (IOException ex) {
				ex.printStackTrace();
				continue;
			}
			// Commands are matched case-sensitively by prefix, except that help ignores case;
			// "callTop:" does not match the "call:" prefix.
			if (cmd.startsWith("top:")) {
				cmdTop(cmd);
			} else if (cmd.startsWith("call:")) {
				cmdCall(cmd);
			} else if (cmd.startsWith("callTop:")) {
				cmdCallTop(cmd);
			} else if (cmd.startsWith("avgTime:")) {
				cmdAvgTime(cmd);
			} else if (cmd.startsWith("avgTimeTop:")) {
				cmdAvgTimeTop(cmd);
			} else if (cmd.equalsIgnoreCase("help")) {
				printInfo("目前支持的命令列表[top,call,callTop,avgTime,avgTimeTop,exit，help]");
			} else if ("exit".equals(cmd)) {
				break;
			} else {
				error("无法识别命令:" + cmd +"，命令列表[top,call,callTop,avgTime,avgTimeTop,exit]");
			}
		}
	}

	/**
	 * The count limits distinct time groups, not entries, so top:2 with three entries at 500 and
	 * one at 400 prints all four, and top:0 prints every group because the counter never equals 0.
	 */
	private static void cmdTop(String cmd) {
		Pattern p = Pattern.compile("top:([0-9]+)$");
		Matcher m = p.matcher(cmd);
		if (!m.find()) {
			error("top命令格式不正确:top:n");
			return;
		}
		int count = Integer.parseInt(m.group(1));
		int rownum = 0;
		for (List<ParserInfo> infos : top.values()) {
			for (ParserInfo info : infos) {
				printInfo(info);
			}
			if (++rownum == count) {
				break;
			}
		}
	}

	private static void cmdCall(String cmd) {
		Pattern p = Pattern.compile("call:(.+)");
		Matcher m = p.matcher(cmd);
		if (!m.find()) {
			error("call命令格式不正确:call:name");
			return;
		}
		String name = m.group(1);
		// An unknown name prints "null".
		printInfo(callIndex.get(name));
	}

	private static void cmdCallTop(String cmd) {
		Pattern p = Pattern.compile("callTop:([0-9]+)$");
		Matcher m = p.matcher(cmd);
		if (!m.find()) {
			error("callTop命令格式不正确:callTop:n");
			return;
		}
		int count = Integer.parseInt(m.group(1));
		int rownum = 0;
		for (Map.Entry<Long, List<String>> entry : callTop.entrySet()) {
			for (String info : entry.getValue()) {
				// Each line is printed as "count->name", with the highest counts first.
				printInfo(entry.getKey()+"->"+info);
			}
			if (++rownum == count) {
				break;
			}
		}
	}
	
	private static void cmdAvgTime(String cmd) {
		Pattern p = Pattern.compile("avgTime:(.+)");
		Matcher m = p.matcher(cmd);
		if (!m.find()) {
			error("avgTime命令格式不正确:avgTime:name");
			return;
		}
		String name = m.group(1);
		printInfo(avgTimeIndex.get(name));
	}

	private static void cmdAvgTimeTop(String cmd) {
		Pattern p = Pattern.compile("avgTimeTop:([0-9]+)$");
		Matcher m = p.matcher(cmd);
		if (!m.find()) {
			error("avgTimeTop命令格式不正确:avgTimeTop:n");
			return;
		}
		int count = Integer.parseInt(m.group(1));
		int rownum = 0;
		for (Map.Entry<Long, List<String>> entry : avgTimeTop.entrySet()) {
			for (String info : entry.getValue()) {
				// Averages are the truncated integers kept by parseLog.
				printInfo(entry.getKey()+"->"+info);
			}
			if (++rownum == count) {
				break;
			}
		}
	}
	
	private static void printInfo(Object info) {
		System.out.println(info);
	}
	private static void error(String msg) {
		System.err.println(msg);
	}

	/**
	 * <p>数据库操作类</p>
	 */
	private static class DBHelper {
		private String driver;
		private String url;
		private String user;
		private String pass;
		
		/**
		 * The constructor loads the driver and opens and closes a test connection. Bad parameters
		 * therefore fail inside init() with a RuntimeException before any file is parsed.
		 */
		public DBHelper(String driver, String url, String user, String pass) {
			this.driver = driver;
			this.url = url;
			this.user = user;
			this.pass = pass;
			
			initConn();
		}
		
		private void initConn() {
			try {
				Class.forName(driver);
				Connection conn = DriverManager.getConnection(url, user, pass);
				conn.close();
			} catch (Exception e) {
				throw new RuntimeException("初始化数据库连接时出错, 请检查数据库相关参数是否正确, 参数名称为[-Ddriver=driverClassName -Durl=jdbcURL -Duser=loginUser -Dpasswd=password]", e);
			} 
		}
		
		/**
		 * Each call opens a new connection; connectPools calls it once per thread.
		 */
		public Connection getConnection() throws Exception {
			System.out.println("获取数据库连接");
			return DriverManager.getConnection(url, user, pass);
		}
		
	}
}
