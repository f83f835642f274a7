/*
 * Provides log-monitoring services under the monitor/logMonitor container. Two services query log
 * records from the NoSQL store through SwordNoSQLUtils. Both build a filter map, sort by time
 * newest first, take at most 300 records from page 1, and convert each entity through
 * convertLogEntity into a SwordLogVo that becomes the response model. A third service lists files
 * in the log folder whose formatted modification time falls within the requested date range, and
 * returns them sorted.
 */
package com.zaldavan.sword.monitor.log.service;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.monitor.log.model.LogFileInfo;
import com.zaldavan.sword.monitor.log.model.LogQueryVo;
import com.zaldavan.sword.monitor.log.model.SwordLogEntity;
import com.zaldavan.sword.monitor.log.model.SwordLogVo;
import com.zaldavan.sword.utils.SwordDateUtils;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@ServiceContainer("monitor/logMonitor")
public class LogMonitorService {
    private static final SwordLogUtils logger = SwordLogUtils.getLogger(LogMonitorService.class);
    
    /**
     * 将日志实体实例对象转换为VO实例对象
     */
    private SwordLogVo convertLogEntity(SwordLogEntity logEntity){
    	SwordLogVo logVo = new SwordLogVo();
        // searchLog compares this field against millisecond values, so it is cast to long and
        // formatted as a hyphenated date-time string with milliseconds.
        logVo.setTime(SwordDateUtils.parseString((long)logEntity.getTime(),SwordDateUtils.DateFormat.YMDHMS_WITH_MS_HYPHEN));
        logVo.setSessionID(logEntity.getSessionID());
        logVo.setLevel(logEntity.getLevel());
        logVo.setClassName(logEntity.getClassName());
        logVo.setModuleName(logEntity.getModuleName());
        logVo.setMsg(logEntity.getMsg());
        logVo.setExMsg(logEntity.getExMsg());
        // Zero counts as no code, so the VO keeps its default value; for example, 0 sets nothing
        // and 1203 sets "1203".
        if(logEntity.getSwordExCode()!=null&&logEntity.getSwordExCode()!=0){
        	logVo.setSwordExCode(String.valueOf(logEntity.getSwordExCode()));
        }
        logVo.setExStackTrace(logEntity.getExStackTrace());
        logVo.setSwordStackTrace(logEntity.getSwordStackTrace());
        logVo.setExClass(logEntity.getExClass());
        
        return logVo;
    }
    
    /**
     * 查询日志公用接口服务
     */
    @Service("searchLog")
    public ISwordResponse searchLog(LogQueryVo logQuery)
    {
        // The model starts as null and is set only after the query has run.
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(null);
        
        //创建查询条件
        Map<String, Object> filterAll = new HashMap<String,Object>();
        
        //时间转换
        Map<String, Long> timeItem = new HashMap<String,Long>();
        // Both bounds are inclusive through $gte and $lte, so a record stamped exactly at the end
        // time still matches.
        long startTime = SwordDateUtils.parseMillisecond(logQuery.getSearchStartTime());
        long endTime = SwordDateUtils.parseMillisecond(logQuery.getSearchEndTime());
        timeItem.put("$gte",startTime);
        timeItem.put("$lte",endTime);
        filterAll.put("time", timeItem);
        
        //日志级别
        if((logQuery.getLevel()!=null)&&(!logQuery.getLevel().isEmpty()))
        {
        	// Level is matched exactly, unlike module name and message, which use
        	// contains-matching.
        	filterAll.put("level", logQuery.getLevel());
        }
        
        //日志模块名称
        if((logQuery.getModuleName()!=null)&&(!logQuery.getModuleName().isEmpty()))
        {
        	// Pattern.quote turns the input into a literal, so "a.b" matches only a real dot; the
        	// ^.* and .*$ wrapping plus CASE_INSENSITIVE give a case-blind contains match.
        	Pattern pattern = Pattern.compile("^.*" + Pattern.quote(logQuery.getModuleName()) + ".*$", Pattern.CASE_INSENSITIVE);
        	filterAll.put("moduleName", pattern);
        }
        
        //Sword异常代码
        if((logQuery.getSwordExCode()!=null)&&(!logQuery.getSwordExCode().isEmpty()))
        {
        	// Integer.valueOf throws NumberFormatException for input such as "E12", and that
        	// exception propagates out of the service.
        	filterAll.put("swordExCode", Integer.valueOf(logQuery.getSwordExCode()));
        }
        
        //模糊匹配记录信息内容
        if((logQuery.getMsg() != null) && (!logQuery.getMsg().isEmpty()))
        {
			Pattern pattern = Pattern.compile("^.*" + Pattern.quote(logQuery.getMsg()) + ".*$", Pattern.CASE_INSENSITIVE);
        	filterAll.put("msg", pattern);
        }
        
        logger.info("查询条件为：{}", filterAll.toString());
        
        //获得查询结果
        Map<String,Integer> sortFilter = new HashMap<String,Integer>();
        // A value of -1 sorts newest first, so the 300-record cap keeps the most recent matches.
        sortFilter.put("time", -1);
        //TODO:分页功能要用，现在暂时简单返回300条的数据
        List<SwordLogEntity> entityResults = SwordNoSQLUtils.findByFilterAndSort(filterAll, SwordLogEntity.class, 1, 300, sortFilter);
        List<SwordLogVo> voResults = new ArrayList<SwordLogVo>();

        //转换为VO对象
        for(SwordLogEntity logEntity:entityResults) 
        {
        	SwordLogVo logVo = convertLogEntity(logEntity);
            voResults.add(logVo);
        }
        logger.info("查询到{}条日志记录",voResults.size());
        res.setModel(voResults);
        
        return res;
        
    }
    
    /**
     * 查询日志公用接口服务,根据SessionID
     */
    @Service("searchLogBySessionId")
    public ISwordResponse searchLogBySessionId(ISwordRequest req) throws SwordBaseCheckedException
    {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(null);
        
        // The session ID is the only filter: it is matched exactly and has no time bounds, and a
        // missing value leaves null in the map.
        String strSessionId = (String) req.getData("sessionID");
        
        //创建查询条件
        Map<String, Object> filterAll = new HashMap<String,Object>();
        filterAll.put("sessionID", strSessionId);

        logger.info("查询条件为：{}", filterAll.toString());
        
        //获得查询结果
        Map<String,Integer> sortFilter = new HashMap<String,Integer>();
        sortFilter.put("time", -1);
        //TODO:分页功能要用，现在暂时简单返回300条的数据
        List<SwordLogEntity> entityResults = SwordNoSQLUtils.findByFilterAndSort(filterAll, SwordLogEntity.class, 1, 300, sortFilter);
        List<SwordLogVo> voResults = new ArrayList<SwordLogVo>();

        //转换为VO对象
        for(SwordLogEntity logEntity:entityResults) 
        {
        	SwordLogVo logVo = convertLogEntity(logEntity);
            voResults.add(logVo);
        }
        logger.info("查询到{}条日志记录",voResults.size());
        res.setModel(voResults);
        
        return res;
        
    } 
    
    /**
     * 查询某段时间内的需要下载的日志文件
     * @throws SwordBaseCheckedException 
     */
    @Service("searchLogFile")
    public static ISwordResponse searchLogFile(ISwordRequest req) throws SwordBaseCheckedException
    {
        // These dates are compared as strings with the output of SwordDateUtils.parseString(long),
        // so they must use that same format for string order to match date order.
        String downloadStartDate = (String)req.getData("downloadStartDate");
        String downloadEndDate = (String)req.getData("downloadEndDate");        
        
        String filepath = SwordLogUtils.getLogFileLocation("com.zaldavan.sword");
         
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(null);   

        // When the log location cannot be resolved, the response is returned without a model.
        if(filepath == null)
        {
        	logger.error("获取Log文件的保存文件夹物理位置失败，返回值为null");
        	return res;
        }
        
        logger.info("Log文件的保存文件夹物理位置：{}",filepath);
                
        File file = new File(filepath);
        
        List<LogFileInfo> logFileInfoList  = new ArrayList<>();
        
        // If the path is not a directory, the list stays empty and an empty list becomes the
        // model.
        if(file.isDirectory()){
            String [] filelist = file.list();

            logger.debug("Log日志文件列表：");
            for(int i = 0; i < filelist.length; i++){
                File temp = new File(filepath + File.separator + filelist[i]);

                String lastModified = SwordDateUtils.parseString(temp.lastModified());
                // Both bounds are inclusive by lexical order, and a null date argument makes
                // compareTo throw NullPointerException.
                if(lastModified.compareTo(downloadStartDate)>=0 && lastModified.compareTo(downloadEndDate)<=0)
                {
                    LogFileInfo logFileInfoTemp = new LogFileInfo();
                    logFileInfoTemp.setFileName(filelist[i]);
                    logFileInfoTemp.setLastModified(lastModified);

                    logFileInfoList.add(logFileInfoTemp);
                    logger.debug("日志文件{}", logFileInfoTemp.getFileName());
                }
            }
        }

        // 对日志文件列表排序
        Collections.sort(logFileInfoList);
        // The list has already been put in LogFileInfo's natural order by the sort above.
        res.setModel(logFileInfoList);
        
        return res;
    }
     
    public static void main(String[] args) throws SwordBaseCheckedException{	
		String str1 = "aaa";
		String str2 = "bbb";
		String str3 = "aaabbb";
		String str4 = "aaabbb";
		// Identical string literals are interned to one instance, so this reference comparison is
		// true and the message prints.
		if(str4 == str3){
			System.out.print("str3==str4");
		}
    }
}
