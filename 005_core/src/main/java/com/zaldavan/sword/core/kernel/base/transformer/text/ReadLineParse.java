/*
 * Reads an input stream line by line and passes each line, with its row number, to a
 * SwordTextHandler.
 */
package com.zaldavan.sword.core.kernel.base.transformer.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicInteger;

public class ReadLineParse {
	
	/**
	 * The counter belongs to the instance and is never reset. Rows start at 0, and a second Parse
	 * on the same object continues numbering from where the first stopped.
	 */
	private AtomicInteger curr_row = new AtomicInteger(0);
	
	public ReadLineParse(){
	}
	
	public void Parse(InputStream in, SwordTextHandler handler) {
		// No charset is passed, so the bytes are decoded with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));  
		String sRecord = "";
		try {
			while ((sRecord = reader.readLine()) != null) {
				handler.handLine(sRecord, curr_row.getAndIncrement());
			}
		} catch (IOException e) {
			// An I/O failure during reading reaches the caller as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
