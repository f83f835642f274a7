/*
 * Answers the searchAlarmLog service by turning an AlarmLogQueryVo into a filter map for
 * SwordNoSQLUtils, then converting each matching SwordAlarmEntity into a SwordAlarmVo for the
 * response model. The time range is always applied. The server and targetServer filters are added
 * only when their query values are non-empty. Results are sorted newest first.
 */
package com.zaldavan.sword.monitor.alarmLog.service;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.monitor.alarmLog.model.AlarmLogQueryVo;
import com.zaldavan.sword.monitor.alarmLog.model.SwordAlarmEntity;
import com.zaldavan.sword.monitor.alarmLog.model.SwordAlarmVo;
import com.zaldavan.sword.utils.SwordDateUtils;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
* @ClassName: AlarmLogMonitorService
* @Description: 报警日志查询服务类
* 
*/
@ServiceContainer("monitor/alarmLogMonitor")
public class AlarmLogMonitorService {

	private static final SwordLogUtils logger = SwordLogUtils
			.getLogger(AlarmLogMonitorService.class);

	
	/**
	* @Title: convertAlarmLogEntity
	* @Description: 将持久层对象转换为视图对象
	* @param alarmLogEntity 持久层对象
	* @return 视图对象
	*/
	private SwordAlarmVo convertAlarmLogEntity(SwordAlarmEntity alarmLogEntity) {
		// Only time, msg, server and targetServer are copied, and time is parsed from the entity's
		// string using the hyphenated year-to-millisecond format.
		SwordAlarmVo alarmVo = new SwordAlarmVo();
		alarmVo.setTime(SwordDateUtils.parseString(alarmLogEntity.getTime(),
				SwordDateUtils.DateFormat.YMDHMS_WITH_MS_HYPHEN));
		alarmVo.setMsg(alarmLogEntity.getMsg());
		alarmVo.setServer(alarmLogEntity.getServer());
		alarmVo.setTargetServer(alarmLogEntity.getTargetServer());
		return alarmVo;
	}
	
	/**
	* @Title: searchAlarmLog
	* @Description: 日志内容查询
	* @param alarmLogQuery 查询条件
	* @return ISwordResponse
	 */
	@Service("searchAlarmLog")
	public ISwordResponse searchAlarmLog(AlarmLogQueryVo alarmLogQuery) {
		ISwordResponse res = SwordResponseFactory
				.createSwordResponseInstance(null);
		Map<String, Object> filterAll = new HashMap<String, Object>();
		Map<String, Long> timeItem = new HashMap<String, Long>();

		// 按时间过滤
		long startTime = SwordDateUtils.parseMillisecond(alarmLogQuery
				.getSearchStartTime());
		long endTime = SwordDateUtils.parseMillisecond(alarmLogQuery
				.getSearchEndTime());

		// Both bounds are inclusive: $gte and $lte make records stamped exactly at the start or
		// end time match.
		timeItem.put("$gte", startTime);
		timeItem.put("$lte", endTime);
		filterAll.put("time", timeItem);
		
		if (alarmLogQuery.getServer()!=null&&!alarmLogQuery.getServer().isEmpty()) {
			// Pattern.quote makes the input literal, so a value such as a.b matches only a real
			// dot. With the wrapping .* and CASE_INSENSITIVE, the input app matches a server named
			// MyApp01.
			Pattern pattern = Pattern.compile("^.*" + Pattern.quote(alarmLogQuery.getServer()) + ".*$",
					Pattern.CASE_INSENSITIVE);
			filterAll.put("server", pattern);
		}
		
		if (alarmLogQuery.getTargetServer()!=null&&!alarmLogQuery.getTargetServer().isEmpty()) {
			Pattern pattern = Pattern.compile("^.*" + Pattern.quote(alarmLogQuery.getTargetServer()) + ".*$",
					Pattern.CASE_INSENSITIVE);
			filterAll.put("targetServer", pattern);
		}

		logger.info("查询条件为：{}",filterAll.toString());
		Map<String,Integer> sortFilter = new HashMap<String,Integer>();
		// The value -1 sorts on time in descending order, so the newest alarms come first.
		sortFilter.put("time", -1);
		
		// The arguments 1 and 300 bound which records are fetched and how many, as
		// findByFilterAndSort defines them.
		List<SwordAlarmEntity> entityResults = SwordNoSQLUtils
				.findByFilterAndSort(filterAll, SwordAlarmEntity.class, 1, 300,sortFilter);

		List<SwordAlarmVo> voResults = new ArrayList<SwordAlarmVo>();
		for (SwordAlarmEntity alarmEntity : entityResults) {
			SwordAlarmVo logVo = convertAlarmLogEntity(alarmEntity);
			voResults.add(logVo);
		}

		logger.info("查询到{}条日志记录", voResults.size());
		res.setModel(voResults);
		return res;
	}
}
