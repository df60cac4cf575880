/*
 * Gives the comparison engines their shared helpers. It derives the comparison type from a rule's
 * configured compare types. It builds the task and batch entity types for a run, taking the table
 * alias from the rule's schema config and the route key from the source entity. It also passes the
 * monitor-finish check to its helper. Subclasses call these from their initContext and failure
 * handling. continueFlag starts true, and setNotContinue only ever clears it.
 */
package kd.bos.ctcompare.service.task.taskservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ctcompare.context.TaskEntityType;
import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.ctcompare.enums.CtCpType;
import kd.bos.ctcompare.monitor.CtCpChcekCpMonitorFinishHelper;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class AbstractCtCpTaskEngineService implements  ICtCpTaskEngineService {

	protected boolean continueFlag=true;
	
	
	/**
	 *只有一种比较类型且为2时代表关联同步,只有其他一种时为字段比较,否则为全部
	 * @param ctCpRuleElement
	 * @return
	 */
	protected CtCpType  getCtCpType(CtCpRuleElement ctCpRuleElement) {
		// compareTypes is split with no null check, and blank pieces are dropped. Examples: "2"
		// gives SYNCLINK, "1" gives FIELD, "1,2" gives ALL, and "2,2" also gives ALL because
		// duplicates are not removed. An empty string leaves no types and also falls to ALL.
		String compareTypes = ctCpRuleElement.getCompareTypes();
		String[] compareTypeArr = compareTypes.split(",");
		List<String>  compareTypeList=new ArrayList<String>();
		for(String compareType:compareTypeArr) {
			if(!StringUtils.isBlank(compareType)) {
				compareTypeList.add(compareType);
			}
		}
		if(compareTypeList.size()==1) {
			if(compareTypeList.get(0).equals("2")) {
				return CtCpType.SYNCLINK;
			}
			else {
				return CtCpType.FIELD;
			}
		}
		else {
			return CtCpType.ALL;
		}
	}
	
	/**
	 * 动态获取单据任务的元数据
	 * @param sourceMainType
	 * @param ctCpRuleElement
	 * @return
	 */
	protected TaskEntityType creTaskEntityType( MainEntityType sourceMainType,CtCpRuleElement ctCpRuleElement) {
		//动态生成单据任务实体的配置
		final BillEntityType billTaskEntityType = (BillEntityType)EntityMetadataCache.getDataEntityTypeNoCache("bos_ctcompare_billtask");
		// The alias points the bill task entity at the table named in the rule's schema config.
		// The route key is copied from the source entity type, so the task tables use the same
		// route as the source bills.
		billTaskEntityType.setAlias(ctCpRuleElement.getCtCpSchemaConfig().getBillCpTaskTb());
		billTaskEntityType.setDBRouteKey(sourceMainType.getDBRouteKey());
		
		//动态生成单据任务的批次配置
		final BillEntityType billTaskBatchEntityType = (BillEntityType)EntityMetadataCache.getDataEntityTypeNoCache("bos_ctcompare_bt_batch");
		// The batch entity follows the same rule as the bill task entity, using the batch table
		// from the schema config and the same source route key.
		billTaskBatchEntityType.setAlias(ctCpRuleElement.getCtCpSchemaConfig().getCpTaskBatchTb());
		billTaskBatchEntityType.setDBRouteKey(sourceMainType.getDBRouteKey());
		
		TaskEntityType taskEntityType=new TaskEntityType();
		taskEntityType.setBillTaskEntityType(billTaskEntityType);
		taskEntityType.setBillBatchTaskEntityType(billTaskBatchEntityType);
		return taskEntityType;
		
	}
	
	protected void setNotContinue() {
		// No method of this class sets the flag back to true.
		this.continueFlag=false;
	}
	
	
	protected void chcekCpMonitorFinish(Long taskId) {
		CtCpChcekCpMonitorFinishHelper.checkFinish(taskId);
	}
}
