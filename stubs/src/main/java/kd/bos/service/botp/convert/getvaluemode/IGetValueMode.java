/* Stand-in for the platform's value reader of a conversion rule. */
package kd.bos.service.botp.convert.getvaluemode;

import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.service.botp.convert.var.IVariableMode;

public interface IGetValueMode {

	Object getValue(Map<String, DynamicProperty> fldProperties, DynamicObject row);

	Object getValue(Map<String, String> fldAlias, Row row);

	List<IVariableMode> getVars();
}
