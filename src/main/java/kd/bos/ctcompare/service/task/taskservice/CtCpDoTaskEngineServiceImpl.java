/*
 * Prepares a comparison task before its bill tasks run. After init, initContext and addAction, the
 * action chain updates the task status, loads function types, compiles the rule, builds query
 * parameters, loads source data, updates the task step, and finally queues bill tasks. The actions
 * share one context and one result manager, and any of them may stop the chain early. A throwable
 * from setup or an action is caught into the result manager. On failure the task is marked failed
 * with a localized description plus the captured message, and the monitor-finish check is
 * requested.
 */
package kd.bos.ctcompare.service.task.taskservice;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ctcompare.context.CtCpDoTaskContext;
import kd.bos.ctcompare.entity.AbstractCtCpArgs;
import kd.bos.ctcompare.entity.CtCpDoTaskArgs;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.enums.CtCpTaskStatus;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.ctcompare.monitor.CtCpChcekCpMonitorFinishHelper;
import kd.bos.ctcompare.service.task.AbstractCtCpResultManage;
import kd.bos.ctcompare.service.task.CtCpDoTaskResultManage;
import kd.bos.ctcompare.service.task.CtCpTaskService;
import kd.bos.ctcompare.service.task.dotaskaction.AbstractCpDoTaskAction;
import kd.bos.ctcompare.service.task.dotaskaction.CtCpAddBillTaskMqAction;
import kd.bos.ctcompare.service.task.dotaskaction.CtCpDoBuildQueryParameterAction;
import kd.bos.ctcompare.service.task.dotaskaction.CtCpDoCompileRuleAction;
import kd.bos.ctcompare.service.task.dotaskaction.CtCpDoLoadSourceDataAction;
import kd.bos.ctcompare.service.task.dotaskaction.CtCpLoadFunctionTypesAction;
import kd.bos.ctcompare.service.task.dotaskaction.CtCpUpTaskStatusAction;
import kd.bos.ctcompare.service.task.dotaskaction.CtCpUpTaskStepAction;
import kd.bos.ctcompare.servicehelper.CpRuleMetaServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.service.ctbotp.utils.CtTenantPathUtils;

/*
 * 描述:单据的准备工作
 *
 */
public class CtCpDoTaskEngineServiceImpl extends AbstractCtCpTaskEngineService {

	private CtCpDoTaskResultManage ctCpDoTaskResultManage;
	private CtCpDoTaskContext context;
	private CtCpDoTaskArgs ctCpDoTaskArgs;
	private List<AbstractCpDoTaskAction> cpDoTaskActions;
	
	@Override
	public void init(AbstractCtCpArgs abstractCtCpArgs) {
		// The result manager is created before the cast. The catch block in execute can then
		// record a wrong args type.
		this.ctCpDoTaskResultManage=new CtCpDoTaskResultManage();
		this.ctCpDoTaskArgs=(CtCpDoTaskArgs)abstractCtCpArgs;
	}

	@Override
	public void initContext() {
		// The source entity, the target tenant and the task entity types set below all come from
		// this rule metadata.
		CtCpRuleMetadata ctCpRuleMetadata = CpRuleMetaServiceHelper.loadMeta(ctCpDoTaskArgs.getCpSchemeId(),false);
		this.context=new CtCpDoTaskContext();
		this.context.setCtCpRuleMetadata(ctCpRuleMetadata);
		this.context.setCtCpRuleElement(ctCpRuleMetadata.getRuleElement());
		//源单实体的metadata
		MainEntityType billEntityType = EntityMetadataCache.getDataEntityType(ctCpRuleMetadata.getRuleElement().getsEntityKey());
		this.context.setSourceMainType(billEntityType);
		this.context.setTaskId(ctCpDoTaskArgs.getTaskId());
		
		DynamicObject tenantPath = CtTenantPathUtils.getTenantPath(ctCpRuleMetadata.getRuleElement().getTenantPathNumber());
		DynamicObject targetTenant = (DynamicObject) tenantPath.get("targettenant");
		String tTenantCode = targetTenant.getString("tenantid");
		String tAccountId = targetTenant.getString("accountid");
		this.context.settEntityKey(ctCpRuleMetadata.getRuleElement().gettEntityKey());
		this.context.settAccountId(tAccountId);
		this.context.settTenantId(tTenantCode);
		// The args object itself goes into the context. Unlike the bill-task engine, no compare
		// type or batch number is set here.
		this.context.setCtCpArgs(this.ctCpDoTaskArgs);
		// The source type and rule element are read back from the context, so this call must come
		// after their setters.
		this.context.setTaskEntityType(creTaskEntityType(this.context.getSourceMainType(),this.context.getCtCpRuleElement()));
	}

	
	@Override
	public void addAction() {
		// Queueing bill tasks is last in the list. Since the loop stops at the first skip, tasks
		// are queued only when every earlier action ran without asking to skip.
		if(this.cpDoTaskActions==null) {
			this.cpDoTaskActions=new ArrayList<AbstractCpDoTaskAction>(16);
			//更新任务状态
			this.cpDoTaskActions.add(new CtCpUpTaskStatusAction(context,this.ctCpDoTaskResultManage));
			//加载函数类型
			this.cpDoTaskActions.add(new CtCpLoadFunctionTypesAction(context,this.ctCpDoTaskResultManage));
			//编译规则
			this.cpDoTaskActions.add(new CtCpDoCompileRuleAction(context,this.ctCpDoTaskResultManage));
			//构造查询参数
			this.cpDoTaskActions.add(new CtCpDoBuildQueryParameterAction(context,this.ctCpDoTaskResultManage));
			//加载源数据
			this.cpDoTaskActions.add(new CtCpDoLoadSourceDataAction(context,this.ctCpDoTaskResultManage));
			//更新任务步骤
			this.cpDoTaskActions.add(new CtCpUpTaskStepAction(context,this.ctCpDoTaskResultManage));
			//将单据任务写入到MQ
			this.cpDoTaskActions.add(new CtCpAddBillTaskMqAction(context,this.ctCpDoTaskResultManage));
		}
		
	}

	@Override
	public void doAction() {
		// An exception thrown by an action leaves the loop and is recorded by execute.
		for(final AbstractCpDoTaskAction action:this.cpDoTaskActions) {
    		action.action();
        	if(action.isSkipNextAction()) {
        		break;
        	}
	    }
	}

	@Override
	public void updateRst() {
		//检查上一个环节有没有出错,如果出错,将任务状态设置为失败
		if(!this.ctCpDoTaskResultManage.isSuccess()) {
			// The task row gets the failed status, a fixed localized description, and the captured
			// message as desc_tag. No transaction is opened here.
			CtCpTask ctCpTask=new CtCpTask();
			ctCpTask.setId(ctCpDoTaskArgs.getTaskId());
			ctCpTask.setStatus(CtCpTaskStatus.F.name());
			String msg=ResManager.loadKDString("执行异常。", "CtCpDoTaskEngineServiceImpl_0", "bos-ctcompare-mservice");
			ctCpTask.setDesc(msg);
			ctCpTask.setDesc_tag(this.ctCpDoTaskResultManage.getMessage());
			CtCpTaskService.updateTask(ctCpTask);
			
			//检查相互检查是否结束
			CtCpChcekCpMonitorFinishHelper.checkFinish(this.ctCpDoTaskArgs.getTaskId());
		}
	}
	

	@Override
	public void chcekMonitorFinish() {
		//上一个环节出错时,检查相互检查是否结束
		if(!this.ctCpDoTaskResultManage.isSuccess()) {
			// This runs after updateRst, which on failure has already called checkFinish for the
			// same task id. A failed run therefore requests the check twice.
			chcekCpMonitorFinish(this.ctCpDoTaskArgs.getTaskId());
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
			this.ctCpDoTaskResultManage.setSuccess(false);
			this.ctCpDoTaskResultManage.setException(true);
			this.ctCpDoTaskResultManage.setMessage(JSON.toJSONString(e));
		}
		// Placed outside the try, so the failure handling runs whether setup and the actions
		// succeeded or threw.
		updateRst();
		chcekMonitorFinish();
		return this.ctCpDoTaskResultManage;
	}

}
