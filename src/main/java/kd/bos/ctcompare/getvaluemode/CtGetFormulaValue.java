/*
 * Evaluates an Excel-style formula against source data. The constructor compiles the formula once,
 * recording its variables (bound to source entity properties where they resolve) and the
 * user-defined functions it names. A value can be computed from a DynamicObject row, through a
 * shared expression context that also supplies function instances. It can also be computed from a
 * dataset Row through field aliases, with no functions. Batchable function calls are collected by
 * calling batchPreCall on rows first. The first getValue call then runs them as one batch and
 * stores the results in the context. The context, variable list and batch parameter set are state
 * shared by every call on an instance.
 */
package kd.bos.ctcompare.getvaluemode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.CRExpressionContext;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.BatchFuncParser;
import kd.bos.entity.function.BatchFuncRunParam;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.function.UDFunctionVisitor;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.formula.excel.Expr;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.botp.convert.getvaluemode.AbstractGetValueMode;
import kd.bos.service.botp.convert.getvaluemode.GetFormulaValue;
import kd.bos.service.botp.convert.var.IVariableMode;
import kd.bos.service.botp.convert.var.SourceFieldVariable;
import kd.bos.service.botp.convert.var.UnknowVariable;

public class CtGetFormulaValue extends AbstractGetValueMode {

    private static Log log = LogFactory.getLog(GetFormulaValue.class);

    /**
     * Holds the text last compiled; batchPreCall parses this text again for each row.
     */
    protected String formula;
    /**
     * 公式的变量定义
     */
    protected List<IVariableMode> vars;
    /**
     * 公式的函数定义
     */
    protected Set<String> funcs;
    /**
     * 公式函数的运行态库
     */
    protected FunctionManage funcLib;

    /**
     * Holds only the current row and field properties: each getValue or batchPreCall call replaces
     * them before anything reads the context.
     */
    protected CRExpressionContext expContext;
    /**
     * 公式对应的解析器
     */
    protected Expr expr;

    //附带服务端支持函数批处理
    protected Set<BatchFuncRunParam> batchFuncRunParams;

    /**
     * Becomes true after the batch has run or failed, and stays false while no batch parameters
     * have been collected, so getValue retries the batch until batchPreCall has added some.
     */
    protected boolean isFunBatchCall;

    /**
     * Must be a BillEntityType, because compileFormula casts it.
     */
    protected MainEntityType sourceMainType;

    /**
     * sourceMainType and the collections are set before compileFormula, because compiling reads
     * the entity type and fills vars and funcs.
     */
    public CtGetFormulaValue(FunctionManage functionManage, MainEntityType mainEntityType, String formula) {
        vars = new ArrayList<>();
        funcs = new HashSet<>();
        this.batchFuncRunParams = new HashSet<>(8);
        this.funcLib = functionManage;
        expContext = new CRExpressionContext(null, null, null);
        sourceMainType = mainEntityType;
        compileFormula(formula);
    }

    public void setFormula(String formula) {
        vars.clear();
        funcs.clear();
        compileFormula(formula);
    }

    public String getFormula() {
        return formula;
    }

    public List<IVariableMode> getVars() {
        return vars;
    }

    public Set<String> getFuncs() {
        return funcs;
    }

    /**
     * The row is put into the context before the batch call, because the batch runs against this
     * context.
     */
    public Object getValue(Map<String, DynamicProperty> fldProperties, DynamicObject sourceRow) {
        expContext.setActiveRow(sourceRow);
        expContext.setFldProperties(fldProperties);
        //保证函数在此被单据体循环调用，成功执行完批运行后，且仅被执行一次
        funBatchCall();

        //1.获取变量值
        Map<String, Object> ctx = getVarValues(expContext);
        //2.获取函数实例
        BOSUDFunction[] funcInstances = createUDFunctions(expContext);
        //3.执行表达式
        return FormulaEngine.execExcelFormula(expr, ctx, funcInstances);
    }

    /**
     * 涉及到宿主端服务端，多次分组批量运行函数，并聚合结果，供运行时使用
     */
    private void funBatchCall() {
        try {
            //已执行过一次
            if (isFunBatchCall) {
                return;
            }
            // An empty parameter set leaves the flag false, so nothing runs and the next call
            // checks again.
            BatchFuncParser batchFuncParser = new BatchFuncParser();
            if (batchFuncRunParams != null && batchFuncRunParams.size() > 0) {
                // All parameters collected by batchPreCall run in one call, and the result map is
                // keyed by each parameter.
                Map<BatchFuncRunParam, Object> batchCallResult = batchFuncParser.batchCall(batchFuncRunParams, expContext, funcLib);
                //设置批执行结果
                expContext.setBatchRunResult(batchCallResult);
                isFunBatchCall = true;
            }
        } catch (Exception e) {
            log.error(e);
            // A failed batch is still marked as done, so it is attempted once, the error is only
            // logged, and later rows are evaluated without batch results.
            isFunBatchCall = true;
        }
    }

    /**
     * 承载函数预执行逻辑
     */
    public boolean batchPreCall(Map<String, DynamicProperty> fldProperties, DynamicObject sourceRow) {
        // Each row is pushed into the context so preCall can read that row's field values.
        expContext.setActiveRow(sourceRow);
        expContext.setFldProperties(fldProperties);
        BatchFuncParser batchFuncParser = new BatchFuncParser();
        BOSExpression expression = new BOSExpression(formula);
        // Returns true when this row added batch parameters. Parameters added after the first
        // getValue has run the batch are never executed, because funBatchCall returns early from
        // then on.
        Set<BatchFuncRunParam> batchFuncRunParamsSet = batchFuncParser.preCall(expression, expContext, funcLib);
        if (batchFuncRunParamsSet != null && batchFuncRunParamsSet.size() != 0) {
            batchFuncRunParams.addAll(batchFuncRunParamsSet);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Variables are read through the fldAlias mapping, and an empty function array is passed, so
     * no user-defined function instances are available on this path.
     */
    public Object getValue(Map<String, String> fldAlias, Row row) {
        Map<String, Object> ctx = getVarValues(fldAlias, row);
        return FormulaEngine.execExcelFormula(expr, ctx, new BOSUDFunction[0]);
    }

    /**
     * 用于获取单一字段数值
     *
     * @param fldProperties 全局字段描述信息
     * @param sourceRow     当前行信息
     * @param var           当前字段的变量定义
     */
    protected Object getSingleFieldValue(Map<String, DynamicProperty> fldProperties
            , DynamicObject sourceRow, IVariableMode var) {
        return var.getValue(fldProperties, sourceRow);
    }

    protected Object getSingleFieldValue(Map<String, String> fldAlias, Row row, IVariableMode var) {
        return var.getValue(fldAlias, row);
    }

    protected void compileFormula(String formula) {
        this.formula = formula;
        //1.读取直接用到的字段/变量信息
        String[] varStrings = new String[0];
        try {
            // varStrings keeps its empty default if extraction throws, but the throw below ends
            // compilation anyway.
            varStrings = FormulaEngine.extractVariables(this.formula);
            this.expr = FormulaEngine.parseFormula(this.formula);
            // 记录公式中的函数信息
            UDFunctionVisitor funVisitor = new UDFunctionVisitor();
            expr.accept(funVisitor);
            this.funcs.addAll(funVisitor.getFuncNames());
        } catch (Throwable exp) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format(
                    ResManager.loadKDString("%1$s 表达式解析出错：%2$s", "GetFormulaValue_0", "bos-mservice-botp"),
                    this.formula, exp.getMessage()));
            // Any parse failure, including an Error, is wrapped in a KDBizException whose message
            // carries the formula text and the cause.
            throw new KDBizException(exp, BosErrorCode.expressionParseFailed, sb.toString());
        }

        // This cast sits outside the try, so a non-bill entity type fails with a
        // ClassCastException rather than a parse error.
        BillEntityType mainEntityType = (BillEntityType) this.sourceMainType;
        for (String varString : varStrings) {
            //构建变量信息对象
            String[] keyItems = StringUtils.split(varString, ".");
            IVariableMode var = buildVarMode(mainEntityType, varString, keyItems);
            this.vars.add(var);
        }
    }

    /**
     * 用于构建单一变量的定义信息对象
     */
    protected IVariableMode buildVarMode(BillEntityType mainEntityType, String varString,
                                         String[] keyItems) {
        IVariableMode var = null;
        // The property is looked up with findProperty first, then in the entity's own property
        // collection. An unresolved name becomes an UnknowVariable instead of failing compilation.
        IDataEntityProperty property = mainEntityType.findProperty(keyItems[0]);
        if (property == null && mainEntityType.getProperties().containsKey(keyItems[0])) {
            property = mainEntityType.getProperties().get(keyItems[0]);
        }
        if (property != null) {
            var = new SourceFieldVariable(varString, keyItems, property);
        } else {
            var = new UnknowVariable(varString, keyItems);
        }
        return var;
    }

    /**
     * 获取此表达式中的所有变量的值
     */
    protected Map<String, Object> getVarValues(CRExpressionContext expContext) {
        Map<String, Object> ctx = new HashMap<>();
        for (IVariableMode var : getVars()) {
            OutValue<Object> value = new OutValue<Object>();
            // A variable the context cannot supply is stored as null, so every variable always has
            // a key in the map passed to the engine.
            if (!expContext.tryGetValue(var.getVar(), value)) {
                ctx.put(var.getVar(), null);
                continue;
            }
            ctx.put(var.getVar(), value.get());
        }
        return ctx;
    }


    protected Map<String, Object> getVarValues(Map<String, String> fldAlias, Row row) {
        // Here each variable reads its own value from the row through the alias map, instead of
        // asking the context.
        Map<String, Object> ctx = new HashMap<>(getVars().size());
        for (IVariableMode var : getVars()) {
            ctx.put(var.getVar(), var.getValue(fldAlias, row));
        }
        return ctx;
    }

    /**
     * 用于创建此表达式依赖的函数实例
     */
    private BOSUDFunction[] createUDFunctions(CRExpressionContext expContext) {
        // Returns null, not an empty array, when the formula names no functions.
        if (getFuncs().isEmpty())
            return null;
        List<BOSUDFunction> instances = new ArrayList<BOSUDFunction>();
        for (String funcName : getFuncs()) {
            // Function names not registered in funcLib are skipped, so the array can be shorter
            // than funcs.
            if (!funcLib.getFuncMap().containsKey(funcName)) {
                continue;
            }

            // Each call to getValue asks each function for an instance bound to the current
            // context.
            instances.add(funcLib.getFuncMap().get(funcName).getInstance(expContext));
        }
        return instances.toArray(new BOSUDFunction[0]);
    }

}
