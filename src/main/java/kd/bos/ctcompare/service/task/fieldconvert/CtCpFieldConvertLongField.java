/*
 * Converts target strings to Longs and returns null for a null or Long-zero source value, so that
 * zero compares like an empty value.
 */
package kd.bos.ctcompare.service.task.fieldconvert;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 单据数据协同字段值转换（Long整型字段）
 *
 */
public class CtCpFieldConvertLongField extends CtCpFieldConvert {

    /**
     * 获取目标实体字段值
     * @return
     */
    @Override
    public List<Object> getTargetFieldValue() {
        return this.values.stream().map(Long::parseLong).collect(Collectors.toList());
    }

    /**
     * 获取源实体字段值，转成string便于比较
     * @return
     */
    @Override
    public String getSourceFieldValue() {
        if (this.value != null){
            // Only a Long 0 counts as empty; an Integer 0 returns "0".
            if (!this.value.equals(0L) ){
                return this.value.toString();
            }
        }
        return null;
    }
}
