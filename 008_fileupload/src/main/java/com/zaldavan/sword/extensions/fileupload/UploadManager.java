/*
 * Lazily created singleton that holds the upload configuration, a pool for simple upload tasks and
 * a file-check daemon, and answers state lookups for uploads. getInstance builds it once, loads
 * the config and starts its thread, whose run only sleeps in 100 ms steps until closeInstance sets
 * quit. It then installs the daemon, which checks the target and temp roots once. closeInstance
 * stops each group's pool that has not exited, then the simple pool and the daemon.
 */
package com.zaldavan.sword.extensions.fileupload;

import com.zaldavan.sword.extensions.fileupload.callable.FileCheckDaemon;
import com.zaldavan.sword.extensions.fileupload.callable.SimpleUploadTask;
import com.zaldavan.sword.extensions.fileupload.callable.UploadGroup;
import com.zaldavan.sword.extensions.fileupload.constants.UploadConstant;
import com.zaldavan.sword.extensions.fileupload.constants.UploadState;
import com.zaldavan.sword.extensions.fileupload.util.UploadUtil;
import com.zaldavan.sword.extensions.fileupload.vo.FileIdVo;
import com.zaldavan.sword.extensions.fileupload.vo.FileUploadInfo;
import com.zaldavan.sword.extensions.fileupload.vo.UploadConfig;
import com.gs.parallel.ParallelManager;
import com.gs.parallel.ParallelManagerFactory;
import com.gs.parallel.template.TaskRunnable;
import com.gs.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 上传迎客主类
 */
public class UploadManager extends Thread {
	
	/**
	 * Shared by both getInstance overloads, so the first call decides which config file is loaded;
	 * a configPath given later is ignored.
	 */
	private static UploadManager _instance;
	/** 上传配置信息 */
	private static UploadConfig config;
	/** 历史文件上传记录 */
	private Map<String, FileUploadInfo> historyMap;
	/** 当前正在执行的上传任务 */
	private Map<String, FileUploadInfo> runMap;
	
	/**
	 * Created on the first addSimpleUploadTask with the configured size, or 10 when that is not
	 * positive.
	 */
	private static ParallelManager<TaskRunnable<String>, String> simpleTaskPool;
	private boolean quit = false;
	
	private static FileCheckDaemon fileCheckDaemon;
	
	/**
	 * 构造方法
	 */
	public UploadManager() {
		setName("File_Upload_Manager");
	}
	
	@Override
	public void run() {
		// The thread does no work besides waiting for quit, which closeInstance sets.
		while (!quit) {
			try {
				sleep(100);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 获得实例，以默认的配置文件路径为参数
	 * @return
	 */
	public synchronized static UploadManager getInstance() {
		if (_instance == null) {
    		_instance = new UploadManager();
    		_instance.setConfig("fileupload.properties");
    		_instance.start();//运行一次，延迟初始
    		installMonitors();
    	}
    	return _instance;
	}
	
	/**
	 * 获得实例，以@configPath 配置文件路径为参数
	 * @param configPath
	 * @return
	 */
	public synchronized static UploadManager getInstance(String configPath) {
    	if (_instance == null) {
    		_instance = new UploadManager();
    		_instance.setConfig(configPath);
    		_instance.start();
    		installMonitors();
    	}
    	return _instance;
    }
	
	/**
	 * 初始化文件监听器
	 */
	private static void installMonitors() {
		// Called only while getInstance holds the class lock, right after _instance and its config
		// exist.
		fileCheckDaemon = new FileCheckDaemon(_instance.getConfig());
		fileCheckDaemon.setFlag(false);
		//第一次初始化
		fileCheckDaemon.firstCheck(_instance.getConfig().getTargetRoot(), _instance.getConfig().getTempPathRoot());
	}
	
	public void closeInstance() {
		Map<String, UploadGroup> allGroupMap = UploadConstant.getFileUpGroupMap();
		for (Map.Entry<String, UploadGroup> entry : allGroupMap.entrySet()) {
			ParallelManager poolManager = entry.getValue().getUpTaskManager();
			if (!poolManager.isExit())
				poolManager.shutdownManager();
		}
		if (simpleTaskPool != null)//简单模式未用过时无线程池
			simpleTaskPool.shutdownManager();
		fileCheckDaemon.setQuit(true);
		quit = true;
	}
	
	private static void startSimpleTaskPool() {
		if (simpleTaskPool == null && _instance != null) {
			int simplePoolSize = _instance.getConfig().getSimpleTaskPoolSize();
			simplePoolSize = simplePoolSize > 0 ? simplePoolSize : 10;
			simpleTaskPool = ParallelManagerFactory.newInstance(simplePoolSize);
		}
	}
	
	public void addSimpleUploadTask(SimpleUploadTask simpleTask) {
		startSimpleTaskPool();
		// The pool stays null only when no instance exists yet, and then the task is rejected with
		// this exception.
		if (simpleTaskPool != null)
			simpleTaskPool.addTaskAndExecute(simpleTask);
		else
			throw new NullPointerException("simple upload task pool start failed!");
	}
	
	/**
	 * 需要删除的文件加入监听表
	 * @param fids
	 */
	public void addDeleteList(String fids) {
		if (StringUtil.checkStringValue(fids)) {
			// Splits on commas without trimming, so "a, b" yields "a" and " b".
			String[] fidArr = fids.split(",");
			List<String> fList = new ArrayList<String>();
			for (String fid : fidArr) {
				fList.add(fid);
			}
			
			fileCheckDaemon.addDeleteFiles(fList);
		}
	}
	
	/**
	 * 设置配置文件
	 * @param configPath
	 */
	public void setConfig(String configPath) {
		config = UploadUtil.loadConfig(configPath);
	}
	
	/**
	 * 设置配置文件
	 * @param configProperties
	 */
	public void setConfig(Properties configProperties) {
		config = UploadUtil.loadConfig(configProperties);
	}
	
	/**
	 * 获得文件上传配置类
	 */
	public UploadConfig getConfig() {
		// Falls back to the default file when no config has been set.
		if (config == null)
			config = UploadUtil.loadConfig("fileupload.properties");
		return config;
	}
	
	/**
	 * 查询指定文件上传状态
	 * @param fileIdVo 上传文件身份证明vo
	 * @return
	 */
	public FileUploadInfo searchHistory(FileIdVo fileIdVo) {
		// An unknown signature gets a fresh info in state NEW; a null id returns a fresh info with
		// no state assigned here.
		FileUploadInfo result = new FileUploadInfo();
		if (fileIdVo != null) {
			String signature = fileIdVo.getSignature();
			// Both maps are fetched again on every call; the fields only keep the last fetched
			// reference.
			historyMap = UploadConstant.getUploadHistoryMap();
			if (historyMap.containsKey(signature)) {
				result = historyMap.get(signature);
			} else {//若不在监听列表，则查找运行列表
				runMap = UploadConstant.getRuntimeMap();
				if (runMap.containsKey(signature)) {
					result = runMap.get(signature);
				} else {//否则文件任务为新
					result.setUploadState(UploadState.NEW);
				}
			}
		}
		
		return result;
	}
	
	
}
