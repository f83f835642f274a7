/*
 * Manages monitoring data collection settings: one global switch, a setting per collection item,
 * and per-item alarm settings with alarm ways and targets. Every read goes to the cache first and
 * falls back to the database, writing default rows for anything missing. Setting changes start or
 * stop collection through DataCollection, which returns a schedule id; the setting is then saved
 * with saveOrUpdate and the cache is updated. The cache is the shared state: CollectionConfig
 * objects are keyed by CollectionItemEnum, and the global entity is keyed by
 * KEY_OF_GLOBAL_SETTING. Writes to the cache happen only after the database write returns true.
 */
package com.zaldavan.sword.monitor.collectionConfig.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLockUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.monitor.collectionConfig.CollectionItemEnum;
import com.zaldavan.sword.monitor.collectionConfig.model.entity.MonitorAlarmSettingEntity;
import com.zaldavan.sword.monitor.collectionConfig.model.entity.MonitorAlarmTargetEntity;
import com.zaldavan.sword.monitor.collectionConfig.model.entity.MonitorAlarmWayEntity;
import com.zaldavan.sword.monitor.collectionConfig.model.entity.MonitorCollectionGlobalSettingEntity;
import com.zaldavan.sword.monitor.collectionConfig.model.entity.MonitorCollectionSettingEntity;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.AlarmTargetVo;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.AlarmWayEnum;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.CollectionConfig;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.OperatorEnum;
import com.zaldavan.sword.monitor.runtime.DataCollection;
import com.zaldavan.sword.utils.SwordIF;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 采集配置管理服务类
 */
@ServiceContainer("/monitor/collectionConfig")
public class SwordCollectionConfigService {
	
	private static final SwordLogUtils logger = SwordLogUtils.getLogger(SwordCollectionConfigService.class);

	/**
	 * Cache key for the global setting entity, shared by setCollectionGlobalSetting and
	 * getCollectionGlobalSettingFromDb.
	 */
	public static final String KEY_OF_GLOBAL_SETTING = "collectionGlobalSetting";
	
	/**
	 * 功能描述：设置数据采集总开关,若当前状态为打开，则根据全局开关状态控制各个指标采集状态；
	 * 			若当前状态为关闭，则所有指标采集状态失效，设置为关闭状态
	 * @param globalSetting 数据采集总体设置信息，包括总开关和总体频率
	 * @return boolean true表示设置成功，false表示设置失败
	 */
	private boolean setCollectionGlobalSetting(MonitorCollectionGlobalSettingEntity globalSetting){
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();	
		List<MonitorCollectionSettingEntity> collectionSettingList = null;
	
		// Builds one entity per known item from cache or database, so items with neither are
		// skipped below.
		collectionSettingList = getAllCollectionSettings();
	
		if(SwordIF.isTrue(globalSetting.getEnable())){
			logger.info("全局开关打开");
			
			for(MonitorCollectionSettingEntity collectionSetting : collectionSettingList){
				// Only items whose flag is "Y" are started; startCollection resets the flag to "N"
				// if DataCollection returns no schedule id.
				if(SwordIF.isTrue(collectionSetting.getEnable())){
					startCollection(collectionSetting);
				}
			}
		}else{
			logger.info("全局开关关闭");

			for(MonitorCollectionSettingEntity collectionSetting : collectionSettingList){
				if(SwordIF.isTrue(collectionSetting.getEnable())){
					// stopCollection persists each stopped item with enable "N" and an empty
					// schedule id, so the per-item flags themselves are cleared in the database
					// and cache.
					stopCollection(collectionSetting);
				}
			}
		}
		
		// The global row is saved only after every item has been started or stopped, so a failed
		// save returns false with the item changes already applied.
		boolean result = false;
		try {
			result = dao.saveOrUpdate(globalSetting);
			if(result){
				// The cache is refreshed only when saveOrUpdate returns true; on an exception the
				// cache keeps the previous global setting.
				SwordCacheUtils.put(KEY_OF_GLOBAL_SETTING, globalSetting);
			}
		} catch (SwordBaseCheckedException e) {
			logger.error("全局设置信息插入数据库中失败",e);
		}
		return result;
	}
	
	/**
	 * 功能描述：获取所有指标的采集情况配置设置，如果缓存中能够获取指标信息则优先从缓存中获取，如果缓存中获取不到数据才到数据库中查找
	 * return &lt;MonitorCollectionSettingEntity&gt; List 数据采集设置信息列表，包含指标名称，采集频率，是否采集开关，线程id
	 */
	private  List<MonitorCollectionSettingEntity> getAllCollectionSettings(){
		
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		
		List<MonitorCollectionSettingEntity> listEntity = new ArrayList<>();
		
		// Iterates the enum rather than a table, so the result holds at most one entity per
		// CollectionItemEnum value, in enum order.
		CollectionItemEnum[] allItems = CollectionItemEnum.values();
		for(CollectionItemEnum enumColl:allItems){
			MonitorCollectionSettingEntity entity = new MonitorCollectionSettingEntity();
			CollectionConfig item = SwordCacheUtils.get(enumColl, CollectionConfig.class);
				if(item != null){
					// Converts the cached boolean back to the "Y"/"N" flag the entity stores.
					if(item.isCollectEnable()){
						entity.setEnable("Y");
					}else{
						entity.setEnable("N");
					}
					entity.setFreq(item.getFreq());
					entity.setName(enumColl.getKey());
					entity.setScheduleId(item.getScheduleId());
				}else{
					// On a cache miss the database row replaces the freshly built entity; it can
					// be null if no row exists.
					entity = dao.findOneByPrimaryKey(MonitorCollectionSettingEntity.class, enumColl.getKey());
				}
			if(entity != null){
				listEntity.add(entity);
			}
		}
		
		return listEntity;
	}

	/**
	 * 功能描述：设置单个指标的监控采集情况信息，包括频率，及所在线程名称
	 * 
	 * @param collectionSetting 监控数据采集配置
	 * @return boolean true表示设置成功，false表示设置失败
	 */
	private boolean setCollectionSetting(MonitorCollectionSettingEntity collectionSetting) {
		
		boolean result = false;
		// Any flag other than what SwordIF.isTrue accepts is treated as a request to stop, so the
		// result comes from either startCollection or stopCollection.
		if(SwordIF.isTrue(collectionSetting.getEnable())){
			logger.info("采集指标由关闭变为开启");
			result = startCollection(collectionSetting);
		}else{
			logger.info("采集指标由开启变为关闭");
			result = stopCollection(collectionSetting);
		}
		
		return result;
	}

	/**
	 * @param collectionSetting 数据采集信息设置，包括频率，采集名称，打开标志，线程id
	 * @return true 采集任务开始启动;false 采集任务开启失败
	 */
	private boolean startCollection(MonitorCollectionSettingEntity collectionSetting){
		
		boolean result = false;
		// The item name is mapped back to its enum and started at the entity's frequency; a
		// non-null schedule id is the only success signal.
		String scheduleId = DataCollection.start(CollectionItemEnum.getCollectionItemEnum(collectionSetting.getName()),collectionSetting.getFreq());
		if(scheduleId != null){
			collectionSetting.setScheduleId(scheduleId);
			result = true;
		}else{
			// On failure the item is marked disabled so the saved row and cache do not claim a
			// running collection.
			collectionSetting.setEnable("N");
			result = false;
		}
		// Saved in both branches; the save result is not folded into the return value, which
		// reflects only whether collection started.
		saveCollectionSetting(collectionSetting);
		return result;
	}
	
	/**
	 * @param collectionSetting 数据采集信息设置，包括频率，采集名称，打开标志，线程id
	 * @return boolean true 采集任务停止;false 采集任务停止失败
	 */
	private boolean stopCollection(MonitorCollectionSettingEntity collectionSetting){
		
		boolean result = false;
		String scheduleId = collectionSetting.getScheduleId();
		// DataCollection.stop is called only for a non-empty schedule id, and only that case
		// returns true.
		if(scheduleId != null && !"".equals(scheduleId)){
			DataCollection.stop(scheduleId);
			result = true;
		}
		// Id and flag are cleared whether or not a schedule was stopped, so the item always ends
		// disabled.
		collectionSetting.setScheduleId("");
		collectionSetting.setEnable("N");
		saveCollectionSetting(collectionSetting);
		return result;
	}
	
	/**
	 * @param collectionSetting 数据采集信息设置，包括频率，采集名称，打开标志，线程id
	 * @return true 采集配置信息插入表中;false 采集配置信息插入表中出现异常
	 */
	private boolean saveCollectionSetting(MonitorCollectionSettingEntity collectionSetting){
		
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		boolean result = false;
		try {
			result = dao.saveOrUpdate(collectionSetting);
			if(result){
				CollectionItemEnum collectionEnum = CollectionItemEnum.getCollectionItemEnum(collectionSetting.getName());
				// Loads the cached config, or builds it from the database and caches it, then
				// overwrites frequency, schedule id and enable flag so the cache mirrors the row
				// just saved.
				CollectionConfig collectionConfig = getCollectionConfig(collectionEnum);
				collectionConfig.setFreq(collectionSetting.getFreq());
				collectionConfig.setScheduleId(collectionSetting.getScheduleId());
				collectionConfig.setCollectEnable(SwordIF.isTrue(collectionSetting.getEnable()));
				SwordCacheUtils.put(collectionEnum, collectionConfig);
			}
		} catch (SwordBaseCheckedException e) {
			logger.error("采集指标设置信息插入数据库中失败",e);
		}
		return result;
	}
	
	/**
	 * Expects a JSON object whose keys are alarm way names, resolved through
	 * AlarmWayEnum.getAlarmWayEnum, and whose values are arrays bound to AlarmTargetVo.
	 */
	private Map<AlarmWayEnum,List<AlarmTargetVo>> convertJsonToMap(String JSONString){
		Map<AlarmWayEnum,List<AlarmTargetVo>> alarmWayAndTarget=new HashMap<AlarmWayEnum,List<AlarmTargetVo>>();
		// The cast assumes every value is a JSON array; each array is re-serialized and parsed
		// into a typed list below.
		Map<String,JSONArray> originMap =(Map<String, JSONArray>) JSON.parseObject(JSONString,HashMap.class);
	       for (Map.Entry<String, JSONArray> entry : originMap.entrySet()) {  
	    	   String key=entry.getKey();
	    	   AlarmWayEnum alarmWay=AlarmWayEnum.getAlarmWayEnum(key);
	    	   JSONArray value=entry.getValue();
	    	   List<AlarmTargetVo> alarmTargetVoList=JSON.parseArray(value.toJSONString(),AlarmTargetVo.class);
	    	   alarmWayAndTarget.put(alarmWay, alarmTargetVoList);
	       }  
		return alarmWayAndTarget;
	}
	
	/*************************************** service：前台调用服务  ************************************************/ 
	
	@Service("getAllCollectionConfig")
	public ISwordResponse getAllCollectionConfig(ISwordRequest req){
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		JSONObject obj=new JSONObject();
		List<CollectionConfig> collectionConfigList=new ArrayList<CollectionConfig>();
		CollectionItemEnum[] allItems = CollectionItemEnum.values();
		for(CollectionItemEnum item : allItems){
			try {
				// Calls getCollectionConfig through the service dispatcher by path rather than
				// directly; an item that throws is logged and skipped.
				CollectionConfig collectionConfig=SwordServiceUtils.callService("/monitor/collectionConfig/getCollectionConfig", new Object[]{item});
				if(collectionConfig!=null){
					collectionConfigList.add(collectionConfig);
				}
			} catch (SwordBaseCheckedException e) {
				logger.error("获取所有采集配置时发生错误",e);
			}
		}
		// "fail" is returned only when no item produced a config; a partial list is still reported
		// as "success".
		if(collectionConfigList.isEmpty()){
			obj.put("status", "fail");
		}else{
			obj.put("status", "success");
			obj.put("data", collectionConfigList);
		}
		res.setModel(obj);
		return res;
	}
	
	/**
	 * 功能描述：获取数据采集信息，主要从缓存获取，缓存获取不到再去数据库中获取
	 * 
	 * @param item
	 *            采集指标枚举类
	 * @return CollectionConfig 返回数据采集配置文件
	 */
	@Service("getCollectionConfig")
	public CollectionConfig getCollectionConfig(CollectionItemEnum item){
		if (item == null) {
			return null;
		}
		// A cache hit is returned as is, without touching the database.
		CollectionConfig collectionConfig = SwordCacheUtils.get(item, CollectionConfig.class);
		// 数据采集配置缓存为空，直接从数据库中获取
		if (collectionConfig == null) {
			collectionConfig = new CollectionConfig(item);
			
			IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();

			// 从数据库中查找数据收集信息
			MonitorCollectionSettingEntity collectionSetting = dao.findOneByPrimaryKey(MonitorCollectionSettingEntity.class,item.getKey());
			// A missing collection row is inserted with only its name set; the other fields keep
			// whatever the new entity holds, and a failed insert is only logged.
			if(collectionSetting == null){
				collectionSetting = new MonitorCollectionSettingEntity();
				collectionSetting.setName(item.getKey());
				try {
					dao.saveOrUpdate(collectionSetting);
				} catch (SwordBaseCheckedException e) {
					logger.error("采集指标插入数据库中失败",e);
				}
			}
			collectionConfig.setScheduleId(collectionSetting.getScheduleId());
			collectionConfig.setFreq(collectionSetting.getFreq());
			collectionConfig.setCollectEnable(SwordIF.isTrue(collectionSetting.getEnable()));

			// 从数据库中查找告警设置信息
			MonitorAlarmSettingEntity alarmEntity = dao.findOneByPrimaryKey(MonitorAlarmSettingEntity.class, item.getKey());
			// A missing alarm row is created disabled, with operator "BIG" and threshold 100.0,
			// and inserted before its values are copied into the config.
			if (alarmEntity == null) {
				alarmEntity = new MonitorAlarmSettingEntity();
				alarmEntity.setItemname(item.getKey());
				alarmEntity.setEnable("N");
				alarmEntity.setOperator("BIG");
				alarmEntity.setThreshold(100.0);
				try {
					dao.insert(alarmEntity);
				} catch (SwordBaseCheckedException e) {
					logger.error("告警信息插入数据库中失败",e);
				}
			}
			collectionConfig.setAlarmEnable(SwordIF.isTrue(alarmEntity.getEnable()));
			collectionConfig.setOperator(OperatorEnum.getOperatorEnum(alarmEntity.getOperator()));
			collectionConfig.setThreshold(alarmEntity.getThreshold());

			List<MonitorAlarmWayEntity> alarmWayList = dao.findAllBySql(MonitorAlarmWayEntity.class, "select * from monitor_alarm_way where itemname = ?",new Object[]{item.getKey()});
			Map<AlarmWayEnum, List<AlarmTargetVo>> alarmWayAndTarget = new HashMap<AlarmWayEnum, List<AlarmTargetVo>>();
			// With no alarm way rows, a single LOG way is saved and used, so the built map always
			// has at least one entry.
			if (alarmWayList == null || alarmWayList.size() == 0) {
				alarmWayList = new ArrayList<MonitorAlarmWayEntity>();
				MonitorAlarmWayEntity alarmWay = new MonitorAlarmWayEntity();
				alarmWay.setItemname(item.getKey());
				alarmWay.setWay(AlarmWayEnum.LOG.name());
				try {
					dao.saveOrUpdate(alarmWay);
				} catch (SwordBaseCheckedException e) {
					logger.error("告警方式插入数据库中失败",e);
				}
				alarmWayList.add(alarmWay);
			}
			for (MonitorAlarmWayEntity alarmWay : alarmWayList) {
				List<AlarmTargetVo> targetList = new ArrayList<AlarmTargetVo>();
				List<MonitorAlarmTargetEntity> targetEntityList = new ArrayList<MonitorAlarmTargetEntity>();
				// Targets are looked up per way by the way's uuid and reduced to their target
				// strings.
				targetEntityList = dao.findAllBySql(MonitorAlarmTargetEntity.class,"select * from monitor_alarm_target where alarm_way_uuid = ?",new Object[]{alarmWay.getUuid()});
				for (MonitorAlarmTargetEntity targetEntity : targetEntityList) {
					AlarmTargetVo targetVo = new AlarmTargetVo();
					targetVo.setTarget(targetEntity.getTarget());
					targetList.add(targetVo);
				}
				// The map is keyed by enum, so two rows for the same way leave only the later
				// row's targets.
				alarmWayAndTarget.put(AlarmWayEnum.getAlarmWayEnum(alarmWay.getWay()), targetList);
			}
			collectionConfig.setAlarmWayAndTargetMap(alarmWayAndTarget);
			// The assembled config is cached so later calls, including saveCollectionSetting, read
			// it without the database.
			SwordCacheUtils.put(item, collectionConfig);
		}
		return collectionConfig;
		
	}
	
	/**
	 * @return MonitorCollectionGlobalSettingEntity 数据采集总体开关及频率 
	 */
	@Service("getCollectionGlobalSettingFromDb")
	public MonitorCollectionGlobalSettingEntity getCollectionGlobalSettingFromDb() {
		
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		
		// The cache is tried first; on a miss the row comes from an unfiltered select on the
		// global setting table.
		MonitorCollectionGlobalSettingEntity globalSetting = SwordCacheUtils.get(KEY_OF_GLOBAL_SETTING,MonitorCollectionGlobalSettingEntity.class);
		logger.debug("从缓存中获取数据全局开关和全局采集频率为{}", globalSetting);
		//缓存中获取不到，从数据库中获取
		if(globalSetting == null){
			globalSetting = dao.findOneBySql(MonitorCollectionGlobalSettingEntity.class, "select * from monitor_collection_global_setting");
			logger.debug("从数据库中获取的数据采集全局设置信息为{}", globalSetting);
		}
		//缓存中和数据库均获取不到，重新设置全局设置信息
		if(globalSetting == null){
			 //分布式进程，采用分布式锁效果
			if(SwordLockUtils.tryLock("SwordMonitor","ColletionConfig", true)){
				logger.debug("从数据库中读取采集全局设置信息失败,设置开关为默认关闭，频率为60s");
				// Defaults come from the entity's constructor.
				globalSetting = new MonitorCollectionGlobalSettingEntity();
				try {
					boolean result = dao.saveOrUpdate(globalSetting);
					if(result){
						SwordCacheUtils.put(KEY_OF_GLOBAL_SETTING, globalSetting);
					}
				} catch (SwordBaseCheckedException e) {
					logger.error("全局设置信息插入数据库中失败",e);
				}	
			}
		}else{//从数据库中能够获取到数据
			// This branch also runs on a cache hit, so the cached entity is simply put back under
			// the same key.
			SwordCacheUtils.put(KEY_OF_GLOBAL_SETTING, globalSetting);
		}
		return globalSetting;
	}
	
	@Service("getCollectionGlobalSetting")
	public ISwordResponse getCollectionGlobalSettingFront(ISwordRequest req) {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
		// The model may be null when no global row exists and the lock was not acquired.
		MonitorCollectionGlobalSettingEntity globalSetting = getCollectionGlobalSettingFromDb();
		res.setModel(globalSetting);
		return res;
	}
	
	@Service("saveAlarm")
	public ISwordResponse saveAlarmFront(ISwordRequest iReq) throws SwordBaseCheckedException {
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(iReq);
		
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		
		// The alarm setting is saved first; unlike the other writes here, database exceptions
		// propagate to the caller.
		MonitorAlarmSettingEntity alarmSetting=JSON.parseObject(iReq.getData("alarmSetting"), MonitorAlarmSettingEntity.class);
		dao.saveOrUpdate(alarmSetting);
		
		// The old map names the ways to remove, and the new map names the ways to recreate with
		// their targets.
		Map<AlarmWayEnum,List<AlarmTargetVo>> alarmWayAndTargetOld = convertJsonToMap(iReq.getData("oldWayAndTarget"));
		Map<AlarmWayEnum,List<AlarmTargetVo>> alarmWayAndTargetNew = convertJsonToMap(iReq.getData("newWayAndTarget"));
		List<MonitorAlarmWayEntity> alarmWayList=dao.findAllBySql(MonitorAlarmWayEntity.class, "select * from monitor_alarm_way where itemname = ?",new Object[]{alarmSetting.getItemname()});
		// For each old way, the matching row's uuid is found by comparing the stored way with
		// key.getName(); with no match, the deletes run with an empty uuid.
		for(AlarmWayEnum key : alarmWayAndTargetOld.keySet()){
			String alarmWayUuid="";
			for(MonitorAlarmWayEntity alarmWayEntity : alarmWayList){
				if(alarmWayEntity.getWay().equals(key.getName())){
					alarmWayUuid=alarmWayEntity.getUuid();
				}
			}
			// Targets are deleted before their way row, so no target is left pointing at a removed
			// way.
			dao.deleteBySql("delete from monitor_alarm_target where alarm_way_uuid= ?",alarmWayUuid);
			dao.deleteBySql("delete from monitor_alarm_way where uuid= ?",alarmWayUuid);
		}
		for(AlarmWayEnum key : alarmWayAndTargetNew.keySet()){
			MonitorAlarmWayEntity alarmWay=new MonitorAlarmWayEntity();
			alarmWay.setItemname(alarmSetting.getItemname());
			alarmWay.setWay(key.name());
			List<AlarmTargetVo> addList = alarmWayAndTargetNew.get(key);
			List<MonitorAlarmTargetEntity> targetEntityList=new ArrayList<MonitorAlarmTargetEntity>();
			for (AlarmTargetVo alarmTarget : addList) {
				MonitorAlarmTargetEntity alarmTargetEntity=new MonitorAlarmTargetEntity();
				// Each target takes its uuid from alarmWay before dao.insert runs, so the new way
				// entity must already carry the uuid that links them.
				alarmTargetEntity.setAlarmWayUuid(alarmWay.getUuid());
				alarmTargetEntity.setTarget(alarmTarget.getTarget());
				targetEntityList.add(alarmTargetEntity);
			}
			// The way row is inserted before its batch of targets.
			dao.insert(alarmWay);
			dao.insertBatch(targetEntityList);
		}
		
		// The config is fetched, loading and caching it if absent, then its alarm way map is
		// rebuilt from the rows now in the database.
		CollectionConfig collectionConfig = getCollectionConfig(CollectionItemEnum.getCollectionItemEnum(alarmSetting.getItemname()));
		if(collectionConfig!=null){
			alarmWayList=dao.findAllBySql(MonitorAlarmWayEntity.class, "select * from monitor_alarm_way where itemname = ?",new Object[]{alarmSetting.getItemname()});
			Map<AlarmWayEnum,List<AlarmTargetVo>> alarmWayAndTarget=new HashMap<AlarmWayEnum,List<AlarmTargetVo>>();
			if(alarmWayList!=null){
				for(MonitorAlarmWayEntity alarmWay : alarmWayList){
					List<AlarmTargetVo> targetList=new ArrayList<AlarmTargetVo>();
					List<MonitorAlarmTargetEntity> targetEntityList=new ArrayList<MonitorAlarmTargetEntity>();
					targetEntityList=dao.findAllBySql(MonitorAlarmTargetEntity.class, "select * from monitor_alarm_target where alarm_way_uuid = ?",new Object[]{alarmWay.getUuid()});
					for(MonitorAlarmTargetEntity targetEntity : targetEntityList){
						AlarmTargetVo targetVo=new AlarmTargetVo();
						targetVo.setTarget(targetEntity.getTarget());
						targetList.add(targetVo);
					}
					alarmWayAndTarget.put(AlarmWayEnum.getAlarmWayEnum(alarmWay.getWay()), targetList);
				}
				collectionConfig.setAlarmWayAndTargetMap(alarmWayAndTarget);
				if(alarmSetting!=null){
					// Enable flag, operator and threshold are taken from the submitted setting
					// rather than re-read.
					collectionConfig.setAlarmEnable(SwordIF.isTrue(alarmSetting.getEnable()));
					collectionConfig.setOperator(OperatorEnum.getOperatorEnum(alarmSetting.getOperator()));
					collectionConfig.setThreshold(alarmSetting.getThreshold());
				}
				SwordCacheUtils.put(CollectionItemEnum.getCollectionItemEnum(alarmSetting.getItemname()), collectionConfig);
			}
		}
		
		// Reaching this point means no exception was thrown, so the response always reports
		// success.
		JSONObject json=new JSONObject();
		json.put("status", "success");
		json.put("message", "保存成功.");
		res.setModel(json);
		return res;
	}
	
	/**
	 * 功能描述：设置数据采集总开关,若当前状态为打开，则根据全局开关状态控制各个指标采集状态；
	 * 			若当前状态为关闭，则所有指标采集状态失效，设置为关闭状态
	 * @param globalSetting 数据采集总体设置信息，包括总开关和总体频率
	 * @return ISwordResponse status为success表示设置成功，fail表示设置失败
	 */
	@Service("setCollectionGlobalSetting")
	public ISwordResponse setCollectionGlobalSettingFront(MonitorCollectionGlobalSettingEntity globalSetting){
		JSONObject obj = new JSONObject();
		// The response is created with a null request because this service receives the entity
		// directly.
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(null);
		// Besides saving the global row, this starts or stops every enabled item, as
		// setCollectionGlobalSetting shows.
		boolean result = setCollectionGlobalSetting(globalSetting);
		if(result){
			obj.put("status", "success");
		}else{
			obj.put("status", "fail");
		}
		res.setModel(obj);
		return res;
	}
	
	/**
	 * 功能描述：设置单个指标的监控采集情况信息，包括频率，及所在线程名称
	 * 
	 * @param collectionSetting 监控数据采集配置
	 * @return ISwordResponse status为success表示设置成功，fail表示设置失败
	 */
	@Service("setCollectionSetting")
	public ISwordResponse setCollectionSettingFront(MonitorCollectionSettingEntity collectionSetting) {
		JSONObject obj = new JSONObject();
		ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(null);
		// The status reports whether collection started or a schedule was stopped, not whether the
		// save succeeded.
		boolean result = setCollectionSetting(collectionSetting);
		if(result){
			obj.put("status", "success");
		}else{
			obj.put("status", "fail");
		}
		res.setModel(obj);
		return res;
	}
}
