package com.zaldavan.sword.kernel.base.sequence;

import java.io.IOException;

/**
*
* 流水序列存储
*/
public interface ISequencePersistence {
	
	/**
	 * 从存储器中加载流水序列
	 * 
	 * @return
	 */
	public int loadAllFromFile(boolean readUnSavedData) throws IOException;
	
	/**
	 * 保存流水序列当前值到文件
	 */
	public int saveAllToFile() throws IOException;
	
	/**
	 * 保存当前信息到文件
	 * 
	 * @param codeInfo
	 * @param newValue
	 */
	public void saveToFile(IUnforceBillCodeInfo codeInfo, long newValue, boolean writeToFile)throws IOException;
	
}
