/*
 * Rewrites one Java source file in place for the parallel engine. The whole file is read as UTF-8
 * into memory, and every mapping is applied as whole-word regular-expression replacements. The
 * result overwrites the same file as UTF-8. Read and write failures, including failures on close,
 * are rethrown as checked exceptions naming the file, and progress is reported only after a
 * successful write.
 */
package com.zaldavan.sword.tools.replace;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCProcesser;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.AbsSwordPCEngine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;

class JavaFileProcess implements ISwordPCProcesser {
	private final List<ReplaceInfo> replaceInfo;

	public JavaFileProcess(List<ReplaceInfo> replaceInfo) {
		this.replaceInfo = replaceInfo;
	}

	@Override
	public void processer(Object arg, Map result, AbsSwordPCEngine.WorkAchieved achieved)
			throws SwordBaseCheckedException {
		// The engine hands over each item from the mapper's list, and here every item is a File.
		File javaFile = (File) arg;
		BufferedReader reader = null;
		BufferedWriter writer = null;
		String str = null;
		StringBuilder javaCode = new StringBuilder();
		System.out.println("开始处理:" + javaFile);
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(javaFile), "UTF-8"));
			while ((str = reader.readLine()) != null) {
				// Each line is re-terminated with \n, so CRLF endings become LF and a file without
				// a final newline gains one.
				javaCode.append(str).append("\n");
			}
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("读取文件" + javaFile + "时发生错误",
					ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
					reader = null;
				} catch (IOException ex) {
					throw new SwordBaseCheckedException("关闭读取的文件"
							+ javaFile + "时发生错误", ex);
				}
			}
		}

		str = replace(javaCode.toString());

		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(javaFile), "UTF-8"));
			writer.write(str);
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("保存文件" + javaFile + "时发生错误",
					ex);
		} finally {
			if (writer != null) {
				try {
					writer.close();
					writer = null;
				} catch (IOException ex) {
					throw new SwordBaseCheckedException("关闭待保存的文件" + javaFile
							+ "时发生错误", ex);
				}
			}
		}

		// One unit of work is reported per file, and only once the rewrite has been saved.
		achieved.doWork(1L);
	}

	private String replace(String javaCode) {
		for (ReplaceInfo info : replaceInfo) {
			// For each mapping the full name is replaced before the short name. For example,
			// a.b.Foo->c.d.Bar first turns a.b.Foo into c.d.Bar, then turns any remaining
			// standalone Foo into Bar.
			javaCode = javaCode.replaceAll("\\b" + info.fullSourceClass + "\\b",
					info.fullDestClass);
			javaCode = javaCode.replaceAll("\\b" + info.shortSourceClass + "\\b",
					info.shortDestClass);
		}
		return javaCode;
	}
}
