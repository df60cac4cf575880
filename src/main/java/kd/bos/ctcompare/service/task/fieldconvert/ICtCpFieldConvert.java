/*
 * Declares the converter contract and two static factories. Each factory picks a converter by the
 * runtime type of the field property, then initializes it for either the target side (a list of
 * strings) or the source side (one raw value). The getters read fields that only the initialize
 * methods set. For that reason, converters should come from a factory, or have the matching
 * initialize method called, before any getter is used.
 */
package kd.bos.ctcompare.service.task.fieldconvert;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;

public interface ICtCpFieldConvert {
    /**
     *  字段
     * @return
     */
    DynamicProperty getTargetFieldProp();

    /**
     * 获取目标实体字段值，根据目标实体字段类型转换数据
     * @return List<Object>
     */
    List<Object> getTargetFieldValue();

    /**
     * 获取源实体字段值，转成string便于比较
     * @return String
     */
    String getSourceFieldValue();

    void initializeForTarget(DynamicProperty fieldProp, List<String> values);

    void initializeForSource(DynamicProperty fieldProp, Object value);

    /**
     * 按字段类型创建目标字段转换器并设置值，字段为空时返回null
     * @param fieldProp
     */
    static ICtCpFieldConvert createForTarget(MainEntityType mainType, DynamicProperty fieldProp, List<String> values) {
        ICtCpFieldConvert ictFieldConvert = null;
        // A null property returns null without creating a converter, so callers must check the
        // result before calling any getter.
        if(fieldProp == null){
            return ictFieldConvert;
        }
        // The checks run in order, so a property matching several types takes the first branch
        // that fits.
        if (fieldProp instanceof BooleanProp) {
            ictFieldConvert = new CtCpFieldConvertCheckBoxField();
        } else if (fieldProp instanceof DecimalProp) {
            // 整数字段
            if (fieldProp instanceof IntegerProp){
                ictFieldConvert = new CtCpFieldConvertInterField();
            }else{
                ictFieldConvert = new CtCpFieldConvertDecimalField();
            }
        } else if (fieldProp instanceof LongProp) {
            ictFieldConvert = new CtCpFieldConvertLongField();
        }else if (fieldProp instanceof DateProp) {
            // DateProp is tested before DateTimeProp, so a property that is both gets the date
            // converter.
            ictFieldConvert = new CtCpFieldConvertDateField();
        }else if (fieldProp instanceof DateTimeProp) {
            ictFieldConvert = new CtCpFieldConvertDateTimeField();
        }
        else {
            // Every type not matched above falls back to the base converter, which keeps strings
            // and uses String.valueOf.
            ictFieldConvert = new CtCpFieldConvert();
        }
        // The list is stored as given, without an empty check; the getters later read its first
        // element.
        ictFieldConvert.initializeForTarget(fieldProp, values);
        return ictFieldConvert;
    }

    /**
     * 按字段类型创建源字段转换器并设置值，字段为空时返回null
     * @param fieldProp
     */
    static ICtCpFieldConvert createForSource(MainEntityType mainType, DynamicProperty fieldProp, Object value) {
        // Uses the same type mapping as createForTarget, so the source and target converters for
        // one property are always the same class.
        ICtCpFieldConvert ictFieldConvert = null;
        if(fieldProp == null){
            return ictFieldConvert;
        }
        if (fieldProp instanceof BooleanProp) {
            ictFieldConvert = new CtCpFieldConvertCheckBoxField();
        } else if (fieldProp instanceof DecimalProp) {
            // 整数字段
            if (fieldProp instanceof IntegerProp){
                ictFieldConvert = new CtCpFieldConvertInterField();
            }else{
                ictFieldConvert = new CtCpFieldConvertDecimalField();
            }
        } else if (fieldProp instanceof LongProp) {
            ictFieldConvert = new CtCpFieldConvertLongField();
        }else if (fieldProp instanceof DateProp) {
            ictFieldConvert = new CtCpFieldConvertDateField();
        }else if (fieldProp instanceof DateTimeProp) {
            ictFieldConvert = new CtCpFieldConvertDateTimeField();
        }
        else {
            ictFieldConvert = new CtCpFieldConvert();
        }
        // Stores only the raw value; the target list stays null on this converter.
        ictFieldConvert.initializeForSource(fieldProp, value);
        return ictFieldConvert;
    }
}
