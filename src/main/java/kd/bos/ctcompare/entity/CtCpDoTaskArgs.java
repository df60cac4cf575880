/*
 * Arguments for running a compare task: the inherited ids plus the date range, given as a type
 * name with start and end dates. cpDateRangeType, cpDateRangeStart and cpDateRangeEnd share their
 * names and types with CtCpArgs. Renaming or retyping either side stops the range from carrying
 * across in a copy made by property name.
 */
package kd.bos.ctcompare.entity;

import java.util.Date;

/**
 * 执行比对任务的消息参数，属性名与CtCpArgs一致（BeanUtils复制）
 */
public class CtCpDoTaskArgs extends AbstractCtCpArgs {

	private static final long serialVersionUID = 1L;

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
