/*
 * Calls the ctcp comparison task remotely through the bos ICtCpTaskService, passing and receiving
 * JSON. Arguments are serialized before the dispatch call, and the returned string is parsed into
 * a CtCpResultManage, which matches the string contract of CtCpTaskServiceImpl.ctcp.
 */
package kd.bos.ctcompare.service;

import kd.bos.ctcompare.entity.CtCpArgs;
import kd.bos.ctcompare.service.task.CtCpResultManage;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.service.ctcp.ICtCpTaskService;
import kd.bos.servicehelper.DispatchServiceHelper;

public class CtCpServiceHelper {
    public static CtCpResultManage ctcp(CtCpArgs ctCpArgs) {
        String argsJson = SerializationUtils.toJsonString(ctCpArgs);
        String resultStr = (String) DispatchServiceHelper.invokeBOSService("bos", ICtCpTaskService.class.getSimpleName(), "ctcp", argsJson);
        return SerializationUtils.fromJsonString(resultStr, CtCpResultManage.class);
    }
}
