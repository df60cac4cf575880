/*
 * Builds source bill entries from the context's DynamicObjects and attaches a downstream bill only
 * when it is both linked to the source and agrees on every basis field. Each source gets its basis
 * and compare values read through the alias map. Then each linked target id is looked up among
 * the fetched targets and checked with isBasisFieldSame before collectTBill attaches it.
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
import kd.bos.ctcompare.entity.CtCpBasisItem;
import kd.bos.ctcompare.entity.CtCpFieldItem;
import kd.bos.ctcompare.entity.service.CtCpBillInfo;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class CtCpAllServiceImpl extends AbstractCtCpService {

    @Override
    public List<CtCpBillInfo> collectTBill(CtCpBillTaskContext context, GetCpBillInfosRes getCpBillInfosRes) {

        // One entry is created per source object even when no target is attached later, so
        // ctCompare still reports those sources as NODOWNBILL.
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

        // Both early returns hand back every source entry with an empty target list.
        if (MapUtils.isEmpty(getCpBillInfosRes.getLinkMap())) {
            //1、没有关联关系信息，直接返回
            return ctCpBillInfos;
        }

        Map<Long, CtCpTBillInfo> ctCpTBillInfoMap = new HashMap<>(16);

        if (CollectionUtils.isEmpty(ctCpTBillInfos)) {
            return ctCpBillInfos;
        }

        // Indexing by id lets each source find its linked target directly; if an id repeats, the
        // last entry wins.
        for (CtCpTBillInfo ctCpTBillInfo : ctCpTBillInfos) {
            ctCpTBillInfoMap.put(ctCpTBillInfo.getId(), ctCpTBillInfo);
        }

        for (CtCpBillInfo ctCpBillInfo : ctCpBillInfos) {
            // Every linked id is examined, so a source with several linked targets that agree on the
            // basis fields gets HASMORETHANONETBILL. A linked id missing from the fetched targets
            // gives null, which isBasisFieldSame rejects.
            Set<Long> downBillIds = getCpBillInfosRes.getLinkMap().get(ctCpBillInfo.getsBillId());
            if (CollectionUtils.isNotEmpty(downBillIds)) {
                //包含多个关联记录，需要判断基础比对字段是否相同
                for (Long tBillId : downBillIds) {
                    CtCpTBillInfo ctCpTBillInfo = ctCpTBillInfoMap.get(tBillId);
                    if (isBasisFieldSame(context, ctCpBillInfo, ctCpTBillInfo)) {
                        collectTBill(context, ctCpBillInfo, ctCpTBillInfo);
                    }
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
