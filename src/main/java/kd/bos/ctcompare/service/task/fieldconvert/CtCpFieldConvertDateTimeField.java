/*
 * Reuses the date conversion with the pattern widened to include time to the second.
 */
package kd.bos.ctcompare.service.task.fieldconvert;

/**
 * 单据数据协同字段值转换（日期时间字段）
 *
 */
public class CtCpFieldConvertDateTimeField extends CtCpFieldConvertDateField {

	@Override
	protected String getPattern() {
		return "yyyy-MM-dd HH:mm:ss";
	}
}
