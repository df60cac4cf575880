/* Stand-in for the platform's variable that names no known field: its value is null. */
package kd.bos.service.botp.convert.var;

import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class UnknowVariable implements IVariableMode {

	private final String fullName;

	public UnknowVariable(String fullName, String[] keyItems) {
		this.fullName = fullName;
	}

	@Override
	public String getVar() {
		return fullName;
	}

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, DynamicObject row) {
		return null;
	}

	@Override
	public Object getValue(Map<String, String> fldAlias, Row row) {
		return null;
	}
}
