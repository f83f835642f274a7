/*
 * Handles a one-request ("simple mode") upload: it parses the multipart request, fills a
 * FileChunkVo with the client's name, size and md5, and writes the file part to disk under a
 * UUID-based name with a speed limit. Parsing takes one of three routes: Servlet 3 getPart,
 * buffered commons-fileupload items, or a streaming item iterator. uploaderHandler then submits a
 * SimpleUploadTask to UploadManager and polls its state until it reads TERMINATED. At that point
 * it records a HistoryVo and writes a JSON reply. In the two commons-fileupload routes, the name
 * and size fields must come before the file part, because the target path and chunk size are read
 * when the file part is reached.
 */
package com.zaldavan.sword.extensions.fileupload;

import com.alibaba.fastjson.JSON;
import com.zaldavan.sword.extensions.fileupload.callable.SimpleUploadTask;
import com.zaldavan.sword.extensions.fileupload.constants.UploadConstant;
import com.zaldavan.sword.extensions.fileupload.util.UploadUtil;
import com.zaldavan.sword.extensions.fileupload.vo.FileChunkVo;
import com.zaldavan.sword.extensions.fileupload.vo.HistoryVo;
import com.zaldavan.sword.extensions.fileupload.vo.UploadTaskParamsVo;
import com.gs.util.LoggerUtil;
import com.gs.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

public class SimpleHandler{

	/**
	 * Generated once per handler and used as the stored file's base name, so the client's file
	 * name contributes only its suffix.
	 */
	private String uuid;//简单上传模式主键
	
	private HttpServletRequest request ;
	private HttpServletResponse response ;
	
	private SimpleUploadTask simpleTask ;
	
	/**
	 * Set to true only by the polling loop in uploaderHandler, after the response has been
	 * written.
	 */
	private boolean selfComplete ;
	/**
	 * Bytes per second handed to UploadUtil.uploadStreamToFile.
	 */
	private long speedLimited ; 
	
	public SimpleHandler(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {

		// Must run before any parameter is read so form values decode as UTF-8.
		req.setCharacterEncoding("UTF-8");
		this.uuid = UUID.randomUUID().toString();

		request = req;
		response = resp;
		selfComplete = false;
		
		int configSpeedLimited = UploadManager.getInstance().getConfig().getSpeedLimited() ;
		// A configured limit of zero or less falls back to 100, so config 0 gives 100 * 1024 =
		// 102400 bytes.
		configSpeedLimited = (configSpeedLimited > 0)? configSpeedLimited : 100 ;
		speedLimited = configSpeedLimited * 1024; //kb --> b
	}
	
	
	/**
	 * Blocks the calling request thread: the file is already on disk when the task is created, and
	 * the method returns only after the task's state reaches TERMINATED.
	 */
	public void uploaderHandler( int servletMajorVersion) throws IOException{
		//获取文件信息
		FileChunkVo fileChunkVo = initFileInfos(servletMajorVersion);
		//创建上传工作者
		simpleTask = new SimpleUploadTask(new UploadTaskParamsVo(fileChunkVo, request, response));
		//运行工作者，提交到线程池
		UploadManager.getInstance().addSimpleUploadTask(simpleTask);
		
		// Polls every 100 ms; an interrupt is only printed, and the loop keeps waiting.
		while(!selfComplete){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// getState is compared by enum name, so the task must report exactly "TERMINATED".
			if(Thread.State.TERMINATED.name().equals(simpleTask.getState())){
				String targetName = fileChunkVo.getTempFileName();
				// The client receives only the fid, while the stored history entry also keeps the
				// temp path and md5 for later lookups.
				String fid = UploadUtil.fidOf( targetName );
				HistoryVo responseFile = new HistoryVo( fid );
				UploadConstant.addHistoryVoMap(fid, new HistoryVo( fid , fileChunkVo.getTempFilePath() , fileChunkVo.getMd5()) );;
				UploadUtil.writeResponse( response , JSON.toJSONString( responseFile ) );
				selfComplete = true ;
			}
		}
		
	}
	
	/**
	 * 获取文件信息
	 * @return FileChunkVo
	 * @throws IOException
	 */
	private FileChunkVo initFileInfos(int majorVersion) throws IOException {
		FileChunkVo fileChunkVo = new FileChunkVo();


		String simpleRoot = UploadManager.getInstance().getConfig().getSimpleRoot()
				.replace("\\", "/");
		// Only version 3 uses getPart; every other value, including 2 or 4, takes the
		// commons-fileupload route.
		if(majorVersion == 3){
			try {
				fileChunkVo = processServletV3(simpleRoot);
			} catch (ServletException e) {
				// The error goes out as {"msg":"..."} and the empty FileChunkVo created above is
				// returned, so uploaderHandler continues with it.
				UploadUtil.writeResponse( response ,  new StringBuilder("{\"msg\":\"").append(e.getMessage()).append("\"}").toString()  );
				e.printStackTrace();
			}
		}else{
			fileChunkVo = processBelowServletV3(simpleRoot);
		}
		
		return fileChunkVo;
	}


	/**
	 * Servlet3.0.0 之前解析
	 * @param simpleRoot
	 * @return FileChunkVo
	 * @throws IOException
	 */
	private FileChunkVo processBelowServletV3(String simpleRoot)
			throws IOException {

		FileChunkVo fcVo = new FileChunkVo() ;
		
		// Chooses buffered parsing, where the whole request is read into FileItems first, over
		// parsing items one at a time from the live stream.
		boolean traditional = UploadManager.getInstance().getConfig().isTraditionalOrNot() ;
		ServletFileUpload upload = null;

		if( traditional ){
			//传统apache方式
			DiskFileItemFactory factory = UploadConstant.getUploadFactory();
			// Set the temporary repository
			factory.setRepository(new File(simpleRoot));
			upload = new ServletFileUpload(factory);
			// Parse the request
			try {
				// All items are parsed before any is processed, then handled in form order, so
				// field order still decides what the file part sees.
				@SuppressWarnings("rawtypes")
				List items = upload.parseRequest( request );
				// Process the uploaded items
				Iterator iter = items.iterator();
				while (iter.hasNext()) {
				    FileItem fileItem = (FileItem) iter.next();
					parseRequest( simpleRoot , fileItem , fcVo);
				}
			} catch (FileUploadException e) {
				e.printStackTrace();
			}finally{
				upload = null ;
			}
		}else{
			//流式解析方式
			upload = new ServletFileUpload();
			// Parse the request
			try {
				// The iterator reads the request sequentially, so each item is consumed inside
				// parseRequestByStream before next() is called.
				FileItemIterator iter = upload.getItemIterator(request);
				while (iter.hasNext()) {
					FileItemStream item = iter.next();
					parseRequestByStream(simpleRoot, item,  fcVo);
				}
			} catch (FileUploadException e) {
				e.printStackTrace();
			}finally{
				upload = null ;
			}
		}
		
		
		return fcVo;
	}
	
		
	
	/**
	 * Servlet3.0.0之后版本解析
	 * @param simpleRoot
	 * @return FileChunkVo
	 * @throws IOException
	 * @throws ServletException
	 */
	private FileChunkVo processServletV3( String simpleRoot ) throws IOException, ServletException {
		
		FileChunkVo fcVo = new FileChunkVo();
		
		
		
		// Fields here come from getParameter, so their position relative to the file part does not
		// matter, unlike the other two routes.
		String fileName = request.getParameter( "name" ) ;
		if (StringUtil.checkStringValue( fileName)) {
			fcVo.setFileName( fileName );
			String suffix = fileSuffix( fileName );
			String targetName = new StringBuilder(uuid).append( suffix ).toString() ;
			String targetFilePath =	UploadUtil.createSimplePath( simpleRoot , targetName );
			fcVo.setTempFileName( targetName );
			fcVo.setTempFilePath( targetFilePath );
		}
		
		String sizeStr = request.getParameter( "size" ) ;
		if (StringUtil.checkStringValue( sizeStr ) ) {
			// Long.parseLong throws NumberFormatException if size is not a plain integer.
			fcVo.setChunkSize( Long.parseLong( sizeStr ) );
		}
		
		String md5 = request.getParameter( "md5" ) ;
		if (StringUtil.checkStringValue( md5 )) {
			fcVo.setMd5( md5.trim() );
		}
		
		InputStream stream = request.getPart( "file" ).getInputStream();
		
		
		// A missing or non-positive size falls back to 5 * 1024 * 1024 = 5242880 bytes.
		long chunkSize = (fcVo.getChunkSize() > 0)? fcVo.getChunkSize(): 5 * 1024 * 1024;
		
		boolean success = UploadUtil.uploadStreamToFile( stream , chunkSize, fcVo.getTempFilePath(), this.speedLimited ) ;
		stream = null;
		if( !success ){
			LoggerUtil.getLog(this.getClass()).error( new StringBuilder("File 写入失败[ ").append( fcVo.getTempFilePath() ).append(" ]").toString() );
		}
		
		return fcVo;
	}


	/**
	 * Handles one streamed item: form fields update targetChunkVo, and a file part is written at
	 * once using whatever path and size have been set so far.
	 */
	private FileChunkVo parseRequestByStream(String simpleRoot,
			FileItemStream fileItem, FileChunkVo targetChunkVo) throws IOException {
		
		String name = fileItem.getFieldName();
		InputStream stream = fileItem.openStream();
		if (fileItem.isFormField()) {
			// Reads the whole field stream, which must happen before the iterator advances.
			String value = Streams.asString(stream);
			if("name".equals( name )){
				targetChunkVo.setFileName( value );
				String suffix = fileSuffix( value );
				String targetName = new StringBuilder(uuid).append( suffix ).toString() ;
				String targetFilePath =	UploadUtil.createSimplePath( simpleRoot , targetName );
				targetChunkVo.setTempFileName( targetName );
				targetChunkVo.setTempFilePath( targetFilePath );
			}else if( "size".equals( name ) ){
				//chunk size
				targetChunkVo.setChunkSize( Long.parseLong( value ) );
			}else if( "md5".equals( name ) ){
				// Trimmed so stray whitespace around the checksum is not stored.
				targetChunkVo.setMd5( value.trim() );
			}
		}else{
			long chunkSize = (targetChunkVo.getChunkSize() > 0)? targetChunkVo.getChunkSize(): 5 * 1024 * 1024;
			boolean success = UploadUtil.uploadStreamToFile( stream , chunkSize, targetChunkVo.getTempFilePath(), this.speedLimited ) ;
			stream = null;
			if( !success ){
				LoggerUtil.getLog(this.getClass()).error( new StringBuilder("File 写入失败[ ").append( targetChunkVo.getTempFilePath() ).append(" ]").toString() );
			}
		}
		stream = null;
		return targetChunkVo;
	}


	/**
	 * Same field handling as parseRequestByStream, but for an item that is already buffered, so
	 * its content can be read at any time.
	 */
	private FileChunkVo parseRequest(String simpleRoot, FileItem fileItem, FileChunkVo targetChunkVo) throws IOException {
		String name = fileItem.getFieldName();
		InputStream stream = fileItem.getInputStream();
		if (fileItem.isFormField()) {
			// getString decodes the buffered field content into a String.
			String value = fileItem.getString();
			if("name".equals( name )){
				targetChunkVo.setFileName( value );
				String suffix = fileSuffix( value );
				String targetName = new StringBuilder(uuid).append( suffix ).toString() ;
				String targetFilePath =	UploadUtil.createSimplePath( simpleRoot , targetName );
				targetChunkVo.setTempFileName( targetName );
				targetChunkVo.setTempFilePath( targetFilePath );
			}else if( "size".equals( name ) ){
				//chunk size
				targetChunkVo.setChunkSize( Long.parseLong( value ) );
			}else if( "md5".equals( name ) ){
				targetChunkVo.setMd5( value.trim() );
			}
		}else{
			long chunkSize = (targetChunkVo.getChunkSize() > 0)? targetChunkVo.getChunkSize(): 5 * 1024 * 1024;
			boolean success = UploadUtil.uploadStreamToFile( stream , chunkSize, targetChunkVo.getTempFilePath(), this.speedLimited ) ;
			stream = null;
			if( !success ){
				LoggerUtil.getLog(this.getClass()).error( new StringBuilder("File 写入失败[ ").append( targetChunkVo.getTempFilePath() ).append(" ]").toString() );
			}
		}
		stream = null;
		return targetChunkVo;
		
	}


	/**
	 * Takes the extension of the last path segment: "C:\docs\a.tar.gz" gives ".gz", "README" gives
	 * "", and "v1.2/file" gives "" because dots in directories are ignored.
	 */
	private static String fileSuffix(String fileName) {
		int sep = Math.max( fileName.lastIndexOf('/'), fileName.lastIndexOf('\\') );
		String baseName = fileName.substring( sep + 1 );
		int dot = baseName.lastIndexOf('.');
		return (dot >= 0) ? baseName.substring( dot ) : "";
	}


	public String getUuid() {
		return uuid;
	}

	/**
	 * Stays null until uploaderHandler has parsed the request and created the task.
	 */
	public SimpleUploadTask getSimpleTask() {
		return simpleTask;
	}

	public boolean isSelfComplete() {
		return selfComplete;
	}
	
}
