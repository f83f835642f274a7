/*
 * Validates job registration data before scheduling and throws SwordBaseCheckedException, with an
 * "SJ-" coded message, at the first rule that is broken. There are two public entry points, one
 * for procedure jobs and one for service jobs, and both check in the same order: name and group,
 * then procedure or service name, then the trigger, then the effective end date. The trigger check
 * picks a type-specific check from the trigger's type string. All methods are static and keep no
 * state, so callers need no set-up and can call them in any order.
 */
package com.zaldavan.sword.scheduler.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobRegisterInfo;
import com.zaldavan.sword.kernel.base.scheduler.ISwordJobTrigger;
import com.zaldavan.sword.kernel.base.scheduler.ISwordProcedureJob;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;

import java.util.Date;

/**
 * SwordJobCheckUtils - 校验委托。
 *
 */
public class SwordJobCheckUtils
{

    /**
     * 检查存储过程注册信息的Job的合法性。
     *
     * @param job 任务委托信息
     *
     * @throws SwordBaseCheckedException 如果 <code>Job</code> 存在不合法之处，抛出此异常
     */
    public static void checkProcedureRegisterInfo(ISwordProcedureJob job) throws SwordBaseCheckedException
    {
        //job信息验证
        checkJobNameAndJobGroup(job.getJobName(), job.getJobGroup());

        //存储过程
        if (job.getProcedureName() == null || job.getProcedureName().trim().equals(""))
        {
            // trim() runs before the empty-string test, so a procedure name made only of spaces is
            // rejected the same way as a null one.
            throw new SwordBaseCheckedException("SJ-00025: 存储过程名称不能为空.");
        }

        //trigger信息验证
        checkJobTrigger(job.getJobTrigger());

        //有效时间验证
        checkEffectiveDate(job.getStartEffectiveDate(), job.getEndEffectiveDate());
    }

    /**
     * 检查注册信息的Job的合法性。
     *
     * @param jobRegisterInfo 任务委托信息
     *
     * @throws SwordBaseCheckedException 如果 <code>Job</code> 存在不合法之处，抛出此异常
     */
    public static void checkJobRegisterInfo(ISwordJobRegisterInfo jobRegisterInfo) throws SwordBaseCheckedException
    {
        //job信息验证
        checkJobNameAndJobGroup(jobRegisterInfo.getJobName(), jobRegisterInfo.getJobGroup());

        //服务
        checkServiceInfos(jobRegisterInfo);

        //trigger信息验证
        checkJobTrigger(jobRegisterInfo.getJobTrigger());

        //有效时间验证
        checkEffectiveDate(jobRegisterInfo.getStartEffectiveDate(), jobRegisterInfo.getEndEffectiveDate());
    }

    /**
     * 验证有效时间是否合法。
     *
     * @param startEffectiveDate 有效起始时间
     * @param endEffectiveDate   有效截止时间
     *
     * @throws SwordBaseCheckedException 如果 <code>Job</code> 存在不合法之处，抛出此异常
     */
    private static void checkEffectiveDate(Date startEffectiveDate, Date endEffectiveDate)
        throws SwordBaseCheckedException
    {
        // currentDate is assigned only inside the condition below, so the clock is read only when
        // an end date is given; a null end date means no upper bound and passes.
        Date currentDate = null;

        //有效截止时间不能早于当前时间
        if (endEffectiveDate != null && endEffectiveDate.before(currentDate = SwordDateUtils.getSystemCurrentTime()
                    .getTime()))
        {
            // Both dates use format index 0 of SwordDateUtils, so the message shows the rejected
            // end date next to the time it was compared with; an end date equal to the current
            // instant is not before it and passes.
            throw new SwordBaseCheckedException(
                    "SJ-00032: 有效截止时间[" + SwordDateUtils.toDateStrByFormatIndex(endEffectiveDate, 0) + "]不能早于当前时间"
                    + "[" + SwordDateUtils.toDateStrByFormatIndex(currentDate, 0) + "]");
        }
    }

    /**
     * 验证任务的名称和任务的组名。
     *
     * @param jobName  任务名
     * @param jobGroup 任务组名
     *
     * @throws SwordBaseCheckedException
     */
    public static void checkJobNameAndJobGroup(String jobName, String jobGroup) throws SwordBaseCheckedException
    {
        //名称为空
        if (jobName == null || jobName.trim().length() == 0)
        {
            // Because of trim(), a name such as "  " counts as empty.
            throw new SwordBaseCheckedException("SJ-00026: 任务的名字不能为空.");
        }

        //组名为空
        if (jobGroup == null || jobGroup.trim().length() == 0)
        {
            throw new SwordBaseCheckedException("SJ-00027: 任务的组名不能为空.");
        }
    }

    /**
     * 校验服务的信息。
     *
     * @param jobRegisterInfo 注册任务信息
     *
     * @throws SwordBaseCheckedException
     */
    private static void checkServiceInfos(ISwordJobRegisterInfo jobRegisterInfo) throws SwordBaseCheckedException
    {
        //服务名为空
        if (jobRegisterInfo.getServiceName() == null || jobRegisterInfo.getServiceName().trim().length() == 0)
        {
            throw new SwordBaseCheckedException("SJ-00025: 任务的服务名不能为空.");
        }
    }

    /**
     * 校验触发器的信息。
     *
     * @param trigger 触发器
     *
     * @throws SwordBaseCheckedException
     */
    private static void checkJobTrigger(final ISwordJobTrigger trigger) throws SwordBaseCheckedException
    {
        //触发器不能为空
        if (trigger == null)
        {
            throw new SwordBaseCheckedException("SJ-00031: 触发器不能为空");
        }

        // The literal is the receiver of equals, so a null type does not cause a
        // NullPointerException; it falls through to the unsupported-type branch.
        if ("1".equals(trigger.getType()))
        {
            checkCronJobTrigger(trigger);
        }
        else if ("2".equals(trigger.getType()))
        {
            checkSimpleJobTrigger(trigger);
        }
        else if ("3".equals(trigger.getType()))
        {
            checkDelayJobTrigger(trigger);
        }
        else
        {
            final String code = "SJ-00021: ";
            final String mess = "不支持的触发器类型: " + trigger.getType();

            // The exception gets the coded text, the bare message, and an
            // UnsupportedOperationException cause that carries the same coded text.
            throw new SwordBaseCheckedException(code + mess, mess, new UnsupportedOperationException(code + mess));

        }
    }

    private static void checkDelayJobTrigger(final ISwordJobTrigger trigger) throws SwordBaseCheckedException
    {
    }

    private static void checkSimpleJobTrigger(final ISwordJobTrigger trigger) throws SwordBaseCheckedException
    {
        // Only the exact lowercase strings "h", "m" and "s" are accepted; "H" or null fails here,
        // before the interval value and repeat count are read.
        if (!"h".equals(trigger.getIntervalType())
                && !"m".equals(trigger.getIntervalType())
                && !"s".equals(trigger.getIntervalType()))
        {
            final String code = "SJ-00022: ";
            final String mess = "不支持的Simple触发器频率类型: " + trigger.getIntervalType();

            throw new SwordBaseCheckedException(code + mess, mess, new UnsupportedOperationException(code + mess));
        }

        // Only presence is tested here; no range check is made on the interval value or the repeat
        // count.
        if (trigger.getIntervalValue() == null)
        {
            throw new SwordBaseCheckedException("SJ-00028: IntervalValue不能为空");
        }

        if (trigger.getRepeatCount() == null)
        {
            throw new SwordBaseCheckedException("SJ-00029: RepeatCount不能为空");
        }
    }

    private static void checkCronJobTrigger(final ISwordJobTrigger trigger) throws SwordBaseCheckedException
    {
        // Every cron failure shares this code, and the messages differ only in the field they
        // name.
        final String code = "SJ-00030: ";

        //触发规则不能为空
        if (trigger == null)
        {
            throw new SwordBaseCheckedException(code + "触发规则不能为空.");
        }

        //second验证
        if (trigger.getSecond() == null || trigger.getSecond().trim().length() == 0)
        {
            // Fields are checked in the order second, minute, hour, day, month, week, year, so
            // only the first blank field is reported.
            throw new SwordBaseCheckedException(code + "触发规则getSecond()不能为空.");
        }

        //minute验证
        if (trigger.getMinute() == null || trigger.getMinute().trim().length() == 0)
        {
            throw new SwordBaseCheckedException(code + "触发规则getMinute()不能为空.");
        }

        //hour验证
        if (trigger.getHour() == null || trigger.getHour().trim().length() == 0)
        {
            throw new SwordBaseCheckedException(code + "触发规则getHour()不能为空.");
        }

        //day验证
        if (trigger.getDay() == null || trigger.getDay().trim().length() == 0)
        {
            throw new SwordBaseCheckedException(code + "触发规则getDay()不能为空.");
        }

        //month验证
        if (trigger.getMonth() == null || trigger.getMonth().trim().length() == 0)
        {
            throw new SwordBaseCheckedException(code + "触发规则getMonth()不能为空.");
        }

        //week验证
        if (trigger.getWeek() == null || trigger.getWeek().trim().length() == 0)
        {
            throw new SwordBaseCheckedException(code + "触发规则getWeek()不能为空.");
        }

        //year验证
        if (trigger.getYear() == null || trigger.getYear().trim().length() == 0)
        {
            throw new SwordBaseCheckedException(code + "触发规则getYear()不能为空.");
        }

        //getDay()和getWeek()有且只有一个为?
        if ((trigger.getDay().trim().equals("?") && trigger.getWeek().trim().equals("?")) || (!trigger.getDay().trim().equals("?") && !trigger.getWeek().trim().equals("?")))
        {
            // The blank checks above ensure that day and week are non-null here. After trimming,
            // exactly one of them must be "?". For example, day "?" with week "MON" passes, but
            // both "?" fails, and so does neither "?" (day "1", week "MON").
            throw new SwordBaseCheckedException(code + "触发规则getDay()与getWeek()有且只有一个必须为?");
        }
    }
}
