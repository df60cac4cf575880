/*
 * Loads the source rows for the current batch. It reads the batch's bill task records from the
 * table named in the rule's schema config, then limits the compiled entity map's filters to those
 * bill ids by primary key. It runs one unbatched query with the compiled query parameter and
 * stores the rows in the context for the comparison step. The compile step must run first, since
 * the compiler is read from the context.
 */
package kd.bos.ctcompare.service.task.billtaskaction;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.ctcompare.compiler.CtCpEntityMap;
import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.entity.task.CtCpBillTask;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.ctcompare.service.task.CtCpBillTaskService;
import kd.bos.ctcompare.service.task.query.CtCpQueryImpl;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

public class CtCpQueryDataAction extends AbstractCpBillTaskAction {
    private final static Log logger = LogFactory.getLog(CtCpQueryDataAction.class);

    public CtCpQueryDataAction(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage) {
        super(context, ctCpBillTaskResultManage);
    }

    @Override
    protected void doAction() {
        super.doAction();
        List<CtCpBillTask> ctCpBillTasks = CtCpBillTaskService.queryBillTask(this.context.getBatchNo(), this.context.getSourceMainType().getDBRouteKey(), this.context.getCtCpRuleElement().getCtCpSchemaConfig().getBillCpTaskTb());
        List<Long> billIds = ctCpBillTasks.stream().map(a -> a.getsBillId()).collect(Collectors.toList());
        QFilter qFilter = new QFilter(this.context.getSourceMainType().getPrimaryKey().getName(), "in", billIds);
        // The filter is added to the compiler's own filter list, so it stays there for any later
        // query built from the same entity map.
        this.context.getCtCpRuleCompiler().getCtCpEntityMap().getqFilters().add(qFilter);
        DynamicObjectCollection dynamicObjects = loadSourceRows();
        this.context.setDynamicObjects(dynamicObjects);
    }

    private DynamicObjectCollection loadSourceRows() {
        CtCpEntityMap ctCpEntityMap = this.context.getCtCpRuleCompiler().getCtCpEntityMap();
        return queryData(ctCpEntityMap);
    }


    /**
     * All accumulated filters, the compile step's plus the id filter, are passed together in one
     * call.
     */
    private DynamicObjectCollection queryData(CtCpEntityMap ctCpEntityMap) {
        CtCpQueryImpl ctCpQuery = new CtCpQueryImpl();
        return ctCpQuery.queryNoBatch(ctCpEntityMap.getQueryParameter(),
            ctCpEntityMap.getqFilters().toArray(new QFilter[0]));
    }

}
