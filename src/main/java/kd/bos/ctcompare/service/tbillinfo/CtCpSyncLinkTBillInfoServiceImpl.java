/*
 * Collects target bills for comparison purely through links: the downstream bills of the requested
 * source bills, read from the link query, become the only rows selected. The request's field
 * filter map is not used in this mode. While walking the link rows it builds the response's map
 * from source bill id to target bill ids and the set of requested source bills that have
 * downstream bills. The primary key and bill number are appended to the request's compare fields,
 * the targets are read by key, and reading stops after 1001 rows with the over-size flag set.
 */
package kd.bos.ctcompare.service.tbillinfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ctbotp.link.CtBillTcQueryService;
import kd.bos.ctcompare.api.CtCpSBillInfos;
import kd.bos.ctcompare.api.CtCpTBillInfo;
import kd.bos.ctcompare.api.paramreq.GetCpBillInfosReq;
import kd.bos.ctcompare.api.paramres.GetCpBillInfosRes;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.runtime.CtBFRow;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 *
 * Description。 只根据联查来进行比对
 *
 */
public class CtCpSyncLinkTBillInfoServiceImpl extends AbstractCtCpTBillInfoService {


    @Override
    public GetCpBillInfosRes getCpBillInfos(GetCpBillInfosReq getCpBillInfosReq) {
        GetCpBillInfosRes getCpBillInfosRes=new  GetCpBillInfosRes();
        // 获取联查源单信息
        CtCpSBillInfos ctCpSBillInfos=getCpBillInfosReq.getCtCpSBillInfos();
        // Each returned link row pairs a source bill id with a downstream bill id in the target
        // entity named by the request.
        List<CtBFRow>  ctBFRows=CtBillTcQueryService.queryDownBillByEntityKey(ctCpSBillInfos.getTenantId(),ctCpSBillInfos.getAccountId(),
                ctCpSBillInfos.getEntityKey(),ctCpSBillInfos.getBillIds().toArray(new Long[0]), getCpBillInfosReq.getEntityKey());
        Set<Long>  tIds=new HashSet<>(16);
        Set<Long> hasDownBillIds=new HashSet<>(16);
        for(CtBFRow ctBFRow:ctBFRows){
            // Target ids are gathered into a set for each source id, so repeated links to one
            // target bill are stored once.
            if(getCpBillInfosRes.getLinkMap().containsKey(ctBFRow.getSId().getBillId())){
                getCpBillInfosRes.getLinkMap().get(ctBFRow.getSId().getBillId()).add(ctBFRow.getId().getBillId());
            }else{
                Set<Long> tBillIds=new HashSet<>();
                tBillIds.add(ctBFRow.getId().getBillId());
                getCpBillInfosRes.getLinkMap().put(ctBFRow.getSId().getBillId(),tBillIds);
            }
            // A source id is recorded only if it was one of the requested bills.
            if(ctCpSBillInfos.getBillIds().contains(ctBFRow.getSId().getBillId())){
                hasDownBillIds.add(ctBFRow.getSId().getBillId());
            }
            tIds.add(ctBFRow.getId().getBillId());
        }
        // 获取实体名称
        BillEntityType mainEntityType=(BillEntityType) EntityMetadataCache.getDataEntityType(getCpBillInfosReq.getEntityKey());
        String pkName=mainEntityType.getPrimaryKey().getName();
        String billNo=mainEntityType.getBillNo();
        // 生成主键过滤器
        QFilter qFilter=new QFilter(pkName,"in",tIds.toArray());
        // The key filter is the only condition, so the selected rows are exactly the linked
        // targets that still exist.
        List<QFilter> qFilters=new ArrayList<>(16);
        qFilters.add(qFilter);
        // The caller's field list is extended in place so that the select reads the key and bill
        // number.
        getCpBillInfosReq.getCpFields().add(mainEntityType.getPrimaryKey().getName());
        if(StringUtils.isNotBlank(billNo)){
            getCpBillInfosReq.getCpFields().add(billNo);
        }
        String selectSQLString=getCpBillInfosReq.getCpFields().stream().collect(Collectors.joining(","));
        ORM orm=ORM.create();
        List<CtCpTBillInfo> ctCpTBillInfos=new ArrayList<>();
        int rowSize=0;
        try(DataSet ds=orm.queryDataSet(this.getClass().getName(),getCpBillInfosReq.getEntityKey(),selectSQLString, qFilters.toArray(new QFilter[0]))){
            while(ds.hasNext()){
                Row row=ds.next();
                CtCpTBillInfo ctCpTBillInfo=new CtCpTBillInfo();
                ctCpTBillInfo.setId(row.getLong(pkName));
                if(StringUtils.isNotBlank(billNo)){
                    ctCpTBillInfo.setBillNo(row.getString(billNo));
                }
                // Every field but the primary key is stored as a string, including the bill
                // number.
                for(String cpField:getCpBillInfosReq.getCpFields()){
                    if(cpField.equals(pkName)){
                        continue;
                    }
                    ctCpTBillInfo.getFields().put(cpField,row.getString(cpField));
                }
                ctCpTBillInfos.add(ctCpTBillInfo);
                rowSize++;
                // With the check after adding, 1001 rows are kept when the flag is set.
                if(rowSize>1000){
                    getCpBillInfosRes.setOverMaxSize(true);
                    break;
                }
            }
        }

        // The set is copied into a list, so its order is not fixed.
        getCpBillInfosRes.setHasDownBillIds(new ArrayList<>(hasDownBillIds));
        getCpBillInfosRes.setCtCpTBillInfos(ctCpTBillInfos);
        getCpBillInfosRes.setHasDownBillIds(new ArrayList<>(hasDownBillIds));
        return getCpBillInfosRes;
    }
}
