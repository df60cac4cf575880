/*
 * Converts target strings to Integers, or like the base class to Doubles when the first has a
 * decimal point, and turns a zero or null source value into null, so that zero compares like an
 * empty value.
 */
package kd.bos.ctcompare.service.task.fieldconvert;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 单据数据协同字段值转换（Inter整型字段）
 */
public class CtCpFieldConvertInterField extends CtCpFieldConvert {

    /**
     * 获取目标实体字段值
     * @return
     */
    @Override
    public List<Object> getTargetFieldValue() {
        // Whole numbers written with a decimal point, such as "3.0", take the base class's
        // Doubles; parseInt rejects "" with NumberFormatException.
        if (this.values.get(0).contains(".")) {//整数字段的值转为double接收
            return super.getTargetFieldValue();
        }
        return this.values.stream().map(Integer::parseInt).collect(Collectors.toList());
    }

    /**
     * 获取源实体字段值，转成string便于比较
     * @return
     */
    @Override
    public String getSourceFieldValue() {
        if (this.value != null){
            // Both Long 0 and Integer 0 count as empty; any other numeric type holding zero
            // returns its text.
            if (!this.value.equals(0L) && !this.value.equals(0)){
                return this.value.toString();
            }
        }
        return null;
    }
}
