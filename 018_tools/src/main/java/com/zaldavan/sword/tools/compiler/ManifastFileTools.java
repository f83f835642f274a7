/*
 * Collects the files under a directory that match semicolon-separated Ant include patterns, joins
 * their bytes in the order DirectoryScanner returns them and hashes the result with
 * SwordSecurityUtils.md5. The digest is published as a system property and, when an output file is
 * set, written to it as "name=digest". main fills the four fields only when given exactly four
 * arguments. execute falls back to system properties for any field left null or empty, so it must
 * run before getIncludeFiles and md5, which read dir and includes.
 */
package com.zaldavan.sword.tools.compiler;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordSecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.tools.ant.DirectoryScanner;

/**
 * 
 * 通过一定的规则对目录下的文件计算MD5值并把结果放置在指定的环境变量中和指定的文件中
 * 
 */
public class ManifastFileTools {
	/** 环境变量名 */
	private String propertyName = null;

	/** 扫描目录 */
	private String dir = null;

	/** md5文件 */
	private String md5File = null;

	/** 过虑条件 */
	private String includes = null;

	/**
	 * 主函数，供手工调用与JAVA调用
	 * java ManifastFileTools propertyName dir md5File includes
	 * 
	 * @param args 参数
	 */
	public static void main(String args[]) {
		ManifastFileTools mf = new ManifastFileTools();
		// With any other argument count the fields stay null and execute takes all four values
		// from system properties, for example -Ddir=build.
		if (args.length == 4) {
			mf.propertyName = args[0];
			mf.dir = args[1];
			mf.md5File = args[2];
			mf.includes = args[3];
		}
		try {
			// Failures are only printed, so main returns normally even when scanning, hashing or
			// writing fails.
			mf.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 执行函数,主功能函数
	 * 
	 * @throws Exception 异常
	 */
	public void execute() throws Exception {
		if (propertyName == null || "".equals(propertyName)) {
			propertyName = System.getProperty("propertyName");
		}

		if (dir == null || "".equals(dir)) {
			dir = System.getProperty("dir");
		}

		if (includes == null || "".equals(includes)) {
			includes = System.getProperty("includes");
		}

		if (md5File == null || "".equals(md5File)) {
			md5File = System.getProperty("md5File");
		}

		// md5 builds each path as dir + fileName, so the separator is needed: "build" becomes
		// "build/" and "a/B.class" then opens "build/a/B.class".
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}

		System.out.println("MD5结果环境变量名:" + propertyName);
		System.out.println("扫描目标目录:" + dir);
		System.out.println("过滤条件:" + includes);
		System.out.println("MD5文件:" + md5File);

		String[] files = this.getIncludeFiles();
		String md5 = this.md5(files);
		System.out.println("MD5值:" + md5);

		// The property is set even when no output file is configured.
		System.setProperty(this.propertyName, md5);
		if (md5File != null && !"".equals(md5File)) {
			// The parent of the absolute path is created first so FileOutputStream can open a file
			// in a directory that does not exist yet.
			File f = new File((new File(md5File)).getAbsoluteFile().getParentFile().getAbsolutePath());
			if (!f.exists()) {
				f.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(md5File);
			// Any earlier content is replaced by a single "propertyName=md5" line, with no
			// trailing newline, in the platform default charset.
			fos.write((propertyName + "=" + md5).getBytes());
			fos.close();
		}
	}

	/**
	 * 根据条件得到一个目录下匹配条件的文件列表
	 * 
	 * @return 文件数组
	 */
	private String[] getIncludeFiles() {
		DirectoryScanner directoryScanner = new DirectoryScanner();
		directoryScanner.setBasedir(dir);
		String[] includesStrs = includes.split(";");
		directoryScanner.setIncludes(includesStrs);
		directoryScanner.scan();
		return directoryScanner.getIncludedFiles();
	}

	/**
	 * 求MD5
	 * 
	 * @param fileNames 文件
	 * @return MD5值
	 * @throws Exception 异常
	 */
	private String md5(String[] fileNames) throws SwordBaseCheckedException, Exception {
		// The contents of all files are buffered in memory, so the digest covers their
		// concatenation. If no file matches, the digest is taken over zero bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (String fileName : fileNames) {
			FileInputStream fis = null;
			byte[] buf = new byte[8192];
			int len = -1;
			try {
				fis = new FileInputStream(dir + fileName);
				while ((len = fis.read(buf)) != -1) {

					baos.write(buf, 0, len);
				}
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		}
		return SwordSecurityUtils.md5(baos.toByteArray());
	}
}
