/*
 * Reads an input stream line by line, decoded with the platform default charset, and hands each
 * line with a zero-based row number to a SwordTextHandler; read errors surface as unchecked
 * exceptions.
 */
package com.zaldavan.sword.kernel.base.transformer.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicInteger;

/** 
 * <p>Description : 逐行解析</p>
 */
public class ReadLineParse {
	/**
	 * Never reset, so row numbers continue across Parse calls on one instance.
	 */
	private AtomicInteger curr_row = new AtomicInteger(0);

	public void Parse(InputStream in, SwordTextHandler handler) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		String sRecord;
		try {
			while ((sRecord = reader.readLine()) != null) {
				handler.handLine(sRecord, curr_row.getAndIncrement());
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
