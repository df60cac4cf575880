/*
 * Collects everything needed to read source bill rows for a comparison rule: entry and sub-entry
 * keys, source field variables grouped by the entity type that owns them, target mapping fields,
 * filters, fetched rows and their grouping. Callers first fill sourceFields through addSourceField
 * and set the entry keys, then call compileSelectString against the source main entity type. That
 * call fills srcFldAlias, builds srcSelectString and creates the CtCpQueryParameter, so
 * getQueryParameter returns null before it. Most other members are plain holders whose maps and
 * lists start empty and whose setters replace the whole collection.
 */
package kd.bos.ctcompare.compiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctcompare.service.task.query.CtCpQueryParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.group.SourceRowsGroup;
import kd.bos.service.botp.convert.group.SourceRowsGroupKeyBuilder;
import kd.bos.service.botp.convert.mapping.IMappingField;
import kd.bos.service.botp.convert.var.SourceFieldVariable;

/**
 * Instances are mutable and carry no synchronization; the state set up by addSourceField and
 * compileSelectString belongs to one rule compilation.
 */
public class CtCpEntityMap {

    // #region source entity keys
    /** 源入口KEY */
    protected String sourceEntryKey;
    /** 源子入口KEY */
    protected String sourceSubEntryKey;
    /** 来源字段字典 */
    protected Map<EntityType, List<SourceFieldVariable>> sourceFields = new HashMap<>();
    /** 来源字段追加KEY字符串 */
    protected String sourceEntityKeys;

    /**
     * Readers for the source bill id, entry id and seq, and sub-entry id and seq; this class only
     * stores and returns them and never reads them in its own logic.
     */
    private IGetValueMode srcBillIdReader;
    private IGetValueMode srcEntryIdReader;
    private IGetValueMode srcEntrySeqReader;
    private IGetValueMode srcSubEntryIdReader;
    private IGetValueMode srcSubEntrySeqReader;

    public String getSourceEntryKey() {
        return this.sourceEntryKey;
    }

    public void setSourceEntryKey(String sourceEntryKey) {
        this.sourceEntryKey = sourceEntryKey;
    }

    public String getSourceSubEntryKey() {
        return this.sourceSubEntryKey;
    }

    public void setSourceSubEntryKey(String sourceSubEntryKey) {
        this.sourceSubEntryKey = sourceSubEntryKey;
    }

    public Map<EntityType, List<SourceFieldVariable>> getSourceFields() {
        return this.sourceFields;
    }

    public void setSourceFields(Map<EntityType, List<SourceFieldVariable>> sourceFields) {
        this.sourceFields = sourceFields;
    }

    public String getSourceEntityKeys() {
        return this.sourceEntityKeys;
    }

    public void setSourceEntityKeys(String sourceEntityKeys) {
        this.sourceEntityKeys = sourceEntityKeys;
    }

    public IGetValueMode getSrcBillIdReader() {
        return this.srcBillIdReader;
    }

    public void setSrcBillIdReader(IGetValueMode srcBillIdReader) {
        this.srcBillIdReader = srcBillIdReader;
    }

    public IGetValueMode getSrcEntryIdReader() {
        return this.srcEntryIdReader;
    }

    public void setSrcEntryIdReader(IGetValueMode srcEntryIdReader) {
        this.srcEntryIdReader = srcEntryIdReader;
    }

    public IGetValueMode getSrcEntrySeqReader() {
        return this.srcEntrySeqReader;
    }

    public void setSrcEntrySeqReader(IGetValueMode srcEntrySeqReader) {
        this.srcEntrySeqReader = srcEntrySeqReader;
    }

    public IGetValueMode getSrcSubEntryIdReader() {
        return this.srcSubEntryIdReader;
    }

    public void setSrcSubEntryIdReader(IGetValueMode srcSubEntryIdReader) {
        this.srcSubEntryIdReader = srcSubEntryIdReader;
    }

    public IGetValueMode getSrcSubEntrySeqReader() {
        return this.srcSubEntrySeqReader;
    }

    public void setSrcSubEntrySeqReader(IGetValueMode srcSubEntrySeqReader) {
        this.srcSubEntrySeqReader = srcSubEntrySeqReader;
    }

    // #endregion

    // #region target entity keys
    /** 目标入口KEY */
    protected String targetEntryKey;
    /** 目标子入口KEY */
    protected String targetSubEntryKey;
    /** 目标字段字典 */
    protected Map<EntityType, List<IMappingField>> targetFields = new HashMap<>();
    /** 目标字段追加KEY字符串 */
    protected String targetEntityKeys;

    public String getTargetEntryKey() {
        return this.targetEntryKey;
    }

    public void setTargetEntryKey(String targetEntryKey) {
        this.targetEntryKey = targetEntryKey;
    }

    public String getTargetSubEntryKey() {
        return this.targetSubEntryKey;
    }

    public void setTargetSubEntryKey(String targetSubEntryKey) {
        this.targetSubEntryKey = targetSubEntryKey;
    }

    public Map<EntityType, List<IMappingField>> getTargetFields() {
        return this.targetFields;
    }

    public void setTargetFields(Map<EntityType, List<IMappingField>> targetFields) {
        this.targetFields = targetFields;
    }

    public String getTargetEntityKeys() {
        return this.targetEntityKeys;
    }

    public void setTargetEntityKeys(String targetEntityKeys) {
        this.targetEntityKeys = targetEntityKeys;
    }
    // #endregion

    // #region srcFieldAliases

    /** 源单查询字段字符串 */
    protected String srcSelectString;
    public String getSrcSelectString() {
        return this.srcSelectString;
    }

    public void setSrcSelectString(String srcSelectString) {
        this.srcSelectString = srcSelectString;
    }

    /** 源字段别名字典 */
    protected Map<String, String> srcFldAlias = new HashMap<>();
    public Map<String, String> getSrcFldAlias() {
        return this.srcFldAlias;
    }

    public void setSrcFldAlias(Map<String, String> srcFldAlias) {
        this.srcFldAlias = srcFldAlias;
    }

    /** 源单过滤条件 */
    protected List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getqFilters() {
        return this.qFilters;
    }

    public void setqFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    /** 来源字段属性字典 */
    protected Map<String, DynamicProperty> srcFldPropertys = new HashMap<>();

    public Map<String, DynamicProperty> getSrcFldPropertys() {
        return this.srcFldPropertys;
    }

    public void setSrcFldPropertys(Map<String, DynamicProperty> srcFldPropertys) {
        this.srcFldPropertys = srcFldPropertys;
    }

    // #endregion

    /** 来源单据行集合 */
    protected List<DynamicObject> sourceRows = new ArrayList<>();
    public List<DynamicObject> getSourceRows() {
        return this.sourceRows;
    }

    public void setSourceRows(List<DynamicObject> sourceRows) {
        this.sourceRows = sourceRows;
    }
    /** 来源分组键构建器 */
    protected List<SourceRowsGroupKeyBuilder> sourceRowsGroupKeyBuilders = new ArrayList<>();
    public List<SourceRowsGroupKeyBuilder> getSourceRowsGroupKeyBuilders() {
        return this.sourceRowsGroupKeyBuilders;
    }

    public void setSourceRowsGroupKeyBuilders(List<SourceRowsGroupKeyBuilder> sourceRowsGroupKeyBuilders) {
        this.sourceRowsGroupKeyBuilders = sourceRowsGroupKeyBuilders;
    }
    /** 来源单据行集合分组 */
    protected SourceRowsGroup sourceRowsGroup;

    public SourceRowsGroup getSourceRowsGroup() {
        return this.sourceRowsGroup;
    }

    public void setSourceRowsGroup(SourceRowsGroup sourceRowsGroup) {
        this.sourceRowsGroup = sourceRowsGroup;
    }

    // #region queryParameter
    protected CtCpQueryParameter queryParameter;

    /**
     * Has no setter; the only assignment in this class is made by compileSelectString.
     */
    public CtCpQueryParameter getQueryParameter() {
        return this.queryParameter;
    }
    // #endregion

    public void addSourceField(SourceFieldVariable srcFldVar) {
        // A null variable is ignored, which lets callers pass condition variables through without
        // checking them.
        if (srcFldVar == null) {
            return;
        }

        // The owning entity type comes from the field's parent, so a header field and an entry
        // field land in different lists; the cast assumes that parent is an EntityType.
        EntityType srcEntityType = (EntityType) srcFldVar.getSourceField().getParent();
        // The list is created on first use for an entity type; later fields of the same type
        // append to it, and repeated vars are kept here until getAllSourceFields dedupes them.
        if (!sourceFields.containsKey(srcEntityType)){
            sourceFields.put(srcEntityType, new ArrayList<SourceFieldVariable>());
        }

        sourceFields.get(srcEntityType).add(srcFldVar);
        // sourceEntityKeys is set to null whenever a field is added, so a key string stored
        // earlier no longer stands once the field set changes.
        sourceEntityKeys = null;
    }

    // #region select string
    public void compileSelectString(MainEntityType sourceMainType) {
        // Must run after the entry keys are set and all source fields are added, since both are
        // read here. fldIndex counts every selected column, including the primary key and bill
        // number, so each generated alias is f plus that column's position.
        List<String> selectFldStrings = new ArrayList<String>(10);
        int fldIndex = 0;
        // The cast requires a bill entity type; any other MainEntityType fails with
        // ClassCastException.
        BillEntityType srcMainType = (BillEntityType) sourceMainType;
        // A new query parameter is created on every call and replaces the earlier one, while
        // srcFldAlias keeps the entries it already has.
        queryParameter = new CtCpQueryParameter(srcMainType.getName());

        // 添加主实体主键字段
        String pkPropName = srcMainType.getPrimaryKey().getName();
        // The primary key and bill number are selected under their own names rather than an fN
        // alias, so looking them up in srcFldAlias returns the property name itself.
        this.srcFldAlias.put(pkPropName, pkPropName);
        selectFldStrings.add(pkPropName);
        queryParameter.addSelectField(srcMainType.getPrimaryKey(), null, pkPropName);
        fldIndex++;

        // 添加主实体单据编号字段
        if (StringUtils.isNotBlank(srcMainType.getBillNo())) {
            // Skipped when the type has no bill number field; then the first generated alias is f1
            // instead of f2.
            this.srcFldAlias.put(srcMainType.getBillNo(), srcMainType.getBillNo());
            selectFldStrings.add(srcMainType.getBillNo());
            queryParameter.addSelectField(srcMainType.getProperty(srcMainType.getBillNo()), null, srcMainType.getBillNo());
            fldIndex++;
        }

        // 添加主入口ID字段
        if (StringUtils.isNotBlank(this.sourceEntryKey)) {
            // Example: with a bill number and sourceEntryKey "entry", the entry id is selected as
            // "entry.id f2" and the alias map gets entry.id -> f2.
            String entryPKPropName = getSourceEntryPKFullName();
            String alias = "f" + Integer.toString(fldIndex);
            this.srcFldAlias.put(entryPKPropName, alias);
            selectFldStrings.add(entryPKPropName + " " + alias);
            queryParameter.addSelectField(srcMainType.findProperty(entryPKPropName), null, alias);
            fldIndex++;

            // 添加主入口行号字段
            String entrySeqPropName = getSourceEntrySeqFullName();
            // The seq column is added only when the entry has such a property; if found it becomes
            // "entry.seq f3", otherwise f3 goes to the next selected column.
            if (srcMainType.findProperty(entrySeqPropName) != null) {
                String seqAlias = "f" + Integer.toString(fldIndex);
                this.srcFldAlias.put(entrySeqPropName, seqAlias);
                selectFldStrings.add(entrySeqPropName + " " + seqAlias);
                queryParameter.addSelectField(srcMainType.findProperty(entrySeqPropName), null, seqAlias);

                fldIndex++;
            }
        }

        // 添加子入口ID字段
        if (StringUtils.isNotBlank(this.sourceSubEntryKey)) {
            // The sub-entry path is nested under the entry key, e.g. "entry.sub.id f4"; the alias
            // is registered under both the full path and the short "sub.id" form so either name
            // resolves, while the query parameter property is looked up by the short form.
            String subEntryPKPropName = getSourceSubEntryPKFullName();
            String alias = "f" + Integer.toString(fldIndex);
            String subEntryIdProp = this.sourceSubEntryKey + ".id";

            this.srcFldAlias.put(subEntryPKPropName, alias);
            this.srcFldAlias.put(subEntryIdProp, alias);
            selectFldStrings.add(subEntryPKPropName + " " + alias);
            queryParameter.addSelectField(srcMainType.findProperty(subEntryIdProp), null, alias);
            fldIndex++;

            // 添加子入口行号字段
            String subEntrySeqPropName = this.sourceSubEntryKey + ".seq";
            String subEntrySeqProp = this.sourceSubEntryKey + ".seq";
            // Existence is checked with the short "sub.seq" name, while the select string and the
            // first alias key use the full "entry.sub.seq" path and the short name is registered
            // as a second alias key.
            if (srcMainType.findProperty(subEntrySeqPropName) != null) {
                subEntrySeqPropName = getSourceSubEntrySeqFullName();
                String seqAlias = "f" + Integer.toString(fldIndex);
                this.srcFldAlias.put(subEntrySeqPropName, seqAlias);
                this.srcFldAlias.put(this.sourceSubEntryKey + ".seq", seqAlias);
                selectFldStrings.add(subEntrySeqPropName + " " + seqAlias);
                queryParameter.addSelectField(srcMainType.findProperty(subEntrySeqProp), null, seqAlias);

                fldIndex++;
            }
        }

        // 添加来源字段字典解析的字段
        Map<String, SourceFieldVariable> srcFields = getAllSourceFields();
        // Vars come from a HashMap, so the order in which they receive aliases is not their
        // insertion order and can change with the set of fields.
        for (SourceFieldVariable srcField : srcFields.values()) {
            String var = srcField.getVar();
            // A var that already has an alias, such as a field that is also the primary key, bill
            // number or an entry id, is not selected a second time.
            if (this.srcFldAlias.containsKey(var)) {
                continue;
            }

            String fldAlias = "f" + fldIndex;
            // The select entry uses the variable's full property path while the alias map is keyed
            // by the var name; the query parameter also gets the referenced sub-properties joined
            // with dots.
            String selectFldString = srcField.getFullPropName() + " " + fldAlias;
            selectFldStrings.add(selectFldString);
            this.srcFldAlias.put(var, fldAlias);

            queryParameter.addSelectField(srcField.getSourceField(),
                    StringUtils.join(srcField.getRefProps(), "."),
                    fldAlias);

            fldIndex++;
        }

        // Columns are joined with commas, e.g. "id,billno,entry.id f2,entry.seq f3,entry.amount
        // f4".
        this.srcSelectString = StringUtils.join(selectFldStrings.toArray(new Object[selectFldStrings.size()]), ",");
    }

    /**
     * Plain concatenation: with a null entry key the result is "null.id", so callers check the key
     * first, as compileSelectString does.
     */
    public String getSourceEntryPKFullName() {
        return this.sourceEntryKey + ".id";
    }

    public String getSourceEntrySeqFullName() {
        return this.sourceEntryKey + ".seq";
    }

    /**
     * Both sub-entry names place the sub-entry under the entry key, so they need sourceEntryKey as
     * well as sourceSubEntryKey to be set.
     */
    public String getSourceSubEntryPKFullName() {
        return this.sourceEntryKey + "." + this.sourceSubEntryKey + ".id";
    }

    public String getSourceSubEntrySeqFullName() {
        return this.sourceEntryKey + "." + this.sourceSubEntryKey + ".seq";
    }

    public Map<String, SourceFieldVariable> getAllSourceFields() {
        // Flattens sourceFields into one map keyed by var; when the same var appears more than
        // once, the first one met in HashMap iteration is kept and the rest are dropped.
        Map<String, SourceFieldVariable> fields = new HashMap<>();
        for (Map.Entry<EntityType, List<SourceFieldVariable>> entityItem : this.sourceFields.entrySet()) {
            for (SourceFieldVariable srcFldVar : entityItem.getValue()) {
                String var = srcFldVar.getVar();
                if (!fields.containsKey(var)) {
                    fields.put(var, srcFldVar);
                }
            }
        }

        return fields;
    }

}
