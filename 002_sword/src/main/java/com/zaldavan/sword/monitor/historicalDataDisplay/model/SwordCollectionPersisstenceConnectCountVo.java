/*
 * JPA entity for the sword_collection_history_persisstenceConnectCount table, one row per time
 * key, pairing a ratio with activeCount and maxActive. Getters and setters pass values through
 * without checks, so a maxActive of 0 or null is stored as given.
 */
package com.zaldavan.sword.monitor.historicalDataDisplay.model;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sword_collection_history_persisstenceConnectCount")
public class SwordCollectionPersisstenceConnectCountVo extends AbsPersistObject implements Serializable {

    /**
     * Caller-assigned primary key; because it is a Long, a new instance holds null here and must
     * receive a value before it is saved.
     */
    @Id private Long time;
    private Double persisstenceConnectCountRatio;
    private int nums;
    private String timeStr;
    /**
     * These two are private, unlike the thread counts in the web thread entities, which changes
     * nothing for mapping since fields are accessed directly.
     */
    private Integer activeCount;
    private Integer maxActive;

    public SwordCollectionPersisstenceConnectCountVo(){
        super();
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Double getPersisstenceConnectCountRatio() {
        return persisstenceConnectCountRatio;
    }

    public void setPersisstenceConnectCountRatio(Double persisstenceConnectCountRatio) {
        this.persisstenceConnectCountRatio = persisstenceConnectCountRatio;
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

    public Integer getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(Integer activeCount) {
        this.activeCount = activeCount;
    }

    public Integer getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(Integer maxActive) {
        this.maxActive = maxActive;
    }
}
