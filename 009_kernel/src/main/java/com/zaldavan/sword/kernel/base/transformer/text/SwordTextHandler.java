/*
 * Callback that receives each text line with its row number.
 */
package com.zaldavan.sword.kernel.base.transformer.text;

/** 
 * <p>Description : 解析文本行过程中回调方法</p>
 */
public abstract class SwordTextHandler {
	public abstract void handLine(final String line, int row);
}
