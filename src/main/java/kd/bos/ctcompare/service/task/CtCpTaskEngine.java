/*
 * Dispatches comparison task operations to engine services chosen by CtCpTaskEngineType: adding a
 * task, a trial add, running a task and running a bill task. Each public method fetches a new
 * service instance and calls execute with its arguments. The two add methods cast the result to
 * CtCpResultManage, while the two run methods discard it.
 */
package kd.bos.ctcompare.service.task;

import kd.bos.ctcompare.entity.CtCpArgs;
import kd.bos.ctcompare.entity.CtCpBillTaskArgs;
import kd.bos.ctcompare.entity.CtCpDoTaskArgs;
import kd.bos.ctcompare.enums.CtCpTaskEngineType;
import kd.bos.ctcompare.service.task.taskservice.CtCpDoBillTaskEngineServiceImpl;
import kd.bos.ctcompare.service.task.taskservice.CtCpDoTaskEngineServiceImpl;
import kd.bos.ctcompare.service.task.taskservice.CtCpTaskEngineServiceImpl;
import kd.bos.ctcompare.service.task.taskservice.CtCpTaskTryEngineServiceImpl;
import kd.bos.ctcompare.service.task.taskservice.ICtCpTaskEngineService;

/**
 * 比对任务的执行
 */
public class CtCpTaskEngine {

	/**
	 * 添加比对任务
	 */
	public CtCpResultManage addCtCpTask(CtCpArgs ctCpArgs) {
		return (CtCpResultManage) getCtCpTaskEngineService(CtCpTaskEngineType.ADDCTCPTASK).execute(ctCpArgs);
	}

	/**
	 * 添加比对任务试运行
	 */
	public CtCpResultManage addCtCpTaskTry(CtCpArgs ctCpArgs) {
		return (CtCpResultManage) getCtCpTaskEngineService(CtCpTaskEngineType.ADDCTCPTASKTRY).execute(ctCpArgs);
	}

	/**
	 * 执行比对任务
	 */
	public void doCtCpTask(CtCpDoTaskArgs ctCpDoTaskArgs) {
		getCtCpTaskEngineService(CtCpTaskEngineType.DOCTCPTASK).execute(ctCpDoTaskArgs);
	}
	/**
	 * 执行比对单据任务
	 */
	public void doCtCpBillTask(CtCpBillTaskArgs ctCpBillTaskArgs){
		getCtCpTaskEngineService(CtCpTaskEngineType.DOCTCPBILLTASK).execute(ctCpBillTaskArgs);
	}
	/**
	 * 创建任务服务实现
	 */
	public ICtCpTaskEngineService getCtCpTaskEngineService(CtCpTaskEngineType ctCpTaskEngineType) {
		// Creates a fresh instance on every call, so no state is shared between calls; an unlisted
		// type returns null, and a null type makes the enum switch throw NullPointerException.
		switch (ctCpTaskEngineType) {
			case ADDCTCPTASK:
				return new CtCpTaskEngineServiceImpl();
			case ADDCTCPTASKTRY:
				return new CtCpTaskTryEngineServiceImpl();
			case DOCTCPTASK:
			    return new CtCpDoTaskEngineServiceImpl();
			case DOCTCPBILLTASK:
			    return new CtCpDoBillTaskEngineServiceImpl();
			default:
				return null;
		}
	}
}
