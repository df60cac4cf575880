/*
 * Runs one comparison task for a comparison scheme through a fixed pipeline driven by execute:
 * init loads the rule metadata and assigns a new task id, addTask inserts a task record,
 * initContext and checkContext build and validate a shared context, and addAction plus doAction
 * run the update-record and enqueue-to-MQ actions in order. Every step reports failure into the
 * one shared ctCpResultManage rather than returning it, and the steps after addTask run only while
 * the inherited continueFlag is set. Afterwards updateRst marks the stored task failed when
 * needed, and the monitor check runs on failure.
 */
package kd.bos.ctcompare.service.task.taskservice;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.context.CtCpAddTaskContext;
import kd.bos.ctcompare.entity.AbstractCtCpArgs;
import kd.bos.ctcompare.entity.CtCpArgs;
import kd.bos.ctcompare.entity.task.CtCpTask;
import kd.bos.ctcompare.entity.task.CtCpTaskRequstParam;
import kd.bos.ctcompare.enums.CtCpTaskStatus;
import kd.bos.ctcompare.enums.CtCpTaskStep;
import kd.bos.ctcompare.enums.CtCpType;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.ctcompare.service.task.AbstractCtCpResultManage;
import kd.bos.ctcompare.service.task.CtCpResultManage;
import kd.bos.ctcompare.service.task.CtCpTaskService;
import kd.bos.ctcompare.service.task.addtaskaction.AbstractCpAddTaskAction;
import kd.bos.ctcompare.service.task.addtaskaction.CtCpAddMqAction;
import kd.bos.ctcompare.service.task.addtaskaction.CtCpUpTaskAction;
import kd.bos.ctcompare.servicehelper.CpRuleMetaServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.service.ctbotp.utils.CtTenantPathUtils;

import org.apache.commons.collections.CollectionUtils;

public class CtCpTaskEngineServiceImpl extends AbstractCtCpTaskEngineService {
    /**
     * Shared result holder: each step and each action writes success, message and exception flags
     * here, and updateRst and execute read it at the end.
     */
    protected CtCpResultManage ctCpResultManage;
    protected Long taskId;
    /**
     * Built by initContext; checkContext, addAction and the actions read it, so it stays null if
     * initContext returns early.
     */
    protected CtCpAddTaskContext context;
    protected CtCpArgs ctCpArgs;
    /**
     * Built once by addAction; its order decides the order doAction runs the actions in.
     */
    protected List<AbstractCpAddTaskAction> cpAddTaskActions;
    protected CtCpRuleMetadata ctCpRuleMetadata;

    @Override
    public void init(AbstractCtCpArgs abstractCtCpArgs) {
        // Assigned before anything that can throw, so the catch block in execute always has a
        // result holder to write to.
        this.ctCpResultManage = new CtCpResultManage();
        this.taskId = ID.genLongId();
        this.ctCpArgs = (CtCpArgs) abstractCtCpArgs;
        // Copies the new id into the args, so the context built later carries the same id as the
        // inserted task record.
        this.ctCpArgs.setTaskId(taskId);
        this.ctCpRuleMetadata = loadMetadata(ctCpArgs);
    }

    @Override
    public void addTask() {
        CtCpTask ctCpTask = createCtCpTask(ctCpArgs);
        // 新增任务
        CtCpTaskService.addCpTask(ctCpTask);
    }

    private CtCpTask createCtCpTask(CtCpArgs ctCpArgs) {
        CtCpTask ctCpTask = new CtCpTask();
        ctCpTask.setId(taskId);
        ctCpTask.setCpSchemeId(ctCpArgs.getCpSchemeId());
        // Target tenant fields are filled only when the metadata, tenant path and target tenant
        // all exist; otherwise the task is still inserted with those fields unset, and
        // setTenantPath reports the gap later.
        if (ctCpRuleMetadata != null && ctCpRuleMetadata.getRuleElement() != null) {
            ctCpTask.setCpSchemeVer(ctCpRuleMetadata.getRuleElement().getCurrentVerId());
            ctCpTask.setsEntityKey(ctCpRuleMetadata.getRuleElement().getsEntityKey());
            ctCpTask.settEntityKey(ctCpRuleMetadata.getRuleElement().gettEntityKey());
            DynamicObject tenantPath = CtTenantPathUtils.getTenantPath(ctCpRuleMetadata.getRuleElement().getTenantPathNumber());
            if (tenantPath != null) {
                DynamicObject targetTenant = (DynamicObject) tenantPath.get("targettenant");
                if (targetTenant != null) {
                    String tTenantCode = targetTenant.getString("tenantid");
                    String tAccountId = targetTenant.getString("accountid");
                    ctCpTask.settTenantId(tTenantCode);// 目标租户
                    ctCpTask.settAccountId(tAccountId);// 目标账号
                }
            }
        }
        ctCpTask.setOpUser(RequestContext.get().getCurrUserId());
        ctCpTask.setCreateTime(new Date());
        ctCpTask.setUpdatetime(new Date());
        ctCpTask.setRequestparam(buildTaskParameter(ctCpArgs));
        // New tasks start at status A and step A; updateRst later rewrites the status to F on
        // failure.
        ctCpTask.setStatus(CtCpTaskStatus.A.name());
        ctCpTask.setStep(CtCpTaskStep.A.name());
        if (ctCpArgs.getMonitorTaskId() != null) { // 设置监控任务id
            ctCpTask.setMonitorTaskId(ctCpArgs.getMonitorTaskId());
        }
        if (ctCpArgs.getMonitorSchemeId() != null) { // 设置监控方案id
            ctCpTask.setMonitorScheme(ctCpArgs.getMonitorSchemeId());
        }
        if (ctCpArgs.getCtCpOperateType() != null) { // 设置操作类型
            ctCpTask.setOperatetype(ctCpArgs.getCtCpOperateType().name());
        }
        return ctCpTask;
    }

    /**
     * Only the date range type, start and end go into the stored request parameter, serialized as
     * a JSON string.
     */
    private String buildTaskParameter(CtCpArgs ctCpArgs) {
        CtCpTaskRequstParam ctCpTaskRequstParam = new CtCpTaskRequstParam();
        ctCpTaskRequstParam.setCpDateRangeType(ctCpArgs.getCpDateRangeType());
        ctCpTaskRequstParam.setCpDateRangeStart(ctCpArgs.getCpDateRangeStart());
        ctCpTaskRequstParam.setCpDateRangeEnd(ctCpArgs.getCpDateRangeEnd());
        return SerializationUtils.toJsonString(ctCpTaskRequstParam);
    }

    @Override
    public void initContext() {
        // When the rule is disabled, the message is already recorded in ctCpResultManage, and the
        // method returns without building a context.
        if (!checkRuleEnabled(ctCpRuleMetadata)) {
            setNotContinue();
            return;
        }
        // 构造任务上下文对象
        context = buildCtCpAddTaskContext(ctCpArgs, ctCpRuleMetadata, taskId);
        // 设置目标租户信息
        if (!setTenantPath(context, ctCpRuleMetadata)) {
            setNotContinue();
        }
    }

    /**
     * 加载元数据
     */
    private CtCpRuleMetadata loadMetadata(CtCpArgs ctCpArgs) {
        return CpRuleMetaServiceHelper.loadMeta(ctCpArgs.getCpSchemeId(), false);
    }

    /**
     * Records the disabled-scheme message in ctCpResultManage on failure, so execute's final
     * updateRst can copy it into the task record.
     */
    private boolean checkRuleEnabled(CtCpRuleMetadata ctCpRuleMetadata) {
        if (!ctCpRuleMetadata.getRuleElement().isEnabled()) {
            String msg = ResManager.loadKDString("执行失败，对比方案已禁用，请启用后重新执行。", "CtCpTaskEngineServiceImpl_2", "bos-ctcompare-mservice");
            ctCpResultManage.setSuccess(false);
            ctCpResultManage.setMessage(msg);
            return false;
        }
        return true;
    }

    private CtCpAddTaskContext buildCtCpAddTaskContext(CtCpArgs ctCpArgs, CtCpRuleMetadata ctCpRuleMetadata, Long taskId) {
        CtCpAddTaskContext context = new CtCpAddTaskContext();
        context.setCtCpAddTaskArgs(ctCpArgs);
        context.setCtCpRuleMetadata(ctCpRuleMetadata);
        context.setCtCpRuleElement(ctCpRuleMetadata.getRuleElement());
        // The source entity type is looked up from the rule's source entity key and stored for the
        // actions.
        MainEntityType billEntityType = EntityMetadataCache.getDataEntityType(ctCpRuleMetadata.getRuleElement().getsEntityKey());
        context.setSourceMainType(billEntityType);
        context.setTaskId(taskId);
        return context;
    }

    private boolean setTenantPath(CtCpAddTaskContext ctCpAddTaskContext, CtCpRuleMetadata ctCpRuleMetadata) {
        DynamicObject tenantPath = CtTenantPathUtils.getTenantPath(ctCpRuleMetadata.getRuleElement().getTenantPathNumber());
        if (tenantPath == null) {
            String msg = ResManager.loadKDString("租户路线不存在。", "CtCpTaskEngineServiceImpl_3", "bos-ctcompare-mservice");
            ctCpResultManage.setSuccess(false);
            ctCpResultManage.setMessage(msg);
            return false;
        }
        DynamicObject targetTenant = (DynamicObject) tenantPath.get("targettenant");
        if (targetTenant == null) {
            String msg = ResManager.loadKDString("目标租户信息缺失。", "CtCpTaskEngineServiceImpl_4", "bos-ctcompare-mservice");
            ctCpResultManage.setSuccess(false);
            ctCpResultManage.setMessage(msg);
            return false;
        }
        String tTenantCode = targetTenant.getString("tenantid");
        String tAccountId = targetTenant.getString("accountid");
        // Both ids must be non-null; an empty string still passes this check. The target entity
        // key and comparison type are set only on this path.
        if (tTenantCode != null && tAccountId != null) {
            ctCpAddTaskContext.settEntityKey(ctCpRuleMetadata.getRuleElement().gettEntityKey());
            ctCpAddTaskContext.settAccountId(tAccountId);
            ctCpAddTaskContext.settTenantId(tTenantCode);
            // 根据元数据要素判断对比类型
            ctCpAddTaskContext.setCtCpType(getCtCpType(ctCpRuleMetadata.getRuleElement()));
            return true;
        }
        String msg = ResManager.loadKDString("目标租户的tenantid或accountid为空。", "CtCpTaskEngineServiceImpl_5", "bos-ctcompare-mservice");
        ctCpResultManage.setSuccess(false);
        ctCpResultManage.setMessage(msg);
        return false;
    }

    @Override
    public void checkContext() {
        // Only a FIELD comparison needs basis items; with an empty or null item list, the thrown
        // KDBizException is caught in execute and recorded as an exception.
        if (context.getCtCpType().name().equals(CtCpType.FIELD.name()) && CollectionUtils.isEmpty(context.getCtCpRuleElement().getCpBasis().getCtCpBasisItems())) {
            String msg = ResManager.loadKDString("对比依据不能为空。", "CtCpTaskEngineServiceImpl_6", "bos-ctcompare-mservice");
            throw new KDBizException(msg);
        }
    }

    @Override
    public void addAction() {
        // The null check keeps a second call from adding the same actions twice.
        if (cpAddTaskActions == null) {
            cpAddTaskActions = new ArrayList<>(16);
            // 更新数据库任务记录
            cpAddTaskActions.add(new CtCpUpTaskAction(context, ctCpResultManage));
            // 往MQ工作队列中新增一条执行记录
            cpAddTaskActions.add(new CtCpAddMqAction(context, ctCpResultManage));
        }
    }

    @Override
    public void doAction() {
        // Actions share ctCpResultManage; the first one that sets skipNextAction stops the loop.
        // For example, if CtCpUpTaskAction sets it, CtCpAddMqAction never runs.
        for (AbstractCpAddTaskAction action : cpAddTaskActions) {
            action.action();
            if (action.isSkipNextAction()) {
                break;
            }
        }
    }

    @Override
    public void updateRst() {
        // A failure writes status F with a generic description and the detailed message in
        // desc_tag, unless a step set notUpdateTask. Only id, status and both description fields
        // are set on the update object.
        if (!ctCpResultManage.isSuccess() && !ctCpResultManage.isNotUpdateTask()) {
            CtCpTask ctCpTask = new CtCpTask();
            ctCpTask.setId(taskId);
            ctCpTask.setStatus(CtCpTaskStatus.F.name());
            String msg = ResManager.loadKDString("执行异常。", "CtCpTaskEngineServiceImpl_7", "bos-ctcompare-mservice");
            ctCpTask.setDesc(msg);
            ctCpTask.setDesc_tag(ctCpResultManage.getMessage());
            CtCpTaskService.updateTask(ctCpTask);
        }
    }

    @Override
    public void chcekMonitorFinish() {
        // Runs only on failure, with the task id from init.
        if (!ctCpResultManage.isSuccess()) {
            chcekCpMonitorFinish(taskId);
        }
    }

    @Override
    public AbstractCtCpResultManage execute(AbstractCtCpArgs abstractCtCpArgs) {
        // Example: with a disabled scheme, init and addTask insert a task at status A, initContext
        // records the disabled message and calls setNotContinue, and updateRst then marks that
        // task F.
        try {
            init(abstractCtCpArgs);
            addTask();
            if (continueFlag) {
                initContext();
            }
            if (continueFlag) {
                checkContext();
            }
            if (continueFlag) {
                addAction();
            }
            if (continueFlag) {
                doAction();
            }
        } catch (Throwable e) {
            ctCpResultManage.setSuccess(false);
            ctCpResultManage.setException(true);
            ctCpResultManage.setMessage(JSON.toJSONString(e));
        }
        // Runs whether or not an exception was caught, so a task inserted by addTask is marked F
        // on any failure.
        updateRst();
        chcekMonitorFinish();
        return ctCpResultManage;
    }
}
