/*
 * Compares the loaded source bills with their target bills fetched from a remote API. The request
 * carries the target entity key, the comparison type and the source tenant, account, entity key
 * and bill ids. It also carries the target field keys to compare and a filter map from target
 * basis keys to source values. After posting, it records the target side's over-max-size flag and
 * hands context, result manager and response to the service chosen by comparison type. It relies
 * on earlier steps having stored the compiled rule and the source rows in the context.
 */
package kd.bos.ctcompare.service.task.billtaskaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.ctcompare.api.CtCpSBillInfos;
import kd.bos.ctcompare.api.paramreq.GetCpBillInfosReq;
import kd.bos.ctcompare.api.paramres.GetCpBillInfosRes;
import kd.bos.ctcompare.context.CtCpBillTaskContext;
import kd.bos.ctcompare.entity.CtCpBasisItem;
import kd.bos.ctcompare.entity.CtCpFieldItem;
import kd.bos.ctcompare.entity.CtCpRuleElement;
import kd.bos.ctcompare.entity.service.CtCpBillInfo;
import kd.bos.ctcompare.enums.CtCpApiUrlEnum;
import kd.bos.ctcompare.service.task.CtCpBillTaskResultManage;
import kd.bos.ctcompare.service.task.cpservice.CtCpFactoryService;
import kd.bos.ctcompare.service.task.fieldconvert.ICtCpFieldConvert;
import kd.bos.ctcompare.utils.ApiUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;

public class CtCpDataComparisonAction extends AbstractCpBillTaskAction{

    private final static Log logger = LogFactory.getLog(CtCpDataComparisonAction.class);

    public CtCpDataComparisonAction(CtCpBillTaskContext context, CtCpBillTaskResultManage ctCpBillTaskResultManage) {
        super(context, ctCpBillTaskResultManage);
    }

    @Override
    protected void doAction() {
        super.doAction();
        GetCpBillInfosReq getCpBillInfosReq = new GetCpBillInfosReq();
        getCpBillInfosReq.setEntityKey(context.getCtCpRuleElement().gettEntityKey());
        getCpBillInfosReq.setCpType(context.getCtCpType().name());
        getCpBillInfosReq.setCtCpSBillInfos(getCtCpSBillInfos());
        getCpBillInfosReq.setCpFields(getCpFields(this.context.getCtCpRuleElement()));
        getCpBillInfosReq.setFilterMap(getCpBasisFields());
        GetCpBillInfosRes getCpBillInfosRes = getCpBillInfos(getCpBillInfosReq);
        // A null response is still passed to the comparison service; only the over-max-size flag
        // is left unset.
        if(getCpBillInfosRes!=null){
            ctCpBillTaskResultManage.setLookDownBillOverMaxSize(getCpBillInfosRes.getOverMaxSize());
        }
        CtCpFactoryService.getCtCpService(context.getCtCpType()).doCompare(context,ctCpBillTaskResultManage,getCpBillInfosRes);
    }

    // 获取目标单
    private GetCpBillInfosRes getCpBillInfos(GetCpBillInfosReq getCpBillInfosReq) {
        // Posts to the target tenant and account from the context. A null body becomes a null
        // result rather than an error.
        String result = ApiUtils.post(context.gettTenantId(), context.gettAccountId(), CtCpApiUrlEnum.GETCPBILLINFOS, SerializationUtils.toJsonString(getCpBillInfosReq));
        if (result == null) {
            return null;
        }
        String msg = ResManager.loadKDString("获取目标单数据失败。", "CtCpDataComparisonAction_0", "bos-ctcompare-mservice");
        Map<String, Object> openApiResult = null;
        try {
            openApiResult = SerializationUtils.fromJsonString(result, Map.class);
        } catch (Exception e) {
            logger.error("获取目标单数据失败:", e);
            throw new KDBizException(msg);
        }
        if (openApiResult == null) {
            throw new KDBizException(msg);
        }

        // The reply is an envelope map: errorCode must equal the string "0", a present status must
        // be true, and the payload sits under data. Any other shape raises the same localized
        // business exception.
        if (!openApiResult.get("errorCode").equals("0")) {
            throw new KDBizException(msg);
        }

        if (openApiResult.get("status") != null && !(Boolean)openApiResult.get("status")) {
            throw new KDBizException(msg);
        }
        // The data value is serialized and parsed again to turn the generic map into a typed
        // response.
        return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(openApiResult.get("data")), GetCpBillInfosRes.class);
    }

    /**
     * Tenant and account come from the current request context, not the target ids in the task
     * context. Bill ids are the loaded rows' primary keys cast to Long.
     */
    private CtCpSBillInfos getCtCpSBillInfos() {
        CtCpSBillInfos ctCpSBillInfos = new CtCpSBillInfos();
        ctCpSBillInfos.setTenantId(RequestContext.get().getTenantId());
        ctCpSBillInfos.setAccountId(RequestContext.get().getAccountId());
        ctCpSBillInfos.setEntityKey(this.context.getCtCpRuleElement().getsEntityKey());
        ctCpSBillInfos.setBillIds(this.context.getDynamicObjects().stream().map(a -> (Long) a.getPkValue()).collect(Collectors.toList()));
        return ctCpSBillInfos;
    }

    private String getFieldDbName(String fieldName) {
        // Maps a source field key to its alias in the compiled select, which is the key the
        // queried rows are read by; an unknown key yields null.
        Map<String, String> srcFldAlias = this.context.getCtCpRuleCompiler().getCtCpEntityMap().getSrcFldAlias();
        return srcFldAlias.get(fieldName);
    }

    /**
     * For each basis item, gathers the converted source value of every loaded row under the item's
     * target field key. Empty values are dropped and duplicates kept: rows valued "A", "A" and
     * empty give ["A", "A"]. An item with no non-empty value gets no entry.
     */
    private Map<String, List<String>> getCpBasisFields() {
        Map<String, List<String>> filterMap = new HashMap<>();
        CtCpBillInfo ctCpBillInfo = new CtCpBillInfo();
        for (CtCpBasisItem ctCpBasisItem : this.context.getCtCpRuleElement().getCpBasis().getCtCpBasisItems()) {
            for (DynamicObject dynamicObject : this.context.getDynamicObjects()) {
                ctCpBillInfo.setsBillId((Long)dynamicObject.getPkValue());
                String value = getSValue(ctCpBasisItem, dynamicObject);
                if(StringUtils.isEmpty(value)){
                    continue;
                }
                if(filterMap.containsKey(ctCpBasisItem.gettFieldKey())){
                    filterMap.get(ctCpBasisItem.gettFieldKey()).add(value);
                }else{
                    filterMap.put(ctCpBasisItem.gettFieldKey(),new ArrayList<>());
                    filterMap.get(ctCpBasisItem.gettFieldKey()).add(value);
                }
            }
        }
        return filterMap;
    }

    private String getSValue(CtCpBasisItem ctCpBasisItem, DynamicObject dynamicObject) {
        // The raw value is read by its select alias, then rendered through the field converter
        // built from the source field's property.
        Object sValue = dynamicObject.get(getFieldDbName(ctCpBasisItem.getsFieldKey()));
        DynamicProperty fieldProp = this.context.getSourceMainType().getProperty(ctCpBasisItem.getsFieldKey());
        ICtCpFieldConvert ctCpFieldConvert = ICtCpFieldConvert.createForSource(this.context.getSourceMainType(), fieldProp, sValue);
        return ctCpFieldConvert.getSourceFieldValue();
    }



    /**
     * Distinct target field keys of the rule's comparison field items and basis items (the basis
     * values are matched against the returned fields); repeats collapse into one entry.
     */
    private Set<String> getCpFields(CtCpRuleElement ctCpRuleElement) {
        Set<String> cpFields = new HashSet<>(16);
        for (CtCpFieldItem ctCpFieldItem : ctCpRuleElement.getCpField().getCtCpFieldItems()) {
            cpFields.add(ctCpFieldItem.gettFieldKey());
        }
        for (CtCpBasisItem ctCpBasisItem : ctCpRuleElement.getCpBasis().getCtCpBasisItems()) {
            cpFields.add(ctCpBasisItem.gettFieldKey());
        }
        return cpFields;
        }

}
