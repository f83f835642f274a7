/*
 * JPA entity for the sword_collection_history_secondCache table, one row per time key, storing a
 * ratio with limitMaxbytes and bytes. It adds no behaviour to AbsPersistObject besides plain
 * accessors.
 */
package com.zaldavan.sword.monitor.historicalDataDisplay.model;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sword_collection_history_secondCache")
public class SwordCollectionSecondCacheVo extends AbsPersistObject implements Serializable {

    @Id private Long time;
    private Double secondCacheRatio;
    private int nums;
    private String timeStr;
    /**
     * Byte figures are held as strings, so comparing or dividing them needs parsing first, and the
     * stored ratio is not recomputed from them.
     */
    private String limitMaxbytes;
    private String bytes;

    /**
     * The public no-argument constructor is what JPA uses to instantiate rows when loading them.
     */
    public SwordCollectionSecondCacheVo(){
        super();
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Double getSecondCacheRatio() {
        return secondCacheRatio;
    }

    public void setSecondCacheRatio(Double secondCacheRatio) {
        this.secondCacheRatio = secondCacheRatio;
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

    public String getLimitMaxbytes() {
        return limitMaxbytes;
    }

    public void setLimitMaxbytes(String limitMaxbytes) {
        this.limitMaxbytes = limitMaxbytes;
    }

    public String getBytes() {
        return bytes;
    }

    public void setBytes(String bytes) {
        this.bytes = bytes;
    }
}
