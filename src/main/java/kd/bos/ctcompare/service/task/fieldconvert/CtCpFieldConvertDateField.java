/*
 * Sends date values from the source bill as text and turns that text back into Date objects for
 * the target bill. Both directions use the pattern getPattern() returns, so a subclass changes the
 * format in one place.
 */
package kd.bos.ctcompare.service.task.fieldconvert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 单据数据协同字段值转换（日期字段），源单与目标单使用同一格式
 *
 */
public class CtCpFieldConvertDateField extends CtCpFieldConvert {

	protected String getPattern() {
		return "yyyy-MM-dd";
	}

	/**
	 * 获取目标实体字段值，把源单传来的日期文本转回日期
	 * @return
	 */
	@Override
	public List<Object> getTargetFieldValue() {
		List<Object> tValues = new ArrayList<>(16);
		SimpleDateFormat format = new SimpleDateFormat(getPattern());
		for (String v : this.values) {
			try {
				tValues.add(format.parse(v));
			} catch (ParseException e) {
				// Text that does not fit the pattern aborts the whole list, with the text as the
				// message.
				throw new IllegalArgumentException(v, e);
			}
		}
		return tValues;
	}

	/**
	 * 获取源实体字段值，日期转成文本，空值返回null
	 * @return
	 */
	@Override
	public String getSourceFieldValue() {
		if (this.value instanceof Date) {
			return new SimpleDateFormat(getPattern()).format((Date) this.value);
		}
		return this.value == null ? null : this.value.toString();
	}
}
