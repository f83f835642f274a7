/*
 * Serves one log file as a zip download. It finds the log folder through SwordLogUtils and zips
 * the requested file into a sibling folder whose name carries a "_zip" suffix. It then streams
 * that zip to the HTTP response. The zip must be fully written before it is reopened for
 * streaming.
 */
package com.zaldavan.sword.monitor.log;

import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.utils.SwordFileZipUtil;
import com.zaldavan.sword.web.controller.AbsSwordController;
import com.zaldavan.sword.web.controller.SwordController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 下载日志文件入口
 *
 */
@SwordController("DownloadLogFileController")
public class DownloadLogFileController extends AbsSwordController {
	private static final SwordLogUtils logger = SwordLogUtils.getLogger(DownloadLogFileController.class);
	
	/**
	 * 下载日志文件请求的入口，实现的步骤，根据输入的参数，找到待下载的文件；压缩文件；输出下载
	 */
	@Override
	public void doAction(HttpServletRequest request,HttpServletResponse response) throws Exception { 
        //输入参数只有下载日志的文件名，所以需要找到日志文件夹位置
        String logHome = SwordLogUtils.getLogFileLocation("com.zaldavan.sword");
        // The suffix is added before the separator, so a log folder "logs" gives a zip folder
        // "logs_zip" beside it rather than inside it.
        String zipHome = logHome + "_zip";
        logHome  = logHome + File.separator;
        zipHome  = zipHome + File.separator;
        
        File target = new File(zipHome);
        logger.debug("日志文件文件夹为：{}", logHome);
        // The folder is created on first use so the zip write below has a destination; mkdirs also
        // creates any missing parent folders.
        if(!target.exists()){
        	target.mkdirs();
        	logger.debug("创建日志压缩文件文件夹：{}", zipHome);
        }else{
        	logger.debug("已存在日志压缩文件文件夹：{}", zipHome);
        }
        
        // A missing parameter returns null, and new File(null) then throws NullPointerException.
        String fileName = request.getParameter("downloadLogFileName");
        //只保留文件名，防止访问日志文件夹之外的文件
        fileName = new File(fileName).getName();
        // Replaces only the last extension, e.g. "server.1.log" becomes "server.1.zip"; a name
        // with no dot makes lastIndexOf return -1 and substring throw.
        String zipFileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".zip";
        String absolutPath = zipHome + zipFileName;
        SwordFileZipUtil.zip(absolutPath, "", logHome + fileName);
        logger.debug("日志压缩文件的绝对路径为：{}", absolutPath);

        response.setContentType("multipart/form-data;charset=UTF-8");
        response.setHeader("Content-Disposition", "attachment;fileName=" + zipFileName);
        FileInputStream inputStream;
        int b = 0;
        byte[] buffer = new byte[512];
        ServletOutputStream out = null;
        File file = new File(absolutPath);
        try {
            inputStream = new FileInputStream(file);
            out = response.getOutputStream();
            // read returns how many bytes it filled, up to 512, so only those b bytes are written
            // on each pass.
            while ((b = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, b);
            }
            //关闭流
            inputStream.close();
            out.flush();
            logger.debug("日志压缩文件{}下载完成",absolutPath);
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
        	// out is still null if opening the zip failed before getOutputStream ran, so it is
        	// closed only when it was obtained.
        	if(out != null){
	            out.close();
        	}
        }
	}
	
}
