/*
 * Keeps a millisecond offset between a simulated clock and the real clock, and exposes it as a JMX
 * bean named TimeManager. On start the offset is restored from a time file under the root path;
 * updates recompute it from a date string and write it back to that file. The offset is a fixed
 * difference, so simulated time keeps advancing with the real clock.
 */
package com.zaldavan.sword.kernel.platform.component.time;

import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

/**
 * 
 * Title 系统时间管理器
 * 
 * <p>
 * Description 本类用于模拟系统当前时间，其本质上是修改系统获取当前时间的一个偏移量
 */
public class SwordTimeManager extends AbsSwordComponentManager implements SwordTimeMXBean {
    /**
     * 模拟时间与系统时间的差值（毫秒）
     */
    private long currentTimeDifference = 0;

    @Override
    public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
        // Registration comes before the file check, so the bean is reachable even when no time
        // file exists and the offset stays 0.
        SwordPlatformMXBeanManager.registerMBean(null, "TimeManager", this);
        String file = SwordFileUtils.getSwordRootPath() + "/time";
        File f = new File(file);
        if (!f.exists()) {
            return;
        }
        String str = SwordFileUtils.loadTxtFile("/time", null, null);
        str = str.trim();
        // 文件内容可以是时间差，也可以是日期字符串
        try {
            // The file may hold a plain number of milliseconds, for example 3600000 for one hour
            // ahead, or a date string, which falls through to the parse below.
            currentTimeDifference = Long.parseLong(str);
        } catch (Exception e) {
            // A date string becomes an offset against the moment of start, so a date one day ahead
            // of now yields about 86400000.
            currentTimeDifference = SwordDateUtils.parseDate(str).getTimeInMillis()
                    - Calendar.getInstance().getTimeInMillis();
        }
    }

    @Override
    public String getSystemCurrentTime() {
        return SwordDateUtils.toDateStrByFormatIndex(SwordDateUtils.getSystemCurrentTime(), 0);
    }

    @Override
    public void updateSystemCurrentTime(String time) throws SwordBaseCheckedException {
        String file = SwordFileUtils.getSwordRootPath() + "/time";
        Calendar c = SwordDateUtils.parseDate(time);
        currentTimeDifference = c.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        // Only the numeric offset is written, so the next start reads it through the
        // Long.parseLong branch rather than re-parsing a date.
        SwordFileUtils.writeToFile(("" + currentTimeDifference).getBytes(), file);
    }

    @Override
    public long getCurrentTimeDifference() {
        return currentTimeDifference;
    }

}
