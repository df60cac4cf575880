/* Stand-in for the platform's expression context: supplies variable values from the active row. */
package kd.bos.entity.botp.runtime;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.function.BatchFuncRunParam;

public class CRExpressionContext {

	private DynamicObject activeRow;
	private Map<String, DynamicProperty> fldProperties;
	private Map<BatchFuncRunParam, Object> batchRunResult;

	public CRExpressionContext(DynamicObject activeRow, Map<String, DynamicProperty> fldProperties,
			Map<BatchFuncRunParam, Object> batchRunResult) {
		this.activeRow = activeRow;
		this.fldProperties = fldProperties;
		this.batchRunResult = batchRunResult;
	}

	public void setActiveRow(DynamicObject activeRow) {
		this.activeRow = activeRow;
	}

	public void setFldProperties(Map<String, DynamicProperty> fldProperties) {
		this.fldProperties = fldProperties;
	}

	public void setBatchRunResult(Map<BatchFuncRunParam, Object> batchRunResult) {
		this.batchRunResult = batchRunResult;
	}

	/** False when no property is known for the variable; otherwise the active row's value of it. */
	public boolean tryGetValue(String varName, OutValue<Object> out) {
		DynamicProperty property = fldProperties == null ? null : fldProperties.get(varName);
		if (property == null) {
			return false;
		}
		out.set(property.getValue(activeRow));
		return true;
	}
}
