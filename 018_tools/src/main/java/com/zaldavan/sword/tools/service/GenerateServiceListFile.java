/*
 * Starts the platform and writes one comma-separated line for each registered service whose class
 * sits inside a jar to the file named by the first argument. It then stops the platform, and it
 * stops it even after an error, which includes a missing argument, because the error is only
 * logged.
 */
package com.zaldavan.sword.tools.service;

import com.zaldavan.sword.kernel.base.service.SwordServiceContainer;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * 生成服务列表文件
 */
public class GenerateServiceListFile {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(GenerateServiceListFile.class);

	public static void main(String[] args) {
		// 启动平台
		SwordPlatformManager.startPlatform();
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(args[0]));
			for (SwordServiceContainer container : SwordComponentRef.serviceManager.getAllService()) {
				String serviceName = container.serviceInfo.serviceName;
				String serviceClassAddress = SwordServiceUtils.findServiceClassAddress(serviceName);
				// Services whose class address contains no ".jar" are left out of the file.
				if (serviceClassAddress.indexOf(".jar") == -1) {
					continue;
				}
				// Keeps the text through ".jar" and then only the file name, so
				// "/lib/a.jar!/x/Y.class" becomes "/lib/a.jar" and then "a.jar".
				serviceClassAddress = serviceClassAddress.substring(0, serviceClassAddress.indexOf(".jar") + 4);
				serviceClassAddress = new File(serviceClassAddress).getName();
				bw.write(serviceClassAddress);
				bw.write(",");
				bw.write(container.serviceInfo.methodName);
				bw.write(",");
				bw.write(serviceName);
				// The memo becomes a fourth field only when it is non-empty, so each line has
				// three or four fields and ends in CRLF.
				if (container.serviceInfo.memo != null && container.serviceInfo.memo.length() > 0) {
					bw.write(",");
					bw.write(container.serviceInfo.memo);
				}
				bw.write("\r\n");
			}
			bw.close();
			log.error("生成已完成");
		} catch (Exception e) {
			log.error("生成服务列表文件时发生错误", e);
		}
		SwordPlatformManager.stopPlatform();
	}
}
