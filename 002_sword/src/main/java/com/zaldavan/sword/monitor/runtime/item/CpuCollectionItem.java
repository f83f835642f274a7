/*
 * Measures CPU usage through a system utility, rounds it to two decimals and runs it through the
 * alarm flow inherited from AbsCollectionItem. Each call to doColletion produces exactly one
 * sample, for target server "1". calAndSaveData keeps one running-summary record of count,
 * average, max and min in the current table and appends a history row per sample that carries the
 * change from the previous ratio. Both records share one timestamp.
 */
package com.zaldavan.sword.monitor.runtime.item;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.CollectionConfig;
import com.zaldavan.sword.monitor.runtime.data.CollectionData;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionCurrentCpuEntity;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionHistoryCpuEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CpuCollectionItem extends AbsCollectionItem {

	public CpuCollectionItem(CollectionConfig item) {

		super(item);

	}

	private static final SwordLogUtils logger = SwordLogUtils.getLogger(CpuCollectionItem.class);

	@Override
	// msg:Cpu使用率为82.23%，大于阈值80.00%
	public String buildMsg(CollectionData collectionData) {
		// msg信息
		Double thresholdData = this.getThreshold();
		// Ratio and threshold use Double formatting, so 75.5 against a threshold of 70.0 reads
		// "Cpu使用率为75.5%，大于阈值70.0%".
		String msg = new StringBuilder().append("Cpu使用率为").append(collectionData.getRatio()).append("%").append("，大于阈值").
				append(thresholdData).append("%").toString();
		return msg;
	}

	@Override
	/**
	 * 采集调用本地服务getCpuUsage
	 */
	public List<CollectionData> doColletion() {

		List<CollectionData> collectionDataList = new ArrayList<>();

		// Only ratio and target server are filled; current and max stay unset because CPU usage
		// has no raw counts here.
		CollectionData collectionData = new CollectionData();
		// build collectionData
		double currentCpuRatio = this.keepTwoDecimal(SystemUtils.getCpuUsage());
		collectionData.setRatio(currentCpuRatio);
		// 采集的时候，暂时将targetServer设置为1
		collectionData.setTargetServerName("1");
		collectionDataList.add(collectionData);
		return collectionDataList;
	}

	@Override
	public synchronized void calAndSaveData(CollectionData collectionData) {

		// 当前数据
		Double currentCpuRatio = collectionData.getRatio();
		String targetServerName= collectionData.getTargetServerName();
		// 查询当前表中的记录，一般只有0或1条数据
		Map<String, Object> filterAll = new HashMap<>();
		Map<String, Integer> sortFilter = new HashMap<>();
		// An empty filter and sort return the current table's contents; its size decides whether a
		// summary is started, extended or reported as an error.
		List<SwordCollectionCurrentCpuEntity> entityResults = SwordNoSQLUtils.findByFilterAndSort(filterAll, SwordCollectionCurrentCpuEntity.class, 1, 300, sortFilter);
				
		// 当前值,从服务拿来的值
		SwordCollectionCurrentCpuEntity currentCpu = new SwordCollectionCurrentCpuEntity();
		// 历史值
		SwordCollectionHistoryCpuEntity historyCpu = new SwordCollectionHistoryCpuEntity();
		// 当前值设置时间为当前时间 , 这里将当前时间存起来，用来记录历史数据的时间
		currentCpu.setTime(System.currentTimeMillis());
		currentCpu.setCpuRatio(currentCpuRatio);
		
		//附加信息
		currentCpu.setServer("1");
		currentCpu.setTargetServerName(targetServerName);
		
		// A first sample of 40.00 gives count 1 and an average, max and min of 40.00 each.
		if (entityResults.size() == 0) {

			// 初始化后面的字段
			currentCpu.setAverage(currentCpuRatio);
			currentCpu.setCount(1);
			currentCpu.setMax(currentCpuRatio);
			currentCpu.setMin(currentCpuRatio);
			// 历史值diff设置为0
			SwordNoSQLUtils.insert(currentCpu);
			// The change is zero because there is no earlier ratio.
			historyCpu.setDiff(0D);
			

		} else if (entityResults.size() == 1) {

			// 当前表中有一条记录，取出来进行求平均，最大，最小等的计算
			// 获得上次的信息记录
			SwordCollectionCurrentCpuEntity lastCurrentCpu = entityResults.get(0);

			// 求平均，（原平均值*原条数+当前值）/（原条数+1）
			currentCpu.setAverage(this.keepTwoDecimal(
					(lastCurrentCpu.getAverage() * lastCurrentCpu.getCount() + currentCpuRatio) / (lastCurrentCpu.getCount() + 1)));
			// 条数加一
			currentCpu.setCount(lastCurrentCpu.getCount() + 1);
			// max的设置
			currentCpu.setMax(currentCpuRatio > lastCurrentCpu.getMax() ? currentCpuRatio : lastCurrentCpu.getMax());
			// min的设置
			currentCpu.setMin(currentCpuRatio < lastCurrentCpu.getMin() ? currentCpuRatio : lastCurrentCpu.getMin());
			// 设置历史值差的结果
			historyCpu.setDiff(this.keepTwoDecimal(currentCpu.getCpuRatio() - lastCurrentCpu.getCpuRatio()));

			// 更新
			Map<String, Object> filter = new HashMap<>();
			// The summary record is matched by its previously stored ratio and target server, so
			// this filter must hold the old ratio rather than the new one.
			filter.put("cpuRatio",
					lastCurrentCpu.getCpuRatio());
			filter.put("targetServerName", targetServerName);
			
			// 这里需要set所有的字段
			Map<String, Object> setValue = new HashMap<>();
			// These values were computed above: a previous average of 20.00 over 4 samples plus a
			// new 30.00 gives count 5 and average (80 + 30) / 5 = 22.00.
			setValue.put("time", currentCpu.getTime());
			setValue.put("count", currentCpu.getCount());
			setValue.put("cpuRatio", currentCpuRatio);
			setValue.put("max", currentCpu.getMax());
			setValue.put("min",currentCpu.getMin());
			setValue.put("average", currentCpu.getAverage());
			setValue.put("server", currentCpu.getServer());
			setValue.put("targetServerName", currentCpu.getTargetServerName());
			
			// 将新的值赋值给当前值
			Map<String, Object> update = new HashMap<>();
			// $set replaces only the named fields, and all of them are listed so the record
			// mirrors currentCpu.
			update.put("$set", setValue);
			
			SwordNoSQLUtils.update("SwordCollectionCurrentCpu", filter, update);

		} else {

			Map<String, Object> infoParams = new HashMap<String, Object>();
			infoParams.put("p0", "Cpu");
			// The exception only carries the metric name into the error log; it is not thrown, and
			// the early return also skips the history insert.
			SwordBaseCheckedException e = new SwordBaseCheckedException(2001010008,infoParams);
			logger.error("Cpu采集指标数据当前表中数据记录数量不是0和1", e);
			return;

		}
		// 这里一样，时间要和当前的时间一样
		historyCpu.setTargetServerName(currentCpu.getTargetServerName());
		// Reusing the summary's time keeps the history row and the current record on the same
		// timestamp.
		historyCpu.setTime(currentCpu.getTime());
		historyCpu.setCpuRatio(currentCpu.getCpuRatio());
		historyCpu.setAverage(currentCpu.getAverage());
		historyCpu.setCount(currentCpu.getCount());
		historyCpu.setServer(currentCpu.getServer());
		// 历史值中diff求差好了，直接拼上
		SwordNoSQLUtils.insert(historyCpu);

	}

}
