/*
 * Holds the cached-range state for one non-consecutive bill-number name. The methods keep all
 * values in one long array: slot 0 is the range minimum, 1 the maximum, 2 the current value, 3 the
 * cache size, 4 the last refill time. The final fields exist only to seed that array. There is no
 * locking here; getSeqWithLock locks on the interned name before reading or changing it.
 * updateMinAndMax installs a new range and adapts the cache size to how often refills happen.
 */
package com.zaldavan.sword.billcode.stragegy;

import com.zaldavan.sword.kernel.base.sequence.IUnforceBillCodeInfo;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.utils.ObjectUtils;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;

import java.util.Date;

/**
 * 单据计算信息,用于序号生成
 */
public final class UnforceBillCodeInfo implements IUnforceBillCodeInfo {
    /**
     * 名字.
     */
    private final String name;
    /**
     * 记录当前最小的范围
     */
    private final long currentMinRange = -1L;
    /**
     * 记录当前最大的范围
     */
    private final long currentMaxRange = -1L;
    /**
     * 当前使用到的值
     */
    private final long currentValue = 0;
    /**
     * 缓存值,用于对于缓存范围的记录
     */
    private final long cacheValue = -1L;
    /**
     * 最后的更新时间值
     */
    private final long preUpdateTime = -1L;
    /**
     * 数据域
     */
    private final long[] data = ObjectUtils.cacheLineLongArray(0, new long[] {currentMinRange, currentMaxRange, currentValue, cacheValue, preUpdateTime});


    /**
     * 创建 UnforceBillCodeInfo 实例.
     * @param name name
     * @param cacheValue cacheValue
     */
    public UnforceBillCodeInfo(String name, long cacheValue) {
        // The constructor stores the given cacheValue as the starting cache size.
        this.name = name.intern();
        // The name is interned, so getSeqWithLock's name.intern() gets the same object as its
        // monitor.
        data[3] = cacheValue;
    }
    /**
     * 获取名字.
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * 更新当前的最大最小范围,同时更新当前值为最新的范围区间最小值.
     *
     * @param min min
     * @param max max
     * @param value value
     */
    public void updateMinAndMax(long min, long max, long value) {
        data[0] = min;
        data[1] = max;
        data[2] = value;

        // In develop mode the cache size is always forced to 5, with no adaptation.
        if (SwordServerContext.isDevelopMode()) {
            data[3] = 5L;
        } else if(data[4] > 0) {
        	data[4] = System.currentTimeMillis() - data[4];
        	
	        // For example, with a cache of 100, refills 5 s apart double it to 200 (capped at
	        // 5000). Refills 90 s apart cut it to 75 (floor 10). Gaps between 10 and 60 s leave it
	        // unchanged.
	        if (data[4] < 10000L) {
	            // 小于10秒,增大缓存值
	            data[3] = Math.min(5000L, data[3] << 1);
	        } else if (data[4] > 60000L) {
	            // 大于1分钟,减小缓存值
	            data[3] = Math.max(10L, (data[3] * 3) >> 2);
	        }
        }
        // 更新当前时间
        data[4] = System.currentTimeMillis();
    }

    /**
     * 获取当前最小范围值.
     *
     * @return long
     */
    public long getCurrentMinRange() {
        return data[0];
    }

    /**
     * 获取当前最大范围值.
     *
     * @return long
     */
    public long getCurrentMaxRange() {
        return data[1];
    }

    /**
     * 获取当前使用到的值.
     *
     * @return long
     */
    public long getCurrentValue() {
        return data[2];
    }

    /**
     * 获取下一个计算值.
     *
     * @return long
     */
    public long getNextValue() {
        // This does not advance the value; the caller must store it with updateValue.
        return data[2] + 1;
    }

    /**
     * 更新当前值.
     *
     * @param value value
     */
    public void updateValue(long value) {
        data[2] = value;
    }

    /**
     * 获取缓存值配置.
     *
     * @return long
     */
    public long getCacheValue() {
        return data[3];
    }

    /**
     * 设置缓存值配置.
     *
     * @param cacheValue cacheValue
     */
    public void setCacheValue(long cacheValue) {
        data[3] = cacheValue;
    }

    /**
     * 输出.
     *
     * @return String
     */
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("Name:").append(name).append("\n");
        str.append("CurrentMinRange:").append(data[0]).append("\n");
        str.append("CurrentMaxRange:").append(data[1]).append("\n");
        str.append("CurrentValue:").append(data[2]).append("\n");
        str.append("CacheValue:").append(data[3]).append("\n");
        str.append("Last Get:");
        // A value of zero or less means no refill has happened yet.
        if(data[4] <= 0) {
        	str.append("null");
        }else {
        	str.append(SwordDateUtils.toDateStrByFormatIndex(new Date(data[4]), 15));
        }
        return str.toString();
    }
}
