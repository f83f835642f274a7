/*
 * Stores and queries per-chunk upload records in table pd_web_fileupload_chunk, keyed by a file's
 * md5. Saving gives each record a fresh id, lookup returns the chunk values already stored for an
 * md5, and delete removes every record for that md5.
 */
package com.zaldavan.sword.common.fileupload.dao;

import com.zaldavan.sword.common.fileupload.entity.PdWebFileuploadChunk;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;

import java.util.List;
import java.util.UUID;

public class ChunkDao {
	/**
	 * 保存分片文件信息
	 * @param chunkInfo PdWebFileuploadChunk
	 * @return boolean
	 */
	public boolean saveChunkInfo(PdWebFileuploadChunk chunkInfo){
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		boolean result = false;
		try {
			// A random UUID with its hyphens stripped gives a 32-character hex id, overwriting any
			// id already set on the entity.
			chunkInfo.setId(UUID.randomUUID().toString().replace("-",""));
			result = dao.insert(chunkInfo);
		} catch (SwordBaseCheckedException e) {
			// Insert failures are swallowed, so callers only see false.
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 根据md5获取文件的上传情况
	 * @param md5 String
	 * @return List<PdWebFileuploadChunk>
	 */
	public List<PdWebFileuploadChunk> getChunksByMd5(String md5){
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		// Only the chunk column is selected, so the other fields of the returned entities are left
		// unset.
		String sql = "select chunk from pd_web_fileupload_chunk where md5=?";
		List<PdWebFileuploadChunk> chunks = dao.findAllBySql(PdWebFileuploadChunk.class, sql, new Object[]{md5});
		return chunks; 
	}
	
	/**
	 * 根据md5删除文件的上传信息
	 * @param md5 String
	 */
	public void delChunksByMd5(String md5) throws SwordBaseCheckedException{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String sql = "delete from pd_web_fileupload_chunk where md5=?";
		dao.deleteBySql(sql, new Object[]{md5});
	}
}
