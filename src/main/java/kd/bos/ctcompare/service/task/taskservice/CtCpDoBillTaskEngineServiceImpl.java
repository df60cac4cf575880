/*
 * Runs one batch of bill tasks for a comparison. execute calls init, initContext, addAction and
 * doAction in that order, because each step needs state set by the one before: args, then context,
 * then actions bound to that context. Any throwable from these steps is caught into the result
 * manager. updateRst and chcekMonitorFinish then run on every path. All actions share the context
 * and one result manager. On failure after the context is built, the batch and its bill tasks
 * are marked failed in a new transaction, and the task's finish status is refreshed.
 */
package kd.bos.ctcompare.service.task.taskservice;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.entity.AbstractCtCpArgs;
import kd.bos.ctcompare.entity.CtCpBillTaskArgs;
import kd.bos.ctcompare.entity.task.CtCpBillBatchTask;
import kd.bos.ctcompare.entity.task.CtCpBillTask;
import kd.bos.ctcompare.enums.CtCpBillTaskStatus;
import kd.bos.ctcompare.enums.CtCpTaskStatus;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.ctcompare.service.task.AbstractCtCpResultManage;
import kd.bos.ctcompare.service.task.CtCpBillBatchTaskService;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.ctcompare.service.task.CtCpBillTaskService;
import kd.bos.ctcompare.service.task.billtaskaction.AbstractCpBillTaskAction;
import kd.bos.ctcompare.service.task.billtaskaction.CtCpBillTaskCompileRuleAction;
import kd.bos.ctcompare.service.task.billtaskaction.CtCpBillTaskLoadFunctionTypesAction;
import kd.bos.ctcompare.service.task.billtaskaction.CtCpChcekCpMonitorFinishAction;
import kd.bos.ctcompare.service.task.billtaskaction.CtCpDataComparisonAction;
import kd.bos.ctcompare.service.task.billtaskaction.CtCpQueryDataAction;
import kd.bos.ctcompare.service.task.billtaskaction.CtCpTaskIsDeleteAction;
import kd.bos.ctcompare.service.task.billtaskaction.CtCpUpBillBatchTaskStatusAction;
import kd.bos.ctcompare.service.task.billtaskaction.CtCpUpRstAction;
import kd.bos.ctcompare.service.task.billtaskaction.CtCpWriteNoHasDownBillAction;
import kd.bos.ctcompare.servicehelper.CpRuleMetaServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.service.ctbotp.utils.CtTenantPathUtils;

/*
 * 描述:单据任务总入口
 *
 */
public class CtCpDoBillTaskEngineServiceImpl extends AbstractCtCpTaskEngineService {

	/**
	 * Shared by every action and returned from execute. It is created in init, so it is null until
	 * init has run.
	 */
	private CtCpBillTaskResultManage ctCpBillTaskResultManage;
	private CtCpBillTaskContext context;
	private CtCpBillTaskArgs ctCpBillTaskArgs;
	/**
	 * Built lazily by addAction. Later calls keep the first list, together with the context it was
	 * bound to.
	 */
	private List<AbstractCpBillTaskAction> cpBillTaskActions;
	
	@Override
	public void init(AbstractCtCpArgs abstractCtCpArgs) {
		this.ctCpBillTaskResultManage=new CtCpBillTaskResultManage();
		// The result manager is created before this cast. A ClassCastException from a wrong args
		// type can then still be recorded by the catch block in execute.
		this.ctCpBillTaskArgs=(CtCpBillTaskArgs)abstractCtCpArgs;
	}

	@Override
	public void initContext() {
		// The source entity type, the target tenant, the task entity types and the compare type
		// below are all derived from this rule metadata.
		CtCpRuleMetadata ctCpRuleMetadata = CpRuleMetaServiceHelper.loadMeta(ctCpBillTaskArgs.getCpSchemeId(),false);
		this.context=new CtCpBillTaskContext();
		this.context.setCtCpRuleMetadata(ctCpRuleMetadata);
		this.context.setCtCpRuleElement(ctCpRuleMetadata.getRuleElement());
		//源单实体的metadata
		MainEntityType billEntityType = EntityMetadataCache.getDataEntityType(ctCpRuleMetadata.getRuleElement().getsEntityKey());
		this.context.setSourceMainType(billEntityType);
		this.context.setTaskId(ctCpBillTaskArgs.getTaskId());
		
		DynamicObject tenantPath = CtTenantPathUtils.getTenantPath(ctCpRuleMetadata.getRuleElement().getTenantPathNumber());
		// Target tenant code and account id are read from the tenant path named in the rule. A
		// failure while reading them reaches the catch block in execute.
		DynamicObject targetTenant = (DynamicObject) tenantPath.get("targettenant");
		String tTenantCode = targetTenant.getString("tenantid");
		String tAccountId = targetTenant.getString("accountid");
		
		this.context.settEntityKey(ctCpRuleMetadata.getRuleElement().gettEntityKey());
		this.context.settAccountId(tAccountId);
		this.context.settTenantId(tTenantCode);
		this.context.setBatchNo(this.ctCpBillTaskArgs.getBatchNo());
		// The task entity types copy the source type's route key, so billEntityType has to be
		// resolved before this call.
		this.context.setTaskEntityType(creTaskEntityType(billEntityType,ctCpRuleMetadata.getRuleElement()));
		this.context.setCtCpType(getCtCpType(ctCpRuleMetadata.getRuleElement()));
	}

	
	@Override
	public void addAction() {
		// The order is significant. The deletion check and batch status update come first.
		// Functions load before rule compilation, and data is queried before it is compared.
		// Results and missing-downstream entries are written before the final monitor-finish
		// action.
		if(this.cpBillTaskActions==null) {
			this.cpBillTaskActions=new ArrayList<AbstractCpBillTaskAction>(16);
			//增加判断单据任务是不是已经删除
			this.cpBillTaskActions.add(new CtCpTaskIsDeleteAction(context,this.ctCpBillTaskResultManage));
			//更新批次任务状态
			this.cpBillTaskActions.add(new CtCpUpBillBatchTaskStatusAction(context,this.ctCpBillTaskResultManage));
			//加载函数
			this.cpBillTaskActions.add(new CtCpBillTaskLoadFunctionTypesAction(context,this.ctCpBillTaskResultManage));
			//编译规则
			this.cpBillTaskActions.add(new CtCpBillTaskCompileRuleAction(context,this.ctCpBillTaskResultManage));
			//查询数据
			this.cpBillTaskActions.add(new CtCpQueryDataAction(context,this.ctCpBillTaskResultManage));
			//数据比较
			this.cpBillTaskActions.add(new CtCpDataComparisonAction(context,this.ctCpBillTaskResultManage));
			//将数据写入到结果台账
			this.cpBillTaskActions.add(new CtCpUpRstAction(context,this.ctCpBillTaskResultManage));
			//写入没有下游单据的结果信息
			this.cpBillTaskActions.add(new CtCpWriteNoHasDownBillAction(context,this.ctCpBillTaskResultManage));
			//检查相互检查是否结束
			this.cpBillTaskActions.add(new CtCpChcekCpMonitorFinishAction(context,this.ctCpBillTaskResultManage));
		}
		
	}

	@Override
	public void doAction() {
		// Actions run in list order. Once an action reports isSkipNextAction, the remaining ones
		// do not run. An exception from an action leaves the loop and is caught in execute.
		for(final AbstractCpBillTaskAction action:this.cpBillTaskActions) {
    		action.action();
        	if(action.isSkipNextAction()) {
        		break;
        	}
	    }
	}

	@Override
	public void updateRst() {
		//检查上一个环节有没有出错,如果出错,将批次任务和单据任务设置为失败,并更新任务的完成状态
		// Without the task entity types (init or initContext failed early) the batch table is
		// unknown, so only the failed result is returned.
		if(!this.ctCpBillTaskResultManage.isSuccess() && this.context != null && this.context.getTaskEntityType() != null) {
			// Both failure updates share a new transaction. Any throwable marks it for rollback
			// and is rethrown, so the two updates are never kept one without the other. Because
			// updateRst runs after the catch block in execute, such a rethrow also leaves execute.
			try (TXHandle h = TX.requiresNew()) {
				try {
					CtCpBillBatchTask ctCpBillBatchTask =new CtCpBillBatchTask(); 
					ctCpBillBatchTask.setId(this.ctCpBillTaskArgs.getBatchNo());
					ctCpBillBatchTask.setStatus(CtCpTaskStatus.F.name());
					// The batch description is the message held by the result manager, which
					// execute sets to the JSON form of any caught throwable.
					ctCpBillBatchTask.setDesc_tag(this.ctCpBillTaskResultManage.getMessage());
					CtCpBillBatchTaskService.updateBillBatchTask(ctCpBillBatchTask, this.context.getTaskEntityType().getBillBatchTaskEntityType());
					
					// Every bill task of this batch is loaded by batch number, route key and table
					// alias. Each is copied into a new object that sets only the id and the failed
					// status, and those objects are passed to updateBillTask.
					List<CtCpBillTask> ctCpBillTasks =CtCpBillTaskService.queryBillTask(this.context.getBatchNo(), 
							this.context.getTaskEntityType().getBillTaskEntityType().getDBRouteKey(), this.context.getTaskEntityType().getBillTaskEntityType().getAlias());
					List<CtCpBillTask> newCtCpBillTasks=new ArrayList<CtCpBillTask>(16);
					for(CtCpBillTask ctCpBillTask:ctCpBillTasks) {
						CtCpBillTask cpBillTask=new CtCpBillTask();
						cpBillTask.setId(ctCpBillTask.getId());
						cpBillTask.setStatus(CtCpBillTaskStatus.F.name());
						newCtCpBillTasks.add(cpBillTask); 
					}
					CtCpBillTaskService.updateBillTask(newCtCpBillTasks, this.context.getTaskEntityType().getBillTaskEntityType());
				}
				catch (Throwable e) {
					h.markRollback();
					throw e;
				}
			}
			//更新任务的完成状态
			CtCpBillBatchTaskService.upFinshStatus(this.context.getTaskId(), this.context.getTaskEntityType().getBillBatchTaskEntityType().getDBRouteKey(), this.context.getTaskEntityType().getBillBatchTaskEntityType().getAlias());
		}
	}

	@Override
	public void chcekMonitorFinish() {
		//上一个环节出错时,检查相互检查是否结束
		if(!this.ctCpBillTaskResultManage.isSuccess() && this.ctCpBillTaskArgs != null) {
			// Runs only on failure. On the normal path the action list already ends with
			// CtCpChcekCpMonitorFinishAction.
			chcekCpMonitorFinish(this.ctCpBillTaskArgs.getTaskId());
		}
	}
	
	
	@Override
	public AbstractCtCpResultManage execute(AbstractCtCpArgs abstractCtCpArgs) {
		// 初始化参数和上下文后依次执行各环节,出错时记录异常信息
		try {
			init(abstractCtCpArgs);
			initContext();
			addAction();
			doAction();
		}
		catch (Throwable e) {
			// In this class the exception flag is set only here, where a throwable was caught.
			this.ctCpBillTaskResultManage.setSuccess(false);
			this.ctCpBillTaskResultManage.setException(true);
			this.ctCpBillTaskResultManage.setMessage(JSON.toJSONString(e));
		}
		// These two calls sit outside the try, so they run after both success and failure. Each
		// one checks isSuccess itself.
		updateRst();
		chcekMonitorFinish();
		return this.ctCpBillTaskResultManage;
	}
	
}
