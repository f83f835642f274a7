/*
 * A background thread that keeps the shared upload history in line with the files on disk and
 * carries out queued deletions. The constructor creates the simple, target and temp roots and
 * starts the thread itself. Each pass rescans the target root under scanLock, merges the result
 * into the history map, sleeps, and then deletes the queued fids. On the first pass it also
 * indexes leftover temp chunks. addDeleteFiles appends to the shared delete list and interrupts
 * the sleep. The last scan result, preScanMap, supplies the target paths that deletion uses.
 */
package com.zaldavan.sword.extensions.fileupload.callable;

import com.zaldavan.sword.extensions.fileupload.constants.UploadConstant;
import com.zaldavan.sword.extensions.fileupload.util.MD5BigFileUtil;
import com.zaldavan.sword.extensions.fileupload.util.UploadUtil;
import com.zaldavan.sword.extensions.fileupload.vo.FileUploadInfo;
import com.zaldavan.sword.extensions.fileupload.vo.HistoryVo;
import com.zaldavan.sword.extensions.fileupload.vo.TempChunkVo;
import com.zaldavan.sword.extensions.fileupload.vo.UploadConfig;
import com.gs.file.FileUtil;
import com.gs.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class FileCheckDaemon extends Thread {
	private UploadConfig config;
	private boolean flag = false;
	private ReentrantLock scanLock;
	private ReentrantLock deleteLock;
	private boolean quit = false;
	private Map<String, HistoryVo> preScanMap;

	public FileCheckDaemon(UploadConfig config) {
		super.setName("Upload-FileCheck-Daemon");
		this.config = config;
		this.scanLock = new ReentrantLock();
		this.deleteLock = new ReentrantLock();
		this.preScanMap = new HashMap<String, HistoryVo>();
		FileUtil.createFolder(this.config.getSimpleRoot());
		FileUtil.createFolder(this.config.getTargetRoot());
		FileUtil.createFolder(this.config.getTempPathRoot());
		start();
		// flag is set after start(), and run reads it only after the first scan and sleep. So the
		// temp chunk indexing runs on the first pass, and flag is then cleared.
		flag = true;
	}

	@Override
	public void run() {
		String targetBase = config.getTargetRoot();
		String tempBase = config.getTempPathRoot();
		while (!quit) {
			// Any exception in a pass is discarded, and the loop starts the next pass.
			try {
				scanLock.lock();
				try {
					preScanMap = checkTargetBase(targetBase);
					UploadUtil.mixHistoryAndScanResult(UploadConstant.getUploadHistoryMap(), preScanMap);
				} finally {
					scanLock.unlock();
				}
				try {
					// The sleep lasts 100 seconds. An interrupt from addDeleteFiles ends it early
					// and is swallowed, so deletion runs at once.
					sleep(100000l);
				} catch (InterruptedException e) {
				}
				processDeleteList();
				if (flag) {
					checkTempBase(tempBase);
					flag = false;
				}
			} catch (Exception e) {
			}
		}
	}

	private Map<String, HistoryVo> checkTargetBase(String targetBase) {
		Map<String, HistoryVo> resultMap = new HashMap<String, HistoryVo>();
		if (StringUtil.checkStringValue(targetBase)) {
			List<File> targetFileList = FileUtil.listAllFiles(targetBase);
			for (File file : targetFileList) {
				if (file.exists()) {
					String fid = UploadUtil.fidOf(file.getName());
					// Only files whose fid contains a hyphen and parses as a UUID are hashed.
					// Every such file is fully re-hashed on every pass, so the cost of a pass
					// grows with the total stored size.
					if (fid.contains("-") && isUuid(fid)) {
						String md5Str = MD5BigFileUtil.md5(file);
						System.out.println(new StringBuilder("fid:").append(fid).append("|md5:").append(md5Str));
						HistoryVo historyVo = new HistoryVo(fid, file.getPath().replace("\\", "/"), md5Str);
						resultMap.put(fid, historyVo);
					}
				}
			}
		}
		return resultMap;
	}

	private static boolean isUuid(String fid) {
		try {
			// UUID.fromString either returns a UUID or throws, so this is true exactly when the
			// fid parses.
			return UUID.fromString(fid) != null;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private void checkTempBase(String tempBase) {
		if (StringUtil.checkStringValue(tempBase)) {
			long st = new Date().getTime();
			File tempBaseFile = new File(tempBase);
			Map<String, FileUploadInfo> historyMap = UploadConstant.getUploadHistoryMap();
			// Each subdirectory whose name is not yet a history key is taken as an unfinished
			// upload. Its name becomes the key under which its chunks are recorded.
			for (File file : tempBaseFile.listFiles()) {
				if (file.isDirectory() && !historyMap.containsKey(file.getName())) {
					for (File chunkFile : file.listFiles()) {
						if (chunkFile.exists() && chunkFile.isFile()) {
							String chunkMd5 = MD5BigFileUtil.md5(chunkFile);
							FileInputStream fis = null;
							long chunkSize = 0;
							try {
								fis = new FileInputStream(chunkFile);
								// For a regular file, available() gives its byte length. If
								// opening fails, the size stays 0.
								chunkSize = fis.available();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								UploadUtil.close(fis);
							}
							TempChunkVo tempChunkVo = new TempChunkVo(file.getName(), chunkMd5, chunkSize,
									chunkFile.getPath().replace("\\", "/"));
							// Recording the chunk's md5 and size lets a later chunk check in the
							// servlet answer exist=true, so the client skips resending it.
							UploadConstant.addTransferredChunk(file.getName(), chunkMd5, tempChunkVo);
						}
					}
				}
			}
			long ed = new Date().getTime();
			System.out.println(new StringBuilder("process chunkHistory cost:").append(ed - st).append("ms"));
		}
	}

	public void firstCheck(String targetRoot, String tempRoot) {
		// This holds the same lock as run's scan, so an initial check and a daemon pass cannot
		// both rebuild the history at once.
		scanLock.lock();
		try {
			if (StringUtil.checkStringValue(targetRoot) && StringUtil.checkStringValue(tempRoot)) {
				Map<String, HistoryVo> tMap = checkTargetBase(targetRoot);
				UploadUtil.mixHistoryAndScanResult(UploadConstant.getUploadHistoryMap(), tMap);
				checkTargetBase(tempRoot);
				checkTempBase(tempRoot);
			}
		} finally {
			scanLock.unlock();
		}
	}

	public void addDeleteFiles(List<String> deleteList) {
		deleteLock.lock();
		try {
			if (deleteList != null) {
				UploadConstant.getDeleteList().addAll(deleteList);
			}
			// wake the daemon from its sleep so the delete list is processed
			interrupt();
		} finally {
			deleteLock.unlock();
		}
	}

	private void processDeleteList() {
		// addDeleteFiles takes the same lock, so nothing is appended while the list is read and
		// cleared.
		deleteLock.lock();
		Map<String, String> fileMap = null;
		List<File> simpleList = null;
		try {
			String simpleBase = config.getSimpleRoot();
			fileMap = new HashMap<String, String>();
			simpleList = FileUtil.listAllFiles(simpleBase);
			for (File sFile : simpleList) {
				String fid = UploadUtil.fidOf(sFile.getName());
				fileMap.put(fid, sFile.getPath());
			}
			// Target paths are added after the simple ones, so for the same fid the target path
			// replaces the simple one. Files stored since the last scan have no entry yet.
			for (Map.Entry<String, HistoryVo> entry : preScanMap.entrySet()) {
				fileMap.put(entry.getKey(), entry.getValue().getFilePath());
			}
			List<String> deleteList = UploadConstant.getDeleteList();
			for (String fid : deleteList) {
				if (StringUtil.checkStringValue(fid) && fileMap.containsKey(fid)) {
					FileUtil.deleteTempFile(fileMap.get(fid));
				}
			}
			// The whole list is cleared, including fids that matched no file, so those requests
			// are not retried.
			deleteList.clear();
		} finally {
			fileMap = null;
			simpleList = null;
			deleteLock.unlock();
		}
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isQuit() {
		return quit;
	}

	public void setQuit(boolean quit) {
		this.quit = quit;
	}
}
