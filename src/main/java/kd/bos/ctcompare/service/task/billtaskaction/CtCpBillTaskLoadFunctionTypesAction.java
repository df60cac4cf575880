/*
 * Assembles the function library used by rule compilation. It merges the common function types
 * with the business-cloud function types, wraps them in load-event args, and builds a
 * FunctionManage from them. The result goes into the context, so this step must run before the
 * compile step reads getFuncLib.
 */
package kd.bos.ctcompare.service.task.billtaskaction;

import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.entity.ctbotp.plugin.tracker.args.CtLoadFuncTypesEventArgs;
import kd.bos.entity.ctbotp.runtime.CtConvertFuncLoader;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.function.FunctionTypes;

public class CtCpBillTaskLoadFunctionTypesAction extends AbstractCpBillTaskAction {

    public CtCpBillTaskLoadFunctionTypesAction(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage) {
        super(context, ctCpBillTaskResultManage);
    }

    public void setProcess() {

    }

    @Override
    protected void doAction() {
        super.doAction();
        FunctionTypes functionTypes = FunctionTypes.getCommonFuncs();
        FunctionTypes cloudFunc = CtConvertFuncLoader.loadBizCloudFuncTypes();
        // Both the group and type lists of the cloud set are appended, and nothing removes entries
        // present in both sources.
        functionTypes.getFunctionGroups().addAll(cloudFunc.getFunctionGroups());
        functionTypes.getFunctionTypes().addAll(cloudFunc.getFunctionTypes());
        CtLoadFuncTypesEventArgs args = new CtLoadFuncTypesEventArgs(functionTypes);
        FunctionManage funcLib = FunctionManage.get(args.getFuncTypes());
        this.context.setFuncLib(funcLib);
    }
}
