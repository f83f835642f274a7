/*
 * Handles one multipart request that carries a single chunk of a file. It reads the form fields
 * and the file part, and writes the chunk bytes to a temp path built from the file md5.
 * uploaderHandler first calls initFileInfos, which fills fileMd5Code, fileIdVo, tempFileVo and the
 * chunk vo; everything after that reads these fields. Under one static lock it looks up the file's
 * state and then does one of three things: answers at once with the stored fid, joins the running
 * group, or creates and registers a new group. The request thread then polls until the chunk's
 * task terminates, and queryUploadResult polls separately for the final fid.
 */
package com.zaldavan.sword.extensions.fileupload;

import com.zaldavan.sword.extensions.fileupload.callable.UploadGroup;
import com.zaldavan.sword.extensions.fileupload.callable.UploadTask;
import com.zaldavan.sword.extensions.fileupload.constants.UploadConstant;
import com.zaldavan.sword.extensions.fileupload.constants.UploadState;
import com.zaldavan.sword.extensions.fileupload.util.UploadUtil;
import com.zaldavan.sword.extensions.fileupload.vo.FileChunkVo;
import com.zaldavan.sword.extensions.fileupload.vo.FileIdVo;
import com.zaldavan.sword.extensions.fileupload.vo.FileUploadInfo;
import com.zaldavan.sword.extensions.fileupload.vo.FileVo;
import com.zaldavan.sword.extensions.fileupload.vo.UploadTaskParamsVo;
import com.gs.util.LoggerUtil;
import com.gs.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

/**
 * 文件上传请求 worker
 */
public class UploadHandler {
	/** 当前连接的线程name */
	private String uuid;
	/** 上传请求文件唯一标识md5码 */
	private String fileMd5Code = null;
	
	/**
	 * Built from fileMd5Code once parsing ends; its signature is the key for the history lookup
	 * and the upload group map.
	 */
	private FileIdVo fileIdVo;
	/** 缓存区文件wrapper */
	private FileVo tempFileVo;
	/** 分块存储对象 */
	private FileChunkVo fileChunkVo;
	
	/**
	 * Its thread state is polled by uploaderHandler to decide when the request may return.
	 */
	private UploadTask uploadTask;
	/** http请求request */
	private HttpServletRequest request;
	/** http请求response */
	private HttpServletResponse response;
	
	/**
	 * Set when the request was answered from history or the task terminated; it ends the polling
	 * loops in both uploaderHandler and queryUploadResult, so a handler that already finished
	 * returns null from queryUploadResult without polling.
	 */
	private boolean selfComplete;
	/** 限速 */
	private long speedLimited;
	
	/**
	 * Static, so one lock covers lookup plus group registration for every handler; two requests
	 * for the same new file cannot both see it as new and each register a group.
	 */
	private static ReentrantLock runtimeLock = new ReentrantLock();
	
	public UploadHandler(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Must run before any parameter is read, or field values such as the file name are decoded
		// with the container default.
		req.setCharacterEncoding("UTF-8");
		uuid = UUID.randomUUID().toString();
		request = req;
		response = resp;
		
		selfComplete = false;
		int configSpeedLimited = UploadManager.getInstance().getConfig().getSpeedLimited();
		// The config value is in KB; zero or negative falls back to 100, so 100 gives 100 * 1024 =
		// 102400 passed on as the limit.
		configSpeedLimited = configSpeedLimited > 0 ? configSpeedLimited : 100;
		speedLimited = configSpeedLimited * 1024;
	}
	
	/**
	 * 文件上传处理
	 * @param majorVersion  the major version of servlet container
	 * @throws IOException
	 */
	public void uploaderHandler(int majorVersion) throws IOException {
		// Parsing has to come first, because it sets fileMd5Code, fileIdVo and tempFileVo used
		// below; a missing or invalid md5 throws here, before any group is touched.
		fileChunkVo = initFileInfos(majorVersion);
		uploadTask = new UploadTask(new UploadTaskParamsVo(fileChunkVo, request, response));
		
		runtimeLock.lock();
		try {
			// Registered under the lock together with the group, keyed by md5 and this chunk's
			// temp path.
			UploadConstant.addUgMonitor(fileMd5Code, fileChunkVo.getTempFilePath());
			FileUploadInfo curInfo = UploadManager.getInstance().searchHistory(fileIdVo);
			curInfo.setFileVo(tempFileVo);
			
			//否则，加入uploadGroup中處理
			UploadGroup uploadGroup = null;
			// A finished file with a non-empty fid is answered with its fid and no task joins a
			// group; setting selfComplete skips the wait loop below.
			if (curInfo.getUploadState().equals(UploadState.COMPLETED) && StringUtil.checkStringValue(curInfo.getFid())) {
				//返回json
				UploadUtil.writeResponse(response, new StringBuilder("{'fid':'").append(curInfo.getFid()).append("'}").toString());
				selfComplete = true;
			} else if (curInfo.getUploadState().equals(UploadState.UPLOADING)) {
				// Another request is already uploading this file, so this chunk joins the group
				// stored under the same signature.
				uploadGroup = UploadConstant.getUploadGroupByKey(fileIdVo.getSignature());
			} else {
				// Any other state, such as NEW from searchHistory for an unknown file, starts a
				// group and stores it under the signature for later chunks.
				uploadGroup = new UploadGroup(curInfo);
				UploadConstant.addUploadGroup(fileIdVo.getSignature(), uploadGroup);
			}
			if (uploadGroup != null) {
				uploadGroup.addUploadTask(uploadTask, this, curInfo);
			}
		} finally {
			runtimeLock.unlock();
		}
		
		// Keeps the request thread, and with it the request and response given to the task, alive
		// until the task ends; it checks every 100 ms.
		while (!selfComplete) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// getState is compared as a name string, so only the exact text of TERMINATED ends the
			// wait.
			if (Thread.State.TERMINATED.name().equals(uploadTask.getState())) {
				if (response.getStatus() != HttpServletResponse.SC_BAD_REQUEST)//保留任务对md5不符分片的拒绝
					response.setStatus(HttpServletResponse.SC_OK);
				selfComplete = true;
			}
		}
	}
	
	/**
	 * Only a major version of exactly 3 uses the Part API; 2, 4 or any other number goes through
	 * commons-fileupload. Backslashes in both roots become '/' first. If the Part API throws
	 * ServletException, the empty vo made above is returned.
	 */
	private FileChunkVo initFileInfos(int majorVersion) throws IOException {
		tempFileVo = new FileVo();
		FileChunkVo fileChunkVo = new FileChunkVo();
		String tempPath = UploadManager.getInstance().getConfig().getTempPathRoot().replace("\\", "/");
		String targetPath = UploadManager.getInstance().getConfig().getTargetRoot().replace("\\", "/");
		//解析
		if (majorVersion == 3) {
			try {
				fileChunkVo = processServletV3(tempPath, targetPath);
			} catch (ServletException e) {
				e.printStackTrace();
			}
		} else {
			fileChunkVo = processBelowServletV3(tempPath, targetPath);
		}
		
		return fileChunkVo;
	}
	
	/**
	 * 兼容servlet3.0以下版本的文件上传
	 * @param tempPath
	 * @param targetPath
	 * @return
	 * @throws IOException 
	 */
	private FileChunkVo processBelowServletV3(String tempPath, String targetPath) throws IOException {
		// Traditional mode makes parseRequest buffer all items through the disk factory before the
		// loop; stream mode handles each item as it arrives. In both modes fields act in form
		// order: md5 builds the temp path from chunks and chunk read before it, and the file part
		// uses the temp path and chunkSize already set. Those fields must therefore precede md5
		// and the file.
		FileChunkVo fileChunkVo = new FileChunkVo();
		//判断用传统方法处理文件上传，还是流处理上传
		boolean traditional = UploadManager.getInstance().getConfig().isTraditionalOrNot();
		ServletFileUpload upload = null;
		if (traditional) {
			DiskFileItemFactory factory = UploadConstant.getUploadFactory();
			upload = new ServletFileUpload(factory);
			try {
				@SuppressWarnings("unchecked")
				List<FileItem> items = upload.parseRequest(request);
				//逐个处理
				for (Iterator<FileItem> iterator = items.iterator(); iterator.hasNext();) {
					FileItem fileItem = iterator.next();
					parseRequest(tempPath, fileItem, fileChunkVo);
				}
			} catch (FileUploadException e) {
				e.printStackTrace();
			} finally {
				upload = null;
			}
		} else {//流解析
			upload = new ServletFileUpload();
			try {
				FileItemIterator iter = upload.getItemIterator(request);
				while (iter.hasNext()) {
					FileItemStream item = iter.next();
					parseRequestByStream(tempPath, item, fileChunkVo);
				}
			} catch (FileUploadException e) {
				e.printStackTrace();
			} finally {
				upload = null;
			}
		}
		// md5 is required; without it no temp path exists and the request fails with IOException.
		if (fileMd5Code != null) {
			String tempName = StringUtil.getNameByString(fileChunkVo.getTempFilePath());
			fileChunkVo.setTempFileName(tempName);
			String tempFilePath = StringUtil.getParentByString(fileChunkVo.getTempFilePath());
			tempFileVo.setTempPath(tempFilePath);
		} else {
			throw new IOException("Md5 is null!");
		}
		tempFileVo.setTargetFilePath(targetPath);
		// The file identity comes from the md5 alone, so chunks of the same content share one
		// signature.
		fileIdVo = UploadUtil.createFileIdVo(fileMd5Code, null, null);
		tempFileVo.setFileIdVo(fileIdVo);
		tempFileVo.addChunk(fileChunkVo);
		return fileChunkVo;
	}
	
	/**
	 * 兼容servlet3.0以上版本的文件上传
	 * @param tempPath
	 * @param targetPath
	 * @return
	 * @throws IOException
	 * @throws ServletException 
	 */
	private FileChunkVo processServletV3(String tempPath, String targetPath) throws IOException, ServletException {
		// getParameter reads fields by name, so unlike the commons-fileupload path their order in
		// the form does not matter.
		FileChunkVo fileChunkVo = new FileChunkVo();
		//解析 form field
		// 客户端通过配置，保证生成唯一标识id，并且作参数传给后台服务
		String idStr = request.getParameter("id");
		StringUtil.checkStringValue(idStr);
		
		//fileName
		String fileName = request.getParameter("name");
		if (StringUtil.checkStringValue(fileName)) {
			tempFileVo.setFileName(fileName);
			fileChunkVo.setFileName(fileName);
		}
		String typeStr = request.getParameter("type");
		StringUtil.checkStringValue(typeStr);
		
		String lastModify = request.getParameter("lastModifiedDate");
		StringUtil.checkStringValue(lastModify);
		String sizeStr = request.getParameter("size");
		if (StringUtil.checkStringValue(sizeStr)) {
			tempFileVo.setTotalSize(Long.parseLong(sizeStr));
		}
		String chunksStr = request.getParameter("chunks");
		if (StringUtil.checkStringValue(chunksStr)) {
			fileChunkVo.setChunkCount(Integer.parseInt(chunksStr));
		}
		String chunkStr = request.getParameter("chunk");
		if (StringUtil.checkStringValue(chunkStr)) {
			fileChunkVo.setChunkId(Integer.parseInt(chunkStr));
		}
		String md5 = request.getParameter("md5");
		// The md5 is trimmed before validation, so " abc " and "abc" map to the same temp path.
		if (md5 != null && StringUtil.checkStringValue(md5.trim())) {
			fileMd5Code = checkMd5(md5.trim());
			// Uses the chunk count and id parsed just above; if either is absent the vo's values
			// stay as they were when it was created.
			String tempFilePath = UploadUtil.createTempPathByMd5(tempPath, fileChunkVo.getChunkCount(), fileChunkVo.getChunkId(), fileMd5Code);
			fileChunkVo.setTempFilePath(tempFilePath);
		}
		String chunkSizeStr = request.getParameter("chunkSize");
		if (StringUtil.checkStringValue(chunkSizeStr)) {
			fileChunkVo.setChunkSize(Long.parseLong(chunkSizeStr));
		}
		String chunkMd5Str = request.getParameter("chunkMd5");
		if (StringUtil.checkStringValue(chunkMd5Str)) {
			fileChunkVo.setChunkMd5(chunkMd5Str);
		}
		if (fileMd5Code != null) {
			String tempName = StringUtil.getNameByString(fileChunkVo.getTempFilePath());//servlet3.0以前，传入的为散列name，或者文件真实路径
			fileChunkVo.setTempFileName(tempName);
			//由chunkVo生成的缓存路径
			String tempFilePath = StringUtil.getParentByString(fileChunkVo.getTempFilePath());
			tempFileVo.setTempPath(tempFilePath);
		} else {
			throw new IOException("Md5 is null!");
		}
		
		//解析 file
		long chunkSize = 0l;
		if (fileChunkVo.getChunkSize() > 0)
			chunkSize = fileChunkVo.getChunkSize();
		else
			chunkSize = 5l * 1024 * 1024;
		// The bytes must come in a part named "file".
		InputStream stream = request.getPart("file").getInputStream();
		boolean uploaded = UploadUtil.uploadStreamToFile(stream, chunkSize, fileChunkVo.getTempFilePath(), speedLimited);
		stream = null;
		// A failed write is only logged; the chunk is still attached and its task still registered
		// afterwards.
		if (!uploaded) {
			LoggerUtil.getLog(getClass()).error(new StringBuilder("TempChunkFile 写入失败[ ")
					.append(fileChunkVo.getTempFilePath()).append(" ]").toString());
		}
		
		tempFileVo.setTargetFilePath(targetPath);
		fileIdVo = UploadUtil.createFileIdVo(fileMd5Code, null, null);
		tempFileVo.setFileIdVo(fileIdVo);
		tempFileVo.addChunk(fileChunkVo);
		return fileChunkVo;
	}

	/**
	 * 按stream解析request
	 * @param tempPath
	 * @param fileItem
	 * @param targetChunkVo
	 * @return
	 * @throws IOException
	 */
	private FileChunkVo parseRequestByStream(String tempPath, FileItemStream fileItem, FileChunkVo targetChunkVo) throws IOException {
		// Handles one item of the streaming iterator; its stream has to be consumed before the
		// iterator advances, which the file branch does by writing it out. The id, type and
		// lastModifiedDate fields are read but ignored, and a non-numeric size, chunks, chunk or
		// chunkSize throws NumberFormatException.
		String name = fileItem.getFieldName();
		InputStream stream = fileItem.openStream();
		if (fileItem.isFormField()) {
			String value = Streams.asString(stream);
			if ("id".equals(name)) {//本服务生成唯一标识后，通信传一次，暂时保留为见留
				
			} else if ("name".equals(name)) {
				tempFileVo.setFileName(value);
				targetChunkVo.setFileName(value);
			} else if ("type".equals(name)) {
				
			} else if ("lastModifiedDate".equals(name)) {
				
			} else if ("size".equals(name)) {
				tempFileVo.setTotalSize(Long.parseLong(value));
			} else if ("chunks".equals(name)) {
				targetChunkVo.setChunkCount(Integer.parseInt(value));
			} else if ("chunk".equals(name)) {
				targetChunkVo.setChunkId(Integer.parseInt(value));
			} else if ("md5".equals(name)) {
				fileMd5Code = checkMd5(value);
				String tempFilePath = UploadUtil.createTempPathByMd5(tempPath, targetChunkVo.getChunkCount(), targetChunkVo.getChunkId(), fileMd5Code);
				targetChunkVo.setTempFilePath(tempFilePath);
			} else if ("chunkSize".equals(name)) {
				targetChunkVo.setChunkSize(Long.parseLong(value));
			} else if ("chunkMd5".equals(name)) {
				targetChunkVo.setChunkMd5(value);
			}
		} else {
			//接受文件
			long chunkSize = 0l;
			// Same 5242880 fallback as the Part API path when chunkSize was not seen yet or is not
			// positive.
			if (targetChunkVo.getChunkSize() > 0)
				chunkSize = targetChunkVo.getChunkSize();
			else
				chunkSize = 5l * 1024 * 1024;
			UploadUtil.uploadStreamToFile(stream, chunkSize, targetChunkVo.getTempFilePath(), speedLimited);
		}
		stream = null;
		return targetChunkVo;
	}
	
	/**
	 * 按traditional方式解析request
	 * @param tempPath
	 * @param fileItem
	 * @param targetChunkVo
	 * @return
	 * @throws IOException
	 */
	private FileChunkVo parseRequest(String tempPath, FileItem fileItem, FileChunkVo targetChunkVo) throws IOException {
		// Same field dispatch as the streaming version, applied to an item that commons-fileupload
		// has already buffered.
		String name = fileItem.getFieldName();
		InputStream stream = fileItem.getInputStream();
		if (fileItem.isFormField()) {
			String value = fileItem.getString();
			if ("id".equals(name)) {//本服务生成唯一标识后，通信传一次，暂时保留为见留
				
			} else if ("name".equals(name)) {
				tempFileVo.setFileName(value);
				targetChunkVo.setFileName(value);
			} else if ("type".equals(name)) {
				
			} else if ("lastModifiedDate".equals(name)) {
				
			} else if ("size".equals(name)) {
				tempFileVo.setTotalSize(Long.parseLong(value));
			} else if ("chunks".equals(name)) {
				targetChunkVo.setChunkCount(Integer.parseInt(value));
			} else if ("chunk".equals(name)) {
				targetChunkVo.setChunkId(Integer.parseInt(value));
			} else if ("md5".equals(name)) {
				fileMd5Code = checkMd5(value);
				String tempFilePath = UploadUtil.createTempPathByMd5(tempPath, targetChunkVo.getChunkCount(), targetChunkVo.getChunkId(), fileMd5Code);
				targetChunkVo.setTempFilePath(tempFilePath);
			} else if ("chunkSize".equals(name)) {
				targetChunkVo.setChunkSize(Long.parseLong(value));
			} else if ("chunkMd5".equals(name)) {
				targetChunkVo.setChunkMd5(value);
			}
		} else {
			//接受文件
			long chunkSize = 0l;
			if (targetChunkVo.getChunkSize() > 0)
				chunkSize = targetChunkVo.getChunkSize();
			else
				chunkSize = 5l * 1024 * 1024;
			UploadUtil.uploadStreamToFile(stream, chunkSize, targetChunkVo.getTempFilePath(), speedLimited);
		}
		stream = null;
		return targetChunkVo;
	}
	
	
	/**
	 * md5用作缓存路径中的名称，不能包含路径分隔符或上级目录
	 * @param md5
	 * @return
	 * @throws IOException
	 */
	private static String checkMd5(String md5) throws IOException {
		// The md5 becomes a name inside the temp path, so it must be a single entry under the temp
		// root rather than a nested or parent path; "abc123" passes unchanged, while "../x",
		// "a/b", "a\b" or a string with NUL throws.
		if (md5 == null || md5.indexOf('/') >= 0 || md5.indexOf('\\') >= 0
				|| md5.indexOf('\0') >= 0 || md5.contains("..")) {
			throw new IOException("Md5 is invalid!");
		}
		return md5;
	}
	
	/**
	 * 获取上传结果
	 * @param fileMd5
	 * @return
	 */
	public FileUploadInfo queryUploadResult(String fileMd5) {
		// The group is fetched once before the loop. With no group, searchHistory never returns
		// null for a non-null id, so the loop ends after its first 500 ms sleep and yields the
		// history entry, possibly in state NEW. With a group, it waits until the mix group is null
		// and a fid is set.
		FileUploadInfo result = null;
		FileIdVo fIdVo = new FileIdVo(fileMd5, null, null);
		UploadGroup uploadGroup = UploadConstant.getUploadGroupByKey(fIdVo.getSignature());
		while (!selfComplete) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (uploadGroup == null) {
				result = UploadManager.getInstance().searchHistory(fIdVo);
			} else {
				if (uploadGroup.getFileMixGroup() == null && StringUtil.checkStringValue(uploadGroup.getFileUploadInfo().getFid()))
					result = uploadGroup.getFileUploadInfo();
			}
			if (result != null)//null时，表示还没有拿到fid，则继续执行下去
				selfComplete = true;
		}
		return result;
	}
	
	public String getUuid() {
		return uuid;
	}

	public FileChunkVo getFileChunkVo() {
		return fileChunkVo;
	}
	
	public UploadTask getUploadTask() {
		return uploadTask;
	}

	public boolean isSelfComplete() {
		return selfComplete;
	}

}
