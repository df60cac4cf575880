/*
 * Holds one field's property plus either target-side text values or a source-side raw value, and
 * turns each into a form that can be compared. Target strings are kept as they are, except integer
 * fields whose first value has a decimal point become Doubles. The source value becomes its
 * String.valueOf text. Subclasses override only these two getters.
 */
package kd.bos.ctcompare.service.task.fieldconvert;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.IntegerProp;

/**
 * 字段转换基类，同时作为未匹配字段类型时的默认转换
 *
 */
public class CtCpFieldConvert implements ICtCpFieldConvert {
    protected List<String> values;
    /**
     * Set by both initialize methods; each leaves the other side's data unset, so only the
     * matching getter is meaningful.
     */
    protected DynamicProperty fieldProp;
    protected Object value;

    @Override
    public void initializeForTarget(DynamicProperty fieldProp, List<String> values) {
        this.fieldProp = fieldProp;
        this.values = values;
    }

    @Override
    public void initializeForSource(DynamicProperty fieldProp, Object value) {
        this.fieldProp = fieldProp;
        this.value = value;
    }

    /**
     *  字段
     * @return
     */
    @Override
    public DynamicProperty getTargetFieldProp() {
        return this.fieldProp;
    }

    /**
     * 获取目标实体字段值
     * @return
     */
    @Override
    public List<Object> getTargetFieldValue() {
        List<Object> tValues;
        // values must be non-empty, and only the first element picks the branch: ["3.0","4"] gives
        // Doubles 3.0 and 4.0, but ["3","4.5"] stays strings.
        String fieldValue = this.values.get(0);
        if (this.fieldProp instanceof IntegerProp && fieldValue.contains(".")) {//整数字段的值转为double接收
            tValues = this.values.stream().map(Double::valueOf).collect(Collectors.toList());
        }else {
            tValues = this.values.stream().map(v -> v).collect(Collectors.toList());
        }
        return tValues;
    }

    /**
     * 获取源实体字段值，转成string便于比较
     * @return
     */
    @Override
    public String getSourceFieldValue() {
        // A null source value gives the text "null", not null.
        return String.valueOf(this.value);
    }

}
