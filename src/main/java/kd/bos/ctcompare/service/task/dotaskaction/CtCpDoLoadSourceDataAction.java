/*
 * Reads source data by passing the context, the compiled entity map's query parameter, its
 * collected filters and the result manager to CtCpQueryImpl. It relies on the compile and
 * filter-building actions having filled the entity map first.
 */
package kd.bos.ctcompare.service.task.dotaskaction;

import kd.bos.ctcompare.compiler.CtCpEntityMap;
import kd.bos.ctcompare.context.CtCpDoTaskContext;
import kd.bos.ctcompare.service.task.CtCpDoTaskResultManage;
import kd.bos.ctcompare.service.task.query.CtCpQueryImpl;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

/**
 * 读取源数据
 */
public class CtCpDoLoadSourceDataAction extends AbstractCpDoTaskAction {
	
	private static final Log logger = LogFactory.getLog(CtCpDoLoadSourceDataAction.class);
	
	public CtCpDoLoadSourceDataAction(CtCpDoTaskContext context, CtCpDoTaskResultManage ctCpDoTaskResultManage) {
		super(context, ctCpDoTaskResultManage);
	}

	@Override
	protected void doAction() {
		super.doAction();
		loadSourceRows();
	}
	
	/**
	 * 读取源数据
	 */
	private void loadSourceRows() {
		CtCpEntityMap ctCpEntityMap = context.getCtCpRuleCompiler().getCtCpEntityMap();
		queryData(ctCpEntityMap);
	}
	
	private void queryData(CtCpEntityMap ctCpEntityMap) {
		CtCpQueryImpl ctCpQuery=new CtCpQueryImpl();
		// The filter list is copied into an array; an empty list gives an empty array.
		ctCpQuery.query(this.context, ctCpEntityMap.getQueryParameter(), ctCpEntityMap.getqFilters().toArray(new QFilter[0]), ctCpDoTaskResultManage);
	}
	
}
