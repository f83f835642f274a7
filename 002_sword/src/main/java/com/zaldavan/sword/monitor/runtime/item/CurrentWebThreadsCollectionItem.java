/*
 * Samples the web server's thread pool through the getFromTomcat monitor service and turns busy
 * threads over maximum threads into a percentage. doColletion produces the CollectionData list,
 * and calAndSaveData is then given one item at a time; buildMsg formats alert text from the same
 * item and the inherited threshold. calAndSaveData keeps a single running-summary record (average,
 * count, max, min) and appends one history row per sample. It is synchronized so that two samples
 * on the same instance cannot both read the summary before either writes it.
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
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionCurrentWebThreadsCurrentEntity;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionCurrentWebThreadsHistoryEntity;
import com.zaldavan.sword.web.response.SwordDefaultResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentWebThreadsCollectionItem extends AbsCollectionItem {

    /**
     * 构造函数初始化
     *
     * @param item 采集配置
     */
    public CurrentWebThreadsCollectionItem(CollectionConfig item) {
        super(item);
    }

    private static final SwordLogUtils logger = SwordLogUtils.getLogger(CurrentWebThreadsCollectionItem.class);

    /**
     * Only formats the text and does not compare the ratio with the threshold, so whoever calls it
     * decides when the alert applies; the threshold is read through getThreshold at call time.
     */
    public String buildMsg(CollectionData collectionData){
        Double thresholdData = getThreshold();
        String msg = new StringBuilder()
                .append("CurrentWebThreads使用率为")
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
        SwordDefaultResponse response = null;
        List<CollectionData> collectionDataList = new ArrayList<>();
        try {
            // The arguments are this server's own HTTP port and context path, so the sample
            // describes the local server; a checked failure is logged and leaves response null.
            response = (SwordDefaultResponse) SwordServiceUtils.callService("/monitor/servermonitor/getFromTomcat", new Object[]{SwordServerContext.getHttpServerPort(),SwordServerContext.getHttpServerContextPath(),null});
        } catch (SwordBaseCheckedException e) {
            logger.error("服务/monitor/servermonitor/getFromTomcat出错：", e);
        }
        // A failed call yields an empty list, so nothing reaches calAndSaveData for this round.
        if (response == null) {
            return collectionDataList;
        }
        JSONObject result = (JSONObject) response.getModel();
        // Only an explicit "fail" status skips the reading; a missing status gives null, which is
        // not equal to "fail", so the data block is still read.
        if (!"fail".equals(result.getString("status"))) {
            JSONObject dataMap = result.getJSONObject("data");
            Integer currentThreadCount = dataMap.getInteger("currentThreadCount");
            Integer maxThreads = dataMap.getInteger("maxThreads");
            // Multiplying by 100.0 first forces floating-point division, so small shares are not
            // cut to 0; for example 50 busy of 200 max gives 50*100.0/200 = 25.0 before
            // keepTwoDecimal.
            double currentWebThreadsRatio = keepTwoDecimal((currentThreadCount.intValue() * 100.0) / maxThreads);
            CollectionData collectionData = new CollectionData();
            collectionData.setRatio(currentWebThreadsRatio);
            // The raw counts travel with the ratio so calAndSaveData can store them beside it.
            collectionData.setAvailableMax((double)maxThreads);
            collectionData.setCurrent((double)currentThreadCount);
            collectionData.setTargetServerName("1");
            collectionDataList.add(collectionData);
        }
        return collectionDataList;
    }
    /**
     * 此计算和保存都是同时发生
     *
     */
    public synchronized void calAndSaveData(CollectionData collectionData) {
        Double currentWebThreadsRatio = collectionData.getRatio();
        String targetServerName = collectionData.getTargetServerName();
        //获取上一条数据
        Map<String, Object> filterAll = new HashMap();
        Map<String, Integer> sortFilter = new HashMap();
        // The empty filter and sort read the whole current table, which is expected to hold zero
        // or one record; the size of the result picks the branch below.
        List<SwordCollectionCurrentWebThreadsCurrentEntity> entityResults = SwordNoSQLUtils.findByFilterAndSort(filterAll,
						SwordCollectionCurrentWebThreadsCurrentEntity.class, 1, 300, sortFilter);
        SwordCollectionCurrentWebThreadsCurrentEntity currentData = new SwordCollectionCurrentWebThreadsCurrentEntity();
        SwordCollectionCurrentWebThreadsHistoryEntity historyData = new SwordCollectionCurrentWebThreadsHistoryEntity();
        // Fields shared by both branches are filled first, so the insert, the update and the
        // history row all carry the same timestamp and counts.
        currentData.setTime(System.currentTimeMillis());
        currentData.setCurrentWebThreadsRatio(currentWebThreadsRatio);
        currentData.setServer("1");
        currentData.setTargetServerName(targetServerName);
        currentData.setCurrentThreadCount(collectionData.getCurrent().intValue());
        currentData.setMaxThreads(collectionData.getAvailableMax().intValue());
        //如果没有记录
        if (entityResults.size() == 0) {
            //平均值和本次使用率相同
            currentData.setAverage(currentWebThreadsRatio);
            //次数1
            currentData.setCount(1);
            //最大最小都是本次值
            currentData.setMax(currentWebThreadsRatio);
            currentData.setMin(currentWebThreadsRatio);
            SwordNoSQLUtils.insert(currentData);
            // The first sample has no predecessor, so its history difference is zero.
            historyData.setDiff(0.0);
        } else {
            //如果不是1条，证明出错
            if (entityResults.size() != 1) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0","CurrentWebThreads");
                // The exception is only built to log its code and parameter and is never thrown;
                // the early return means neither the summary nor a history row is written for this
                // sample.
                SwordBaseCheckedException e = new SwordBaseCheckedException(2001010008,infoParams);
                logger.error("CurrentWebThreads采集指标数据当前表中数据记录数量不是0和1", e);
                return;
            }
            //上次记录
            SwordCollectionCurrentWebThreadsCurrentEntity lastCurrentData = entityResults.get(0);
            //新平均值等于（旧平均值*旧次数+本次使用率）/次数+1
            currentData.setAverage(keepTwoDecimal((lastCurrentData.getAverage() * lastCurrentData.getCount() + currentWebThreadsRatio) / (lastCurrentData.getCount() + 1)));
            //新次数为旧次数＋1
            currentData.setCount(lastCurrentData.getCount() + 1);
            //如果新使用率大于最大值，取新值
            currentData.setMax(currentWebThreadsRatio > lastCurrentData.getMax() ? currentWebThreadsRatio : lastCurrentData.getMax());
            //如果新使用率小于最小值，取新值
            currentData.setMin(currentWebThreadsRatio < lastCurrentData.getMin() ? currentWebThreadsRatio : lastCurrentData.getMin());
            //本次减去上次产生一个差
            historyData.setDiff(keepTwoDecimal(currentData.getCurrentWebThreadsRatio() - lastCurrentData.getCurrentWebThreadsRatio()));
            // By here the summary holds the new values, e.g. average 40 over 3 samples plus 60
            // gives (120+60)/4 = 45 and diff 60-50 = 10 if the last ratio was 50. The stored
            // record is found by its old ratio and target server name rather than an id.
            Map<String, Object> filter = new HashMap();
            filter.put("currentWebThreadsRatio", lastCurrentData.getCurrentWebThreadsRatio());
            filter.put("targetServerName", targetServerName);
            Map<String, Object> setValue = new HashMap();
            setValue.put("time", currentData.getTime());
            setValue.put("count", currentData.getCount());
            setValue.put("currentWebThreadsRatio", currentWebThreadsRatio);
            setValue.put("max", currentData.getMax());
            setValue.put("min", currentData.getMin());
            setValue.put("average", currentData.getAverage());
            setValue.put("server", currentData.getServer());
            setValue.put("targetServerName", currentData.getTargetServerName());
            setValue.put("currentThreadCount", currentData.getCurrentThreadCount());
            setValue.put("maxThreads", currentData.getMaxThreads());
            Map<String, Object> update = new HashMap();
            // Under "$set" only the listed fields of the matched record are replaced; other stored
            // fields stay as they were.
            update.put("$set", setValue);

            SwordNoSQLUtils.update("SwordCollectionCurrentWebThreadsCurrent", filter, update);

        }
        // The history row copies the summary as it stands after this sample, so each row keeps the
        // ratio together with the average and count at that moment, plus the diff set in the
        // branch.
        historyData.setTargetServerName(currentData.getTargetServerName());
        historyData.setTime(currentData.getTime());
        historyData.setCurrentWebThreadsRatio(currentData.getCurrentWebThreadsRatio());
        historyData.setAverage(currentData.getAverage());
        historyData.setCount(currentData.getCount());
        historyData.setServer(currentData.getServer());
        historyData.setCurrentThreadCount(collectionData.getCurrent().intValue());
        historyData.setMaxThreads(collectionData.getAvailableMax().intValue());
        SwordNoSQLUtils.insert(historyData);
    }

}
