/*
 * Loads the worktime rules for one date range through four service calls, all made in the
 * constructor, and exposes them as public fields that Manager reads when building each Day:
 * exchange days and holidays keyed by date string, the weekend day digits, and the default work
 * hours. Each loader catches its own exception, so a failing service leaves that field at its
 * initial value instead of aborting construction.
 */
package com.zaldavan.sword.common.worktime.exec;

import com.zaldavan.sword.common.worktime.entity.PdWkAssignDay;
import com.zaldavan.sword.common.worktime.entity.PdWkHolidayDay;
import com.zaldavan.sword.common.worktime.entity.PdWkWeekend;
import com.zaldavan.sword.common.worktime.entity.PdWkWorkhour;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.SwordDefaultResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;

public class Config {
	/**
	 * Sent as the query argument to the two date-keyed services.
	 */
	private List<String> dateStrList;

	// 开始日期
	public LocalDateTime start;

	// 结束日期
	public LocalDateTime end;

	public Map<String,PdWkAssignDay> assignMap = new HashMap<>();

	public Map<String,PdWkHolidayDay> holidayMap = new HashMap<>();

	/**
	 * Holds day-of-week digits as Joda numbers them, 1 for Monday to 7 for Sunday; Manager tests
	 * membership with indexOf, so "67" marks Saturday and Sunday as rest days and an empty string
	 * marks none.
	 */
	public String weekend = "";

	public List<PdWkWorkhour> workHourList = new ArrayList<>();

	public Config(List<String> dateStrList,LocalDateTime start,LocalDateTime end) {
		this.dateStrList = dateStrList;
		this.start = start;
		this.end = end;
		configAssign();
		configHoliday();
		configWeekend();
		configWorkhour();
	}

	/**
	 * 调休配置
	 */
	private void configAssign() {
		try {
			SwordDefaultRequest iReq = new SwordDefaultRequest();
			SwordDefaultResponse swordRes = (SwordDefaultResponse)
					SwordServiceUtils.callService("/worktime/getAssignDayByDate", new Object[] {iReq,dateStrList});
			@SuppressWarnings("unchecked")
			List <PdWkAssignDay> assignList = (List <PdWkAssignDay>) swordRes.getModel();
			for (PdWkAssignDay assign : assignList) {
				// Keyed by the entity's date string, so a duplicate date keeps the last row
				// returned; a null model throws inside the loop and is caught, leaving the map
				// empty.
				assignMap.put(assign.getDayDate(), assign);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 节假日配置
	 */
	private void configHoliday() {
		try {
			SwordDefaultRequest iReq = new SwordDefaultRequest();
			SwordDefaultResponse swordRes = (SwordDefaultResponse)
					SwordServiceUtils.callService("/worktime/getHolidayDayByDate", new Object[] {iReq,dateStrList});
			@SuppressWarnings("unchecked")
			List <PdWkHolidayDay> holidayList = (List<PdWkHolidayDay>) swordRes.getModel();
			for (PdWkHolidayDay holiday : holidayList) {
				holidayMap.put(holiday.getDayDate(), holiday);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 周末配置
	 */
	private void configWeekend() {
		try {
			SwordDefaultRequest iReq = new SwordDefaultRequest();
			SwordDefaultResponse swordRes = (SwordDefaultResponse)
					SwordServiceUtils.callService("/worktime/getWeekend", new Object[] {iReq});
			PdWkWeekend w = (PdWkWeekend)swordRes.getModel();
			if (w != null) {
				weekend = w.getWeekend();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 工作时间配置
	 */
	private void configWorkhour() {
		try {
			SwordDefaultRequest iReq = new SwordDefaultRequest();
			SwordDefaultResponse swordRes = (SwordDefaultResponse)
					SwordServiceUtils.callService("/worktime/getWorkhour", new Object[] {iReq});
			workHourList = (List <PdWkWorkhour>)swordRes.getModel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
