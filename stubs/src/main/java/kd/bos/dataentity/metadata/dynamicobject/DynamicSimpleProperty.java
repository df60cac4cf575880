/* Stand-in for the platform's simple property: one value (one column) of a simple Java type. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
	private boolean primaryKey;
	private int dbType;

	/**
	 * The defaultValue argument is ignored in this stub, so no default is kept for the property,
	 * unlike the platform, where it is the property's default value.
	 */
	public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
		super(name, propertyType);
		this.dbType = propertyType == Long.class ? Types.BIGINT : propertyType == Integer.class ? Types.INTEGER
				: propertyType == BigDecimal.class ? Types.DECIMAL : propertyType == Boolean.class ? Types.BOOLEAN
						: propertyType == Date.class ? Types.TIMESTAMP : Types.VARCHAR;
	}

	@Override
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	@Override
	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}

	/** Sets the value without recording it as a change. */
	public void setValueFast(DynamicObject obj, Object value) {
		obj.beginInit();
		obj.set(getName(), value);
		obj.endInit();
	}

	public Object getValueFast(DynamicObject obj) {
		return obj.get(getName());
	}
}
