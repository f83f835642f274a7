package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.sequence.billData.BillData;
import com.zaldavan.sword.kernel.base.sequence.context.BillCodeContext;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 主键获取工具类 提供业务应用通过主键工具获取各种主键
 */
public class SwordSequenceUtils {

    private static long lastSequence;

    /**
     * 通过UUID的方式获取字符主键
     * 
     * @return String UUID主键
     */
    public static String generateRandomString() {
        // This gives a 32-character hex string, because the four dashes of the standard UUID text
        // are removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 通过时间的方式获取数值主键
     * 
     * @param sequenceName 序列名
     * @return Long 时间数值
     */
    public static Long generateSequence(String sequenceName) {
        Calendar c = SwordDateUtils.getSystemCurrentTime();
        StringBuilder sequence = new StringBuilder();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so January gives "00" and December gives "11". For
        // example, year 2024, month index 3 and millis 1712000000000 give 202403 followed by
        // 1712000000000. A value not above the last one returned is raised to the last one plus
        // one, so calls within the same millisecond get distinct values. sequenceName is never read.
        sequence.append(year).append(month < 10 ? "0" + month : month);
        sequence.append(c.getTimeInMillis());
        // The result has 19 digits and stays below Long.MAX_VALUE only while millis has 13 digits
        // and the year has 4.
        long value = Long.parseLong(sequence.toString());
        synchronized (SwordSequenceUtils.class) {
            if (value <= lastSequence) {
                value = lastSequence + 1;
            }
            lastSequence = value;
        }
        return Long.valueOf(value);
    }

    /**
     * Every bill-number method calls this check first, so an unstarted sequence component fails
     * with a checked exception instead of failing later inside BillCodeContext.
     */
    private static void checkBillCodeComponen() throws SwordBaseCheckedException {
        if (SwordComponentRef.sequenceManager == null) {
            throw new SwordBaseCheckedException("单据号组件未启动，请确认配置");
        }
    }

    /**
     * 返回某个单据类型的一个单据序号。
     * 
     * @param billCode 单据类型
     * @param orgCode 机构编号
     * @return 单据序号
     * @throws SwordBaseCheckedException 检查异常
     */
    public static String getOneBillXh(String billCode, String orgCode, String idrole) throws SwordBaseCheckedException {
		SwordSequenceUtils.checkBillCodeComponen();
		// A new context is built on each call, so nothing is cached between calls. idrole is
		// passed through as given.
		final BillCodeContext ctx = new BillCodeContext(billCode, idrole);
		return ctx.getOneBillXh(orgCode);
	}

    /**
     * 返回某个单据类型的一个单据对象。
     * 
     * @param billCode 单据类型
     * @param orgCode 机构编号
     * @param parameters 模板参数，这里需要注意，必须是业务使用到的参数对象
     * @return 单据对象
     * @throws SwordBaseCheckedException 检查异常
     */
	public static BillData getOneBillData(String billCode, String orgCode, Map<String, Object> parameters, String idrole)
			throws SwordBaseCheckedException {
		SwordSequenceUtils.checkBillCodeComponen();
        BillCodeContext ctx = new BillCodeContext(billCode,idrole);
		return ctx.getOneBillData(orgCode, parameters);
    }

	/**
	 * 返回某个单据类型的一个单据对象。
	 * 
	 * @param billCode
	 *            单据类型
	 * @param orgCode
	 *            机构编号
	 * @param parametersName
	 *            模板参数名称
	 * @return 单据对象
	 * @throws SwordBaseCheckedException
	 *             检查异常
	 */
	public static BillData getOneBillData(String billCode, String orgCode, String parametersName, String idrole)
			throws SwordBaseCheckedException {
		SwordSequenceUtils.checkBillCodeComponen();
        BillCodeContext ctx = new BillCodeContext(billCode,idrole);
		return ctx.getOneBillData(orgCode, parametersName);
    }

    /**
     * 返回某个单据类型的一个单据对象，单据参数由业务内部进行具体实现。
     * 
     * @param billCode 单据类型
     * @param orgCode 机构编号
     * @return 单据对象
     * @throws SwordBaseCheckedException 检查异常
     */
	public static BillData getOneBillData(String billCode, String orgCode, String idrole)
			throws SwordBaseCheckedException {
		SwordSequenceUtils.checkBillCodeComponen();
        BillCodeContext ctx = new BillCodeContext(billCode, idrole);
		return ctx.getOneBillData(orgCode);
    }

    /**
     * 返回某个单据类型的一批单据对象。
     * 
     * @param billCode 单据类型
     * @param orgCode 机构编号
     * @param parameters 模板参数
     * @param count 个数
     * @return 一批单据对象
     * @throws SwordBaseCheckedException 检查异常
     */
	public static List<BillData> getBatchBillData(String billCode, String orgCode,
			Map<String, Object> parameters, Integer count, String idrole) throws SwordBaseCheckedException {
		SwordSequenceUtils.checkBillCodeComponen();
        BillCodeContext ctx = new BillCodeContext(billCode, idrole);
		// Validation of count is left to BillCodeContext. Nothing here checks it for null or
		// negative values.
		return ctx.getBatchBillData(orgCode, parameters, count);
    }

    /**
     * 返回某个单据类型的一批单据对象。
     * 
     * @param billCode 单据类型
     * @param orgCode 机构编号
     * @param count 个数
     * @return 一批单据对象
     * @throws SwordBaseCheckedException 检查异常
     */
	public static List<BillData> getBatchBillData(String billCode, String orgCode, Integer count, String idrole)
			throws SwordBaseCheckedException {
		SwordSequenceUtils.checkBillCodeComponen();
        BillCodeContext ctx = new BillCodeContext(billCode,idrole);
		return ctx.getBatchBillData(orgCode, count);
    }

    /**
     * 回滚某个单据类型的某个单据序号，成功回滚返回true，否则返回false。
     * 
     * @param billCode 单据类型
     * @param orgCode 机构编号
     * @param xh 单据序号
     * @return 是否成功
     * @throws SwordBaseCheckedException 检查异常
     */
	public static boolean rollbackBillXh(String billCode, String orgCode, String xh, String idrole)
			throws SwordBaseCheckedException {
		SwordSequenceUtils.checkBillCodeComponen();
        BillCodeContext ctx = new BillCodeContext(billCode, idrole);
		// This returns false when the rollback does not succeed. Exceptions are kept for an
		// unstarted component or for failures inside the context.
		return ctx.rollbackBillXh(orgCode, xh);
    }

}
