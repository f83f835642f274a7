/*
 * Samples HTTP request and error counts from the getFromTomcat monitor service and expresses
 * errors as a percentage of requests. doColletion returns the CollectionData list; calAndSaveData
 * takes one item, folds it into a single summary record holding the running average, count, max
 * and min, and appends a history row with the change since the last sample. buildMsg formats alert
 * text from an item and the inherited threshold. calAndSaveData is synchronized so that concurrent
 * calls on the same instance do not both read the old summary and then each overwrite it.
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
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionCurrentHttpErrorCountEntity;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionHistoryHttpErrorCountEntity;
import com.zaldavan.sword.web.response.SwordDefaultResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpErrorCountCollectionItem extends AbsCollectionItem {

    /**
     * 构造函数初始化
     *
     * @param item 采集配置
     */
    public HttpErrorCountCollectionItem(CollectionConfig item) {
        super(item);
    }

    private static final SwordLogUtils logger = SwordLogUtils.getLogger(HttpErrorCountCollectionItem.class);

    /**
     * Produces text only, with no threshold test; the percentage shown is the error share computed
     * in doColletion, and the threshold comes from getThreshold when the text is built.
     */
    public String buildMsg(CollectionData collectionData){
        Double thresholdData = getThreshold();
        String msg = new StringBuilder()
                .append("HttpErrorCount使用率为")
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
            // The service is asked about this server's own HTTP port and context path; a checked
            // failure is logged and leaves response null.
            response = (SwordDefaultResponse) SwordServiceUtils.callService("/monitor/servermonitor/getFromTomcat", new Object[]{SwordServerContext.getHttpServerPort(),SwordServerContext.getHttpServerContextPath(),null});
        } catch (SwordBaseCheckedException e) {
            logger.error("服务/monitor/servermonitor/getFromTomcat出错：", e);
        }
        // With no response the list stays empty and no sample is saved for this round.
        if (response == null) {
            return collectionDataList;
        }
        JSONObject result = (JSONObject) response.getModel();
        // Only a status of exactly "fail" skips the reading; an absent status is null, not "fail",
        // so the data block is still used.
        if (!"fail".equals(result.getString("status"))) {
            JSONObject dataMap = result.getJSONObject("data");
            Integer requestCount = dataMap.getInteger("requestCount");
            Integer errorCount = dataMap.getInteger("errorCount");
            // Errors are scaled by 100.0 before dividing so the result is a double percentage; for
            // example 3 errors in 200 requests gives 3*100.0/200 = 1.5 before keepTwoDecimal.
            double currentHttpErrorCountRatio = keepTwoDecimal((errorCount.intValue() * 100.0) / requestCount);
            CollectionData collectionData = new CollectionData();
            collectionData.setRatio(currentHttpErrorCountRatio);
            // Request count is kept as the maximum and error count as the current value, so
            // calAndSaveData can store both raw counts next to the ratio.
            collectionData.setAvailableMax((double)requestCount);
            collectionData.setCurrent((double)errorCount);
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
        Double currentHttpErrorCountRatio = collectionData.getRatio();
        String targetServerName = collectionData.getTargetServerName();
        //获取上一条数据
        Map<String, Object> filterAll = new HashMap();
        Map<String, Integer> sortFilter = new HashMap();
        // The empty filter and sort fetch every record in the current table; the code expects zero
        // or one, and the size chooses among insert, update or abort.
        List<SwordCollectionCurrentHttpErrorCountEntity> entityResults = SwordNoSQLUtils.findByFilterAndSort(filterAll,
						SwordCollectionCurrentHttpErrorCountEntity.class, 1, 300, sortFilter);
        SwordCollectionCurrentHttpErrorCountEntity currentHttpErrorCount = new SwordCollectionCurrentHttpErrorCountEntity();
        SwordCollectionHistoryHttpErrorCountEntity historyHttpErrorCount = new SwordCollectionHistoryHttpErrorCountEntity();
        // Fields common to every branch are set before branching, so the inserted or updated
        // summary and the history row share one timestamp.
        currentHttpErrorCount.setTime(System.currentTimeMillis());
        currentHttpErrorCount.setHttpErrorCountRatio(currentHttpErrorCountRatio);
        currentHttpErrorCount.setServer("1");
        currentHttpErrorCount.setTargetServerName(targetServerName);
        currentHttpErrorCount.setErrorCount(collectionData.getCurrent().intValue());
        currentHttpErrorCount.setRequestCount(collectionData.getAvailableMax().intValue());
        //如果没有记录
        if (entityResults.size() == 0) {
            //平均值和本次使用率相同
            currentHttpErrorCount.setAverage(currentHttpErrorCountRatio);
            //次数1
            currentHttpErrorCount.setCount(1);
            //最大最小都是本次值
            currentHttpErrorCount.setMax(currentHttpErrorCountRatio);
            currentHttpErrorCount.setMin(currentHttpErrorCountRatio);
            SwordNoSQLUtils.insert(currentHttpErrorCount);
            // With no earlier summary there is nothing to subtract, so the first history row
            // records a difference of zero.
            historyHttpErrorCount.setDiff(0.0);
        } else {
            //如果不是1条，证明出错
            if (entityResults.size() != 1) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                infoParams.put("p0","HttpErrorCount");
                // The exception is created only for its code and parameter in the log and is not
                // thrown; returning here skips both the summary update and the history insert.
                SwordBaseCheckedException e = new SwordBaseCheckedException(2001010008,infoParams);
                logger.error("HttpErrorCount采集指标数据当前表中数据记录数量不是0和1", e);
                return;
            }
            //上次记录
            SwordCollectionCurrentHttpErrorCountEntity lastCurrentHttpErrorCount = entityResults.get(0);
            //新平均值等于（旧平均值*旧次数+本次使用率）/次数+1
            currentHttpErrorCount.setAverage(keepTwoDecimal((lastCurrentHttpErrorCount.getAverage() * lastCurrentHttpErrorCount.getCount() + currentHttpErrorCountRatio) / (lastCurrentHttpErrorCount.getCount() + 1)));
            //新次数为旧次数＋1
            currentHttpErrorCount.setCount(lastCurrentHttpErrorCount.getCount() + 1);
            //如果新使用率大于最大值，取新值
            currentHttpErrorCount.setMax(currentHttpErrorCountRatio > lastCurrentHttpErrorCount.getMax() ? currentHttpErrorCountRatio : lastCurrentHttpErrorCount.getMax());
            //如果新使用率小于最小值，取新值
            currentHttpErrorCount.setMin(currentHttpErrorCountRatio < lastCurrentHttpErrorCount.getMin() ? currentHttpErrorCountRatio : lastCurrentHttpErrorCount.getMin());
            //本次减去上次产生一个差
            historyHttpErrorCount.setDiff(keepTwoDecimal(currentHttpErrorCount.getHttpErrorCountRatio() - lastCurrentHttpErrorCount.getHttpErrorCountRatio()));
            // Worked case at this point: average 2.0 over 4 samples and a new 7.0 give (8.0+7.0)/5
            // = 3.0, count 5, max at least 7.0, and diff 7.0-1.5 = 5.5 if the last ratio was 1.5.
            // The record is matched by its previous ratio and target server name, not by an id.
            Map<String, Object> filter = new HashMap();
            filter.put("httpErrorCountRatio", lastCurrentHttpErrorCount.getHttpErrorCountRatio());
            filter.put("targetServerName", targetServerName);
            Map<String, Object> setValue = new HashMap();
            setValue.put("time", currentHttpErrorCount.getTime());
            setValue.put("count", currentHttpErrorCount.getCount());
            setValue.put("httpErrorCountRatio", currentHttpErrorCountRatio);
            setValue.put("max", currentHttpErrorCount.getMax());
            setValue.put("min", currentHttpErrorCount.getMin());
            setValue.put("average", currentHttpErrorCount.getAverage());
            setValue.put("server", currentHttpErrorCount.getServer());
            setValue.put("targetServerName", currentHttpErrorCount.getTargetServerName());
            setValue.put("errorCount", currentHttpErrorCount.getErrorCount());
            setValue.put("requestCount", currentHttpErrorCount.getRequestCount());
            Map<String, Object> update = new HashMap();
            // "$set" replaces just the listed fields on the matched record and leaves any others
            // unchanged.
            update.put("$set", setValue);

            SwordNoSQLUtils.update("SwordCollectionCurrentHttpErrorCount", filter, update);

        }
        // The history row mirrors the summary after this sample, so it holds the new ratio with
        // the updated average and count, plus the diff chosen in the branch.
        historyHttpErrorCount.setTargetServerName(currentHttpErrorCount.getTargetServerName());
        historyHttpErrorCount.setTime(currentHttpErrorCount.getTime());
        historyHttpErrorCount.setHttpErrorCountRatio(currentHttpErrorCount.getHttpErrorCountRatio());
        historyHttpErrorCount.setAverage(currentHttpErrorCount.getAverage());
        historyHttpErrorCount.setCount(currentHttpErrorCount.getCount());
        historyHttpErrorCount.setServer(currentHttpErrorCount.getServer());
        historyHttpErrorCount.setErrorCount(collectionData.getCurrent().intValue());
        historyHttpErrorCount.setRequestCount(collectionData.getAvailableMax().intValue());
        SwordNoSQLUtils.insert(historyHttpErrorCount);
    }

}
