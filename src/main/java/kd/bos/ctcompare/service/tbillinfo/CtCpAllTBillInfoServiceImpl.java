/*
 * Collects target bills for comparison by first finding the downstream bills linked to the
 * requested source bills, then querying only those targets and narrowing them further by the
 * request's field filters. While walking the link rows it fills the response's link map, from
 * source bill id to target bill ids, and records which requested source bills have downstream
 * bills. The selected columns are the request's compare fields plus the primary key and bill
 * number, and both are appended to the request's own field list, so the call changes its input.
 * Reading stops once more than 1000 rows arrive, and the over-size flag is then set.
 */
package kd.bos.ctcompare.service.tbillinfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ctbotp.link.CtBillTcQueryService;
import kd.bos.ctcompare.CtCpCreateQfilterHandler;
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
 * Description。对比所有数据字段
 *
 */
public class CtCpAllTBillInfoServiceImpl extends AbstractCtCpTBillInfoService {

    @Override
    public GetCpBillInfosRes getCpBillInfos(GetCpBillInfosReq getCpBillInfosReq) {
        GetCpBillInfosRes getCpBillInfosRes=new  GetCpBillInfosRes();
         // 获取联查源单信息
        CtCpSBillInfos ctCpSBillInfos=getCpBillInfosReq.getCtCpSBillInfos();
        // Link lookup runs from the source entity and its bill ids to the requested target entity
        // key, and each returned row pairs a source bill id with a downstream bill id.
        List<CtBFRow>  ctBFRows=CtBillTcQueryService.queryDownBillByEntityKey(ctCpSBillInfos.getTenantId(),ctCpSBillInfos.getAccountId(),
                ctCpSBillInfos.getEntityKey(),ctCpSBillInfos.getBillIds().toArray(new Long[0]), getCpBillInfosReq.getEntityKey());
        Set<Long>  tIds=new HashSet<>(16);
        Set<Long> hasDownBillIds=new HashSet<>(16);
        for(CtBFRow ctBFRow:ctBFRows){
            // Rows are grouped by source bill id, and because each group is a set, a target bill
            // reached through several rows is stored once.
            if(getCpBillInfosRes.getLinkMap().containsKey(ctBFRow.getSId().getBillId())){
                getCpBillInfosRes.getLinkMap().get(ctBFRow.getSId().getBillId()).add(ctBFRow.getId().getBillId());
            }else{
                Set<Long> tBillIds=new HashSet<>();
                tBillIds.add(ctBFRow.getId().getBillId());
                getCpBillInfosRes.getLinkMap().put(ctBFRow.getSId().getBillId(),tBillIds);
            }
            // Only source ids that were in the request count as having downstream bills.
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
        // The primary key filter goes in first, and each filter map entry then adds one more
        // filter for its field and values, so a row must meet all of them.
        CtCpCreateQfilterHandler ctCpCreateQfilterHandler=new CtCpCreateQfilterHandler(mainEntityType);
        List<QFilter> qFilters=new ArrayList<>(16);
        qFilters.add(qFilter);
        for(Map.Entry<String,List<String>> entry:getCpBillInfosReq.getFilterMap().entrySet()){
            qFilters.add(ctCpCreateQfilterHandler.createQFilter(entry.getKey(),entry.getValue()));
        }
        // The primary key and bill number are added to the caller's list so that the select reads
        // them and the row loop below can copy them.
        getCpBillInfosReq.getCpFields().add(mainEntityType.getPrimaryKey().getName());
        if(StringUtils.isNotBlank(billNo)){
            getCpBillInfosReq.getCpFields().add(billNo);
        }
        // Field names joined with commas form the select list, so a field with no bill number
        // column adds only the key.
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
                // Every compare field except the primary key is copied as a string, so the bill
                // number ends up both in the bill number property and in the fields map.
                for(String cpField:getCpBillInfosReq.getCpFields()){
                    if(cpField.equals(pkName)){
                        continue;
                    }
                    ctCpTBillInfo.getFields().put(cpField,row.getString(cpField));
                }
                ctCpTBillInfos.add(ctCpTBillInfo);
                rowSize++;
                 // The count is checked after the row is added, so the loop stops at the 1001st
                 // row and the list keeps all 1001 rows when the flag is set.
                 if(rowSize>1000){
                     getCpBillInfosRes.setOverMaxSize(true);
                     break;
                 }
            }
        }
        // The response receives a list copy of the set, so its order is not fixed.
        getCpBillInfosRes.setHasDownBillIds(new ArrayList<>(hasDownBillIds));
        getCpBillInfosRes.setCtCpTBillInfos(ctCpTBillInfos);
        return getCpBillInfosRes;
    }
}
