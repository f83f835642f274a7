/*
 * Command-line tool that rewrites class references across source trees. main starts the platform
 * and loads the mapping file into the static replaceInfo list. It then walks the comma-separated
 * directories, collecting .java files into the static javaFiles list, and hands that list to a
 * thread-group parallel engine that runs JavaFileProcess on each file. The mapping file is parsed
 * before any scan, so a bad mapping stops the run before any file is changed.
 */
package com.zaldavan.sword.tools.replace;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCMapper;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordParallelComputingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReplaceClass {
	private final static SwordLogUtils log = SwordLogUtils.getLogger(ReplaceClass.class);
	/**
	 * Filled by findJavaFile and returned as the engine's work list by the mapper.
	 */
	private final static LinkedList<Object> javaFiles = new LinkedList<Object>();
	private final static List<ReplaceInfo> replaceInfo = new ArrayList<ReplaceInfo>();

	public static void main(String[] args) throws Exception {
		// Exactly two arguments are expected: the directory list and the mapping file.
		if (args.length != 2) {
			System.out.println("配置信息错误"
					+ "java TestMain <目录1>[,<目录2>,..,<目录n>] 替换文件");
			return;
		}
		SwordPlatformManager.startPlatform();
		parseDataFile(args[1]);
		String[] dirs = args[0].split(",");
		File[] fileDir = new File[dirs.length];
		for (int i = 0; i < dirs.length; i++) {
			fileDir[i] = new File(dirs[i]);
		}
		findJavaFile(fileDir);
		processJavaFile();
	}

	private static void findJavaFile(File[] dirs) {
		for (File dir : dirs) {
			// The filter collects .java files as a side effect and returns only subdirectories,
			// skipping .svn and webapp in any letter case. listFiles gives null for a path that is
			// not a readable directory, so such a path adds nothing, even a .java file passed
			// directly.
			File[] subDirs = dir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File file) {
					if (file.isFile() && file.getName().endsWith(".java")) {
						javaFiles.add(file);
						return false;
					} else if (file.isDirectory()
							&& !file.getName().equalsIgnoreCase(".svn")
							&& !file.getName().equalsIgnoreCase("webapp")) {
						return true;
					} else {
						return false;
					}
				}
			});
			if (subDirs != null && subDirs.length > 0) {
				findJavaFile(subDirs);
			}
		}
	}

	private static void processJavaFile() throws SwordBaseCheckedException {
		log.info("需要处理Java文件个数:" + javaFiles.size());
		ISwordPCEngine pcEngine = null;
		pcEngine = SwordParallelComputingUtils.createPCEngine("ReplaceFile", 10,
				javaFiles.size(),
				SwordParallelComputingUtils.ParallelComputingMode.ThreadGroup);
		pcEngine.fire(new ISwordPCMapper() {

			@Override
			public LinkedList<Object> map() throws SwordBaseCheckedException {
				return javaFiles;
			}

		}, new JavaFileProcess(replaceInfo), null, true);
		log.info("文件处理完成");

		// Per-file failures are read back from the engine after fire returns and printed.
		for(SwordBaseCheckedException ex: pcEngine.getExceptions())
			ex.printStackTrace();
	}

	private static void parseDataFile(String dataFile) throws SwordBaseCheckedException {
		File f = new File(dataFile);
		String buf = null;
		if (f.isFile() && f.canRead()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(f));
				while ((buf = reader.readLine()) != null) {
					// Each line must split into exactly two parts, so a blank line yields one part
					// and aborts parsing.
					String[] cc = buf.split("->");
					ReplaceInfo info = new ReplaceInfo();
					if (cc.length != 2) {
						throw new SwordBaseCheckedException(
								"数据文件为文本文件，每行格式为:原类全限定名->目标类全限定名");
					}
					info.fullSourceClass = cc[0];
					info.fullDestClass = cc[1];
					// The short name is the text after the last dot, so com.x.Foo gives Foo. With
					// no dot, lastIndexOf returns -1, so the whole name is kept.
					info.shortSourceClass = cc[0].substring(cc[0].lastIndexOf('.') + 1);
					info.shortDestClass = cc[1].substring(cc[1].lastIndexOf('.') + 1);
					replaceInfo.add(info);
				}
			} catch (SwordBaseCheckedException ex) {
				// The exception is rethrown unchanged so the format error is not wrapped in the
				// generic read error.
				throw ex;
			} catch (Exception ex) {
				throw new SwordBaseCheckedException("读取文件或解析" + dataFile + "时发生错误",
						ex);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
						throw new SwordBaseCheckedException("关闭文件" + dataFile
								+ "时发生错误", ex);
					}
				}
			}

			if (replaceInfo.isEmpty()) {
				throw new SwordBaseCheckedException("数据文件中没有替换配置信息");
			}
		} else {
			throw new SwordBaseCheckedException(dataFile + "不是文件或不可读取");
		}
	}
}
