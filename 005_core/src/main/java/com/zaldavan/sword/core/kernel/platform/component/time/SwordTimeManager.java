/*
 * Keeps a millisecond offset between a configured clock and the machine clock, so the platform can
 * report a shifted current time. start registers this object as the TimeManager MBean and, if a
 * "time" file exists under the sword root path, loads the offset from it. updateSystemCurrentTime
 * recomputes the offset from a date string and writes it back to that file, so the shift survives
 * restarts. getSystemCurrentTime and getCurrentTimeDifference both read the one offset field.
 */
package com.zaldavan.sword.core.kernel.platform.component.time;

import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.core.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.utils.SwordDateUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

public class SwordTimeManager extends AbsSwordComponentManager implements ISwordTimeMXBean{

    /**
     * Zero means no shift, so the reported time equals System.currentTimeMillis().
     */
    private long currentTimeDifference = 0;

    @Override
    public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
        //注册到管理平台
        SwordPlatformMXBeanManager.registerMBean(null, "TimeManager", this);

        String file = new StringBuilder(String.valueOf(SwordFileUtils.getSwordRootPath())).append("/time").toString();
        // Without a time file the offset stays 0.
        if (!new File(file).exists()) {

            return;
        }

        String timeText = SwordFileUtils.loadTxtFile("/time", null, null);
        timeText = timeText.trim();

        // The file may hold a raw offset, as written by updateSystemCurrentTime, or date text; if
        // number parsing fails, the text is parsed as a date and the offset is measured against
        // the current time.
        try {
            currentTimeDifference = Long.parseLong(timeText);
        }catch (Exception t) {
            currentTimeDifference =SwordDateUtils.parseCalendar(timeText).getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        }
    }

    @Override
    public String getSystemCurrentTime() {
        // With an offset of 3600000, the reported time is one hour ahead of the machine clock.
        return SwordDateUtils.parseString(System.currentTimeMillis() + currentTimeDifference);
    }

    @Override
    public void updateSystemCurrentTime(String time) throws SwordBaseCheckedException {
        String file = new StringBuilder(String.valueOf(SwordFileUtils.getSwordRootPath())).append("/time").toString();
        Calendar c = SwordDateUtils.parseCalendar(time);
        currentTimeDifference = c.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        // The file stores the offset, not the date, so after a restart the clock keeps running
        // with the same shift instead of resetting to the given date.
        SwordFileUtils.writeToFile(String.valueOf(currentTimeDifference).getBytes(), file);
    }


    public long getCurrentTimeDifference() {
        return currentTimeDifference;
    }
}
