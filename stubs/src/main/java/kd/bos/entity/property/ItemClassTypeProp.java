/* Stand-in for the platform's item class type property (the entity type of a multi-type reference). */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class ItemClassTypeProp extends DynamicSimpleProperty {
	private List<String> baseEntityIds = new ArrayList<>();
	private List<Object> comboItems = new ArrayList<>();
	private final Map<String, Object> itemTypes = new HashMap<>();

	public ItemClassTypeProp() {
		super(null, String.class, null);
	}

	public List<String> getBaseEntityIds() {
		return baseEntityIds;
	}

	public void setBaseEntityIds(List<String> baseEntityIds) {
		this.baseEntityIds = baseEntityIds;
	}

	public List<Object> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<Object> comboItems) {
		this.comboItems = comboItems;
	}

	public Map<String, Object> getItemTypes() {
		return itemTypes;
	}
}
