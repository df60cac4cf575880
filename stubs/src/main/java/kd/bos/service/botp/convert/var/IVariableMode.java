/* Stand-in for the platform's formula variable. */
package kd.bos.service.botp.convert.var;

import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public interface IVariableMode {

	/** The variable name as written in the formula, e.g. material.number. */
	String getVar();

	Object getValue(Map<String, DynamicProperty> fldProperties, DynamicObject row);

	/** Reads the row column whose alias fldAlias gives for getVar(). */
	Object getValue(Map<String, String> fldAlias, Row row);
}
