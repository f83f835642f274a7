/*
 * JPA entity for the sword_collection_history_cpu table, one row per time key, holding a ratio, a
 * count and a separate time string; it has no logic beyond getters and setters.
 */
package com.zaldavan.sword.monitor.historicalDataDisplay.model;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sword_collection_history_cpu")
public class SwordCollectionCpuVo extends AbsPersistObject implements Serializable {

    @Id private Long time;
    private Double cpuRatio;
    /**
     * Primitive int, so it cannot hold null, and a new instance is persisted with 0 here unless
     * setNums is called.
     */
    private int nums;
    private String timeStr;

    public SwordCollectionCpuVo(){
        super();
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Double getCpuRatio() {
        return cpuRatio;
    }

    public void setCpuRatio(Double cpuRatio) {
        this.cpuRatio = cpuRatio;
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
}
