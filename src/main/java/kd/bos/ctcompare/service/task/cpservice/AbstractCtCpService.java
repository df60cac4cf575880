/*
 * Compares each source bill with its matched downstream bill field by field and records the
 * outcomes in the report held by the result manager. doCompare first calls the two-argument
 * collectTBill, which each subclass overrides to build CtCpBillInfo entries and attach targets
 * through the protected helpers getFieldDbName, isBasisFieldSame and the three-argument
 * collectTBill. It then passes that list to ctCompare. ctCompare rejects a source bill that hits
 * the size limit, has no target or has several targets, and otherwise writes one CtCpRst with
 * per-field results. Both collection and comparison read the field pairs from the rule element's
 * CpField items, so they must use the same rule.
 */
package kd.bos.ctcompare.service.task.cpservice;

import java.util.List;
import java.util.Map;

import kd.bos.ctcompare.api.CtCpTBillInfo;
import kd.bos.ctcompare.api.paramres.GetCpBillInfosRes;
import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.entity.CtCpBasisItem;
import kd.bos.ctcompare.entity.CtCpFieldItem;
import kd.bos.ctcompare.entity.report.CtCpRst;
import kd.bos.ctcompare.entity.service.CtCpBillInfo;
import kd.bos.ctcompare.entity.service.CtCpTBill;
import kd.bos.ctcompare.entity.task.CtCpBillTaskRst;
import kd.bos.ctcompare.enums.CtCpFieldStatusType;
import kd.bos.ctcompare.enums.CtFailType;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.CollectionUtils;

import org.apache.commons.collections.MapUtils;

public class AbstractCtCpService implements ICtCpServie {


    /**
     * Produces exactly one CtCpRst per source bill, in input order. For the three guard cases it
     * is a failure result from addCtCpBillTaskFailRst; otherwise it holds one CtCpBillTaskRst per
     * rule field.
     */
    @Override
    public void ctCompare(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage, List<CtCpBillInfo> ctCpBillInfos) {

        for (CtCpBillInfo ctCpBillInfo : ctCpBillInfos) {

            // The limit is checked before every source bill, so once the manager reports it
            // reached, all remaining bills are recorded as OVERMAXSIZE and their fields are never
            // compared.
            if (ctCpBillTaskResultManage.isLookDownBillOverMaxSize()) {
                addCtCpBillTaskFailRst(CtFailType.OVERMAXSIZE, ctCpBillInfo, ctCpBillTaskResultManage);
                continue;
            }

            if (CollectionUtils.isEmpty(ctCpBillInfo.gettBills())) {
                addCtCpBillTaskFailRst(CtFailType.NODOWNBILL, ctCpBillInfo, ctCpBillTaskResultManage);
                // Only the no-target case also records the source id in the report's list of bills
                // without a downstream bill.
                ctCpBillTaskResultManage.getCtCpReport().getNoHasDownBillIds().add(ctCpBillInfo.getsBillId());
                continue;
            }

            if (ctCpBillInfo.gettBills().size() > 1) {
                addCtCpBillTaskFailRst(CtFailType.HASMORETHANONETBILL, ctCpBillInfo, ctCpBillTaskResultManage);
                continue;
            }

            // Past the guards the list holds exactly one target, so this loop body runs once per
            // source bill.
            for (CtCpTBill ctCpTBill : ctCpBillInfo.gettBills()) {

                CtCpRst ctCpRst = new CtCpRst();
                ctCpRst.setsBillId(ctCpBillInfo.getsBillId());
                ctCpRst.settBillId(ctCpTBill.gettBillId());
                ctCpRst.settBillNo(ctCpTBill.getBillNo());

                // Stays true only if every field pair matches; a failing field does not stop the
                // loop, so all pairs are still recorded in the result.
                boolean success = true;
                for (CtCpFieldItem ctCpFieldItem : context.getCtCpRuleElement().getCpField().getCtCpFieldItems()) {

                    CtCpBillTaskRst ctCpBillTaskRst = new CtCpBillTaskRst();
                    ctCpBillTaskRst.setsFieldKey(ctCpFieldItem.getsFieldKey());
                    ctCpBillTaskRst.settFieldKey(ctCpFieldItem.gettFieldKey());

                    String tVal = ctCpTBill.getFieldMap().get(ctCpFieldItem.gettFieldKey());
                    ctCpBillTaskRst.settFieldVal(tVal);

                    String sVal = ctCpBillInfo.getFieldMap().get(ctCpFieldItem.getsFieldKey());
                    ctCpBillTaskRst.setsFieldVal(sVal);

                    // Two blank values count as a match, while one blank side fails; for example
                    // an empty source value against a target value of 5 fails.
                    if (StringUtils.isBlank(sVal) && StringUtils.isBlank(tVal)) {
                        ctCpBillTaskRst.setFieldCpStatus(CtCpFieldStatusType.SUCCESS.getValue());

                    } else if (StringUtils.isBlank(sVal)) {
                        success = false;
                        ctCpBillTaskRst.setFieldCpStatus(CtCpFieldStatusType.FAIL.getValue());

                    } else if (StringUtils.isBlank(tVal)) {
                        success = false;
                        ctCpBillTaskRst.setFieldCpStatus(CtCpFieldStatusType.FAIL.getValue());

                    } else if (!sVal.equals(tVal)) { //数值硬是按照字符串类型比较
                        success = false;
                        ctCpBillTaskRst.setFieldCpStatus(CtCpFieldStatusType.FAIL.getValue());

                    } else {
                        ctCpBillTaskRst.setFieldCpStatus(CtCpFieldStatusType.SUCCESS.getValue());

                    }
                    ctCpRst.getCtCpBillTaskRst().add(ctCpBillTaskRst);

                }
                ctCpRst.setSuccess(success);

                if (!success) {
                    // FIELDCP marks a comparison that ran and found differences, as opposed to the
                    // guard failure types, which never get here.
                    ctCpRst.setCtFailType(CtFailType.FIELDCP);
                }

                ctCpBillTaskResultManage.getCtCpReport().getCtCpRsts().add(ctCpRst);
            }
        }
    }

    /**
     * Failure results carry only the source id and the failure type, with no target id, bill
     * number or field results.
     */
    private void addCtCpBillTaskFailRst(CtFailType ctFailType, CtCpBillInfo ctCpBillInfo, CtCpBillTaskResultManage ctCpBillTaskResultManage) {
        CtCpRst ctCpRst = new CtCpRst();
        ctCpRst.setsBillId(ctCpBillInfo.getsBillId());
        ctCpRst.setCtFailType(ctFailType);
        ctCpRst.setSuccess(false);
        ctCpBillTaskResultManage.getCtCpReport().getCtCpRsts().add(ctCpRst);
    }


    @Override
    public void doCompare(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage, GetCpBillInfosRes getCpBillInfosRes) {
        // Collection must finish first because ctCompare reads the target bills that collectTBill
        // attaches to each source entry.
        List<CtCpBillInfo> ctCpBillInfos = collectTBill(context, getCpBillInfosRes);
        ctCompare(context, ctCpBillTaskResultManage, ctCpBillInfos);
    }


    /**
     * Maps a rule field key to the column alias under which the source DynamicObject holds that
     * value; the result is null when the key has no alias.
     */
    protected String getFieldDbName(CtCpBillTaskContext context, String fieldName) {
        Map<String, String> srcFldAlias = context.getCtCpRuleCompiler().getCtCpEntityMap().getSrcFldAlias();
        return srcFldAlias.get(fieldName);
    }

    /**
     * Returns true only when every basis pair holds equal, non-blank values on both sides. A null
     * target, an empty map on either side, or any pair with a blank side gives false. With no
     * basis items configured the loop never runs, so every non-null target matches.
     */
    protected boolean isBasisFieldSame(CtCpBillTaskContext context, CtCpBillInfo ctCpBillInfo, CtCpTBillInfo ctCpTBillInfo) {

        if (ctCpTBillInfo == null) {
            return false;
        }

        for (CtCpBasisItem ctCpBasisItem : context.getCtCpRuleElement().getCpBasis().getCtCpBasisItems()) {

            if (MapUtils.isEmpty(ctCpBillInfo.getBasisMap())) {
                //源单都没有，不用比对了
                return false;
            }

            String sVal = ctCpBillInfo.getBasisMap().get(ctCpBasisItem.getsFieldKey());
            if (MapUtils.isEmpty(ctCpTBillInfo.getFields())) {
                return false; //还是不匹配吧
            }
            String tVal = ctCpTBillInfo.getFields().get(ctCpBasisItem.gettFieldKey());

            // Unlike the field comparison in ctCompare, two blank basis values count as a mismatch
            // here.
            if (StringUtils.isBlank(sVal) && StringUtils.isBlank(tVal)) {
                return false; //不用比对了
            }
            if (!StringUtils.isBlank(sVal) && !StringUtils.isBlank(tVal)) {
                if (!sVal.equals(tVal)) {
                    return false; //不用比对了
                }
            } else {
                return false; //不用比对了
            }
        }
        return true;
    }

    /**
     * Copies only the rule's compare fields of the target into a new CtCpTBill keyed by target
     * field key, then appends it to the source's target list; repeated calls for one source add
     * further targets.
     */
    protected void collectTBill(CtCpBillTaskContext context, CtCpBillInfo ctCpBillInfo, CtCpTBillInfo ctCpTBillInfo) {
        CtCpTBill ctCpTBill = new CtCpTBill();
        ctCpTBill.settBillId(ctCpTBillInfo.getId());
        ctCpTBill.setBillNo(ctCpTBillInfo.getBillNo());


        for (CtCpFieldItem ctCpFieldItem : context.getCtCpRuleElement().getCpField().getCtCpFieldItems()) {
            String value = "";
            // A target with no field map stores an empty value for every key, which ctCompare
            // treats as blank.
            if (!MapUtils.isEmpty(ctCpTBillInfo.getFields())) {
                value = ctCpTBillInfo.getFields().get(ctCpFieldItem.gettFieldKey());
            }
            ctCpTBill.getFieldMap().put(ctCpFieldItem.gettFieldKey(), value);
        }
        ctCpBillInfo.gettBills().add(ctCpTBill);

    }

}
