/*
 * Defines the comparison contract: collectTBill builds source entries with matched targets,
 * ctCompare turns them into report results, and doCompare runs both. The defaults do nothing or
 * return null; AbstractCtCpService and its subclasses override them.
 */
package kd.bos.ctcompare.service.task.cpservice;

import java.util.List;

import kd.bos.ctcompare.api.paramres.GetCpBillInfosRes;
import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.entity.service.CtCpBillInfo;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;

public interface ICtCpServie {

    public default List<CtCpBillInfo> collectTBill(CtCpBillTaskContext context, GetCpBillInfosRes getCpBillInfosRes) {
        return null;
    }


    public default void ctCompare(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage, List<CtCpBillInfo> ctCpBillInfos) {

    }

    public default void doCompare(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage, GetCpBillInfosRes getCpBillInfosRes) {

    }

}
