/*
 * JPA entity for the sword_collection_history_memory table, one row per time key, with a numeric
 * ratio and the free and total memory amounts. It only holds values, and its setters store them
 * unchanged.
 */
package com.zaldavan.sword.monitor.historicalDataDisplay.model;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sword_collection_history_memory")
public class SwordCollectionMemoryVo extends AbsPersistObject implements Serializable {

    @Id private Long time;
    private Double memoryRatio;
    private int nums;
    private String timeStr;
    /**
     * Memory amounts are kept as strings, so no arithmetic is done on them here, and their units
     * and format are whatever the caller supplies; memoryRatio is the only numeric measure.
     */
    private String freeMemory;
    private String totalMemory;

    public SwordCollectionMemoryVo(){
        super();
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Double getMemoryRatio() {
        return memoryRatio;
    }

    public void setMemoryRatio(Double memoryRatio) {
        this.memoryRatio = memoryRatio;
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

    public String getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(String freeMemory) {
        this.freeMemory = freeMemory;
    }

    public String getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }
}
