/*
 * Matches downstream bills to source bills by basis field values alone and ignores link
 * information. Source entries are filled with basis and compare values through the alias map. Then
 * every fetched target is tested against every source with isBasisFieldSame and attached to each
 * source it matches.
 */
package kd.bos.ctcompare.service.task.cpservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ctcompare.api.CtCpTBillInfo;
import kd.bos.ctcompare.api.paramres.GetCpBillInfosRes;
import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.entity.CtCpBasisItem;
import kd.bos.ctcompare.entity.CtCpFieldItem;
import kd.bos.ctcompare.entity.service.CtCpBillInfo;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.collections.CollectionUtils;

public class CtCpFieldServiceImpl extends AbstractCtCpService {

    @Override
    public List<CtCpBillInfo> collectTBill(CtCpBillTaskContext context, GetCpBillInfosRes getCpBillInfosRes) {

        List<CtCpBillInfo> ctCpBillInfos = new ArrayList<>(16);
        List<CtCpTBillInfo> ctCpTBillInfos = getCpBillInfosRes.getCtCpTBillInfos();

        for (DynamicObject dynamicObject : context.getDynamicObjects()) {
            CtCpBillInfo ctCpBillInfo = new CtCpBillInfo();
            ctCpBillInfo.setsBillId((Long) dynamicObject.getPkValue());

            for (CtCpBasisItem ctCpBasisItem : context.getCtCpRuleElement().getCpBasis().getCtCpBasisItems()) {
                String value = dynamicObject.getString(getFieldDbName(context, ctCpBasisItem.getsFieldKey()));
                ctCpBillInfo.getBasisMap().put(ctCpBasisItem.getsFieldKey(), value);
            }

            for (CtCpFieldItem ctCpFieldItem : context.getCtCpRuleElement().getCpField().getCtCpFieldItems()) {
                String value = dynamicObject.getString(getFieldDbName(context, ctCpFieldItem.getsFieldKey()));
                ctCpBillInfo.getFieldMap().put(ctCpFieldItem.getsFieldKey(), value);
            }
            ctCpBillInfos.add(ctCpBillInfo);
        }

        // With no source objects there is nothing to match, so the target list is never read.
        if (CollectionUtils.isEmpty(ctCpBillInfos)) {
            return ctCpBillInfos;
        }

        // This makes targets × sources checks, for example 50 targets and 200 sources give 10,000
        // calls. One target can be attached to several sources, and a source matching two targets
        // ends up with both, which ctCompare reports as HASMORETHANONETBILL. With no basis items
        // configured, every target matches every source.
        for (CtCpTBillInfo ctCpTBillInfo : ctCpTBillInfos) {
            for (CtCpBillInfo ctCpBillInfo : ctCpBillInfos) {
                //用基础比对字段，判断源单，下游单是否匹配，匹配结果加入
                if (isBasisFieldSame(context, ctCpBillInfo, ctCpTBillInfo)) {
                    collectTBill(context, ctCpBillInfo, ctCpTBillInfo);
                }
            }

        }
        return ctCpBillInfos;

    }


    @Override
    public void ctCompare(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage, List<CtCpBillInfo> ctCpBillInfos) {
        super.ctCompare(context, ctCpBillTaskResultManage, ctCpBillInfos);
    }
}
