/*
 * Builds the function library used to compile rules. Common function types are merged with
 * business cloud function types, wrapped in a load-types event argument, and turned into a
 * FunctionManage. That FunctionManage is stored in the context for the compile action.
 */
package kd.bos.ctcompare.service.task.dotaskaction;

import kd.bos.ctcompare.context.CtCpDoTaskContext;
import kd.bos.ctcompare.service.task.CtCpDoTaskResultManage;
import kd.bos.entity.ctbotp.plugin.tracker.args.CtLoadFuncTypesEventArgs;
import kd.bos.entity.ctbotp.runtime.CtConvertFuncLoader;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.function.FunctionTypes;

/**
 * 加载函数类型信息
 */
public class CtCpLoadFunctionTypesAction extends AbstractCpDoTaskAction {

	public CtCpLoadFunctionTypesAction(CtCpDoTaskContext context, CtCpDoTaskResultManage ctCpDoTaskResultManage) {
		super(context, ctCpDoTaskResultManage);
	}

	public void setProcess() {
	}

	@Override
	protected void doAction() {
		super.doAction();
		FunctionTypes functionTypes = FunctionTypes.getCommonFuncs();
		FunctionTypes cloudFunc= CtConvertFuncLoader.loadBizCloudFuncTypes();
		// addAll appends groups and types to the common set, so an entry present in both sources
		// appears twice.
		functionTypes.getFunctionGroups().addAll(cloudFunc.getFunctionGroups());
		functionTypes.getFunctionTypes().addAll(cloudFunc.getFunctionTypes());
		CtLoadFuncTypesEventArgs args=new CtLoadFuncTypesEventArgs(functionTypes);
		FunctionManage funcLib = FunctionManage.get(args.getFuncTypes());
		context.setFuncLib(funcLib);
	}
}
