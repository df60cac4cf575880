/*
 * Builds an ORM "in" filter on one field of a main entity type from a list of string values.
 * createQFilter looks the field up on the entity type set at construction and accepts only simple
 * properties. It then passes the strings to getFieldValue, which hands conversion to an
 * ICtCpFieldConvert created for that entity type and property.
 */
package kd.bos.ctcompare;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.ctcompare.service.task.fieldconvert.ICtCpFieldConvert;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class CtCpCreateQfilterHandler {
	// 源单据类型
		private MainEntityType mainEntityType;
		
		/**
		 * @return the mainEntityType
		 */
		public MainEntityType getMainEntityType() {
			return mainEntityType;
		}
		public void setMainEntityType(MainEntityType mainEntityType) {
			this.mainEntityType = mainEntityType;
		}
		public CtCpCreateQfilterHandler(MainEntityType mainEntityType) {
			
			this.mainEntityType = mainEntityType;
			

		}

		/**
		 * 生成单据字段 的过滤器
		 * @param field
		 * @param values
		 * @return
		 */
		@SuppressWarnings("unchecked")
		public QFilter createQFilter(String field,List<String> values){
			// Returns null rather than throwing when the field is unknown, so callers must check
			// the result before adding it to a query.
			DynamicProperty fieldProp = (DynamicProperty) this.mainEntityType.findProperty(field);
			if(fieldProp == null){
				return null;
			}
	        // Only simple properties are filtered; any other kind of property also yields null.
	        if (!(fieldProp instanceof DynamicSimpleProperty)) {
	        	return null;
	        }   
	        return new QFilter(field,"in",getFieldValue(fieldProp,values));
		}

		/**
		 * 获取成员属性的值
		 * @param fieldProp
		 * @param values
		 * @return
		 */
		@SuppressWarnings("unchecked")
		private Object getFieldValue(DynamicProperty fieldProp, List<String> values) {
			// With no values the filter gets an empty list and no converter is created.
			if(values ==null || values.isEmpty()){
				return new ArrayList<>();
			}
			
			ICtCpFieldConvert ctCpFieldConvert=ICtCpFieldConvert.createForTarget(mainEntityType, fieldProp, values);
			
			return ctCpFieldConvert.getTargetFieldValue();			
			
		}

		/**
		 * 数据转换
		 * @param targetType
		 * @param values
		 * @return
		 */
		private <T> List<T>  convert(Class<T> targetType,List<String> values){
			// Parses each string into targetType, and strings that fail to parse are dropped, so
			// the result can be shorter than the input: ["1", "x", "3"] with Long gives [1, 3].
			// Types other than Long, Integer and BigDecimal are cast directly.
			List<T> convertedValues = new ArrayList<>();

			for (String value : values) {
				try {
					if (targetType.equals(Long.class)) {
						convertedValues.add(targetType.cast(Long.valueOf(value)));
					}else if(targetType.equals(Integer.class)){
						convertedValues.add(targetType.cast(Integer.valueOf(value)));
					}else if(targetType.equals(BigDecimal.class)){
						convertedValues.add(targetType.cast(new BigDecimal(value)));
					}else {
						convertedValues.add(targetType.cast(value));
					}
				} catch (NumberFormatException e) {
					// 无法转换的值直接跳过
				}
			}
			return convertedValues;
		}
}
