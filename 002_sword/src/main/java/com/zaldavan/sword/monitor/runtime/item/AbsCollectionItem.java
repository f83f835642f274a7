package com.zaldavan.sword.monitor.runtime.item;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.monitor.collectionConfig.CollectionItemEnum;
import com.zaldavan.sword.monitor.collectionConfig.model.entity.MonitorCollectionGlobalSettingEntity;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.AlarmTargetVo;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.AlarmWayEnum;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.CollectionConfig;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.OperatorEnum;
import com.zaldavan.sword.monitor.runtime.data.CollectionData;
import com.zaldavan.sword.monitor.runtime.event.AbsSwordAlarmEvent;
import com.zaldavan.sword.monitor.runtime.event.SwordAlarmEventFactory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Base for one monitored metric: a subclass collects samples, folds each into its stored
 * statistics, and the shared collectAndAlarm fires an event per alarm way when the ratio passes
 * the threshold.
 */
public abstract class AbsCollectionItem {

	/**
	 * 是否为启用告警
	 */
	protected boolean alarmEnable;
	/**
	 * 表达式左值
	 */
	protected CollectionItemEnum name;
	/**
	 * 表达式运算符
	 */
	protected OperatorEnum operator;
	/**
	 * 表达式右值
	 */
	protected Double threshold;
	/**
	 * 告警渠道和目标(Map)
	 */
	protected Map<AlarmWayEnum, List<AlarmTargetVo>> alarmWayAndTargetMap = null;


	/**
	 * 是否触发告警
	 * 
	 * @param collectionData
	 * @return
	 */
	protected boolean isFire(CollectionData collectionData) {

		// LESS and EQUAL compare as named; any other operator is a strict greater-than test.
		// A null threshold throws on unboxing.
		Double thresholdData = getThreshold();

		// 是否触发
		if (operator == OperatorEnum.LESS) {
			return collectionData.getRatio() < thresholdData;
		}
		if (operator == OperatorEnum.EQUAL) {
			return collectionData.getRatio().doubleValue() == thresholdData;
		}
		if (collectionData.getRatio() > thresholdData) {
			return true;
		}
		return false;
	}

	/**
	 * 构建告警信息
	 * 
	 * @param collectionData
	 * @return
	 */
	protected abstract String buildMsg(CollectionData collectionData);

	/**
	 * 执行采集
	 * 
	 * @return
	 */
	protected abstract List<CollectionData> doColletion();

	/**
	 * 计算和保存数据
	 * 
	 * @param collectionData
	 */
	protected abstract void calAndSaveData(CollectionData collectionData);

		/**
		 * 采集指标--自定义采集频率(每x秒采集一次)
		 */
		protected int freq;

		/**
		 * 是否为启用采集项
		 */
		protected boolean collectionEnable;
		
		/**
		 * @return the freq
		 */
		public int getFreq() {
			return freq;
		}

		/**
		 * @param freq the freq to set
		 */
		public void setFreq(int freq) {
			this.freq = freq;
		}
	/**
	 * 构造方法（赋值阈值，是否为启用，（实例化类型），可自定义的所有属性）
	 * @param item
	 */
	public AbsCollectionItem(CollectionConfig item) {

		this.alarmEnable = item.isAlarmEnable();
		this.collectionEnable = item.isCollectEnable();
		this.freq = item.getFreq();
		//当采集频率为0时，调全局默认频率
		if(this.freq ==0) {
			// A failed lookup of the global setting is swallowed, leaving freq at 0, so callers
			// must tolerate a zero frequency.
			try {
				// Only a configured frequency of exactly 0 falls back to the global default;
				// negative values are kept as given.
				MonitorCollectionGlobalSettingEntity collectionGlobalSettingEntity = (MonitorCollectionGlobalSettingEntity) SwordServiceUtils.callService("/monitor/collectionConfig/getCollectionGlobalSettingFromDb");
				this.freq = collectionGlobalSettingEntity.getFreq();
			} catch (SwordBaseCheckedException e) {
			}
		}
		// Every field is copied from the config, so a null config throws on the first read above.
		this.operator = item.getOperator();
		this.alarmWayAndTargetMap = item.getAlarmWayAndTargetMap();
		this.threshold = item.getThreshold();
		this.name = item.getName();

	}
	/**
	 * 是否为启用采集项
	 * @return
	 */
	public boolean isCollectionEnable() {
		return collectionEnable;
	}
	/**
	 * 是否为启用采集项
	 * @param collectionEnable
	 */
	public void setCollectionEnable(boolean collectionEnable) {
		this.collectionEnable = collectionEnable;
	}
	
	/**
	 * double类型保留两位小数
	 * 
	 * @param data
	 * @return
	 */
	protected Double keepTwoDecimal(Double data) {
		// new BigDecimal(double) takes the exact binary value before rounding, e.g. 82.235 may
		// round to 82.23 rather than 82.24. A null argument throws on unboxing.
		BigDecimal bigDecimal = new BigDecimal(data);
		return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 获取某个指标某个告警方式下的目标集合
	 * 
	 * @param alarmWayEnum
	 * @return List<AlarmTargetVo>
	 */
	public List<AlarmTargetVo> getOneAlarmWayTarget(AlarmWayEnum alarmWayEnum) {
		// Returns null when the alarm way has no entry, and throws if the map itself was never
		// set.
		return alarmWayAndTargetMap.get(alarmWayEnum);
	}

	/**
	 * @return the alarmEnable
	 */
	public boolean isAlarmEnable() {
		return alarmEnable;
	}

	/**
	 * @param alarmEnable the enable to set
	 */
	public void setEnable(boolean alarmEnable) {
		this.alarmEnable = alarmEnable;
	}

	/**
	 * @return the name
	 */
	public CollectionItemEnum getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(CollectionItemEnum name) {
		this.name = name;
	}

	/**
	 * @return the operator
	 */
	public OperatorEnum getOperator() {
		return operator;
	}

	/**
	 * @param operator the operator to set
	 */
	public void setOperator(OperatorEnum operator) {
		this.operator = operator;
	}

	/**
	 * @return the threshold
	 */
	public Double getThreshold() {
		return threshold;
	}

	/**
	 * @param threshold the threshold to set
	 */
	public void setThreshold(Double threshold) {
		this.threshold = threshold;
	}

	/**
	 * @return the alarmWayAndTargetMap
	 */
	public Map<AlarmWayEnum, List<AlarmTargetVo>> getAlarmWayAndTarget() {
		return alarmWayAndTargetMap;
	}

	/**
	 * @param alarmWayAndTargetMap the alarmWayAndTargetMap to set
	 */
	public void setAlarmWayAndTarget(Map<AlarmWayEnum, List<AlarmTargetVo>> alarmWayAndTargetMap) {
		this.alarmWayAndTargetMap = alarmWayAndTargetMap;
	}

	/**
	 * 采集并告警 方法未打印日志
	 */
	public synchronized void collectAndAlarm() {

		// 执行采集
		List<CollectionData> collectionDataList = this.doColletion();

		// 采集数据可能有多条，逐条处理
		for (CollectionData collectionData : collectionDataList) {
			// 计算和保存数据
			this.calAndSaveData(collectionData);

			// 当需要触发告警时执行 (启用告警 && 触发)
			if (this.isAlarmEnable() && this.isFire(collectionData)) {

				// 构建告警信息
				String msg = this.buildMsg(collectionData);

				// 遍历Map中的每个告警方式和其所有对应目标点
				for (Map.Entry<AlarmWayEnum, List<AlarmTargetVo>> entry : alarmWayAndTargetMap.entrySet()) {

					// 获取告警方式
					AlarmWayEnum way = entry.getKey();

					// One event is built per alarm way, carrying that way's target list and the
					// same message and timestamp source.
					AbsSwordAlarmEvent event = SwordAlarmEventFactory.generateEvents(way);
					// 构建一条告警信息
					// 告警信息
					event.setMsg(msg);
					// 告警目标
					event.setTargetList(entry.getValue());
					//时间
					event.setTime(System.currentTimeMillis());
					//服务器标识
					event.setServer("1");
					//被采集的服务器
					event.setTargetServer(collectionData.getTargetServerName());

					// 发送告警
					SwordAlarmEventFactory.fire(event);
				}
			}			
		}
		
		

	}
}
