/* Stand-in for the platform's constant value reader. */
package kd.bos.service.botp.convert.getvaluemode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.service.botp.convert.var.IVariableMode;

public class GetConstValue extends AbstractGetValueMode {

	private final Object constant;

	public GetConstValue(Object constant) {
		this.constant = constant;
	}

	@Override
	public Object getValue(Map<String, DynamicProperty> fldProperties, DynamicObject row) {
		return constant;
	}

	@Override
	public Object getValue(Map<String, String> fldAlias, Row row) {
		return constant;
	}

	@Override
	public List<IVariableMode> getVars() {
		return new ArrayList<>();
	}
}
