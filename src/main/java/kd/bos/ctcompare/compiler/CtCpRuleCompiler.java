/*
 * Compiles one comparison rule against a source main entity type, gathering every source field the
 * rule touches into a CtCpEntityMap. compile runs three passes in order: basis items, field items,
 * then the row condition, whose referenced variables are added to the same map. Field keys are
 * resolved by their first dot-separated segment on the main type, and keys that do not resolve are
 * dropped without error. The filled map is read back through getCtCpEntityMap.
 */
package kd.bos.ctcompare.compiler;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ctcompare.entity.CtCpBasisItem;
import kd.bos.ctcompare.entity.CtCpCondition;
import kd.bos.ctcompare.entity.CtCpFieldItem;
import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.function.FunctionManage;
import kd.bos.service.botp.convert.var.IVariableMode;
import kd.bos.service.botp.convert.var.SourceFieldVariable;

import org.apache.commons.collections.CollectionUtils;

public class CtCpRuleCompiler {
	// 源单实体类型对象
	private MainEntityType sourceMainType;


	public MainEntityType getSourceMainType() {
        return this.sourceMainType;
    }

    public void setSourceMainType(MainEntityType sourceMainType) {
        this.sourceMainType = sourceMainType;
    }

    private CtCpRuleElement rule;

    public CtCpRuleElement getRule() {
        return this.rule;
    }

    public void setRule(CtCpRuleElement rule) {
        this.rule = rule;
    }

    /**
     * Created eagerly so fields can be added without setup; replacing it through the setter
     * discards, from this compiler's view, the fields gathered so far.
     */
    private CtCpEntityMap ctCpEntityMap = new CtCpEntityMap();
    public CtCpEntityMap getCtCpEntityMap() {
        return this.ctCpEntityMap;
    }

    public void setCtCpEntityMap(CtCpEntityMap ctCpEntityMap) {
        this.ctCpEntityMap = ctCpEntityMap;
    }

    private CtCpConditionCompiler ruleCondCompiler;

	/**
	 * The constructor only stores its inputs; nothing is compiled until compile is called.
	 */
	public CtCpRuleCompiler(FunctionManage funcLib, MainEntityType sourceMainType, CtCpRuleElement cpRuleElement) {
		this.rule = cpRuleElement;
		this.sourceMainType = sourceMainType;
		this.funcLib = funcLib;
	}

    public CtCpConditionCompiler getRuleCondCompiler() {
        return this.ruleCondCompiler;
    }

    public void setRuleCondCompiler(CtCpConditionCompiler ruleCondCompiler) {
        this.ruleCondCompiler = ruleCondCompiler;
    }
    private FunctionManage funcLib;

    private CtCpConditionCompiler dataFilterCompiler;


    public CtCpConditionCompiler getDataFilterCompiler() {
        return this.dataFilterCompiler;
    }

    public void setDataFilterCompiler(CtCpConditionCompiler dataFilterCompiler) {
        this.dataFilterCompiler = dataFilterCompiler;
    }

    private List<CtCpConditionCompiler> dataFilterCompilers = new ArrayList<>();

    public List<CtCpConditionCompiler> getDataFilterCompilers() {
        return this.dataFilterCompilers;
    }

    public void setDataFilterCompilers(List<CtCpConditionCompiler> dataFilterCompilers) {
        this.dataFilterCompilers = dataFilterCompilers;
    }

    private List<CtCpConditionCompiler> advancedCustomFilterCompilers = new ArrayList<>();
    public List<CtCpConditionCompiler> getAdvancedCustomFilterCompilers() {
        return this.advancedCustomFilterCompilers;
    }

    public void setAdvancedCustomFilterCompilers(List<CtCpConditionCompiler> advancedCustomFilterCompilers) {
        this.advancedCustomFilterCompilers = advancedCustomFilterCompilers;
    }

    /**
     * Each pass only adds to the shared ctCpEntityMap and nothing is cleared, so a second call
     * appends the same fields again.
     */
    public void compile() {
        this.compileBasis();

        this.compileField();

        this.compileFilterPolicy();
    }

    private void compileFilterPolicy() {
        this.compileRowCondition();

        // The sub-condition pass runs on the compiler just built by compileRowCondition, and
        // getVars is read only afterwards, so these steps must stay in this order.
        this.dataFilterCompiler.compileSubCondition(funcLib, sourceMainType);

        // 将条件中引用的源字段加入来源字段字典
        for (IVariableMode var : this.dataFilterCompiler.getVars()) {
            // Every condition variable is cast to SourceFieldVariable, so the condition compiler
            // must yield only source field variables; null entries are ignored by addSourceField.
            this.ctCpEntityMap.addSourceField((SourceFieldVariable) var);
        }
    }

    public CtCpConditionCompiler compileRowCondition() {
        // Public so the row condition can be compiled on its own; it always builds a fresh
        // compiler from the rule's score condition, replacing dataFilterCompiler, and needs rule
        // and its cpScore to be non-null.
        CtCpCondition condition = rule.getCpScore().getCondition();
        this.dataFilterCompiler = null;

        this.dataFilterCompiler = new CtCpConditionCompiler(condition);
        this.dataFilterCompiler.compile(funcLib, this.sourceMainType);

        return this.dataFilterCompiler;
    }

    private void compileBasis() {
        CtCpRuleElement ctCpRuleElement = rule;
        // A missing rule, a missing basis or an empty item list means no basis fields are added;
        // compileField applies the same checks to field items.
        if (ctCpRuleElement == null || ctCpRuleElement.getCpBasis() == null) {
            return;
        }

        if (CollectionUtils.isEmpty(ctCpRuleElement.getCpBasis().getCtCpBasisItems())) {
            return;
        }

        for (CtCpBasisItem ctCpBasisItem : ctCpRuleElement.getCpBasis().getCtCpBasisItems()) {
            compileBasisItem(ctCpBasisItem);
        }
    }

    private void compileField() {
        CtCpRuleElement ctCpRuleElement = rule;
        if (ctCpRuleElement == null || ctCpRuleElement.getCpField() == null) {
            return;
        }

        if (CollectionUtils.isEmpty(ctCpRuleElement.getCpField().getCtCpFieldItems())) {
            return;
        }

        for (CtCpFieldItem ctCpFieldItem : ctCpRuleElement.getCpField().getCtCpFieldItems()) {
            compileFieldItem(ctCpFieldItem);
        }
    }

    /**
     * Basis and field items contribute only their source field key; no other item property is read
     * here.
     */
    private void compileBasisItem(CtCpBasisItem ctCpBasisItem) {
        addSourceFieldVariable(ctCpBasisItem.getsFieldKey());
    }

    private void compileFieldItem(CtCpFieldItem ctCpFieldItem) {
        addSourceFieldVariable(ctCpFieldItem.getsFieldKey());
    }

    /**
     * 添加主单主实体字段变量
     *
     * @param name 字段全名
     */
    private void addSourceFieldVariable(String name) {
        String fullPropName = name;
        if (StringUtils.isNotBlank(fullPropName)) {
            // Only the first segment is looked up on the main type, e.g. "entry.amount" resolves
            // the property "entry"; the full key and all segments are kept on the variable.
            String[] keyItems = StringUtils.split(fullPropName, "\\.");
            IDataEntityProperty property = this.sourceMainType.findProperty(keyItems[0]);

            // Keys whose first segment is not a property of the main type are dropped silently, so
            // they never reach the entity map or the select list.
            if (property != null) {
                SourceFieldVariable variable = new SourceFieldVariable(fullPropName, keyItems, property);
                this.ctCpEntityMap.addSourceField(variable);
            }
        }
    }

}
