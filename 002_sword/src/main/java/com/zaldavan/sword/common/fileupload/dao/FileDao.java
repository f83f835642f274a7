/*
 * Reads and writes file records in pd_web_fileupload through the shared persistence service. It
 * can look up one id, or look up a semicolon-separated id list and reshape the results into maps
 * for the client. It can also save or update a record, delete one, and mark an upload complete.
 * Record ids double as file md5 values, since updateCompleted binds the md5 to the id column.
 */
package com.zaldavan.sword.common.fileupload.dao;

import com.zaldavan.sword.common.fileupload.entity.PdWebFileupload;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.utils.sqlUtils.SQLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDao {
	/**
	 * 根据id查询文件信息
	 * @param id String
	 * @return PdWebFileupload
	 */
	public PdWebFileupload getFileById(String id){
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String sql = "select * from pd_web_fileupload where id=?";
		PdWebFileupload entity = (PdWebFileupload) dao.findOneBySql(PdWebFileupload.class, sql, new Object[]{id});
		return entity;
	}
	
	/**
	 * 根据多个id（以;分隔）查询文件信息
	 * @param ids String
	 * @return List<Map<String,Object>>
	 */
	public List<Map<String,Object>> getFilesByIds(String ids){
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// Ids are split on semicolons, so "a;b" becomes two values; the constant 1=1 condition
		// lets the clause from SQLUtil.in be appended straight after it.
		String sql = new StringBuilder("select * from pd_web_fileupload where 1=1 ").append(SQLUtil.in("id", ids.split(";"))).toString();
		
		// The parameter array is empty, so any id values must already be in the SQL text.
		List<PdWebFileupload> list = dao.findAllBySql(PdWebFileupload.class, sql, new Object[]{});
		
		List<Map<String,Object>> resultList = new ArrayList<Map<String,Object>>();
		for(PdWebFileupload file:list){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("swordFileId", file.getId());
			map.put("size", file.getFileSize());
			// File name and suffix are joined with a dot, so report and pdf give report.pdf;
			// String.valueOf turns a null name into the text null.
			map.put("name", new StringBuilder(String.valueOf(file.getFileName())).append(".").append(file.getFileSuffix()).toString());
			resultList.add(map);
		}
		return resultList;
	}
	
	/**
	 * 保存文件信息
	 * @param file PdWebFileupload
	 * @return boolean
	 */
	public boolean saveFile(PdWebFileupload file){
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		boolean result = false;
		try {
			result = dao.saveOrUpdate(file);
		} catch (SwordBaseCheckedException e) {
			// Failures are swallowed and reported as false.
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 删除文件信息
	 * @param file PdWebFileupload
	 * @return boolean
	 */
	public boolean delFile(PdWebFileupload file) throws SwordBaseCheckedException{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		boolean result = false;
		result = dao.delete(file);
		return result;
	}
	
	/**
	 * 置文件为上传完成
	 * @param md5 String
	 */
	public void updateCompleted(String md5) throws SwordBaseCheckedException{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String sql = "update pd_web_fileupload set completed=1 where id=?";
		dao.updateBySql(sql, new Object[]{md5});
	}
}
