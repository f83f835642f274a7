/*
 * Samples the local server's Druid connection pools and folds each sample into running statistics
 * kept in NoSQL tables. doColletion posts to the server's own /druid/datasource.json endpoint and
 * reads the reply. It turns each entry of the reply's Content array into a CollectionData holding
 * the pool name, active count, max active and usage percentage. buildMsg builds alert text from
 * one such sample and the configured threshold. calAndSaveData takes one sample and finds the
 * current-table record for the same pool name. It then inserts or updates that record with count,
 * average, max and min, and appends a history record with the change since the previous sample.
 */
package com.zaldavan.sword.monitor.runtime.item;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordNoSQLUtils;
import com.zaldavan.sword.monitor.collectionConfig.model.vo.CollectionConfig;
import com.zaldavan.sword.monitor.runtime.data.CollectionData;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionCurrentPersisstenceConnectCountEntity;
import com.zaldavan.sword.monitor.runtime.entity.SwordCollectionHistoryPersisstenceConnectCountEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * druid数据连接数据采集
 */
public class PersisstenceConnectCountCollectionItem extends AbsCollectionItem {

    /**
     * 构造函数
     * 
     * @param item
     *            采集配置项
     */
    public PersisstenceConnectCountCollectionItem(CollectionConfig item) {
        super(item);
    }

    /** 日志记录器 */
    private static final SwordLogUtils logger =
            SwordLogUtils.getLogger(PersisstenceConnectCountCollectionItem.class);

    /**
     * 构建告警信息
     */
    @Override
    public String buildMsg(CollectionData collectionData) {
        // The threshold comes from the base class; for a ratio of 85.5 and a threshold of 80.0 the
        // text reads "PersisstenceConnectCount使用率为85.5%，大于阈值80.0%".
        Double thresholdData = this.getThreshold();
        String msg =
                new StringBuilder().append("PersisstenceConnectCount使用率为").append(collectionData.getRatio())
                        .append("%，大于阈值").append(thresholdData).append("%").toString();
        return msg;
    }

    /**
     * 实现针对druid连接池的采集处理过程
     */
    @Override
    public List<CollectionData> doColletion() {

        List<CollectionData> collectionDataList = new ArrayList<CollectionData>();
        // When the port is 0 the request is skipped entirely and the empty list is returned.
        int port = SwordServerContext.getHttpServerPort();
        if (port != 0) {
            String modelName = SwordServerContext.getHttpServerContextPath();
            StringBuilder jsonOfDbSourceURL =
                    new StringBuilder().append("http://localhost:").append(port).append(modelName)
                            .append("/druid/datasource.json");

            // 得到druid数据连接池信息
            String urlLocation = jsonOfDbSourceURL.toString();
            URL location = null;
            HttpURLConnection conn = null;
            String json = null;
            InputStream is = null;
            ByteArrayOutputStream baos = null;
            try {
                location = new URL(urlLocation);
                conn = (HttpURLConnection) location.openConnection();
                conn.setDoInput(true);
                // The request is sent as POST with a form content type, but only input is enabled
                // and no body is written.
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                // Both timeouts are 5000 ms; a timeout surfaces as an IOException and is handled
                // by the catch below.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.connect();
                // Only status 200 reads the body; any other code leaves json as null.
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                    baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies the response in 1024-byte chunks until read returns -1 at end of
                    // stream.
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    // Bytes are turned into a string with the platform default charset.
                    json = baos.toString();
                    // The streams are closed here only on the success path inside the try block.
                    baos.close();
                    is.close();
                }
            } catch (IOException e) {
                // The failure is logged with error code 2001010001 and not rethrown, so parsing
                // below proceeds with json still null.
                logger.error("查看druid数据库连接的URL初始化失败", new SwordBaseCheckedException(2001010001, e));
            }
            // The cast assumes the reply's top level is a JSON object.
            JSONObject jsonObj = (JSONObject) JSON.parse(json);
            JSONObject corresPondObj = null;
            if (jsonObj != null) {
                // Without a Content array the method falls through to the final return of the
                // empty list.
                JSONArray contentArray = jsonObj.getJSONArray("Content");
                if (contentArray != null) {
                    for (int i = 0; i < contentArray.size(); i++) {
                        CollectionData collectionData = new CollectionData();
                        corresPondObj = (JSONObject) contentArray.get(i);
                        collectionData.setTargetServerName(corresPondObj.getString("Name"));
                        // ActiveCount and MaxActive are stored as doubles here and read again
                        // below as Integer objects for the ratio.
                        collectionData.setCurrent(corresPondObj.getInteger("ActiveCount").doubleValue());
                        collectionData.setAvailableMax(corresPondObj.getInteger("MaxActive").doubleValue());

                        Integer maxActive = corresPondObj.getInteger("MaxActive");
                        Integer activeCount = corresPondObj.getInteger("ActiveCount");
                        // Usage is a percentage of max active passed through keepTwoDecimal; 7
                        // active of 20 max gives 35.0, and 1 of 3 gives 33.333... before
                        // keepTwoDecimal.
                        double currentPersisstenceConnectCountRatio =
                                keepTwoDecimal(activeCount * 100.0 / maxActive);
                        collectionData.setRatio(currentPersisstenceConnectCountRatio);
                        collectionDataList.add(collectionData);
                    }
                    return collectionDataList;
                }
            }
        }
        // Reached when the port is 0, or when no Content array came back because the request
        // failed or the reply lacked it.
        return collectionDataList;
    }

    /**
     * 针对druid连接池采集到的数据进行计算与保存
     */
    @Override
    public synchronized void calAndSaveData(CollectionData collectionData) {
        // The method is synchronized on this instance, so two calls on the same item cannot
        // interleave the read of the current record with its update.
        Double currentPersisstenceConnectCountRatio = collectionData.getRatio();
        String targetServerName = collectionData.getTargetServerName();

        // 查询该目标服务器在当前表中的记录
        Map<String, Object> filterAll = new HashMap<String, Object>();
        filterAll.put("targetServerName", targetServerName);
        Map<String, Integer> sortFilter = new HashMap<String, Integer>();
        // Fetches the current records for this pool name (page 1, size 300, empty sort); the logic
        // below expects zero or one record.
        List<SwordCollectionCurrentPersisstenceConnectCountEntity> entityResults =
                SwordNoSQLUtils.findByFilterAndSort(filterAll,
                        SwordCollectionCurrentPersisstenceConnectCountEntity.class, 1, 300, sortFilter);

        // 构造实体
        SwordCollectionCurrentPersisstenceConnectCountEntity currentPersisstenceConnectCount =
                new SwordCollectionCurrentPersisstenceConnectCountEntity();
        SwordCollectionHistoryPersisstenceConnectCountEntity historyPersisstenceConnectCount =
                new SwordCollectionHistoryPersisstenceConnectCountEntity();
        // This timestamp is later copied to the history record, so both rows share it.
        currentPersisstenceConnectCount.setTime(System.currentTimeMillis());
        currentPersisstenceConnectCount.setPersisstenceConnectCountRatio(currentPersisstenceConnectCountRatio);
        currentPersisstenceConnectCount.setServer("1");
        // 设置本次要采集的服务器的相关名称
        currentPersisstenceConnectCount.setTargetServerName(targetServerName);
        currentPersisstenceConnectCount.setActiveCount(collectionData.getCurrent().intValue());
        currentPersisstenceConnectCount.setMaxActive(collectionData.getAvailableMax().intValue());

        // On the first sample the count is 1, and the average, max and min all equal the ratio;
        // the new record is inserted and the history diff is 0.0.
        if (entityResults.size() == 0) {
            currentPersisstenceConnectCount.setAverage(currentPersisstenceConnectCountRatio);
            currentPersisstenceConnectCount.setCount(1);
            currentPersisstenceConnectCount.setMax(currentPersisstenceConnectCountRatio);
            currentPersisstenceConnectCount.setMin(currentPersisstenceConnectCountRatio);
            SwordNoSQLUtils.insert(currentPersisstenceConnectCount);
            historyPersisstenceConnectCount.setDiff(0.0);
        } else {
            // With more than one current record the error is logged with code 2001010008 and the
            // method returns before writing the current or history table.
            if (entityResults.size() != 1) {
                Map<String, Object> infoParams = new HashMap<String, Object>();
                String key = "p0";
                Object value = "PersisstenceConnectCount";
                infoParams.put(key, value);
                SwordBaseCheckedException e =
                        new SwordBaseCheckedException(2001010008, infoParams);
                logger.error("PersisstenceConnectCount采集指标数据当前表中数据记录数量不是0和1", e);
                return;
            } else {
                SwordCollectionCurrentPersisstenceConnectCountEntity lastCurrentPersisstenceConnectCount =
                        entityResults.get(0);
                // Running average: the old average times the old count plus the new ratio, over
                // count + 1; an average of 40.0 over 3 samples plus 60.0 gives (120.0 + 60.0) / 4
                // = 45.0.
                currentPersisstenceConnectCount.setAverage(keepTwoDecimal((lastCurrentPersisstenceConnectCount
                        .getAverage() * lastCurrentPersisstenceConnectCount.getCount() + currentPersisstenceConnectCountRatio)
                        / (lastCurrentPersisstenceConnectCount.getCount() + 1)));
                currentPersisstenceConnectCount.setCount(lastCurrentPersisstenceConnectCount.getCount() + 1);
                // Max and min keep the extremes across all samples, comparing the new ratio with
                // the stored values.
                currentPersisstenceConnectCount.setMax(currentPersisstenceConnectCountRatio > lastCurrentPersisstenceConnectCount
                        .getMax() ? currentPersisstenceConnectCountRatio : lastCurrentPersisstenceConnectCount
                        .getMax());
                currentPersisstenceConnectCount.setMin(currentPersisstenceConnectCountRatio < lastCurrentPersisstenceConnectCount
                        .getMin() ? currentPersisstenceConnectCountRatio : lastCurrentPersisstenceConnectCount
                        .getMin());
                // Diff is the new ratio minus the previous stored ratio, e.g. 60.0 - 40.0 = 20.0.
                historyPersisstenceConnectCount.setDiff(keepTwoDecimal(currentPersisstenceConnectCount
                        .getPersisstenceConnectCountRatio()
                        - lastCurrentPersisstenceConnectCount.getPersisstenceConnectCountRatio()));

                // 去更新之前的一条记录
                Map<String, Object> filter = new HashMap<String, Object>();
                // The update filter finds the previous record by its stored ratio together with
                // the pool name.
                filter.put("persisstenceConnectCountRatio",
                        lastCurrentPersisstenceConnectCount.getPersisstenceConnectCountRatio());
                filter.put("targetServerName", targetServerName);
                Map<String, Object> setValue = new HashMap<String, Object>();
                setValue.put("time", currentPersisstenceConnectCount.getTime());
                setValue.put("count", currentPersisstenceConnectCount.getCount());
                setValue.put("persisstenceConnectCountRatio", currentPersisstenceConnectCountRatio);
                setValue.put("max", currentPersisstenceConnectCount.getMax());
                setValue.put("min", currentPersisstenceConnectCount.getMin());
                setValue.put("average", currentPersisstenceConnectCount.getAverage());
                setValue.put("server", currentPersisstenceConnectCount.getServer());
                setValue.put("targetServerName", currentPersisstenceConnectCount.getTargetServerName());
                setValue.put("activeCount", currentPersisstenceConnectCount.getActiveCount());
                setValue.put("maxActive", currentPersisstenceConnectCount.getMaxActive());
                Map<String, Object> update = new HashMap<String, Object>();
                // The $set operator overwrites only the listed fields of the matched record in the
                // named collection.
                update.put("$set", setValue);
                SwordNoSQLUtils.update("SwordCollectionCurrentPersisstenceConnectCount", filter, update);
            }
        }
        // The history row takes its values from the current entity, so it holds the first-sample
        // values or the updated aggregates; max and min are not copied.
        historyPersisstenceConnectCount.setTime(currentPersisstenceConnectCount.getTime());
        historyPersisstenceConnectCount.setPersisstenceConnectCountRatio(currentPersisstenceConnectCount
                .getPersisstenceConnectCountRatio());
        historyPersisstenceConnectCount.setAverage(currentPersisstenceConnectCount.getAverage());
        historyPersisstenceConnectCount.setCount(currentPersisstenceConnectCount.getCount());
        historyPersisstenceConnectCount.setServer(currentPersisstenceConnectCount.getServer());
        historyPersisstenceConnectCount.setTargetServerName(targetServerName);
        // Active and max counts come straight from the sample, not from the stored record.
        historyPersisstenceConnectCount.setActiveCount(collectionData.getCurrent().intValue());
        historyPersisstenceConnectCount.setMaxActive(collectionData.getAvailableMax().intValue());
        SwordNoSQLUtils.insert(historyPersisstenceConnectCount);
    }
}
