/*
 * Handles resumable uploads keyed by the file's MD5, stored on disk under a configured base
 * directory, plus download and reference-counted deletion. A client first calls beforeSendFile,
 * which either creates a record with a random target path or reports a completed or partial status
 * with the stored chunks. Then uploadChunkFile writes each chunk into that path and records it,
 * and afterSendFile clears the chunk rows, marks the file completed and adds one reference.
 * fileDownload streams the stored file back, delFile removes it only when its count reaches zero,
 * and uploadFile writes a whole part without any database record.
 */
package com.zaldavan.sword.common.fileupload.support;

import com.zaldavan.sword.common.fileupload.dao.ChunkDao;
import com.zaldavan.sword.common.fileupload.dao.ConfigDao;
import com.zaldavan.sword.common.fileupload.dao.FileDao;
import com.zaldavan.sword.common.fileupload.entity.PdWebFileupload;
import com.zaldavan.sword.common.fileupload.entity.PdWebFileuploadChunk;
import com.zaldavan.sword.common.fileupload.entity.PdWebFileuploadConfig;
import com.zaldavan.sword.common.org.api.SwordOrgUtils;
import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileUploadSupport {
	
	/**
	 * 文件上传
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 */
	public void uploadFile(HttpServletRequest request,HttpServletResponse response){
	    InputStream in = null;  
	    BufferedOutputStream out = null;  
	    try {  
	    	/*参数：name*/
	        in = request.getPart("file").getInputStream();  
	        // The target is the base directory string concatenated directly with a 32-character
	        // hex UUID (dashes removed), so the base directory needs a trailing separator for the
	        // file to land inside it.
	        out = new BufferedOutputStream(new FileOutputStream(new File(new ConfigDao().getFirstConfig().getBaseDir() + UUID.randomUUID().toString().replace("-", ""))));  
	        byte[] buf = new byte[4096];  
	        int i = 0;  
	        while((i = in.read(buf)) != -1){  
	            out.write(buf, 0, i);  
	        }  
	        in.close();  
	        out.close();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    } catch (ServletException e) {  
	        e.printStackTrace();  
	    }
	}
	
	/**
	 * 上传文件前验证文件是否存在<br>
	 * 返回结果不存在，全新上传，部分上传，已上传完毕<br>
	 * 如果文件不存在，初始化文件上传信息<br>
	 * 如果为部分上传，追加上传，返回已上传的分片<br>
	 * @param md5 String
	 * @param fileFullName String
	 * @param fileSize String
	 * @param middleDir String
	 * @return ServiceResult
	 */
	public ServiceResult beforeSendFile(String md5,String fileFullName,String fileSize,String middleDir) throws SwordBaseCheckedException{
		FileDao dao = new FileDao();
		// The MD5 is the record id, so identical content sent twice resolves to the same record
		// and the same disk path.
		PdWebFileupload file = dao.getFileById(md5);
		HashMap<String,Object> map = new HashMap<String,Object>();
		ServiceResult result = new ServiceResult();
		if(file == null){
			//新上传
			ConfigDao configDao = new ConfigDao();
			PdWebFileuploadConfig firstConfig = configDao.getFirstConfig();
			if(firstConfig == null){
				//上传配置未配置
				result.setStatus("noConfig");
			}else{
				// middleDir is appended as is, e.g. base "/data/" and middle "img/" give
				// "/data/img/", to which the UUID name is later appended.
				String dirPath = new StringBuilder(String.valueOf(firstConfig.getBaseDir())).append(middleDir).toString();
				File dirFile = new File(dirPath);
				if(!dirFile.exists() || !dirFile.isDirectory()){
					dirFile.mkdirs();
				}
				file = new PdWebFileupload();
				file.setId(md5);
				file.setFilePath(new StringBuilder(dirPath).append(UUID.randomUUID().toString().replace("-", "")).toString());
				// The name is split at the last dot: "report.v2.pdf" becomes name "report.v2" and
				// suffix "pdf"; with no dot, lastIndexOf gives -1 and substring throws
				// StringIndexOutOfBoundsException.
				file.setFileName(fileFullName.substring(0,fileFullName.lastIndexOf(".")));
				file.setFileSuffix(fileFullName.substring(fileFullName.lastIndexOf(".")+1));
				file.setFileSize(fileSize);
				file.setUploadTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				file.setUploader(SwordOrgUtils.getUserAPI().getCurrentUser().getUserName());
				dao.saveFile(file);
				result.setStatus("newUpload");
			}
		}else{
			// Only the value 1, set by afterSendFile, counts as completed; any other value is
			// reported as a partial upload, and the chunk list lets the client skip chunks already
			// stored.
			if(file.getCompleted() == 1){
				//已上传完成
				result.setStatus("completed");
			}else{
				//部分上传
				result.setStatus("partUpload");
			}
			ChunkDao chunkDao = new ChunkDao();
			map.put("chunks", chunkDao.getChunksByMd5(md5));
		}
		// The file entry is null when the status is noConfig.
		map.put("file", file);
		result.setData(map);
		return result;
	}
	
	/**
	 * 流式分片文件上传
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 */
	public void uploadChunkFile(HttpServletRequest request,HttpServletResponse response) throws SwordBaseCheckedException{
		String chunk = request.getParameter("chunk");
		String md5 = request.getParameter("md5");
		// chunkSize is parsed before anything else, so a missing or non-numeric value throws
		// NumberFormatException.
		long chunkSize = Long.parseLong(request.getParameter("chunkSize"));
		// A missing chunk index is treated as chunk 0, i.e. a single-chunk upload.
		if(chunk==null){
			chunk = "0";
		}
		PdWebFileupload fileEntity = new FileDao().getFileById(md5);
		// Returns without writing when beforeSendFile has not created the record first.
		if(fileEntity == null || fileEntity.getFilePath() == null){
			return;
		}
		String filePath = fileEntity.getFilePath();
	    InputStream in = null;
	    RandomAccessFile randomFile = null;
	    try {  
	    	/*参数：name*/
	        in = request.getPart("file").getInputStream();
	        randomFile = new RandomAccessFile(filePath, "rw");
	        // Each chunk goes to its own offset, e.g. chunkSize 5242880 and chunk 3 give 15728640,
	        // so chunks may arrive in any order; mode "rw" creates the file if absent.
	        long index = chunkSize*Long.parseLong(chunk);
            randomFile.seek(index);
            byte[] buf = new byte[4096];  
	        int i = 0;
	        while((i = in.read(buf)) != -1){  
	        	randomFile.write(buf,0, i);
	        }
	        // The chunk row is saved only after its bytes are fully written, so an interrupted
	        // chunk stays unlisted and is sent again.
	        PdWebFileuploadChunk chunkEntity = new PdWebFileuploadChunk();
	        chunkEntity.setChunk(Integer.parseInt(chunk));
	        chunkEntity.setMd5(md5);
	        ChunkDao chunkDao = new ChunkDao();
	        chunkDao.saveChunkInfo(chunkEntity);
	    } catch (IOException e) {  
	        e.printStackTrace();  
	        // Rethrown unchecked so the caller sees the failure instead of a silent return.
	        throw new RuntimeException(e);
	    } catch (ServletException e) {  
	        e.printStackTrace();  
	        throw new RuntimeException(e);
	    }finally{
	    	try {
	    		if(randomFile!=null){
	    			randomFile.close();
	    		}
	    		if(in!=null){
	    			in.close();
	    		}
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	}
	
	/**
	 * 上传完毕后删除分片信息表数据，并置文件状态为已上传完成，改变文件引用数量
	 * @param md5 String
	 */
	public void afterSendFile(String md5) throws SwordBaseCheckedException{
		ChunkDao chunkDao = new ChunkDao();
		// Chunk rows are removed before the record is marked completed; a missing record makes
		// file null and the next line throws NullPointerException.
		chunkDao.delChunksByMd5(md5);
		FileDao dao = new FileDao();
		PdWebFileupload file = dao.getFileById(md5);
		file.setCompleted(1);
		//刚上传完成，引用数量+1
		file.setReferenceNum(file.getReferenceNum()+1);
		dao.saveFile(file);
	}
	
	/**
	 * 文件下载
	 * @param response HttpServletResponse
	 * @param id String
	 */
	public void fileDownload(HttpServletResponse response,String id){
		FileDao dao = new FileDao();
		PdWebFileupload file = dao.getFileById(id);
		InputStream in = null;
		OutputStream out = null;
		try {
	        in = new BufferedInputStream(new FileInputStream(file.getFilePath()));
	        // The name is URL-encoded as UTF-8, so spaces become "+".
	        response.addHeader("Content-Disposition", "attachment;filename="+URLEncoder.encode(new StringBuilder(String.valueOf(file.getFileName())).append(".").append(file.getFileSuffix()).toString(), "UTF-8"));
	        // The length comes from the stored fileSize string supplied at upload time, not from
	        // the file on disk.
	        response.addHeader("Content-Length", new StringBuilder().append(file.getFileSize()).toString());
	        response.setContentType("application/octet-stream");  
	        out = new BufferedOutputStream(response.getOutputStream());  
	        byte[] buf = new byte[4096];  
	        int i = 0;  
	        while((i = in.read(buf)) != -1){  
	            out.write(buf, 0, i);
	            // Flushing after each 4096-byte buffer pushes data to the client as it is read.
	            out.flush();
	        }
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }finally{
	    	try {
    			if(out!=null){
    				out.close();
    			}
    			if(in!=null){
	    			in.close();
    			}
	    	} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	}
	
	/**
	 * 删除文件，判断文件的引用数量，引用数量为0才真正删除文件
	 * @param id String
	 */
	public ServiceResult delFile(String id) throws SwordBaseCheckedException{
		FileDao dao = new FileDao();
		PdWebFileupload fileEntity = dao.getFileById(id);
		ServiceResult result = new ServiceResult();
		//引用数量-1 
		int num = fileEntity.getReferenceNum()-1;
		if(num == 0){
			//真正删除文件
			File file = new File(fileEntity.getFilePath());
			// The delete result is ignored; the database row is removed either way.
			if(file.isFile() && file.exists()){
				file.delete();
			}
			//删除数据库的数据
			result.setSuccess(new FileDao().delFile(fileEntity));
		}else{
			//引用数量保存到数据库
			fileEntity.setReferenceNum(num);
			dao.saveFile(fileEntity);
			//只是少了引用，结果还是成功
			result.setSuccess(true);
		}
		// The entity is returned even when its row has just been deleted.
		result.setData(fileEntity);
		return result;
	}
}
