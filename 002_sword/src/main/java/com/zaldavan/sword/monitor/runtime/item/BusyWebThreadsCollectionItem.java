/*
 * Samples the web container's busy and total thread counts through a local service, turns them
 * into a busy percentage, and feeds that to the alarm flow inherited from AbsCollectionItem.
 * doColletion yields at most one CollectionData. calAndSaveData then keeps a single
 * running-summary record in the current table and appends one history row per sample. The summary
 * holds count, average, max and min across all samples, and each history row stores the change
 * from the previous ratio. Both writes use the same timestamp, so each history row lines up with
 * the summary state it produced.
 */
package com.zaldavan.sword.monitor.runtime.item;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.CollectionConfig;
import com.zaldavan.sword.monitor.runtime.data.CollectionData;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionBusyWebThreadsCurrentEntity;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionBusyWebThreadsHistoryEntity;
import com.zaldavan.sword.web.response.AbsSwordResponse;
import com.zaldavan.sword.web.response.SwordDefaultResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusyWebThreadsCollectionItem extends AbsCollectionItem {

	public BusyWebThreadsCollectionItem(CollectionConfig item) {

		super(item);
	}

	private static final SwordLogUtils logger = SwordLogUtils.getLogger(BusyWebThreadsCollectionItem.class);

	@Override
	// msg:BusyWebThreads使用率为82.23%，大于阈值80.00%
	public String buildMsg(CollectionData collectionData) {

		// msg信息
		Double thresholdData = this.getThreshold();
		// Ratio and threshold are appended with Double's own formatting, so a ratio of 82.23 and a
		// threshold of 80.0 yield "BusyWebThreads使用率为82.23%，大于阈值80.0%".
		String msg = new StringBuilder().append("BusyWebThreads使用率为").append(collectionData.getRatio()).append("%").append("，大于阈值").
				append(thresholdData).append("%").toString();
		return msg;
	}

	@Override
	/**
	 * 采集调用本地服务/monitor/servermonitor/getFromTomcat
	 */
	public List<CollectionData> doColletion() {

		SwordDefaultResponse response = null;
		List<CollectionData> collectionDataList = new ArrayList<>();
		// 采集本地服务/monitor/servermonitor/getFromTomcat
		try {
			// The service is called on this server's own HTTP port and context path; a checked
			// failure is only logged and leaves response null.
			response = (SwordDefaultResponse) SwordServiceUtils.callService("/monitor/servermonitor/getFromTomcat",
					SwordServerContext.getHttpServerPort(), SwordServerContext.getHttpServerContextPath(), null);
		} catch (SwordBaseCheckedException e) {
			logger.error("服务/monitor/servermonitor/getFromTomcat出错：", e);
		}
		// Returning an empty list makes the caller's loop do nothing, so this round has no save
		// and no alarm.
		if (response == null) {
			return collectionDataList;
		}
		JSONObject result = (JSONObject) ((AbsSwordResponse) response).getModel();
		// Any status other than "fail", including a missing one, is treated as success and its
		// data is read.
		if (!"fail".equals(result.getString("status"))) {
			JSONObject dataMap = result.getJSONObject("data");
			Integer currentThreadsBusy = dataMap.getInteger("currentThreadsBusy");
			Integer currentThreadCount = dataMap.getInteger("currentThreadCount");
			// Busy threads over total threads as a percentage, rounded half-up to two places; e.g.
			// 41 busy of 50 gives 82.00. A zero total makes the quotient infinite or NaN, which
			// BigDecimal's constructor rejects with NumberFormatException.
			double busyWebThreadsRatio = this.keepTwoDecimal((currentThreadsBusy * 100D / currentThreadCount));
			CollectionData collectionData = new CollectionData();

			// 当前值
			collectionData.setCurrent(currentThreadsBusy.doubleValue());
			// 最大值
			collectionData.setAvailableMax(currentThreadCount.doubleValue());
			collectionData.setRatio(busyWebThreadsRatio);
			// Current and max carry the raw thread counts so calAndSaveData can store them
			// alongside the ratio.
			collectionData.setTargetServerName("1");
			// 暂时还没有所在的节点值

			collectionDataList.add(collectionData);
		}
		return collectionDataList;
	}

	@Override
	
	public synchronized void calAndSaveData(CollectionData collectionData) {

		// 当前数据
		Double busyWebThreadsRatio = collectionData.getRatio();
		String targetServerName= collectionData.getTargetServerName();
		// 查询当前表中的记录，一般只有0或1条数据
		Map<String, Object> filterAll = new HashMap<>();
		Map<String, Integer> sortFilter = new HashMap<>();
		// With no filter and no sort, the result is the current table's contents, and its size
		// picks the branch below: zero starts a summary, one extends it, and more is reported as
		// an error.
		List<SwordCollectionBusyWebThreadsCurrentEntity> entityResults = SwordNoSQLUtils.findByFilterAndSort(filterAll, SwordCollectionBusyWebThreadsCurrentEntity.class, 1, 300, sortFilter);
		
		// 当前值,从服务拿来的值
		SwordCollectionBusyWebThreadsCurrentEntity currentData = new SwordCollectionBusyWebThreadsCurrentEntity();
		// 历史值
		SwordCollectionBusyWebThreadsHistoryEntity historyData = new SwordCollectionBusyWebThreadsHistoryEntity();
		// 当前值设置时间为当前时间 , 这里将当前时间存起来，用来记录历史数据的时间
		currentData.setTime(System.currentTimeMillis());
		// 当前值设置BusyWebThreads使用率
		currentData.setBusyWebThreadsRatio(busyWebThreadsRatio);
		
		//附加信息
		currentData.setServer("1");
		
		//附加信息
		currentData.setTargetServerName(targetServerName);
		// These counts come from doColletion's setCurrent and setAvailableMax; a CollectionData
		// without them fails on unboxing here.
		currentData.setCurrentThreadsBusy((collectionData.getCurrent()).intValue());
		currentData.setCurrentThreadCount((collectionData.getAvailableMax()).intValue());

		// A first sample seeds average, max and min with itself and a count of 1. With one earlier
		// record, the average is rebuilt from the stored average and count: 50.00 over 3 samples
		// plus a new 70.00 gives (150 + 70) / 4 = 55.00. Max and min keep the larger and smaller
		// values.
		if (entityResults.size() == 0) {

			// 初始化后面的字段
			currentData.setAverage(busyWebThreadsRatio);
			currentData.setCount(1);
			currentData.setMax(busyWebThreadsRatio);
			currentData.setMin(busyWebThreadsRatio);
			// 历史值diff设置为0
			
			SwordNoSQLUtils.insert(currentData);
			// The first history row has no earlier ratio to compare with, so its change is zero.
			historyData.setDiff(0D);

		} else if (entityResults.size() == 1) {

			// 当前表中有一条记录，取出来进行求平均，最大，最小等的计算
			// 获得上次的信息记录
			SwordCollectionBusyWebThreadsCurrentEntity lastCurrentData = entityResults.get(0);

			// 求平均，（原平均值*原条数+当前值）/（原条数+1）
			currentData.setAverage(this.keepTwoDecimal(
					(lastCurrentData.getAverage() * lastCurrentData.getCount() + busyWebThreadsRatio) / (lastCurrentData.getCount() + 1)));
			// 条数加一
			currentData.setCount(lastCurrentData.getCount() + 1);
			// max的设置
			currentData.setMax(busyWebThreadsRatio > lastCurrentData.getMax() ? busyWebThreadsRatio : lastCurrentData.getMax());
			// min的设置
			currentData.setMin(busyWebThreadsRatio < lastCurrentData.getMin() ? busyWebThreadsRatio : lastCurrentData.getMin());
			// 设置历史值差的结果
			historyData.setDiff(this.keepTwoDecimal(currentData.getBusyWebThreadsRatio() - lastCurrentData.getBusyWebThreadsRatio()));

			// 更新
			Map<String, Object> filter = new HashMap<>();
			// The one summary record is located by its last stored ratio plus target server, so
			// the filter must use the previous value, not the new one.
			filter.put("busyWebThreadsRatio",
					lastCurrentData.getBusyWebThreadsRatio());
			filter.put("targetServerName", targetServerName);
			
			// 这里需要set所有的字段
			Map<String, Object> setValue = new HashMap<>();
			// Every field is rewritten through $set, so the stored record ends up matching
			// currentData field by field.
			setValue.put("time", currentData.getTime());
			setValue.put("count",  currentData.getCount());
			setValue.put("busyWebThreadsRatio", busyWebThreadsRatio);
			setValue.put("max", currentData.getMax());
			setValue.put("min", currentData.getMin());
			setValue.put("average", currentData.getAverage());
			setValue.put("server", "1");
			setValue.put("targetServerName", targetServerName);
			setValue.put("currentThreadsBusy", currentData.getCurrentThreadsBusy());
			setValue.put("currentThreadCount", currentData.getCurrentThreadCount());
			
			// 将新的值赋值给当前值
			Map<String, Object> update = new HashMap<>();
			update.put("$set", setValue);
			
			SwordNoSQLUtils.update("SwordCollectionCurrentBusyWebThreads", filter, update);

		} else {

			Map<String, Object> infoParams = new HashMap<String, Object>();
			infoParams.put("p0", "BusyWebThreads");
			// The exception is built only to carry the metric name into the log; it is never
			// thrown, and returning here also skips the history insert.
			SwordBaseCheckedException e = new SwordBaseCheckedException(2001010008,infoParams);
			logger.error("BusyWebThreads采集指标数据当前表中数据记录数量不是0和1", e);
			return;
		}
		// 这里一样，时间要和当前的时间一样
		historyData.setTargetServerName(currentData.getTargetServerName());
		// Copying the summary's time gives the history row the same timestamp as the current
		// record written above.
		historyData.setTime(currentData.getTime());
		historyData.setBusyWebThreadsRatio(currentData.getBusyWebThreadsRatio());
		historyData.setAverage(currentData.getAverage());
		historyData.setCount(currentData.getCount());
		historyData.setServer(currentData.getServer());
		// 历史值中diff求差好了，直接拼上
		historyData.setCurrentThreadsBusy((collectionData.getCurrent()).intValue());
		historyData.setCurrentThreadCount((collectionData.getAvailableMax()).intValue());

		// One history row is appended per saved sample, after either the insert or the update of
		// the summary.
		SwordNoSQLUtils.insert(historyData);

	}

}
