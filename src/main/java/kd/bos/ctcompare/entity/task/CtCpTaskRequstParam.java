/*
 * Request parameter of a comparison task, stored as JSON in CtCpTask.requestparam: a date range
 * type string plus start and end dates.
 */
package kd.bos.ctcompare.entity.task;

import java.util.Date;

/**
 * 比对任务的请求参数（保存为JSON）
 */
public class CtCpTaskRequstParam {

	/**
	 * Kept as a String, so nothing here checks it against CtCpTaskStatus-style enums such as
	 * CtDateRangeType.
	 */
	private String cpDateRangeType;

	private Date cpDateRangeStart;

	private Date cpDateRangeEnd;

	public String getCpDateRangeType() {
		return cpDateRangeType;
	}

	public void setCpDateRangeType(String cpDateRangeType) {
		this.cpDateRangeType = cpDateRangeType;
	}

	public Date getCpDateRangeStart() {
		return cpDateRangeStart;
	}

	public void setCpDateRangeStart(Date cpDateRangeStart) {
		this.cpDateRangeStart = cpDateRangeStart;
	}

	public Date getCpDateRangeEnd() {
		return cpDateRangeEnd;
	}

	public void setCpDateRangeEnd(Date cpDateRangeEnd) {
		this.cpDateRangeEnd = cpDateRangeEnd;
	}
}
