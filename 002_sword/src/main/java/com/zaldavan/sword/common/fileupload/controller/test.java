/*
 * Prints the IN clause SQLUtil.in builds for column id from split ids.
 */
package com.zaldavan.sword.common.fileupload.controller;

import com.zaldavan.sword.utils.sqlUtils.SQLUtil;

public class test {
	public static void main(String[] args) {
		System.out.println(SQLUtil.in("id", "1,2,3,4".split(";")));
	}
}
