/*
 * Compression helpers for several formats. Byte arrays and streams are passed to CompressUtils for
 * GZIP and ZLib, ZIP archives are built entry by entry through Apache Ant's ZipOutputStream,
 * archives are read back through ZipFileEntryIterator, and serialized objects are wrapped in GZIP.
 * Every ZIP entry is opened by createZipEntry and must be closed before the next one starts, and
 * the extraction methods refuse any entry whose path leaves the target directory. compressFiles
 * and unCompressFiles share a private layout of length-prefixed names and GZIP blocks. Compression
 * feeds a bounded queue from a background engine thread while the caller writes; decompression
 * lets workers claim records through one shared file handle.
 */
package com.zaldavan.sword.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCMapper;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCProcesser;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCReducer;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.AbsSwordPCEngine;
import com.zaldavan.sword.kernel.platform.component.utils.CompressUtils;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordParallelComputingUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipInputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class SwordCompressUtils {
	/**
	 * Used only by the putZipEntry variants, to log the start and end of each entry.
	 */
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordCompressUtils.class);

	///////////////////////////////////////////////////////bytes压缩///////////////////////////////////////////////////////
	/**
	 * 使用GZIP方式压缩字节数组
	 * 
	 * @param bytes
	 *            要压缩的数据
	 * @return 返回压缩数据
	 * @throws SwordBaseCheckedException
	 */
	public static byte[] compressByteArrayByGZip(byte[] bytes) throws SwordBaseCheckedException {
		// The byte-array and stream methods only forward to CompressUtils, so their handling of
		// null or corrupt input is whatever that class does.
		return CompressUtils.compressByteArrayByGZip(bytes);
	}

	/**
	 * 使用GZIP方式解压字节数组
	 * 
	 * @param array
	 *            要解压的数据
	 * @return 返回解压数据
	 * @throws SwordBaseCheckedException
	 */
	public static byte[] unCompressByteArrayByGZip(byte[] array) throws SwordBaseCheckedException {
		return CompressUtils.unCompressByteArrayByGZip(array);
	}

	/**
	 * 使用ZLib方式压缩字节数组
	 * 
	 * @param bytes
	 *            压缩数据
	 * @return 返回压缩数据
	 * @throws SwordBaseCheckedException
	 */
	public static byte[] compressByteArrayByZLib(byte[] bytes) throws SwordBaseCheckedException {
		return CompressUtils.compressByteArrayByZLib(bytes);
	}

	/**
	 * 使用ZLib方式解压字节数组
	 * 
	 * @param bytes
	 *            解压数据
	 * @return 返回解压数据
	 * @throws SwordBaseCheckedException
	 */
	public static byte[] unCompressByteArrayByZLib(byte[] bytes) throws SwordBaseCheckedException {
		return CompressUtils.unCompressByteArrayByZLib(bytes);
	}

	///////////////////////////////////////////////////////输入、输出流压缩///////////////////////////////////////////////////////
	/**
	 * 使用GZIP方式压缩输入流
	 * 
	 * @param is
	 *            输入流
	 * @param os
	 *            输出流
	 * @param autoCloseInputStream
	 *            是否自动关闭输入流，true表示自动关闭，false表示需要手动关闭，如果输出流也需要关闭，需要手动进行关闭
	 * @throws SwordBaseCheckedException
	 */
	public static void compressStreamByGZIP(InputStream is, OutputStream os, boolean autoCloseInputStream) throws SwordBaseCheckedException {
		CompressUtils.compressStreamByGZIP(is, os, autoCloseInputStream);
	}

	/**
	 * 使用GZIP方式解压缩输入流
	 * 
	 * @param is
	 *            GZIP压缩数据的输入流
	 * @param os
	 *            输出流
	 * @param autoCloseOutputStream
	 *            是否自动关闭输出流，true表示自动关闭，false表示需要手动关闭，如果输入流也需要关闭，需要手动进行关闭
	 * @throws SwordBaseCheckedException
	 */
	public static void unCompressStreamByGZIP(InputStream is, OutputStream os, boolean autoCloseOutputStream) throws SwordBaseCheckedException {
		CompressUtils.unCompressStreamByGZIP(is, os, autoCloseOutputStream);
	}

	///////////////////////////////////////////////////////ZIP流压缩///////////////////////////////////////////////////////
	/**
	 * 创建ZIP输出流
	 * 
	 * @param os
	 *            用来创建ZIP输出流的输出流
	 * @return ZIP输出流
	 */
	public static ZipOutputStream createZipOutputStream(OutputStream os) {
		ZipOutputStream zos = null;
		// An existing ZipOutputStream is reused rather than wrapped a second time, so the settings
		// below apply to the caller's own stream; the result must be closed, for example with
		// closeZipOutputStream, to finish the archive.
		if (os instanceof ZipOutputStream) {
			zos = (ZipOutputStream) os;
		} else {
			zos = new ZipOutputStream(os);
		}
		// Entry names are written as UTF-8.
		zos.setEncoding("UTF-8");
		zos.setFallbackToUTF8(true);
		return zos;
	}

	/**
	 * 创建指定压缩级别的ZIP输出流
	 * 
	 * @param os
	 *            ZIP流输出对象
	 * @param level
	 *            压缩级别
	 * @return ZIP输出流
	 */
	public static OutputStream createZipOutputStream(OutputStream os, int level) {
		// Same as the one-argument form, but it also sets the deflate level; the result is typed
		// as OutputStream, so callers cast it back to ZipOutputStream before passing it to
		// putZipEntry.
		ZipOutputStream zos = null;
		if (os instanceof ZipOutputStream) {
			zos = (ZipOutputStream) os;
		} else {
			zos = new ZipOutputStream(os);
		}
		zos.setEncoding("UTF-8");
		zos.setFallbackToUTF8(true);
		// The level follows java.util.zip.Deflater, where 0 stores the data and 9 compresses
		// hardest.
		zos.setLevel(level);
		return zos;
	}

	/**
	 * 创建ZIP文件压缩条目
	 * 
	 * @param zos
	 *            Zip输出流
	 * @param entryName
	 *            Zip文件压缩条目名字
	 * @param isDirectory
	 *            条目是否是一个目录
	 * @param autoClose
	 *            是否自动关闭条目，目录条目总是自动关闭
	 * @throws SwordBaseCheckedException
	 */
	private static void createZipEntry(ZipOutputStream zos, String entryName, boolean isDirectory, boolean autoClose) throws SwordBaseCheckedException {
		// ZIP marks a directory by a trailing slash in its entry name, so a directory "a/b"
		// becomes "a/b/"; file names are left as given.
		if (isDirectory && !entryName.endsWith("/")) {
			entryName += "/";
		}
		try {
			ZipEntry entry = new ZipEntry(entryName);
			// The entry comment repeats the name, and every entry, file or directory, gets Unix
			// mode 0755.
			entry.setComment(entryName);
			entry.setUnixMode(0755);
			zos.putNextEntry(entry);
			// A directory entry carries no data and is closed at once; a file entry stays open so
			// the caller can write its bytes and then call closeEntry.
			if (isDirectory || autoClose) {
				zos.closeEntry();
			}
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("UT-11001:增加ZIP文件条目" + entryName + "时发生错误", ex);
		}
	}

	/**
	 * 向ZIP输出流写入压缩条目
	 * 
	 * @param zos
	 *            Zip输出流
	 * @param entryName
	 *            Zip文件压缩条目名字
	 * @param is
	 *            压缩条目数据的输入流
	 * @param autoCloseInputStream
	 *            是否自动关闭输入流，true表示自动关闭，false表示需要手动关闭，如果输出流也需要关闭，需要手动进行关闭
	 * @throws SwordBaseCheckedException
	 */
	public static void putZipEntry(ZipOutputStream zos, String entryName, InputStream is, boolean autoCloseInputStream) throws SwordBaseCheckedException {
		// Copies in 8192-byte chunks into the entry opened just below. A failed write is reported
		// as UT-11002 and a failed read or entry close as UT-11003; the finally block closes the
		// input on request even if copying failed.
		byte[] buf = new byte[8192];
		int length = -1;
		createZipEntry(zos, entryName, false, false);
		try {
			log.info("开始压缩" + entryName + "条目");
			while ((length = is.read(buf)) != -1) {
				try {
					zos.write(buf, 0, length);
				} catch (IOException ex) {
					throw new SwordBaseCheckedException("UT-11002:向ZIP文件条目" + entryName + "写入数据时发生错误", ex);
				}
			}
			zos.closeEntry();
			log.info(entryName + "条目压缩完成!");
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("UT-11003:从输入流读取数据写入到ZIP流时发生错误，ZIP文件条目:" + entryName, ex);
		} finally {
			if (autoCloseInputStream) {
				try {
					is.close();
				} catch (IOException ex) {
					throw new SwordBaseCheckedException("UT-11004:关闭ZIP文件条目" + entryName + "数据输入流时发生错误", ex);
				}
			}
		}
	}

	/**
	 * 向ZIP输出流写入压缩条目
	 * 
	 * @param zos
	 *            Zip输出流
	 * @param entryName
	 *            Zip文件压缩条目名字
	 * @param array
	 *            压缩条目数据的字节数组
	 * @throws SwordBaseCheckedException
	 */
	public static void putZipEntry(ZipOutputStream zos, String entryName, byte[] array) throws SwordBaseCheckedException {
		// Writes the whole array as one entry; an empty array yields an empty file entry.
		createZipEntry(zos, entryName, false, false);
		try {
			log.info("开始压缩" + entryName + "条目");
			zos.write(array);
			zos.closeEntry();
			log.info(entryName + "条目压缩完成!");
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("UT-11002:向ZIP文件条目" + entryName + "写入数据时发生错误", ex);
		}
	}

	/**
	 * 添加目录，文件到ZIP输出流，此方法中写入到ZIP中的文件条目数据由于会自动关闭输入流，所以外层不需要手动关闭输入流
	 * 
	 * @param zos
	 *            Zip输出流
	 * @param directory
	 *            文件或目录
	 * @throws SwordBaseCheckedException
	 */
	public static void putZipEntry(ZipOutputStream zos, String directory) throws SwordBaseCheckedException {
		// Each listed path is named relative to directory by cutting off its absolute path plus
		// one separator, so with directory /data/in the path /data/in/a/b.txt becomes "a/b.txt".
		// Files are streamed and their inputs closed, other paths become directory entries, and a
		// null or empty listing adds nothing.
		LinkedList<String> files = SwordFileUtils.listFiles(directory);
		if (files != null && !files.isEmpty()) {
			directory = new File(directory).getAbsolutePath();// 父目录的绝对路径
			for (String name : files) {
				try {
					if (new File(name).isFile()) {
						putZipEntry(zos, name.substring(directory.length() + 1), new BufferedInputStream(new FileInputStream(name)), true);
					} else {
						createZipEntry(zos, name.substring(directory.length() + 1), true, true);
					}
				} catch (FileNotFoundException ex) {
					// A listed file that has vanished by the time it is opened surfaces as
					// UT-11005.
					throw new SwordBaseCheckedException("UT-11005:源文件" + name + "已被删除", ex);
				}
			}
		}
	}

	/**
	 * Closing the ZIP stream also writes the archive's central directory and closes the wrapped
	 * stream.
	 */
	public static void closeZipOutputStream(ZipOutputStream zos) throws SwordBaseCheckedException {
		try {
			zos.close();
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("UT-11006:关闭ZIP输出流时发生错误", ex);
		}
	}

	/**
	 * 遍历Zip文件或Zip输入流中的压缩条目
	 *
	 */
	@SuppressWarnings("unchecked")
	public static class ZipFileEntryIterator {
		/**
		 * Callback for foreach: it gets the entry name, the directory flag and a stream on that
		 * entry's data, which is closed as soon as the call returns.
		 */
		public interface ZipFileEntryProcessor {
			public void process(String name, boolean isDirectory, InputStream is) throws SwordBaseCheckedException;
		}

		/**
		 * isFile selects the mode: a ZipFile read through its entry enumeration, or a sequential
		 * ZipInputStream; exactly one of zipFile and zis is set.
		 */
		private final boolean isFile;
		private final ZipFile zipFile;
		private final ZipInputStream zis;
		/**
		 * Ant's ZipEntry extends java.util.zip.ZipEntry, so after this cast both modes can share
		 * currentEntry.
		 */
		private Enumeration<java.util.zip.ZipEntry> entries;
		private java.util.zip.ZipEntry currentEntry;
		private InputStream currentIs;
		private final boolean skipDirectory;
		/**
		 * name and isDirectory describe the entry last returned by next; they are public so loops
		 * such as unCompressZipFile can read them directly.
		 */
		public String name;
		public boolean isDirectory;

		/**
		 * The single-argument constructors skip directory entries.
		 */
		public ZipFileEntryIterator(ZipFile zipFile) {
			this(zipFile, true);
		}

		public ZipFileEntryIterator(InputStream is) {
			this(is, true);
		}

		public ZipFileEntryIterator(ZipFile zipFile, boolean skipDirectory) {
			this.isFile = true;
			this.zipFile = zipFile;
			zis = null;
			entries = (Enumeration) this.zipFile.getEntries();
			this.skipDirectory = skipDirectory;
		}

		public ZipFileEntryIterator(InputStream is, boolean skipDirectory) {
			this.isFile = false;
			zipFile = null;
			// A ZipInputStream is used as is and any other stream is wrapped, so close also closes
			// the caller's stream.
			zis = is instanceof ZipInputStream ? (ZipInputStream) is : new ZipInputStream(is);
			entries = null;
			this.skipDirectory = skipDirectory;
		}

		/**
		 * Advances to the next entry and returns false at the end. Skipped directories recurse
		 * into next, so a run of n directory entries costs n nested calls, and name and
		 * isDirectory are set before the skip check.
		 */
		public boolean next() throws SwordBaseCheckedException {
			if (isFile) {
				if (entries.hasMoreElements()) {
					currentEntry = entries.nextElement();
				} else {
					currentEntry = null;
				}
			} else {
				try {
					// In stream mode, getNextEntry first closes the previous entry, so its unread
					// data is skipped.
					currentEntry = zis.getNextEntry();
				} catch (Exception ex) {
					throw new SwordBaseCheckedException("获取Zip流中的压缩文件时发生错误", ex);
				}
			}
			if (currentEntry != null) {
				name = currentEntry.getName();
				isDirectory = currentEntry.isDirectory();
				if (currentEntry.isDirectory() && skipDirectory) {// 跳过目录
					return next();
				}
			} else {
				return false;
			}
			return true;
		}

		/**
		 * In file mode each call opens a new stream for the current entry. In stream mode it
		 * returns zis itself, which reads only the current entry's bytes; closing it would end the
		 * whole archive.
		 */
		public InputStream getInputStream() throws SwordBaseCheckedException {
			InputStream is = null;
			try {
				if (isFile) {
					is = zipFile.getInputStream((ZipEntry) currentEntry);
				} else {
					is = zis;
				}
			} catch (Exception ex) {
				throw new SwordBaseCheckedException("UT-11007:获取压缩条目" + currentEntry.getName() + "的输入流时发生错误", ex);
			}
			// Recorded so closeEntry can tell whether a data stream was ever handed out.
			currentIs = is;
			return is;
		}

		public void closeEntry() throws SwordBaseCheckedException {
			if (currentIs == null) {// 还没有调用过getInputStream方法，无需关闭
				return;
			}
			try {
				// File mode closes the per-entry stream; stream mode only ends the current entry
				// and keeps zis open for the next one.
				if (isFile) {
					currentIs.close();
				} else {
					zis.closeEntry();
				}
			} catch (IOException ex) {
				// The message and stack trace of the IOException are copied instead of chaining it
				// as the cause.
				SwordBaseCheckedException e = new SwordBaseCheckedException("读取Zip流中的压缩文件时发生错误:" + ex.getMessage());
				e.setStackTrace(ex.getStackTrace());
				throw e;
			}
		}

		/**
		 * Closes the underlying ZipFile or ZipInputStream, after which next and getInputStream can
		 * no longer read.
		 */
		public void close() throws SwordBaseCheckedException {
			try {
				if (isFile) {
					if (zipFile != null) {
						zipFile.close();
					}
				} else if (zis != null) {
					zis.close();
				}
			} catch (IOException ex) {
				throw new SwordBaseCheckedException("UT-11008:关闭Zip读取流时发生错误", ex);
			}
		}

		/**
		 * @param processer
		 *            压缩条目处理器
		 * @param autoClose
		 *            是否在遍历完成后自动关闭流
		 * @return 处理的条目个数
		 */
		public int foreach(ZipFileEntryProcessor processer, boolean autoClose) throws SwordBaseCheckedException {
			// Calls next, getInputStream and closeEntry in the required order. The inner finally
			// closes each entry's stream even when the processor throws, and with autoClose the
			// outer finally closes the source when the loop ends or fails. The returned count
			// covers entries processed without error.
			int i = 0;
			try {
				while (true) {
					try {
						if (!next()) {
							return i;
						}
						processer.process(name, this.isDirectory, getInputStream());
						i++;
					} finally {
						closeEntry();
					}
				}
			} finally {
				if (autoClose) {
					close();
				}
			}
		}

		/**
		 * hashCode, equals and toString delegate to whichever source the iterator wraps.
		 */
		@Override
		public int hashCode() {
			if (isFile) {
				return zipFile.hashCode();
			}
			return zis.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (isFile) {
				return zipFile.equals(obj);
			}
			return zis.equals(obj);
		}

		@Override
		public String toString() {
			if (isFile) {
				return zipFile.toString();
			}
			return zis.toString();
		}

	}

	/**
	 * 解压缩Zip文件到指定目录
	 * 
	 * @param zipFileName
	 *            Zip文件名
	 * @param directory
	 *            解压缩后的目录
	 * @param skipExistFile
	 *            是否跳过已存在的文件
	 * @param skipDirectory
	 *            是否过滤目录
	 * @param fileNameEncoding
	 *            文件名的编码方式
	 * @throws SwordBaseCheckedException
	 */
	public static void unCompressZipFile(String zipFileName, String directory, final boolean skipExistFile, final boolean skipDirectory, final String fileNameEncoding)
			throws SwordBaseCheckedException {
		// Checks that the archive is an existing readable file and that the target is a directory
		// that can be entered, creating it when absent, before opening the archive with
		// fileNameEncoding for entry names.
		ZipFile zipFile = null;
		final File file = new File(zipFileName);
		final File dir = new File(directory);
		if (!file.exists()) {
			throw new SwordBaseCheckedException("UT-11009:Zip文件" + zipFileName + "不存在");
		} else {
			if (!file.isFile()) {
				throw new SwordBaseCheckedException("UT-11010:" + zipFileName + "不是文件");
			} else if (!file.canRead()) {
				throw new SwordBaseCheckedException("UT-11011:Zip文件" + zipFileName + "不允许读取");
			}
		}
		if (dir.exists()) {
			if (dir.isFile()) {
				throw new SwordBaseCheckedException("UT-11012:" + dir + "文件已经存在，不是目录，无法进行解压缩操作");
			} else if (!dir.canExecute()) {
				throw new SwordBaseCheckedException("UT-11013:目录" + dir + "不能访问");
			}
		} else {
			dir.mkdirs();
		}
		// With a trailing separator, entry names can be appended directly; for example "out" plus
		// "a/b.txt" gives "out/a/b.txt".
		if (!directory.endsWith(File.separator)) {
			directory += File.separator;
		}
		try {
			zipFile = new ZipFile(file, fileNameEncoding);
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("UT-11014:读取压缩文件" + zipFileName + "时发生错误", ex);
		}
		ZipFileEntryIterator itr = new ZipFileEntryIterator(zipFile, skipDirectory);
		final File baseDir = new File(directory);
		try {
			while (itr.next()) {
				File f = new File(directory + itr.name);
				try {
					// Each entry is resolved canonically and rejected unless it stays under the
					// target. A name such as "../x" aborts the whole extraction with an exception
					// rather than skipping that entry.
					if (!isInsideDirectory(baseDir, f)) {
						throw new SwordBaseCheckedException("压缩条目" + itr.name + "不在解压目录" + directory + "下");
					}
				} catch (IOException ex) {
					throw new SwordBaseCheckedException("解析压缩条目" + itr.name + "的路径时发生错误", ex);
				}
				// Directory entries reach this point only when skipDirectory is false. Existing
				// files are skipped only when skipExistFile is set; otherwise their content is
				// passed to writeToFile.
				if (itr.isDirectory) {
					f.mkdirs();
				} else {
					if (skipExistFile && f.exists()) {
						continue;
					}
					// Parent folders are created here because an archive need not hold directory
					// entries, and with skipDirectory none reach this loop.
					if (!f.getParentFile().exists()) {
						f.getParentFile().mkdirs();
					}
					SwordFileUtils.writeToFile(itr.getInputStream(), f.getAbsolutePath(), true);
				}
			}
		} finally {
			// Closing the iterator closes the ZipFile, also when an entry fails.
			if (itr != null) {
				itr.close();
			}
		}
	}

	public static void unCompressZipFile(String zipFileName, String directory, final boolean skipExistFile, final boolean skipDirectory) throws SwordBaseCheckedException {
		// Entry names are decoded as GBK by default.
		unCompressZipFile(zipFileName, directory, skipExistFile, skipDirectory, "GBK");
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. The
	 * separator-terminated prefix keeps a sibling such as /tmp/out2 from matching the base
	 * /tmp/out, while /tmp/out/../x resolves to /tmp/x and returns false; the base itself counts
	 * as inside.
	 */
	private static boolean isInsideDirectory(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}

	/**
	 * 合并多个Zip文件，同名条目只保留第一个
	 * 
	 * @param desZipFile
	 *            合并后的目标Zip文件
	 * @param sourceZipFiles
	 *            要合并的源Zip文件
	 */
	public static void mergeZipFile(File desZipFile, File... sourceZipFiles) throws Exception {
		// 重新写一个ZIP文件
		File newFile = new File(desZipFile.getAbsolutePath() + ".tmp");
		// The merge is written to desZipFile plus ".tmp" through a 1024*1000-byte buffer. Only
		// after every source is copied and the output is closed is the old target deleted and the
		// temporary file renamed to it; a failed delete raises UT-11015.
		ZipOutputStream dof = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(newFile), 1024 * 1000));
		// Holds the names already written, across all sources, and sources are read in argument
		// order. An entry is dropped when an earlier archive, or an earlier entry of the same
		// archive, already used its name.
		Set<String> newEntryList = new HashSet<String>(100);
		for (File sourceZipFile : sourceZipFiles) {
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(sourceZipFile), 1024 * 1000));
			compressFile(dof, zis, newEntryList);
			zis.close();
		}
		dof.close();
		if (desZipFile.exists()) {
			if (!desZipFile.delete()) {// 删除不成功，就抛出异常
				throw new IOException("UT-11015:无法删除旧文件" + desZipFile);
			}
		}
		newFile.renameTo(desZipFile);
	}

	/**
	 * ZipInputStream yields decompressed bytes, so each entry is compressed again into dof through
	 * a 512-byte buffer. Each new entry gets its name as comment and mode 0755, as in
	 * createZipEntry, and its name is recorded only after it has been fully copied.
	 */
	private static void compressFile(ZipOutputStream dof, ZipInputStream zis, Set<String> newEntryList) throws IOException {
		ZipEntry newEntry;
		java.util.zip.ZipEntry entry = null;
		String name;
		byte[] buf = new byte[512];
		int length = -1;
		while ((entry = zis.getNextEntry()) != null) {// 读取Zip文件条目
			if (newEntryList.contains(name = entry.getName())) {
				continue;
			}
			newEntry = new ZipEntry(name);
			newEntry.setComment(name);
			newEntry.setUnixMode(0755);
			dof.putNextEntry(newEntry);
			while ((length = zis.read(buf)) != -1) {
				dof.write(buf, 0, length);
			}
			dof.closeEntry();
			zis.closeEntry();
			newEntryList.add(name);
		}
	}

	////////////////////////////////////////////////////对象压缩与解压缩//////////////////////////////////////////////////
	public static byte[] compressObject(Object obj) throws SwordBaseCheckedException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		GZIPOutputStream gos = null;
		try {
			// The object is serialized through GZIP into memory. finish writes the remaining
			// deflated data and the GZIP trailer before the array is taken; closing oos in the
			// finally block runs only after the return value is already built.
			gos = new GZIPOutputStream(baos);
			oos = new ObjectOutputStream(gos);
			oos.writeObject(obj);
			gos.finish();
			return baos.toByteArray();
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("UT-11016:压缩对象时发错误", ex);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException ex) {
					throw new SwordBaseCheckedException("UT-11017:关闭压缩对象流时发生错误", ex);
				}
			}
		}
	}

	/**
	 * Reverses compressObject; any failure, including bad GZIP data or an unknown class, is
	 * wrapped as UT-11018.
	 */
	public static Object unCompressObject(byte[] array) throws SwordBaseCheckedException {
		Object obj = null;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(array)));
			obj = ois.readObject();
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("UT-11018:解压缩对象时发生错误", ex);
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException ex) {
					throw new SwordBaseCheckedException("UT-11019:关闭解压缩对象流时发生错误", ex);
				}
			}
		}
		return obj;
	}

	/**
	 * <pre>
	 * 压缩指定目录下的所有文件，生成的数据流大概为：文件名称-&gt;文件数据-&gt;文件名称-&gt;文件数据，无论文件是不是为空都会有对应条目数据，每个条目之间没有任何分隔符。
	 * </pre>
	 * 
	 * @param dir
	 *            要进行压缩的目录
	 * @param os
	 *            输出流，方法结束时会关闭它
	 * @param capacity
	 *            压缩数据生成队列的大小，就是最多允许多少个文件同时进行压缩，压缩完的数据在等待写入到os中，所以最大的内存占用为压缩队列大小+已有文件总大小
	 * @param nThread
	 *            压缩时的线程个数
	 * @throws SwordBaseCheckedException
	 */
	public static void compressFiles(String dir, final OutputStream os, final int capacity, final int nThread) throws SwordBaseCheckedException {
		// Collects every readable file under dir using an explicit stack instead of recursion.
		// Subdirectories are entered only when executable, unreadable files are left out, and the
		// list follows stack-pop order, not the order the records are later written.
		Stack<File> dirs = new Stack<File>();
		final LinkedList<File> allFile = new LinkedList<File>();
		dirs.push(new File(dir));
		while (!dirs.isEmpty()) {
			File currentDir = dirs.pop();
			for (File fileOrDir : currentDir.listFiles()) {
				if (fileOrDir.isDirectory() && fileOrDir.canExecute()) {// 目录
					dirs.add(fileOrDir);
				} else if (fileOrDir.isFile() && fileOrDir.canRead()) {// 可读文件
					allFile.addLast(fileOrDir);
				}
			}
		}
		compressFiles(dir, allFile, os, capacity, nThread);
	}

	public static void compressFiles(String dir, final LinkedList<File> allFile, final OutputStream os, final int capacity, final int nThread)
			throws SwordBaseCheckedException {
		// Each file becomes one record: writeInt of the name length, the name bytes in the
		// platform default charset, writeInt of the data length, then the GZIP data. The name is
		// the absolute path minus the absolute root and keeps its leading separator, so root /r
		// and file /r/a/b give "/a/b".
		final DataOutputStream dos = new DataOutputStream(os);
		// Carries Object[]{File, buffer or null} per file, a bare Object as end marker once all
		// files succeed, or the first SwordBaseCheckedException. put blocks while capacity items
		// wait, which bounds the compressed data held in memory.
		final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>(capacity);
		final int rootDirNameLength = new File(dir).getAbsolutePath().length();
		// Compression runs on its own thread so this thread can write records as they arrive;
		// records appear in the order the workers finish them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ISwordPCEngine engine = SwordParallelComputingUtils.createPCEngine("CompressDir", nThread, allFile.size(),
							SwordParallelComputingUtils.ParallelComputingMode.ThreadGroup);
					engine.fire(allFile, new ISwordPCProcesser() {
						@Override
						public void processer(Object arg, @SuppressWarnings("rawtypes") Map result, AbsSwordPCEngine.WorkAchieved achieved) throws SwordBaseCheckedException {
							File f = (File) arg;
							try {
								ByteArrayOutputStream baos = null;
								// Zero-length files are not compressed and travel with a null
								// buffer. Other files get a buffer of half their length, so 10000
								// bytes starts at 5000, and the buffer grows if needed.
								if (f.length() > 0) {
									baos = new ByteArrayOutputStream((int) (f.length() >> 1));
									compressStreamByGZIP(new BufferedInputStream(new FileInputStream(f), 2048), baos, true);
								}
								queue.put(new Object[] { f, baos });
							} catch (FileNotFoundException ex) {
								throw new SwordBaseCheckedException("文件" + f + "不存在", ex);
							} catch (InterruptedException ex) {
								throw new SwordBaseCheckedException("向同步队列写数据时发生错误", ex);
							}
						}
					}, new ISwordPCReducer() {
						@Override
						public Object reduce(@SuppressWarnings("rawtypes") Map args, Collection<SwordBaseCheckedException> exceptions) throws SwordBaseCheckedException {
							try {
								// 出错时不写入结束标记，fire返回后写入第一个异常
								if (exceptions == null || exceptions.isEmpty()) {
									queue.put(new Object());
								}
							} catch (InterruptedException ex) {
								throw new SwordBaseCheckedException("向同步队列写数据时发生错误", ex);
							}
							return null;
						}
					}, true);
					// 归约前中止的计算没有写入结束标记
					if (!engine.getExceptions().isEmpty()) {
						throw engine.getExceptions().get(0);
					}
				} catch (SwordBaseCheckedException e) {
					e.printStackTrace();
					try {
						// Any failure is handed to the writer through the queue, so the loop below
						// stops instead of waiting for an end marker.
						queue.put(e);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}).start();
		LinkedList<Object> data = new LinkedList<Object>();
		boolean end = false;
		while (true) {
			// Polls rather than blocks: drainTo moves every waiting item into data, an empty queue
			// sleeps 100 ms, and an interrupt during that sleep ends the JVM with System.exit(-1).
			if (queue.drainTo(data) == 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
					System.exit(-1);
				}
				continue;
			}
			// Items are handled in queue order; the end marker or an exception stops the loop
			// before any later drained item.
			for (Object tmp : data) {
				if (tmp instanceof Object[]) {
					try {
						byte[] fname = ((File) ((Object[]) tmp)[0]).getAbsolutePath().substring(rootDirNameLength).getBytes();
						ByteArrayOutputStream baos = (ByteArrayOutputStream) ((Object[]) tmp)[1];
						dos.writeInt(fname.length);
						dos.write(fname);
						if (baos == null) {
							dos.writeInt(0);
							continue;
						}
						// Data length followed by the bytes, the layout unCompressFiles reads
						// back.
						dos.writeInt(baos.size());
						dos.write(baos.toByteArray());
					} catch (Exception ex) {
						throw new SwordBaseCheckedException("向输出流写入数据时发生错误", ex);
					}
				} else {
					if (tmp instanceof SwordBaseCheckedException) {
						throw (SwordBaseCheckedException) tmp;
					}
					end = true;
					break;
				}
			}
			data.clear();
			if (end) {
				try {
					// Closing dos also closes os, as the javadoc promises.
					dos.close();
				} catch (IOException ex) {
					throw new SwordBaseCheckedException("关闭输出流时放生错误", ex);
				}
				return;
			}
		}
	}

	/**
	 * 解压缩，解压到指定目录下面
	 * 解压布局：代码内定义的数据布局，具体见compressFiles方法
	 * 
	 * @param file
	 *            单文件带数据布局
	 * @param dir
	 *            解压缩后指定的目录
	 * @throws SwordBaseCheckedException
	 * @throws FileNotFoundException
	 */
	public static void unCompressFiles(String file, final String dir, final int nThread) throws SwordBaseCheckedException, FileNotFoundException {
		// Expands the compressFiles layout into dir in parallel. The engine is created with one
		// work item, and the mapper supplies one RandomAccessFile per engine thread as the
		// arguments the processors receive.
		ISwordPCEngine engine = SwordParallelComputingUtils.createPCEngine("CompressDir", nThread, 1, SwordParallelComputingUtils.ParallelComputingMode.ThreadGroup);
		// The single cursor over record headers, which workers advance while holding its lock.
		final RandomAccessFile sharedFile = new RandomAccessFile(file, "r");
		try {
		engine.fire(new ISwordPCMapper() {
			@Override
			public LinkedList<RandomAccessFile> map() throws SwordBaseCheckedException {
				LinkedList<RandomAccessFile> files = new LinkedList<RandomAccessFile>();
				try {
					for (int i = 0; i < engine.getThreadCount(); i++) {
						files.add(new RandomAccessFile(file, "r"));
					}
				} catch (FileNotFoundException ex) {
					throw new SwordBaseCheckedException("文件" + file + "未找到", ex);
				}
				return files;
			}
		}, new ISwordPCProcesser() {
			@Override
			public void processer(Object arg, @SuppressWarnings("rawtypes") Map result, AbsSwordPCEngine.WorkAchieved achieved) throws SwordBaseCheckedException {
				RandomAccessFile dataFile = (RandomAccessFile) arg;
				long seek = 0;
				int length = 0;
				byte[] fname = null;
				try {
				while (true) {
					// Under the lock, a worker reads one header and seeks the shared pointer past
					// that record's data, so each record goes to exactly one worker. Reading and
					// inflating then happen outside the lock through the worker's own handle at
					// the saved offset. A worker stops at the end of the file or on a failed
					// header read.
					synchronized (sharedFile) {
						try {
							if (sharedFile.getFilePointer() < sharedFile.length()) {
								length = sharedFile.readInt();
								fname = new byte[length];
								sharedFile.read(fname);
								length = sharedFile.readInt();
								seek = sharedFile.getFilePointer();
								sharedFile.seek(seek + length);
							} else {
								return;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							return;
						}
					}
					try {
						// dir is joined to the stored name without adding a separator, relying on
						// the leading separator each name keeps from compressFiles; the canonical
						// check rejects any name that leaves dir.
						String name = dir + new String(fname);
						File file = new File(name);
						if (!isInsideDirectory(new File(dir + File.separator), file)) {
							throw new IOException("文件" + name + "不在目录" + dir + "下");
						}
						File parentDir = file.getParentFile();
						if (!parentDir.exists()) {
							parentDir.mkdirs();
						}
						dataFile.seek(seek);
						// A data length of zero marks an empty original file, so only the file is
						// created and nothing is read.
						if (length == 0) {
							file.createNewFile();
							continue;
						}
						// The record is read whole into memory and inflated into the target file;
						// the true flag makes the helper close the file stream.
						byte[] data = new byte[length];
						dataFile.read(data);
						unCompressStreamByGZIP(new ByteArrayInputStream(data), new BufferedOutputStream(new FileOutputStream(file), 8192), true);
					} catch (IOException ex) {
						throw new SwordBaseCheckedException("解压文件" + new String(fname) + "时发生错误", ex);
					}
				}
				} finally {
					// Each worker closes its own handle when it stops; sharedFile is closed by the
					// outer finally after fire returns.
					try {
						dataFile.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}, null, true);
		// Only the first of the exceptions the engine collected from the workers is rethrown.
		if (!engine.getExceptions().isEmpty()) {
			throw engine.getExceptions().get(0);
		}
		} finally {
			try {
				sharedFile.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
}
