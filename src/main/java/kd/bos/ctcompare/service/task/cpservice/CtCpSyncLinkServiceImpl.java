/*
 * Pairs each source bill with a downstream bill purely through link information, without any basis
 * field check. Source entries get only compare values, since basis values are never consulted in
 * this mode. Fetched targets are indexed by id, and for each source the first linked id is looked
 * up and attached through collectTBill.
 */
package kd.bos.ctcompare.service.task.cpservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ctcompare.api.CtCpTBillInfo;
import kd.bos.ctcompare.api.paramres.GetCpBillInfosRes;
import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.entity.CtCpFieldItem;
import kd.bos.ctcompare.entity.service.CtCpBillInfo;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class CtCpSyncLinkServiceImpl extends AbstractCtCpService {

    @Override
    public List<CtCpBillInfo> collectTBill(CtCpBillTaskContext context, GetCpBillInfosRes getCpBillInfosRes) {

        List<CtCpBillInfo> ctCpBillInfos = new ArrayList<>(16);
        List<CtCpTBillInfo> ctCpTBillInfos = getCpBillInfosRes.getCtCpTBillInfos();

        for (DynamicObject dynamicObject : context.getDynamicObjects()) {
            CtCpBillInfo ctCpBillInfo = new CtCpBillInfo();
            ctCpBillInfo.setsBillId((Long) dynamicObject.getPkValue());

            for (CtCpFieldItem ctCpFieldItem : context.getCtCpRuleElement().getCpField().getCtCpFieldItems()) {
                String value = dynamicObject.getString(getFieldDbName(context, ctCpFieldItem.getsFieldKey()));
                ctCpBillInfo.getFieldMap().put(ctCpFieldItem.getsFieldKey(), value);
            }
            ctCpBillInfos.add(ctCpBillInfo);
        }


        // The index is built before the link map check, so the target list is iterated even when
        // the method then returns early.
        Map<Long, CtCpTBillInfo> ctCpTBillInfoMap = new HashMap<>(16);
        for (CtCpTBillInfo ctCpTBillInfo : ctCpTBillInfos) {
            ctCpTBillInfoMap.put(ctCpTBillInfo.getId(), ctCpTBillInfo);
        }

        // Without links every source keeps an empty target list and is reported as NODOWNBILL.
        if (MapUtils.isEmpty(getCpBillInfosRes.getLinkMap())) {
            //1、没有关联关系信息，直接返回
            return ctCpBillInfos;
        }

        for (CtCpBillInfo ctCpBillInfo : ctCpBillInfos) {

            Set<Long> downBillIds = getCpBillInfosRes.getLinkMap().get(ctCpBillInfo.getsBillId());
            if (CollectionUtils.isNotEmpty(downBillIds)) {
                //不管多少下游单据，都取第一条
                Long tBillId = downBillIds.stream().findFirst().get();
                CtCpTBillInfo ctCpTBillInfo = ctCpTBillInfoMap.get(tBillId);
                collectTBill(context, ctCpBillInfo, ctCpTBillInfo);
            }

        }
        return ctCpBillInfos;

    }


    @Override
    public void ctCompare(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage, List<CtCpBillInfo> ctCpBillInfos) {
        super.ctCompare(context, ctCpBillTaskResultManage, ctCpBillInfos);

    }


}
