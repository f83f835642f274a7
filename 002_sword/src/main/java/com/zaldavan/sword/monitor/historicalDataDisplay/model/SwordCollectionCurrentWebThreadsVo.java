/*
 * JPA entity for the sword_collection_currentWebThreads_history table, holding a ratio per time
 * key together with currentThreadCount and maxThreads. Nothing here derives the ratio from the two
 * counts, so all three values are stored exactly as they were set.
 */
package com.zaldavan.sword.monitor.historicalDataDisplay.model;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sword_collection_currentWebThreads_history")
public class SwordCollectionCurrentWebThreadsVo extends AbsPersistObject implements Serializable {

    @Id private Long time;
    private Double currentWebThreadsRatio;
    private int nums;
    /**
     * Stored independently of time, since setTime does not update it, so both must be set for the
     * row to agree.
     */
    private String timeStr;
    /**
     * Package-private rather than private, yet still mapped as a column, because field access
     * persists every non-transient field regardless of modifier.
     */
    Integer currentThreadCount;
    Integer maxThreads;

    public SwordCollectionCurrentWebThreadsVo(){
        super();
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Double getCurrentWebThreadsRatio() {
        return currentWebThreadsRatio;
    }

    public void setCurrentWebThreadsRatio(Double currentWebThreadsRatio) {
        this.currentWebThreadsRatio = currentWebThreadsRatio;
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

    public Integer getCurrentThreadCount() {
        return currentThreadCount;
    }

    public void setCurrentThreadCount(Integer currentThreadCount) {
        this.currentThreadCount = currentThreadCount;
    }

    public Integer getMaxThreads() {
        return maxThreads;
    }

    public void setMaxThreads(Integer maxThreads) {
        this.maxThreads = maxThreads;
    }
}
