/*
 * Maps one row of the sword_collection_history_busyWebThreads table to a JPA entity keyed by the
 * time value. Each row carries a ratio, a count, a display string and two thread figures. Callers
 * fill it through setters, and the persistence provider reads and writes the fields directly
 * because @Id sits on a field.
 */
package com.zaldavan.sword.monitor.historicalDataDisplay.model;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sword_collection_history_busyWebThreads")
public class SwordCollectionBusyWebThreadsVo extends AbsPersistObject implements Serializable {

    /**
     * Primary key with no generator, so it must be set before the entity is persisted; two samples
     * with the same time value map to the same row.
     */
    @Id private Long time;
    private Double busyWebThreadsRatio;
    private int nums;
    private String timeStr;
    Integer currentThreadsBusy;
    Integer currentThreadCount;

    public SwordCollectionBusyWebThreadsVo(){
        super();
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Double getBusyWebThreadsRatio() {
        return busyWebThreadsRatio;
    }

    public void setBusyWebThreadsRatio(Double busyWebThreadsRatio) {
        this.busyWebThreadsRatio = busyWebThreadsRatio;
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

    public Integer getCurrentThreadsBusy() {
        return currentThreadsBusy;
    }

    public void setCurrentThreadsBusy(Integer currentThreadsBusy) {
        this.currentThreadsBusy = currentThreadsBusy;
    }

    public Integer getCurrentThreadCount() {
        return currentThreadCount;
    }

    public void setCurrentThreadCount(Integer currentThreadCount) {
        this.currentThreadCount = currentThreadCount;
    }
}
