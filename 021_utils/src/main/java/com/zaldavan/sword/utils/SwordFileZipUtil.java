/*
 * Writes one file into a ZIP archive at zipFileName, truncating any file already there. The entry
 * is named base plus the source file's simple name. The output stream is opened first and closed
 * in finally whether or not the entry is written. An uncreatable target maps to code UT-11020 and
 * a missing source to UT-11005.
 */
package com.zaldavan.sword.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.tools.zip.ZipOutputStream;

/**
 * 把文件压缩为ZIP文件
 */
public class SwordFileZipUtil {
	/**
	 * 把一个文件压缩为ZIP文件，已有的ZIP文件被覆盖
	 * 
	 * @param zipFileName
	 *            生成的ZIP文件
	 * @param base
	 *            条目在ZIP中的目录前缀，""表示根目录
	 * @param sourceFile
	 *            要压缩的文件
	 * @throws SwordBaseCheckedException
	 */
	public static void zip(String zipFileName, String base, String sourceFile) throws SwordBaseCheckedException {
		ZipOutputStream zos;
		try {
			zos = SwordCompressUtils.createZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
		} catch (FileNotFoundException ex) {
			throw new SwordBaseCheckedException("UT-11020:无法创建ZIP文件" + zipFileName, ex);
		}
		try {
			// base is prepended as is, so a directory prefix needs its own trailing slash: base
			// "logs/" and dir/app.log give the entry logs/app.log.
			SwordCompressUtils.putZipEntry(zos, base + new File(sourceFile).getName(),
					new BufferedInputStream(new FileInputStream(sourceFile)), true);
		} catch (FileNotFoundException ex) {
			throw new SwordBaseCheckedException("UT-11005:源文件" + sourceFile + "不存在", ex);
		} finally {
			SwordCompressUtils.closeZipOutputStream(zos);
		}
	}
}
