/*
 * Builds the description of one query: the dynamic "queryObject" row type, the "full name alias"
 * select list for the ORM, and the properties that get filled from each record. Simple fields
 * become one column. Basedata and multi-basedata fields register one id column per source field,
 * and their referenced properties become extra alias properties that are filled later by id lookup
 * through a CtCpRefQueryParameter. Property paths are checked against the referenced entity and
 * fail with an exception when a path cannot be resolved.
 */
package kd.bos.ctcompare.service.task.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * sql查询参数
 */
public class CtCpQueryParameter {
	/** 查询的实体 */
	private String entityNumber;
	/**
	 * Entries take the form "entryName.field alias", and getSelectString joins them with commas.
	 */
	private List<String> selectFields = new ArrayList<>();
	/**
	 * The type of the result rows. A property is registered at most once per alias, because every
	 * register path checks getProperty first.
	 */
	private DynamicObjectType queryEntityType;
	/** 查询的属性 */
	private List<DynamicSimpleProperty> queryProps = new ArrayList<>();
	/** 关联查询的属性 */
	private Map<DynamicSimpleProperty, CtCpRefQueryParameter> queryRefIdProps = new HashMap<>();
	/** 来源基础资料属性 */
	private Map<String, DynamicSimpleProperty> srcBasedataProps = new HashMap<>();

	/**
	 * The row type is named "queryObject" and starts empty. Properties are added only through
	 * addSelectField.
	 */
	public CtCpQueryParameter(String entityNumber) {
		this.entityNumber = entityNumber;
		queryEntityType = new MainEntityType();
		queryEntityType.setName("queryObject");
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public List<String> getSelectFields() {
		return selectFields;
	}

	public String getSelectString() {
		return StringUtils.join(selectFields.toArray(), ",");
	}

	public DynamicObjectType getQueryEntityType() {
		return queryEntityType;
	}

	public List<DynamicSimpleProperty> getQueryProps() {
		return queryProps;
	}

	public Map<DynamicSimpleProperty, CtCpRefQueryParameter> getQueryRefIdProps() {
		return queryRefIdProps;
	}

	public Map<String, DynamicSimpleProperty> getSrcBasedataProps() {
		return srcBasedataProps;
	}

	/**
	 * 添加解析字段，按选择的字段生成动态实体属性，二级字段及三级字段按独立实体字段解析
	 * 
	 * 注：
	 * 1、二级、三级，若Item的父节点与顶层实体不一致，且存在统名字段或字段名+id字段，则统名字段或字段名+id将会注册，即使不需要也会注册
	 * 2、二级、三级，若Item的父节点与顶层实体不一致，且Item的父节点存在统名字段或字段名+id字段，则Item子级字段若也存在统名字段或字段名+id字段，将会被注册。
	 * 
	 * @param srcFieldProp
	 * @param refPropName
	 * @param fldAlias
	 */
	public void addSelectField(IDataEntityProperty srcFieldProp, String refPropName, String fldAlias) {
		// Dispatch follows the runtime kind of the source property. A property of any other kind
		// registers nothing.
		if (srcFieldProp instanceof ISimpleProperty) {
			registerProperty(queryEntityType, (ISimpleProperty) srcFieldProp, fldAlias);
		} else if (srcFieldProp instanceof IComplexProperty) {
			registerProperty(queryEntityType, (IComplexProperty) srcFieldProp, refPropName, fldAlias);
		} else if (srcFieldProp instanceof ICollectionProperty) {
			registerProperty(queryEntityType, (ICollectionProperty) srcFieldProp, refPropName, fldAlias);
		}
	}

	private String registerProperty(DynamicObjectType dt, ISimpleProperty srcFieldProp, String fldAlias) {
		// A duplicate alias returns at once, so the first field registered under an alias wins.
		IDataEntityProperty sp = dt.getProperty(fldAlias);
		if (sp == null) {
			// 未注册的简单字段属性，先注册
			Class<?> propertyType = srcFieldProp.getPropertyType();
			// Localized text is read as a plain String column.
			if (propertyType == ILocaleString.class)
				propertyType = String.class;
			DynamicSimpleProperty dynProp;
			// Copies the base entity ids, combo items and item types, so the new property keeps
			// the source's item class setup under the alias name.
			if (srcFieldProp instanceof ItemClassTypeProp) {
				ItemClassTypeProp newProp = new ItemClassTypeProp();
				ItemClassTypeProp srcProp =(ItemClassTypeProp)srcFieldProp ;
				newProp.setBaseEntityIds(srcProp.getBaseEntityIds());
				newProp.setComboItems(srcProp.getComboItems());
				newProp.getItemTypes().putAll(srcProp.getItemTypes());
				newProp.setName(fldAlias);
				dynProp =newProp;
			}else {
				dynProp = new DynamicSimpleProperty(fldAlias, propertyType, null);
			}			
			dynProp.setPrimaryKey(srcFieldProp.isPrimaryKey());
			dynProp.setDbType(srcFieldProp.getDbType());
			sp = dt.registerSimpleProperty(dynProp);
			// 注意sql查询字段名为全称，不是属性的别名！
			selectFields.add(buildFullPropName(srcFieldProp) + " " + fldAlias);
			queryProps.add(dynProp);
		}
		return fldAlias;
	}

	private String registerProperty(DynamicObjectType dt, IComplexProperty srcFieldProp, String refPropName,
			String fldAlias) {
		// 先注册基础资料的ID属性，先注册id属性，其值与refPrope1selectFields对应，通过id抛转
		DynamicSimpleProperty refIdProp = srcBasedataProps.get(srcFieldProp.getName());
		if (refIdProp == null) {
			String refIdPropName = null;
			// With no referenced property, the id column itself takes the alias. The getProperty
			// check below then finds the alias, so no reference parameter is created. With a
			// referenced property, the column is named "<field>_id".
			if (StringUtils.isBlank(refPropName))
				refIdPropName = fldAlias;
			else
				refIdPropName = srcFieldProp.getName() + "_id";
			refIdProp = new DynamicSimpleProperty(refIdPropName,
					((BasedataProp) srcFieldProp).getRefIdProp().getPropertyType(), null);
			dt.registerSimpleProperty(refIdProp);
			// 注意sql查询字段名为全称，不是属性的别名！
			selectFields.add(buildFullPropName(srcFieldProp) + " " + refIdPropName);
			queryProps.add(refIdProp);
			srcBasedataProps.put(srcFieldProp.getName(), refIdProp);
		}

		// 注册关联的基础资料属性
		IDataEntityProperty rp = dt.getProperty(fldAlias);
		if (rp == null) {
			// The default "id" is reached only when the id column already exists under another
			// name and a new alias asks for no referenced property.
			if (StringUtils.isBlank(refPropName))
				refPropName = "id";
			MainEntityType refType = (MainEntityType) ((BasedataProp) srcFieldProp).getComplexType();
			// Example: source field "material", refPropName "number", alias "f1". The path
			// resolves on the material type, "f1" is registered with the type of number, and the
			// material's reference parameter records "number" to "f1".
			List<DynamicProperty> refProps = findPropertys(refType, refPropName, true);
			if (!refProps.isEmpty()) {
				DynamicProperty oldRefProp = refProps.get(refProps.size() - 1);
				DynamicSimpleProperty newRefProp = new DynamicSimpleProperty(fldAlias, oldRefProp.getPropertyType(),
						null);
				dt.registerSimpleProperty(newRefProp);
				// Reference parameters are keyed by the id property, so several aliases from one
				// basedata field share one parameter.
				CtCpRefQueryParameter refQueryParameter = getQueryRefIdProps().get(refIdProp);
				if (refQueryParameter == null) {
					refQueryParameter = new CtCpRefQueryParameter(refType.getName(), srcFieldProp, refIdProp);
					getQueryRefIdProps().put(refIdProp, refQueryParameter);
				}
				refQueryParameter.addSelectProp(refPropName, fldAlias);
			}
		}

		return fldAlias;
	}

	private String registerProperty(DynamicObjectType dt, ICollectionProperty srcFieldProp, String refPropName,
			String fldAlias) {
		// Only multi-basedata collections that have a referenced base property are handled. Other
		// collections return null and register nothing.
		if (!(srcFieldProp instanceof MulBasedataProp))
			return null;
		MulBasedataProp mulBasedataProp = (MulBasedataProp) srcFieldProp;
		IComplexProperty bdProp = mulBasedataProp.getRefBaseProp();
		if (bdProp == null)
			return null;
		// 先注册基础资料的ID属性，先注册id属性，其值与refPrope1selectFields对应，通过id抛转
		DynamicSimpleProperty refIdProp = srcBasedataProps.get(srcFieldProp.getName());
		if (refIdProp == null) {
			String refIdPropName = null;
			if (StringUtils.isBlank(refPropName))
				refIdPropName = fldAlias;
			else
				refIdPropName = srcFieldProp.getName() + "_id";
			refIdProp = new DynamicSimpleProperty(refIdPropName, mulBasedataProp.getRefIdProp().getPropertyType(),
					null);
			dt.registerSimpleProperty(refIdProp);
			// 注意sql查询字段名为全称，不是属性的别名！
			selectFields.add(buildFullPropName(srcFieldProp) + " " + refIdPropName);
			queryProps.add(refIdProp);
			srcBasedataProps.put(srcFieldProp.getName(), refIdProp);
		}
		// 注册关联的基础资料属性
		IDataEntityProperty rp = dt.getProperty(fldAlias);
		// Unlike the single basedata case, a blank refPropName registers only the id column.
		if (StringUtils.isNotBlank(refPropName) && rp == null) {
			MainEntityType refType = (MainEntityType) ((BasedataProp) bdProp).getComplexType();
			List<DynamicProperty> refProps = findPropertys(refType, refPropName, true);
			if (!refProps.isEmpty()) {
				DynamicProperty oldRefProp = refProps.get(refProps.size() - 1);
				DynamicSimpleProperty newRefProp = new DynamicSimpleProperty(fldAlias, oldRefProp.getPropertyType(),
						null);
				dt.registerSimpleProperty(newRefProp);
				CtCpRefQueryParameter refQueryParameter = getQueryRefIdProps().get(refIdProp);
				if (refQueryParameter == null) {
					refQueryParameter = new CtCpRefQueryParameter(refType.getName(), bdProp, refIdProp);
					getQueryRefIdProps().put(refIdProp, refQueryParameter);
				}
				refQueryParameter.addSelectProp(refPropName, fldAlias);
			}
		}

		return fldAlias;
	}

	/**
	 * 获取属性的名称。注意若为二级、三级实体，则需补齐父级名称
	 * 
	 * @param prop
	 * @return
	 */
	private String buildFullPropName(IDataEntityProperty prop) {
		// A sub-entry field gets the entry name and the sub-entry name in front, for example
		// "entry.subentry.field". An entry field gets "entry.field", and a header field keeps its
		// bare name.
		if (prop.getParent() instanceof SubEntryType) {
			SubEntryType subEntryType = (SubEntryType) prop.getParent();
			return subEntryType.getParent().getName() + "." + subEntryType.getName() + "." + prop.getName();
		} else if (prop.getParent() instanceof EntryType) {
			return prop.getParent().getName() + "." + prop.getName();
		} else {
			return prop.getName();
		}
	}

	/**
	 * 查找属性路径，并校验，整个路径按顺序必需存在。返回多个属性，最后一个属性即为目标属性
	 * 
	 * @param propPath 属性路径，示例：material.number,group.parent.aux.code
	 * @return
	 */
	private List<DynamicProperty> findPropertys(MainEntityType mainType, String propPath, boolean throwError) {
		List<DynamicProperty> props = new ArrayList<>();
		// The path is walked one key at a time, and current moves to the entity type that the next
		// key is looked up in.
		String[] keys = propPath.split("\\.");
		EntityType current = mainType;
		int forCount = 0;
		for (int i = 0; i < keys.length; i++) {
			DynamicProperty prop = (DynamicProperty) current.findProperty(keys[i]);
			if (prop == null) {
				// When findProperty returns null, the key is checked again in the type's own
				// property map.
				if (current.getProperties().containsKey(keys[i])) {
					prop = (DynamicProperty) current.getProperty(keys[i]);
				}
			}
			if (prop == null)
				break;
			forCount++;
			// An entry property only moves the lookup into the entry's item type. It is not added
			// to the result, so the last element is always a field.
			if (prop instanceof EntryProp) {
				current = (EntityType) ((EntryProp) prop).getItemType();
			} else {
				props.add(prop);
				// Basedata properties descend into the referenced type. Any other property ends
				// the walk, so a path that goes on past a simple field is left incomplete.
				if (prop instanceof BasedataProp) {
					current = (EntityType) ((BasedataProp) prop).getComplexType();
				} else {
					break;
				}
			}
		}
		// Every key must be consumed. Example: "material.number" gives forCount 2, but "number.x"
		// stops after one key and throws fieldNotExist with the entity display name and the path.
		if (throwError && forCount < keys.length) {
			throw new KDException(BosErrorCode.fieldNotExist,
					new Object[] { mainType.getDisplayName().toString(), propPath });
		}
		return props;
	}
}
