/*
 * Measures memory use from the free and total amounts reported by SystemUtils and records it as
 * the used percentage. doColletion makes no remote call and returns a list of exactly one
 * CollectionData; calAndSaveData folds that item into a single summary record holding the running
 * average, count, max and min, and appends a history row with the change since the previous
 * sample. buildMsg formats alert text from an item and the inherited threshold. calAndSaveData is
 * synchronized so concurrent calls on one instance cannot interleave their read and write of the
 * summary.
 */
package com.zaldavan.sword.monitor.runtime.item;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.CollectionConfig;
import com.zaldavan.sword.monitor.runtime.data.CollectionData;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionCurrentMemoryEntity;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionHistoryMemoryEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryCollectionItem extends AbsCollectionItem {

    /**
     * 构造函数初始化
     *
     * @param item 采集配置
     */
    public MemoryCollectionItem(CollectionConfig item) {
        super(item);
    }

    private static final SwordLogUtils logger = SwordLogUtils.getLogger(MemoryCollectionItem.class);

    /**
     * Builds the message only and does not test the threshold; the ratio shown is the used share,
     * not the free share.
     */
    public String buildMsg(CollectionData collectionData){
        Double thresholdData = getThreshold();
        String msg = new StringBuilder()
                .append("Memory使用率为")
                .append(collectionData.getRatio())
                .append("%，大于阈值")
                .append(thresholdData)
                .append("%")
                .toString();
        return msg;
    }

    /**
     * 执行采集
     */
    public List<CollectionData> doColletion() {
    	 List<CollectionData> collectionDataList = new ArrayList<>();
         CollectionData collectionData = new CollectionData();
         long freeMemory = SystemUtils.getFreeMemory();
         long totalMemory = SystemUtils.getTotalMemory();
         // This is the used share of memory, not the free share, e.g. 256 free of 1024 total gives
         // 75.0.
         double currentMemoryRatio = keepTwoDecimal(((totalMemory - freeMemory)*100.0)/totalMemory);
         collectionData.setRatio(currentMemoryRatio);
         collectionData.setAvailableMax((double)totalMemory);
         // Current holds the free amount while the ratio is the used share, so the stored
         // freeMemory and memoryRatio move in opposite directions.
         collectionData.setCurrent((double)freeMemory);
         collectionData.setTargetServerName("1");
         collectionDataList.add(collectionData);
         return collectionDataList;
    }

    /**
     * 此计算和保存都是同时发生
     *
     */
    public synchronized void calAndSaveData(CollectionData collectionData) {
        Double currentMemoryRatio = collectionData.getRatio();
        String targetServerName = collectionData.getTargetServerName();
        //获取上一条数据
        Map<String, Object> filterAll = new HashMap();
        Map<String, Integer> sortFilter = new HashMap();
        // The empty filter and sort fetch the whole current table, expected to hold zero or one
        // record; the size chooses insert, update or abort.
        List<SwordCollectionCurrentMemoryEntity> entityResults = SwordNoSQLUtils.findByFilterAndSort(filterAll,
						SwordCollectionCurrentMemoryEntity.class, 1, 300, sortFilter);
        SwordCollectionCurrentMemoryEntity currentMemory = new SwordCollectionCurrentMemoryEntity();
        SwordCollectionHistoryMemoryEntity historyMemory = new SwordCollectionHistoryMemoryEntity();
        // These fields are set before branching so the summary and the history row share the
        // timestamp and raw amounts.
        currentMemory.setTime(System.currentTimeMillis());
        currentMemory.setMemoryRatio(currentMemoryRatio);
        currentMemory.setServer("1");
        currentMemory.setTargetServerName(targetServerName);
        currentMemory.setFreeMemory(collectionData.getCurrent().longValue());
        currentMemory.setTotalMemory(collectionData.getAvailableMax().longValue());
        //如果没有记录
        if (entityResults.size() == 0) {
            //平均值和本次使用率相同
            currentMemory.setAverage(currentMemoryRatio);
            //次数1
            currentMemory.setCount(1);
            //最大最小都是本次值
            currentMemory.setMax(currentMemoryRatio);
            currentMemory.setMin(currentMemoryRatio);
            SwordNoSQLUtils.insert(currentMemory);
            // The first sample has no previous ratio, so its difference is zero.
            historyMemory.setDiff(0.0);
        } else {
            //如果不是1条，证明出错
            if (entityResults.size() != 1) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0","Memory");
                // The exception only supplies a code and parameter for the log and is never
                // thrown; the return skips both the summary update and the history insert.
                SwordBaseCheckedException e = new SwordBaseCheckedException(2001010008,infoParams);
                logger.error("Memory采集指标数据当前表中数据记录数量不是0和1", e);
                return;
            }
            //上次记录
            SwordCollectionCurrentMemoryEntity lastCurrentMemory = entityResults.get(0);
            //新平均值等于（旧平均值*旧次数+本次使用率）/次数+1
            currentMemory.setAverage(keepTwoDecimal((lastCurrentMemory.getAverage() * lastCurrentMemory.getCount() + currentMemoryRatio) / (lastCurrentMemory.getCount() + 1)));
            //新次数为旧次数＋1
            currentMemory.setCount(lastCurrentMemory.getCount() + 1);
            //如果新使用率大于最大值，取新值
            currentMemory.setMax(currentMemoryRatio > lastCurrentMemory.getMax() ? currentMemoryRatio : lastCurrentMemory.getMax());
            //如果新使用率小于最小值，取新值
            currentMemory.setMin(currentMemoryRatio < lastCurrentMemory.getMin() ? currentMemoryRatio : lastCurrentMemory.getMin());
            //本次减去上次产生一个差
            historyMemory.setDiff(keepTwoDecimal(currentMemory.getMemoryRatio() - lastCurrentMemory.getMemoryRatio()));
            // At this point, for example, average 70 over 1 sample and a new 80 give (70+80)/2 =
            // 75, count 2, and diff 80-70 = 10. The summary record is found by its previous ratio
            // and target server name rather than an id.
            Map<String, Object> filter = new HashMap();
            filter.put("memoryRatio", lastCurrentMemory.getMemoryRatio());
            filter.put("targetServerName", targetServerName);
            Map<String, Object> setValue = new HashMap();
            setValue.put("time", currentMemory.getTime());
            setValue.put("count", currentMemory.getCount());
            setValue.put("memoryRatio", currentMemoryRatio);
            setValue.put("max", currentMemory.getMax());
            setValue.put("min", currentMemory.getMin());
            setValue.put("average", currentMemory.getAverage());
            setValue.put("server", currentMemory.getServer());
            setValue.put("targetServerName", currentMemory.getTargetServerName());
            setValue.put("freeMemory", currentMemory.getFreeMemory());
            setValue.put("totalMemory", currentMemory.getTotalMemory());

            Map<String, Object> update = new HashMap();
            // "$set" replaces only the listed fields on the matched record.
            update.put("$set", setValue);

            SwordNoSQLUtils.update("SwordCollectionCurrentMemory", filter, update);

        }
        // The history row copies the summary after this sample, including free and total memory,
        // so each row shows the ratio with the average and count at that moment.
        historyMemory.setTargetServerName(currentMemory.getTargetServerName());
        historyMemory.setTime(currentMemory.getTime());
        historyMemory.setMemoryRatio(currentMemory.getMemoryRatio());
        historyMemory.setAverage(currentMemory.getAverage());
        historyMemory.setCount(currentMemory.getCount());
        historyMemory.setServer(currentMemory.getServer());
        historyMemory.setFreeMemory(currentMemory.getFreeMemory());
        historyMemory.setTotalMemory(currentMemory.getTotalMemory());
        SwordNoSQLUtils.insert(historyMemory);
    }

}
