/*
 * Samples byte usage of the second-level cache managers and folds each sample into running
 * statistics kept in NoSQL tables. doColletion reads the manager status list from SwordCacheUtils
 * and takes its second map. For each named entry it scans the ConfigItems for limit_maxbytes and
 * bytes, producing a CollectionData with the current bytes, the byte limit and the usage
 * percentage. buildMsg formats alert text from one sample and the threshold. calAndSaveData looks
 * up the single current-table record for the same name, inserts or updates its count, average, max
 * and min, and appends a history record with the change since the previous sample.
 */
package com.zaldavan.sword.monitor.runtime.item;

import com.zaldavan.sword.core.kernel.base.dataElement.ConfigItem;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.CollectionConfig;
import com.zaldavan.sword.monitor.runtime.data.CollectionData;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionCurrentSecondCacheEntity;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionHistorySecondCacheEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存数据集采集
 */
public class SecondCacheCollectionItem extends AbsCollectionItem {

    /**
     * 构造函数
     * 
     * @param item
     *            采集配置项
     */
    public SecondCacheCollectionItem(CollectionConfig item) {
        super(item);
    }

    /** 日志记录器 */
    private static final SwordLogUtils logger = SwordLogUtils.getLogger(SecondCacheCollectionItem.class);

    /**
     * 构建告警信息
     */
    @Override
    public String buildMsg(CollectionData collectionData) {
        // For a ratio of 92.0 and a threshold of 90.0 the text reads
        // "SecondCache使用率为92.0%，大于阈值90.0%".
        Double thresholdData = this.getThreshold();
        String msg =
                new StringBuilder().append("SecondCache使用率为").append(collectionData.getRatio()).append("%，大于阈值")
                        .append(thresholdData).append("%").toString();
        return msg;
    }

    /**
     * 实现针对二级缓存的采集处理过程
     */
    @Override
    public List<CollectionData> doColletion() {
        List<CollectionData> collectionDataList = new ArrayList<CollectionData>();
        // 得到二级缓存信息
        List<Map<String, List<ConfigItem>>> managersStatus = SwordCacheUtils.getManagersStatus();
        // 获取第二层缓存
        Map<String, List<ConfigItem>> secondManager = managersStatus.get(1);
        for (Map.Entry<String, List<ConfigItem>> entry : secondManager.entrySet()) {
            List<ConfigItem> configs = entry.getValue();
            // Both values default to 0 when their property is missing from the entry's config
            // items.
            Long limitMaxbytes = (long) 0;
            Long bytes = (long) 0;
            CollectionData collectionData = new CollectionData();
            collectionData.setTargetServerName(entry.getKey());
            // If a property occurs more than once, the last occurrence wins; a non-numeric value
            // makes Long.parseLong throw NumberFormatException, which is not caught here.
            for (ConfigItem config : configs) {
                String property = config.getProperty();
                if ("limit_maxbytes".equals(property)) {
                    limitMaxbytes = Long.parseLong(config.getValue());
                } else if ("bytes".equals(property)) {
                    bytes = Long.parseLong(config.getValue());
                }
            }
            collectionData.setCurrent(bytes.doubleValue());
            collectionData.setAvailableMax(limitMaxbytes.doubleValue());
            // Usage is bytes as a percentage of the limit; 256 bytes of a 1024-byte limit gives
            // 25.0.
            double currentSecondCacheRatio = keepTwoDecimal(bytes * 100.0 / limitMaxbytes);
            collectionData.setRatio(currentSecondCacheRatio);
            collectionDataList.add(collectionData);
        }
        return collectionDataList;
    }

    /**
     * 针对缓存采集到的数据进行计算与保存同步处理
     */
    @Override
    public synchronized void calAndSaveData(CollectionData collectionData) {
        // The method is synchronized on this instance, so the read of the current record and its
        // update are not interleaved by another call on the same item.
        Double currentSecondCacheRatio = collectionData.getRatio();
        String targetServerName = collectionData.getTargetServerName();
        // 查询该目标服务器在当前表中的记录
        Map<String, Object> filterAll = new HashMap<String, Object>();
        filterAll.put("targetServerName", targetServerName);
        Map<String, Integer> sortFilter = new HashMap<String, Integer>();
        // Fetches the current records for this name (page 1, size 300, empty sort); only zero or
        // one record is handled below.
        List<SwordCollectionCurrentSecondCacheEntity> entityResults =
                SwordNoSQLUtils.findByFilterAndSort(filterAll, SwordCollectionCurrentSecondCacheEntity.class, 1,
                        300, sortFilter);

        // 构造实体
        SwordCollectionCurrentSecondCacheEntity currentSecondCache =
                new SwordCollectionCurrentSecondCacheEntity();
        SwordCollectionHistorySecondCacheEntity historySecondCache =
                new SwordCollectionHistorySecondCacheEntity();
        currentSecondCache.setTime(System.currentTimeMillis());
        currentSecondCache.setSecondCacheRatio(currentSecondCacheRatio);
        currentSecondCache.setServer("1");
        // 设置本次要采集的服务器的相关名称
        currentSecondCache.setTargetServerName(targetServerName);
        currentSecondCache.setBytes(collectionData.getCurrent().longValue());
        currentSecondCache.setLimitMaxbytes(collectionData.getAvailableMax().longValue());
        // On the first sample the count is 1, and the average, max and min equal the ratio; the
        // record is inserted and the history diff is 0.0.
        if (entityResults.size() == 0) {
            currentSecondCache.setAverage(currentSecondCacheRatio);
            currentSecondCache.setCount(1);
            currentSecondCache.setMax(currentSecondCacheRatio);
            currentSecondCache.setMin(currentSecondCacheRatio);
            SwordNoSQLUtils.insert(currentSecondCache);
            historySecondCache.setDiff(0.0);
        } else {
            // With several current records the error is logged with code 2001010008 and nothing is
            // written, not even history.
            if (entityResults.size() != 1) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                String key = "p0";
                Object value = "SecondCache";
                infoParams.put(key, value);
                SwordBaseCheckedException e =
                        new SwordBaseCheckedException(2001010008, infoParams);
                logger.error("SecondCache采集指标数据当前表中数据记录数量不是0和1", e);
                return;
            } else {
                SwordCollectionCurrentSecondCacheEntity lastCurrentSecondCache = entityResults.get(0);
                // New average = (old average × old count + ratio) / (old count + 1); 20.0 over 4
                // samples plus 30.0 gives 110.0 / 5 = 22.0.
                currentSecondCache.setAverage(keepTwoDecimal((lastCurrentSecondCache.getAverage()
                        * lastCurrentSecondCache.getCount() + currentSecondCacheRatio)
                        / (lastCurrentSecondCache.getCount() + 1)));
                currentSecondCache.setCount(lastCurrentSecondCache.getCount() + 1);
                currentSecondCache.setMax(currentSecondCacheRatio > lastCurrentSecondCache.getMax()
                        ? currentSecondCacheRatio : lastCurrentSecondCache.getMax());
                currentSecondCache.setMin(currentSecondCacheRatio < lastCurrentSecondCache.getMin()
                        ? currentSecondCacheRatio : lastCurrentSecondCache.getMin());
                // Diff is the new ratio minus the previous stored ratio, e.g. 30.0 - 25.0 = 5.0.
                historySecondCache.setDiff(keepTwoDecimal(currentSecondCache.getSecondCacheRatio()
                        - lastCurrentSecondCache.getSecondCacheRatio()));

                // 去更新之前的一条记录
                Map<String, Object> filter = new HashMap<String, Object>();
                // The previous record is matched by its stored ratio together with the name.
                filter.put("secondCacheRatio", lastCurrentSecondCache.getSecondCacheRatio());
                filter.put("targetServerName", targetServerName);
                Map<String, Object> setValue = new HashMap<String, Object>();
                setValue.put("time", currentSecondCache.getTime());
                setValue.put("count", currentSecondCache.getCount());
                setValue.put("secondCacheRatio", currentSecondCacheRatio);
                setValue.put("max", currentSecondCache.getMax());
                setValue.put("min", currentSecondCache.getMin());
                setValue.put("average", currentSecondCache.getAverage());
                setValue.put("server", currentSecondCache.getServer());
                setValue.put("targetServerName", currentSecondCache.getTargetServerName());
                setValue.put("bytes", currentSecondCache.getBytes());
                setValue.put("limitMaxbytes", currentSecondCache.getLimitMaxbytes());
                Map<String, Object> update = new HashMap<String, Object>();
                // Only the fields placed in the $set map are overwritten in the named collection.
                update.put("$set", setValue);
                SwordNoSQLUtils.update("SwordCollectionCurrentSecondCache", filter, update);
            }
        }
        // History copies time, ratio, average, count and server from the current entity; max and
        // min are not carried over.
        historySecondCache.setTargetServerName(targetServerName);
        historySecondCache.setTime(currentSecondCache.getTime());
        historySecondCache.setSecondCacheRatio(currentSecondCache.getSecondCacheRatio());
        historySecondCache.setAverage(currentSecondCache.getAverage());
        historySecondCache.setCount(currentSecondCache.getCount());
        historySecondCache.setServer(currentSecondCache.getServer());
        // Bytes and limit come from the sample itself.
        historySecondCache.setBytes(collectionData.getCurrent().longValue());
        historySecondCache.setLimitMaxbytes(collectionData.getAvailableMax().longValue());
        SwordNoSQLUtils.insert(historySecondCache);
    }
}
