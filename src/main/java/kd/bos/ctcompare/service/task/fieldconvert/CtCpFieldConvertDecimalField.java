/*
 * Parses every target string into a BigDecimal, so "1.50" keeps scale 2 and a non-numeric string
 * throws NumberFormatException.
 */
package kd.bos.ctcompare.service.task.fieldconvert;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 单据数据协同字段值转换（decimal字段）
 *
 */
public class CtCpFieldConvertDecimalField extends CtCpFieldConvert {

    /**
     * 获取目标实体字段值
     * @return
     */
    @Override
    public List<Object> getTargetFieldValue() {
        return this.values.stream().map(BigDecimal::new).collect(Collectors.toList());
    }

}
