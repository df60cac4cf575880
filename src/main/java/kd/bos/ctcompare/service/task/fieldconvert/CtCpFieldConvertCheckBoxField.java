package kd.bos.ctcompare.service.task.fieldconvert;

/**
 * 单据数据协同字段值转换（复选框字段）
 *
 */
public class CtCpFieldConvertCheckBoxField extends CtCpFieldConvert {
}
