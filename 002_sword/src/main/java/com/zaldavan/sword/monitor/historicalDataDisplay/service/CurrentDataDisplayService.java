/*
 * Serves the live monitoring charts. Seven request handlers are registered under
 * "/monitor/currentDataDisplay", and each one reads a single collection of current-metric entities
 * through SwordNoSQLUtils.findAll. Each handler copies the fields it needs into a view object,
 * adds a formatted time string, logs the values at debug level and sets the result as the response
 * model. The memory, CPU, HTTP error, busy-thread and current-thread handlers expect exactly one
 * stored record and wrap it in a JSON object with a "status" field. The persistence-connection and
 * second-cache handlers turn every record into a map keyed by target server name. The handlers
 * share only the static logger, so they can be called in any order.
 */
package com.zaldavan.sword.monitor.historicalDataDisplay.service;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.monitor.historicalDataDisplay.model.SwordCollectionBusyWebThreadsVo;
import com.zaldavan.sword.monitor.historicalDataDisplay.model.SwordCollectionCpuVo;
import com.zaldavan.sword.monitor.historicalDataDisplay.model.SwordCollectionCurrentWebThreadsVo;
import com.zaldavan.sword.monitor.historicalDataDisplay.model.SwordCollectionHttpErrorCountVo;
import com.zaldavan.sword.monitor.historicalDataDisplay.model.SwordCollectionMemoryVo;
import com.zaldavan.sword.monitor.historicalDataDisplay.model.SwordCollectionPersisstenceConnectCountVo;
import com.zaldavan.sword.monitor.historicalDataDisplay.model.SwordCollectionSecondCacheVo;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionBusyWebThreadsCurrentEntity;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionCurrentCpuEntity;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionCurrentHttpErrorCountEntity;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionCurrentMemoryEntity;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionCurrentPersisstenceConnectCountEntity;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionCurrentSecondCacheEntity;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionCurrentWebThreadsCurrentEntity;
import com.zaldavan.sword.utils.SwordDateUtils;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实时页面图表数据加载
 */
@ServiceContainer("/monitor/currentDataDisplay")
public class CurrentDataDisplayService {

	/** 日志 */
	private static final SwordLogUtils logger = SwordLogUtils.getLogger(CurrentDataDisplayService.class);

	/**
	 * Memory采集指标
	 * 
	 * @param req 请求
	 * @return 响应
	 */
	@Service("getMemoryData")
	public ISwordResponse getMemoryData(ISwordRequest req) {
		// The response comes from the request before the lookup and receives its model only after
		// one of the two branches below has filled resultJson.
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		JSONObject resultJson = new JSONObject();
		// The same arguments, 1 and 3000, are passed to findAll in every handler here, and the
		// size of the returned list decides which branch runs.
		List<SwordCollectionCurrentMemoryEntity> entityResults = SwordNoSQLUtils.findAll(
				SwordCollectionCurrentMemoryEntity.class, 1, 3000);
		// The current table must hold exactly one row: zero rows or several rows go to the fail
		// branch instead of one being picked, so two rows give status "fail" with a message ending
		// in "2".
		if (entityResults.size() == 1) {
			SwordCollectionMemoryVo vo = new SwordCollectionMemoryVo();
			SwordCollectionCurrentMemoryEntity entity = entityResults.get(0);
			// The raw time and its formatted string both go onto the view object, so the client
			// gets a sortable value and a readable label.
			vo.setTime(entity.getTime());
			vo.setMemoryRatio(entity.getMemoryRatio());
			// The time value is unboxed through longValue before formatting.
			vo.setTimeStr(SwordDateUtils.parseString(entity.getTime().longValue()));
			// Byte counts become display text with the "字节" suffix, so a free memory of 1024
			// reaches the client as the string "1024字节" rather than a number.
			vo.setFreeMemory(entity.getFreeMemory() + "字节");
			vo.setTotalMemory(entity.getTotalMemory() + "字节");
			logger.debug("采集时间：{},MemoryRatio：{}，FreeMemory：{}，TotalMemory：{}", vo.getTimeStr(),
					vo.getMemoryRatio(), vo.getFreeMemory(), vo.getTotalMemory());
			// "data" is present only on success, and the fail branch writes "message" instead, so
			// a client has to check "status" before reading either key.
			resultJson.put("data", vo);
			resultJson.put("status", "success");
		} else {
			resultJson.put("status", "fail");
			resultJson.put("message","Memory采集指标数据当前表中数据记录数量必须为1，当前值为："+entityResults.size());
			logger.error("Memory采集指标数据当前表中数据记录数量必须为1，当前值为：{}", entityResults.size());
		}
		// Both branches set the same JSON object as the model, so every reply from this handler
		// carries a "status" field.
		res.setModel(resultJson);
		return res;
	}

	/**
	 * Cpu采集指标
	 * 
	 * @param req 请求
	 * @return 响应
	 */
	@Service("getCpuData")
	public ISwordResponse getCpuData(ISwordRequest req) {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		JSONObject resultJson = new JSONObject();
		// The CPU table is read the same way as the memory table, and the single-row rule below
		// applies to it too.
		List<SwordCollectionCurrentCpuEntity> entityResults = SwordNoSQLUtils.findAll(SwordCollectionCurrentCpuEntity.class, 1,3000);
		// With one row the handler reports that row's ratio; any other count, including an empty
		// table, gives status "fail" with the actual count in the message.
		if (entityResults.size() == 1) {
			SwordCollectionCpuVo vo = new SwordCollectionCpuVo();
			SwordCollectionCurrentCpuEntity entity = entityResults.get(0);
			vo.setTime(entity.getTime());
			vo.setCpuRatio(entity.getCpuRatio());
			vo.setTimeStr(SwordDateUtils.parseString(entity.getTime().longValue()));
			logger.debug("采集时间：{},CpuRatio：{}", vo.getTimeStr(), vo.getCpuRatio());
			resultJson.put("data", vo);
			resultJson.put("status", "success");
		} else {
			resultJson.put("status", "fail");
			resultJson.put("message","Cpu采集指标数据当前表中数据记录数量必须为1，当前值为："+entityResults.size());
			logger.error("Cpu采集指标数据当前表中数据记录数量必须为1，当前值为：{}", entityResults.size());
		}
		res.setModel(resultJson);
		return res;
	}

	/**
	 * PersisstenceConnectCount采集指标
	 * 
	 * @param req 请求
	 * @return 响应
	 */
	@Service("getPersisstenceConnectCountData")
	public ISwordResponse getPersisstenceConnectCountData(ISwordRequest req) {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		// Unlike the single-row handlers there is no "status" wrapper here, and an empty
		// collection simply produces an empty map, not a failure.
		Map<String, SwordCollectionPersisstenceConnectCountVo> resultsMap = new HashMap<String, SwordCollectionPersisstenceConnectCountVo>();
		List<SwordCollectionCurrentPersisstenceConnectCountEntity> entityResults = SwordNoSQLUtils.findAll(
				SwordCollectionCurrentPersisstenceConnectCountEntity.class, 1, 3000);
		// Each stored row stands for one target server and is turned into one view object with its
		// ratio, active count and maximum.
		for (SwordCollectionCurrentPersisstenceConnectCountEntity entity : entityResults) {
			SwordCollectionPersisstenceConnectCountVo persisstenceConnectCountVo = new SwordCollectionPersisstenceConnectCountVo();
			persisstenceConnectCountVo.setPersisstenceConnectCountRatio(entity.getPersisstenceConnectCountRatio());
			persisstenceConnectCountVo.setTime(entity.getTime());
			persisstenceConnectCountVo.setTimeStr(SwordDateUtils.parseString(entity.getTime().longValue()));
			persisstenceConnectCountVo.setActiveCount(entity.getActiveCount());
			persisstenceConnectCountVo.setMaxActive(entity.getMaxActive());
			String server = entity.getTargetServerName();
			// HashMap.put replaces an earlier entry with the same key, so if rows A and then B
			// both name server "srv1", the map ends up holding only B.
			resultsMap.put(server, persisstenceConnectCountVo);
			logger.debug("Server：{}，采集时间：{},PersisstenceConnectCountRatio：{}，ActiveCount：{}，MaxActive：{}", server,
					persisstenceConnectCountVo.getTimeStr(), persisstenceConnectCountVo.getPersisstenceConnectCountRatio(),
					persisstenceConnectCountVo.getActiveCount(), persisstenceConnectCountVo.getMaxActive());
		}
		// The map itself is the model, so the client receives server names as top-level keys.
		res.setModel(resultsMap);
		return res;
	}

	/**
	 * SecondCache采集指标
	 * 
	 * @param req 请求
	 * @return 响应
	 */
	@Service("getSecondCacheData")
	public ISwordResponse getSecondCacheData(ISwordRequest req) {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		List<SwordCollectionCurrentSecondCacheEntity> entityResults = SwordNoSQLUtils.findAll(
				SwordCollectionCurrentSecondCacheEntity.class, 1, 3000);
		// The result map is keyed by target server name, as in the persistence-connection handler
		// above.
		Map<String, SwordCollectionSecondCacheVo> resultsMap = new HashMap<String, SwordCollectionSecondCacheVo>();
		for (SwordCollectionCurrentSecondCacheEntity entity : entityResults) {
			SwordCollectionSecondCacheVo vo = new SwordCollectionSecondCacheVo();
			vo.setSecondCacheRatio(entity.getSecondCacheRatio());
			vo.setTime(entity.getTime());
			vo.setTimeStr(SwordDateUtils.parseString(entity.getTime().longValue()));
			// Used and limit byte counts become strings with the "字节" suffix, like the memory
			// handler's figures.
			vo.setBytes(entity.getBytes() + "字节");
			vo.setLimitMaxbytes(entity.getLimitMaxbytes() + "字节");
			String server = entity.getTargetServerName();
			// A repeated server name overwrites the earlier row, so the last row in list order
			// wins.
			resultsMap.put(server, vo);
			logger.debug("Server：{}，采集时间：{}，SecondCacheRatio：{}，Bytes：{}，LimitMaxbytes：{}", server, vo.getTimeStr(),
					vo.getSecondCacheRatio(), vo.getBytes(), vo.getLimitMaxbytes());
		}
		// No status or message is added, and an empty collection returns an empty map.
		res.setModel(resultsMap);
		return res;
	}

	/**
	 * HttpErrorCount采集指标
	 * 
	 * @param req 请求
	 * @return 响应
	 */
	@Service("getHttpErrorCountData")
	public ISwordResponse getHttpErrorCountData(ISwordRequest req) {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		JSONObject resultJson = new JSONObject();
		List<SwordCollectionCurrentHttpErrorCountEntity> entityResults = SwordNoSQLUtils.findAll(
				SwordCollectionCurrentHttpErrorCountEntity.class, 1, 3000);
		// Exactly one row is required, with the same fail behaviour as the memory and CPU
		// handlers.
		if (entityResults.size() == 1) {
			SwordCollectionHttpErrorCountVo vo = new SwordCollectionHttpErrorCountVo();
			SwordCollectionCurrentHttpErrorCountEntity entity = entityResults.get(0);
			vo.setTime(entity.getTime());
			vo.setHttpErrorCountRatio(entity.getHttpErrorCountRatio());
			vo.setTimeStr(SwordDateUtils.parseString(entity.getTime().longValue()));
			// Request and error counts are copied as they are next to the stored ratio; the ratio
			// is not recomputed from them here.
			vo.setRequestCount(entity.getRequestCount());
			vo.setErrorCount(entity.getErrorCount());
			// The debug log follows the puts, so the values logged are the ones already placed in
			// the reply.
			resultJson.put("data", vo);
			resultJson.put("status", "success");
			logger.debug("采集时间：{}，HttpErrorCountRatio：{}，ErrorCount：{}，RequestCount：{}", vo.getTimeStr(),
					vo.getHttpErrorCountRatio(), vo.getErrorCount(), vo.getRequestCount());
		} else {
			// A count other than one yields status "fail", a message with the actual count, and an
			// error log line.
			resultJson.put("status", "fail");
			resultJson.put("message","HttpErrorCount采集指标数据当前表中数据记录数量必须为1，当前值为："+entityResults.size());
			logger.error("HttpErrorCount采集指标数据当前表中数据记录数量必须为1，当前值为：{}", entityResults.size());
		}
		res.setModel(resultJson);
		return res;
	}

	/**
	 * BusyWebThreads采集指标
	 * 
	 * @param req 请求
	 * @return 响应
	 */
	@Service("getBusyWebThreadsData")
	public ISwordResponse getBusyWebThreadsData(ISwordRequest req) {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		JSONObject resultJson = new JSONObject();
		List<SwordCollectionBusyWebThreadsCurrentEntity> entityResults = SwordNoSQLUtils.findAll(
				SwordCollectionBusyWebThreadsCurrentEntity.class, 1, 3000);
		// Busy-thread data follows the same single-row rule, with the count reported on failure.
		if (entityResults.size() == 1) {
			SwordCollectionBusyWebThreadsVo vo = new SwordCollectionBusyWebThreadsVo();
			SwordCollectionBusyWebThreadsCurrentEntity entity = entityResults.get(0);
			vo.setTime(entity.getTime());
			vo.setBusyWebThreadsRatio(entity.getBusyWebThreadsRatio());
			vo.setTimeStr(SwordDateUtils.parseString(entity.getTime().longValue()));
			// The busy count and total thread count are passed through next to the stored ratio,
			// so the client can show the raw figures.
			vo.setCurrentThreadsBusy(entity.getCurrentThreadsBusy());
			vo.setCurrentThreadCount(entity.getCurrentThreadCount());
			resultJson.put("data", vo);
			resultJson.put("status", "success");
			logger.debug("采集时间：{}，BusyWebThreadsRatio：{}，CurrentThreadsBusy：{}，CurrentThreadCount：{}", vo.getTimeStr(),
					vo.getBusyWebThreadsRatio(), vo.getCurrentThreadsBusy(), vo.getCurrentThreadCount());
		} else {
			// As in the other single-row handlers, the reply carries no "data" key on failure.
			resultJson.put("status", "fail");
			resultJson.put("message","BusyWebThreads采集指标数据当前表中数据记录数量必须为1，当前值为："+entityResults.size());
			logger.error("BusyWebThreads采集指标数据当前表中数据记录数量必须为1，当前值为：{}", entityResults.size());
		}
		res.setModel(resultJson);
		return res;
	}

	/**
	 * CurrentWebThreads采集指标
	 * 
	 * @param req 请求
	 * @return 响应
	 */
	@Service("getCurrentWebThreadsData")
	public ISwordResponse getCurrentWebThreadsData(ISwordRequest req) {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		JSONObject resultJson = new JSONObject();
		List<SwordCollectionCurrentWebThreadsCurrentEntity> entityResults = SwordNoSQLUtils.findAll(
				SwordCollectionCurrentWebThreadsCurrentEntity.class, 1, 3000);
		// Current-thread data also requires exactly one row in its table.
		if (entityResults.size() == 1) {
			SwordCollectionCurrentWebThreadsVo vo = new SwordCollectionCurrentWebThreadsVo();
			SwordCollectionCurrentWebThreadsCurrentEntity entity = entityResults.get(0);
			vo.setTime(entity.getTime());
			vo.setCurrentWebThreadsRatio(entity.getCurrentWebThreadsRatio());
			vo.setTimeStr(SwordDateUtils.parseString(entity.getTime().longValue()));
			// The current count and the maximum thread limit are copied next to the stored ratio
			// without being checked against each other.
			vo.setCurrentThreadCount(entity.getCurrentThreadCount());
			vo.setMaxThreads(entity.getMaxThreads());
			resultJson.put("data", vo);
			resultJson.put("status", "success");
			logger.debug("采集时间：{}，CurrentWebThreadsRatio：{}，CurrentThreadCount：{}，MaxThreads：{}", vo.getTimeStr(),
					vo.getCurrentWebThreadsRatio(), vo.getCurrentThreadCount(), vo.getMaxThreads());
		} else {
			// The fail reply has the same shape as in the other single-row handlers: status "fail"
			// and a message naming the row count.
			resultJson.put("status", "fail");
			resultJson.put("message","CurrentWebThreads采集指标数据当前表中数据记录数量必须为1，当前值为："+entityResults.size());
			logger.error("CurrentWebThreads采集指标数据当前表中数据记录数量必须为1，当前值为：{}", entityResults.size());
		}
		res.setModel(resultJson);
		return res;
	}

}
