/*
 * JPA entity for the sword_collection_history_httpErrorCount table, one row per time key. It
 * stores a ratio next to requestCount and errorCount exactly as set, and no method here computes
 * one value from the others.
 */
package com.zaldavan.sword.monitor.historicalDataDisplay.model;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sword_collection_history_httpErrorCount")
public class SwordCollectionHttpErrorCountVo extends AbsPersistObject implements Serializable {

    @Id private Long time;
    private Double httpErrorCountRatio;
    private int nums;
    private String timeStr;
    /**
     * Integer wrappers, unlike nums, so these may stay null when no counts were recorded, and
     * readers must handle that before doing arithmetic.
     */
    Integer requestCount;
    Integer errorCount;

    public SwordCollectionHttpErrorCountVo(){
        super();
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Double getHttpErrorCountRatio() {
        return httpErrorCountRatio;
    }

    public void setHttpErrorCountRatio(Double httpErrorCountRatio) {
        this.httpErrorCountRatio = httpErrorCountRatio;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public Integer getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(Integer requestCount) {
        this.requestCount = requestCount;
    }

    public Integer getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(Integer errorCount) {
        this.errorCount = errorCount;
    }
}
