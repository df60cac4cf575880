/*
 * Publishes one bill comparison message per batch row stored for the current task. It builds a
 * SELECT on the batch table named by the rule's schema config, filtered by task id, and runs it on
 * the source main type's database route. For each row it sends a CtCpBillTaskArgs carrying the
 * batch id, scheme id and task id. When no row is found it marks the result failed with a message
 * and sets the skip flag, so later actions do not run.
 */
package kd.bos.ctcompare.service.task.dotaskaction;

import java.util.Iterator;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ctcompare.context.CtCpDoTaskContext;
import kd.bos.ctcompare.entity.CtCpBillTaskArgs;
import kd.bos.ctcompare.service.task.CtCpDoTaskResultManage;
import kd.bos.ctcompare.service.task.mq.CtCpBillTaskPublisher;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 生成单据比较任务
 */
public class CtCpAddBillTaskMqAction extends AbstractCpDoTaskAction {
	
	/**
	 * 查询字段
	 */
	private static final String selectFields="SELECT fid,fcptaskid,fstatus,ftotalnum,fsuccessnum,ffailnum,fcreatetime,fupdatetime ";
	/**
	 * *FROM
	 */
    private static final String SQL_FROM = "FROM ";
    /**
     * *WHERE
     */
    private static final String SQL_WHERE = "WHERE ";
	/**
	 * where 对比任务id条件
	 */
    private static final String WHERE_FCPTASKID = "FCPTASKID = ?";
    
    private final static Log logger = LogFactory.getLog(CtCpAddBillTaskMqAction.class);
	

	public CtCpAddBillTaskMqAction(CtCpDoTaskContext context, CtCpDoTaskResultManage ctCpDoTaskResultManage) {
		super(context, ctCpDoTaskResultManage);
	}

	@Override
	protected void doAction() {
		super.doAction();
		SqlBuilder sBuilder = new SqlBuilder();
		sBuilder.append(selectFields);
		// The table name is joined in as text, not as a bound parameter; the trailing space keeps
		// it apart from WHERE.
		sBuilder.append(SQL_FROM).append(context.getCtCpRuleElement().getCtCpSchemaConfig().getCpTaskBatchTb()).append(" ");
		sBuilder.append(SQL_WHERE);
		sBuilder.append(WHERE_FCPTASKID, context.getTaskId());
		int count = 0 ;
		// Try-with-resources closes the DataSet even if publishing a message throws.
		try(DataSet dataset = DB.queryDataSet("algo-queryBillBatchForAddBillTask", new DBRoute(context.getSourceMainType().getDBRouteKey()),sBuilder)){
			Iterator<Row> iter = dataset.iterator();
			while (iter.hasNext()) {
				Row rs = iter.next();
				// Column 0 is fid, the batch id, because selectFields lists it first.
				Long id = rs.getLong(0);
				CtCpBillTaskArgs ctCpBillTaskArgs = new CtCpBillTaskArgs();
				ctCpBillTaskArgs.setBatchNo(id);
				ctCpBillTaskArgs.setCpSchemeId(context.getCtCpRuleElement().getId());
				ctCpBillTaskArgs.setTaskId(context.getTaskId());
				CtCpBillTaskPublisher.publishMessage(ctCpBillTaskArgs);
				count++;
			}
		}
		if(count == 0 ) {
			this.ctCpDoTaskResultManage.setSuccess(false);
			this.ctCpDoTaskResultManage.setMessage(ResManager.loadKDString("未生成单据对比任务,未查询到符合条件的源单数据。", "CtCpAddBillTaskMqAction_0", "bos-ctcompare-mservice"));
			this.setSkipNextAction(true);
		}
	}
}
