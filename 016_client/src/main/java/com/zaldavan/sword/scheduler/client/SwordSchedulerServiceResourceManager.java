/*
 * Reports the local run of scheduler-fired jobs by hooking service requests. Each of the three
 * hooks acts only when the system context value under SwordSchedulerServerFiredFlag equals the
 * request's service name; otherwise it does nothing. It then reads the job log id from
 * swordSchedulerJobLogId and calls a scheduler service: application sends the current time as the
 * start date, cancel sends an error text and the current time as the end date, and release sends a
 * null result with the end date.
 */
package com.zaldavan.sword.scheduler.client;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.tpMonitor.ISwordResourceManager;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.kernel.utils.SwordSessionUtils;

import java.util.Date;
import java.util.Map;

/**
 * 
 * 描述：定时任务调用服务的资源管理器
 */
public class SwordSchedulerServiceResourceManager implements ISwordResourceManager {

    private static final SwordLogUtils log  = SwordLogUtils.getLogger(SwordSchedulerServiceResourceManager.class);

    /**
     * Returned by getName; the client manager unregisters this resource manager by this value.
     */
    public static final String            NAME = "SwordScheduerServiceResourceManager";

    @Override
    public void application(IMediationRequest req, Map<String, Object> parameter)
        throws SwordBaseCheckedException {
        // 判断该请求是否由定时任务调起
        if (SwordSessionUtils.getTempDataIntoSystemContext("SwordSchedulerServerFiredFlag") != null
            && SwordSessionUtils.getTempDataIntoSystemContext("SwordSchedulerServerFiredFlag").equals(
                req.getServiceName())) {
            // The context value is cast to String, so a non-string value throws
            // ClassCastException.
            String jobLogId = (String) SwordSessionUtils
                .getTempDataIntoSystemContext("swordSchedulerJobLogId");
            // 记录任务在本机开始运行的时间
            Date startDate = SwordDateUtils.getSystemCurrentTime().getTime();
            log.debug(new Object[] { "任务由定时任务服务器触发, 记录任务jobLogId[", jobLogId, "]在本机的开始时间: ", startDate });
            // Arguments are the job log id then the start date, in that order.
            SwordServiceUtils.callService("schedulerUpdateJobStartDate",
                new Object[] { jobLogId, startDate });

        }
    }

    @Override
    public void cancel(IMediationRequest req, Map<String, Object> parameter, SwordBaseCheckedException ex)
        throws SwordBaseCheckedException {
        // 判断该请求是否由定时任务调起
        if (SwordSessionUtils.getTempDataIntoSystemContext("SwordSchedulerServerFiredFlag") != null
            && SwordSessionUtils.getTempDataIntoSystemContext("SwordSchedulerServerFiredFlag").equals(
                req.getServiceName())) {
            String jobLogId = (String) SwordSessionUtils
                .getTempDataIntoSystemContext("swordSchedulerJobLogId");
            String result = null;
            // Without nested exceptions the stack info is sent, cut to its first 400 characters,
            // e.g. a 1000-character trace sends characters 0 to 399; with nested exceptions only
            // the message is sent.
            if (ex.getAllExceptions() == null) {
                String mess = ex.getExceptionStackInfo();
                if (mess.length() > 400)
                    result = mess.substring(0, 400);
                else
                    result = mess;
            } else {
                result = ex.getMessage();
            }
            // 记录任务在本机运行的结束时间: 按撤销处理时间算起
            Date endDate = SwordDateUtils.getSystemCurrentTime().getTime();
            log.debug(new Object[] { "任务由定时任务服务器触发, 记录任务jobLogId[", jobLogId, "]在本机的结束时间: ", endDate,
                ", 与异常信息" });
            // Same service and argument order as release: job log id, result text, end date.
            SwordServiceUtils.callService("schedulerUpdateJobRunResult", new Object[] { jobLogId, result,
                    endDate });
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void release(IMediationRequest req, Map<String, Object> parameter) throws SwordBaseCheckedException {

        // 判断该请求是否由定时任务调起
        if (SwordSessionUtils.getTempDataIntoSystemContext("SwordSchedulerServerFiredFlag") != null
            && SwordSessionUtils.getTempDataIntoSystemContext("SwordSchedulerServerFiredFlag").equals(
                req.getServiceName())) {
            String jobLogId = (String) SwordSessionUtils
                .getTempDataIntoSystemContext("swordSchedulerJobLogId");
            // Stays null: unlike cancel, no error text is sent with the end date.
            String result = null;
            Date endDate = SwordDateUtils.getSystemCurrentTime().getTime();
            log.debug(new Object[] { "任务由定时任务服务器触发, 记录任务jobLogId[", jobLogId, "]在本机的结束时间: ", endDate });
            SwordServiceUtils.callService("schedulerUpdateJobRunResult", new Object[] { jobLogId, result,
                    endDate });
        }
    }

}
