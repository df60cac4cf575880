/* Stand-in for the platform's variable bound to a source entity field. */
package kd.bos.service.botp.convert.var;

import java.util.Arrays;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class SourceFieldVariable implements IVariableMode {

	private final String fullName;
	private final String[] keyItems;
	private final IDataEntityProperty sourceField;

	/** keyItems: the dot-separated parts of fullName; sourceField: the property of the first part. */
	public SourceFieldVariable(String fullName, String[] keyItems, IDataEntityProperty sourceField) {
		this.fullName = fullName;
		this.keyItems = keyItems;
		this.sourceField = sourceField;
	}

	@Override
	public String getVar() {
		return fullName;
	}

	public IDataEntityProperty getSourceField() {
		return sourceField;
	}

	public String getFullPropName() {
		return fullName;
	}

	/** The referenced property path after the field, e.g. [number] for material.number. */
	public String[] getRefProps() {
		return Arrays.copyOfRange(keyItems, Math.min(1, keyItems.length), keyItems.length);
	}

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, DynamicObject row) {
		DynamicProperty property = fldProperties.get(fullName);
		return property == null ? null : property.getValue(row);
	}

	@Override
	public Object getValue(Map<String, String> fldAlias, Row row) {
		String alias = fldAlias.get(fullName);
		return alias == null ? null : row.get(alias);
	}
}
