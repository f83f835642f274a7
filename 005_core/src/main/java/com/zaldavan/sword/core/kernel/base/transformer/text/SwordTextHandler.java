/*
 * A callback base that receives each text line together with the row number assigned by
 * ReadLineParse.
 */
package com.zaldavan.sword.core.kernel.base.transformer.text;

public abstract class SwordTextHandler {
	public abstract void handLine(String line, int row);
}
