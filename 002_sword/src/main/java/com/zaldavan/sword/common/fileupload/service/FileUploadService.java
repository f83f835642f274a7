/*
 * Exposes the sword-room/fileupload service container, where each service builds a response for
 * the request and delegates to FileDao or FileUploadSupport. Uploads are checked by md5 in
 * beforeSendFile, sent chunk by chunk through uploadChunkFile, and marked complete by
 * afterSendFile. Download and delete work by file id. afterSendFile and delFile run only when
 * SwordLockUtils.tryLock grants the lock for their module and service names; otherwise the
 * response goes back without a model.
 */
package com.zaldavan.sword.common.fileupload.service;

import com.zaldavan.sword.common.fileupload.dao.FileDao;
import com.zaldavan.sword.common.fileupload.entity.PdWebFileupload;
import com.zaldavan.sword.common.fileupload.support.FileUploadSupport;
import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordLockUtils;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件上传下载服务类
 *
 */
@ServiceContainer(value="sword-room/fileupload",memo="信息发布")
public class FileUploadService  {

	@Service(value = "getFilesByIds", memo = "获取多条文件数据")
	public ISwordResponse getFilesByIds(ISwordRequest iReq) throws Exception {

		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		FileDao dao = new FileDao();
		// The ids string is semicolon separated, and each file found becomes a map of swordFileId,
		// size and full name.
		dRes.setModel(dao.getFilesByIds((String)iReq.getData("ids")));
		return dRes;
	}
	
	@Service(value = "beforeSendFile", memo = "文件上传前验证")
	public ISwordResponse beforeSendFile(ISwordRequest iReq) throws Exception {

		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		FileUploadSupport support = new FileUploadSupport();
		// Values are passed exactly as stored in the request data, without casts.
		dRes.setModel(support.beforeSendFile(iReq.getData("md5"), iReq.getData("fileFullName"), iReq.getData("fileSize"), iReq.getData("fileMiddleDir")));
		return dRes;
	}
	
	@Service(value = "uploadChunkFile", memo = "上传分片文件")
	public ISwordResponse uploadChunkFile(ISwordRequest iReq,HttpServletRequest request,HttpServletResponse response) throws Exception {

		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		FileUploadSupport support = new FileUploadSupport();
		// The support class works on the servlet request and response directly, so the model is
		// set to null.
		support.uploadChunkFile(request, response);
		dRes.setModel(null);
		return dRes;
	}
	
	@Service(value = "afterSendFile", memo = "上传完毕修改状态")
	public ISwordResponse afterSendFile(ISwordRequest iReq) throws Exception {

		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		String module = "sword-room/fileupload";
		String service = "afterSendFile";
		//设置并发锁
		if(SwordLockUtils.tryLock(module, service, true)){
			FileUploadSupport support = new FileUploadSupport();
			support.afterSendFile(iReq.getData("md5"));
			ServiceResult result = new ServiceResult();
			result.setSuccess(true);
			dRes.setModel(result);
		}
		return dRes;
	}
	
	@Service(value = "fileDownload", memo = "文件下载")
	public ISwordResponse fileDownload(ISwordRequest iReq,HttpServletResponse response,String id) throws Exception {

		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		FileUploadSupport support = new FileUploadSupport();
		// The support class writes the content to the servlet response, so the returned response
		// carries no model.
		support.fileDownload(response,id);
		return dRes;
	}
	
	@Service(value = "delFile", memo = "文件删除")
	public ISwordResponse delFile(ISwordRequest iReq) throws Exception {

		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		String module = "sword-room/fileupload";
		String service = "delFile";
		//设置并发锁
		if(SwordLockUtils.tryLock(module, service, true)){
			FileUploadSupport support = new FileUploadSupport();
			// The support class's delete result becomes the model.
			dRes.setModel(support.delFile((String)iReq.getData("id")));
		}
		return dRes;
	}
	
	@Service(value = "sqlInject", memo = "sql注入测试")
	public ISwordResponse sqlInject(ISwordRequest iReq) throws Exception {

		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String sql = "select * from pd_web_fileupload where id=?";
		// The id is bound as a parameter rather than joined into the SQL text.
		PdWebFileupload entity = (PdWebFileupload) dao.findOneBySql(PdWebFileupload.class, sql, new Object[]{(String)iReq.getData("id")});
		dRes.setModel(entity);
		return dRes;
	}
}
