/*
 * Holds what is needed to read one referenced entity for a source field: the entity number, the
 * source basedata property, its id property and the fields to select. addSelectProp fills two
 * collections together: a map from full field name to alias, and a set of first-level field names
 * taken from those full names. The getters return the collections themselves, so changes made
 * through them skip that pairing.
 */
package kd.bos.ctcompare.service.task.query;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;

public class CtCpRefQueryParameter {
	
	//引用的业务基础资料实体编码
    private String refEntityNumber;
    
    // 源单的基础资料字段或者源单的业务基础资料字段,来自于当前单据
    private IComplexProperty srcBasedataProp;
    
    //基础字段对应的基础资料ID字段
    private DynamicSimpleProperty refIdProp;
    
    //选字段按点拆分后的第一级字段名
    private Set<String> refProp1s = new HashSet<>(4);
    
    // 基础资料字段的选字段,key是全字段名称,value是别名
    private Map<String,String> refFullPropAlias = new HashMap<>(4);

    public CtCpRefQueryParameter(String refEntityNumber,
			IComplexProperty srcBasedataProp,DynamicSimpleProperty refIdProp) {
		super();
		this.refEntityNumber = refEntityNumber;
		this.srcBasedataProp = srcBasedataProp;
		this.refIdProp = refIdProp;
	}

	public String getRefEntityNumber() {
		return refEntityNumber;
	}

	public IComplexProperty getSrcBasedataProp() {
		return srcBasedataProp;
	}

	public DynamicSimpleProperty getRefIdProp() {
		return refIdProp;
	}

	public Set<String> getRefProp1s() {
		return refProp1s;
	}

	public Map<String, String> getRefFullPropAlias() {
		return refFullPropAlias;
	}
	
	/**
	 *添加一个引用字段
	 * @param refFullPropName:全字段名称
	 * @param alias:别名,如果为空,alias和全字段名称一样
	 * @return 是否新添加了该字段
	 */
	public boolean addSelectProp(String refFullPropName,String alias) {
		// Blank names and names already in the map return false without any change. The first
		// alias given for a name therefore stays, and a later call cannot replace it.
		if(StringUtils.isNotBlank(refFullPropName) && !this.refFullPropAlias.containsKey(refFullPropName)) {
			if(StringUtils.isBlank(alias)) {
				this.refFullPropAlias.put(refFullPropName, refFullPropName);
			}
			else {
				this.refFullPropAlias.put(refFullPropName, alias);
			}
			String[] refProps = StringUtils.split(refFullPropName, "\\.");
			// Only the first element of the split is kept. Several selected fields under the same
			// first-level field share one entry in the set.
			this.refProp1s.add(refProps[0]);
			return true;
		}
		return false;
	}
    
}
