package com.zaldavan.sword.kernel.base.transformer;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 转换器接口
 * 
 */
public interface ITransformer {

	/**
	 * 转换处理
	 * 
	 * @param swordData
	 *            待转换的数据
	 * @param format
	 *            待转换成的格式
	 */
	public Object transform(Object swordData, String format)
			throws SwordBaseCheckedException;

}
