/*
 * Compiles the select string for the source main type, then adds date filters on the rule's
 * monitor date field to the entity map held by the compiled rule. It reads the compiler from the
 * context, so the compile-rule action must run first.
 */
package kd.bos.ctcompare.service.task.dotaskaction;

import java.util.Date;

import kd.bos.ctcompare.compiler.CtCpEntityMap;
import kd.bos.ctcompare.compiler.CtCpRuleCompiler;
import kd.bos.ctcompare.context.CtCpDoTaskContext;
import kd.bos.ctcompare.enums.CtDateRangeType;
import kd.bos.ctcompare.service.task.CtCpDoTaskResultManage;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang.time.DateUtils;

/**
 * 构建查询源数据的过滤条件
 */
public class CtCpDoBuildQueryParameterAction extends AbstractCpDoTaskAction {
	private CtCpEntityMap ctCpEntityMap;
	
	public CtCpDoBuildQueryParameterAction(CtCpDoTaskContext context, CtCpDoTaskResultManage ctCpDoTaskResultManage) {
		super(context, ctCpDoTaskResultManage);
	}

	@Override
	protected void doAction() {
		super.doAction();
		CtCpRuleCompiler ruleCompiler = context.getCtCpRuleCompiler();
		ctCpEntityMap=ruleCompiler.getCtCpEntityMap();
		ctCpEntityMap.compileSelectString(context.getSourceMainType());
		
		//添加基准规则元素的时间字段过滤
		String monitorDateField = context.getCtCpRuleElement().getMonitordatefield();
		// Type D is an explicit range: the start bound is inclusive and the end bound is the end
		// date plus one day, exclusive. If the end is midnight on the 10th, the bound becomes
		// midnight on the 11th, so rows from any time on the 10th are kept.
		if(CtDateRangeType.D.name().equals(context.getCtCpArgs().getCpDateRangeType())) {
			QFilter startQFilter= new QFilter(monitorDateField, ">=", context.getCtCpArgs().getCpDateRangeStart());
			QFilter endQFilter= new QFilter(monitorDateField, "<", DateUtils.addDays(context.getCtCpArgs().getCpDateRangeEnd(), 1));
			ctCpEntityMap.getqFilters().add(startQFilter);
			ctCpEntityMap.getqFilters().add(endQFilter);
		}else {
			// Any other type must be an enum constant name, since valueOf rejects other strings.
			// Its value is a day count: a value of 7 keeps rows later than now minus 7 days.
			QFilter qFilter= new QFilter(monitorDateField, ">", DateUtils.addDays(new Date(), -CtDateRangeType.valueOf(context.getCtCpArgs().getCpDateRangeType()).getValue().intValue()));
			ctCpEntityMap.getqFilters().add(qFilter);
		}
	}
}
