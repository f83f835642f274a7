/*
 * Static helpers for a chunked upload service. They turn hash strings into id objects, read
 * properties into an UploadConfig, build temporary and dated storage paths, write a stream to disk
 * with a pause-based throttle, wrap replies as JSON, and merge a disk scan into the upload
 * history. No method keeps state of its own. The shared history lives in UploadConstant:
 * mixHistoryAndScanResult replaces it and queryLocalFilePath reads it, while the raw config is
 * also handed to UploadCfgConstant.
 */
package com.zaldavan.sword.extensions.fileupload.util;

import com.zaldavan.sword.extensions.fileupload.constants.HashType;
import com.zaldavan.sword.extensions.fileupload.constants.UploadCfgConstant;
import com.zaldavan.sword.extensions.fileupload.constants.UploadConstant;
import com.zaldavan.sword.extensions.fileupload.constants.UploadState;
import com.zaldavan.sword.extensions.fileupload.vo.FileIdVo;
import com.zaldavan.sword.extensions.fileupload.vo.FileUploadInfo;
import com.zaldavan.sword.extensions.fileupload.vo.FileVo;
import com.zaldavan.sword.extensions.fileupload.vo.HistoryVo;
import com.zaldavan.sword.extensions.fileupload.vo.UploadConfig;
import com.gs.file.FileUtil;
import com.gs.util.ObjectUtil;
import com.gs.util.PropertiesUtil;
import com.gs.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class UploadUtil {

	/**
	 * 根据名称列表创建Map<String, String>
	 */
	public static Map<String, String> createCodeMap(String md5, String sha1, String crc32) {
		Map<String, String> resultMap = new HashMap<String, String>();
		if (StringUtil.checkStringValue(md5)) {
			resultMap.put(HashType.MD5.name(), md5);
		}
		if (StringUtil.checkStringValue(sha1)) {
			resultMap.put(HashType.SHA1.name(), sha1);
		}
		if (StringUtil.checkStringValue(crc32)) {
			resultMap.put(HashType.CRC32.name(), crc32);
		}

		return resultMap;
	}

	/**
	 * 根据名称列表创建FileIdVo
	 */
	public static FileIdVo createFileIdVo(String md5, String sha1, String crc32) {
		FileIdVo resultVo = new FileIdVo(md5, sha1, crc32);
		return resultVo;
	}

	/**
	 * 根据codeMap创建FileIdVo
	 */
	public static FileIdVo createFileIdVo(Map<String, String> codeMap) {
		FileIdVo resultVo = null;
		if (codeMap != null) {
			resultVo = new FileIdVo(codeMap.get(HashType.MD5.name()), codeMap.get(HashType.SHA1.name()),
					codeMap.get(HashType.CRC32.name()));
		}
		return resultVo;
	}

	/**
	 * 获取上传配置信息
	 */
	public static UploadConfig loadConfig(String configPath) {
		UploadConfig config = new UploadConfig();
		if (StringUtil.checkStringValue(configPath)) {

			String rootPath = FileUtil.getAppPath(UploadUtil.class);
			System.out.println(new StringBuilder("---Scan--->>").append(rootPath).toString());
			Properties properties = PropertiesUtil.scanAndLoadProperties(configPath);
			if (properties == null) {
				String path = new StringBuilder(String.valueOf(rootPath)).append("fileupload.properties").toString();
				System.out.println(new StringBuilder("Config Path>>").append(path).toString());
				properties = PropertiesUtil.loadProperties(path);
			}

			if (properties == null || properties.isEmpty()) {
				return config;
			}
			System.out.println(new StringBuilder("Config>>").append(properties).toString());
			// The raw properties are stored globally before conversion, so they are already set
			// even if a later key fails to convert.
			UploadCfgConstant.setConfig(properties);
			config = loadConfig(properties);
		}
		return config;
	}

	/**
	 * 转换成上传配置信息
	 */
	public static UploadConfig loadConfig(Properties configProperties) {
		UploadConfig config = new UploadConfig();

		if (configProperties == null || configProperties.isEmpty()) {
			return config;
		}
		for (Entry<Object, Object> entry : configProperties.entrySet()) {
			Object key = entry.getKey();
			Object value = entry.getValue();
			if (key == null) {
				continue;
			}
			if (value == null) {
				value = "";
			} else {
				value = value.toString().trim();
			}

			try {
				Field field = config.getClass().getDeclaredField(key.toString());

				if (field.getType().equals(Boolean.class) || field.getType().equals(boolean.class)) {
					ObjectUtil.setter(config, field.getName(), Boolean.parseBoolean(value.toString()), field.getType());
				} else if (field.getType().equals(String.class)) {
					ObjectUtil.setter(config, field.getName(), value.toString(), field.getType());
				}
				if (field.getType().equals(Integer.class) || field.getType().equals(int.class)) {
					ObjectUtil.setter(config, field.getName(), Integer.parseInt(value.toString()), field.getType());
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}

		return config;
	}

	/**
	 * Wraps value in {"model":...} without quoting, so value must already be JSON text: "true"
	 * becomes {"model":true}. When response is null or value is blank, nothing is written and no
	 * headers are set. Closing the writer commits the response.
	 */
	public static void writeResponse(HttpServletResponse response, String value) {
		if (response == null || !StringUtil.checkStringValue(value)) {
			return;
		}

		value = new StringBuilder("{\"model\":").append(value).append("}").toString();
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json; charset=utf-8");
		response.setDateHeader("Expires", 0);
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("pragma", "no-cache");

		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.append(value);

			System.out.println(new StringBuilder("返回是\n").append(value).append("\n").toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 根据临时文件的根目录、计数、序号和MD5创建该文件的临时路径
	 */
	public static String createTempPathByMd5(String root, int count, int id, String md5) {
		String result = "";

		String tempName = String.format("[%s]_%s_%s.uploadtmp", md5, count, id);
		result = root.concat(new StringBuilder("/").append(md5).append("/").append(tempName).toString());
		if (!isInsideDir(root.concat("/"), result)) {
			throw new IllegalArgumentException("Invalid md5 value");
		}
		return result;

	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The added separator keeps "/tmp/up2/x" from
	 * counting as inside "/tmp/up". An IOException during resolution counts as outside.
	 */
	private static boolean isInsideDir(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The fid of a stored file: its name without the last suffix, or the whole name when it has
	 * none.
	 */
	public static String fidOf(String fileName) {
		// Example: "a.tar.gz" gives "a.tar", and ".env" gives an empty fid since its dot is at
		// index 0.
		int dot = fileName.lastIndexOf(".");
		return (dot >= 0) ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * 生成简单模式的文件路径，规则为：simpleRoot/yyyyMMdd/targetName
	 */
	public static String createSimplePath(String simpleRoot, String targetName) {
		String path = simpleRoot.concat(new StringBuilder("/").append(FileUtil.getCurrentTimeString("yyyyMMdd")).append("/").toString());

		return new StringBuilder(path).append(targetName).toString();
	}

	/**
	 * Copies historyMap and adds each scanned file whose hash signature is not yet present, as a
	 * COMPLETED upload whose stored path is split into target folder and name. Entries already in
	 * the history are kept unchanged. The merged copy then replaces the shared history through
	 * UploadConstant. An empty or null scan leaves it untouched. Synchronized on UploadUtil so two
	 * merges cannot interleave.
	 */
	public static synchronized void mixHistoryAndScanResult(Map<String, FileUploadInfo> historyMap,
			Map<String, HistoryVo> scanResultMap) {
		if (scanResultMap == null || scanResultMap.isEmpty()) {
			return;
		}
		Map<String, FileUploadInfo> tempMap = new HashMap<String, FileUploadInfo>();
		tempMap.putAll(historyMap);
		for (Entry<String, HistoryVo> entry : scanResultMap.entrySet()) {
			HistoryVo historyVo = entry.getValue();
			FileIdVo fileIdVo = new FileIdVo(historyVo.getMd5(), historyVo.getSha1(), historyVo.getCrc32());
			if (!tempMap.containsKey(fileIdVo.getSignature())) {
				FileVo fileVo = new FileVo(fileIdVo);
				String filePath = StringUtil.getParentByString(historyVo.getFilePath());
				String fileName = StringUtil.getNameByString(historyVo.getFilePath());

				fileVo.setTargetFilePath(filePath);
				fileVo.setTargetFileName(fileName);
				FileUploadInfo uploadInfo = new FileUploadInfo(historyVo.getFid(), UploadState.COMPLETED, fileVo);
				tempMap.put(fileIdVo.getSignature(), uploadInfo);
			}
		}

		UploadConstant.updateHistoryMap(tempMap);
	}

	/**
	 * 上传信息类转换
	 */
	public static HistoryVo uploadInfoTransform(String fileMd5, FileUploadInfo fUploadInfo) {
		HistoryVo result = null;
		if (fUploadInfo != null && fUploadInfo.getFileVo() != null
				&& StringUtil.checkStringValue(fUploadInfo.getFid())) {
			String filePath = FileUtil.checkDirEndWith(fUploadInfo.getFileVo().getTargetFilePath())
					.concat(fUploadInfo.getFileVo().getTargetFileName());
			result = new HistoryVo(fUploadInfo.getFid(), filePath, fileMd5);
		}
		return result;
	}

	/**
	 * 将上传的文件流读取为字节数组
	 */
	@Deprecated
	public static byte[] uploadStreamToBytes(InputStream in) {
		byte[] chunkBytes = null;
		int bfSize = 1024;
		int bfCSize = 1024 * 1024;
		if (in != null) {
			long size = 0;
			byte[] buffer = new byte[bfSize];
			int length = 0;

			try {
				chunkBytes = new byte[bfCSize];
				while ((length = IOUtils.read(in, buffer)) != 0) {
					// A full array grows by another 1 MB after a full read, or to the exact size
					// after a short final read. Example: 1 MB plus 300 bytes ends with a 300-byte
					// read, giving 1,048,876.
					if (size >= chunkBytes.length) {
						int newSize = length;
						if (length < bfSize) {
							newSize = (int) size + length;
						} else {
							newSize = (int) size + bfCSize;
						}
						chunkBytes = Arrays.copyOf(chunkBytes, newSize);
					}
					System.arraycopy(buffer, 0, chunkBytes, (int) size, length);
					size += length;
					buffer = new byte[bfSize];
				}

				byte[] newB = Arrays.copyOf(chunkBytes, (int) size);
				chunkBytes = newB;

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(in);
			}

		}
		return chunkBytes;
	}

	/**
	 * Maps the first chunckSize bytes of destPath, which extends a shorter file, then copies the
	 * stream in 1 KB reads and forces the mapping to disk after each one. The stream must not hold
	 * more than chunckSize bytes, since a put past the mapped end throws an uncaught
	 * BufferOverflowException. Returns true only for a non-blank destPath and a non-null stream
	 * read to its end. The stream is closed in every case.
	 */
	public static boolean uploadStreamToFile(InputStream in, long chunckSize, String destPath, long speedSize) {
		boolean result = false;
		byte[] buffer = null;
		RandomAccessFile chunkWrite = null;
		int bfSize = 1024;
		try {

			if (StringUtil.checkStringValue(destPath)) {
				FileUtil.ensurePathExist(destPath);
				chunkWrite = new RandomAccessFile(destPath, "rw");
				if (in != null) {

					FileChannel cwFc = chunkWrite.getChannel();
					MappedByteBuffer mbbo = cwFc.map(FileChannel.MapMode.READ_WRITE, 0, chunckSize);

					long speed = 0;
					byte[] buffer1 = new byte[bfSize];
					int length = 0;
					int cnt = 0;
					while ((length = IOUtils.read(in, buffer1)) != 0) {
						mbbo.put(buffer1, 0, length);
						mbbo.force();
						buffer1 = new byte[bfSize];
						cnt++;
						// speed counts whole buffers, not bytes read. Example: a speedSize of
						// 10240 pauses one second after every 10 reads, keeping the rate near 10
						// KB per second. A speedSize of zero or less pauses after every read.
						speed = cnt * bfSize;
						// throttle: pause one second after every speedSize bytes
						if (speed >= speedSize) {
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							speed = 0;
							cnt = 0;
						}

					}

					result = true;

					cwFc.close();
					mbbo.clear();
					mbbo = null;

				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			buffer = null;
			if (chunkWrite != null) {
				try {
					chunkWrite.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			chunkWrite = null;
			close(in);
		}
		return result;
	}

	/**
	 * Closes quietly: null is ignored and any IOException is dropped, so this can sit in finally
	 * blocks without masking another exception.
	 */
	public static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	public static void close(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 根据fid查询文件路径
	 */
	public static String queryLocalFilePath(String fid) throws IOException {
		String filePath = "";

		HistoryVo result = UploadConstant.extractHistoryVo(fid);
		if (result != null) {
			filePath = result.getFilePath();
		}
		return filePath;
	}

}
