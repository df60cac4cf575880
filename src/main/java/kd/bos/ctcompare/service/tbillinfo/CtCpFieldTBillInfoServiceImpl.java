/*
 * Collects target bills for comparison using only the request's field filters, with no link
 * lookup, so the response's link map and downstream id list are never filled here. The entity
 * metadata supplies the primary key and bill number names, which are appended to the request's
 * compare fields before the select list is built. Each row becomes one bill info holding its id,
 * its bill number and its other compare fields as strings, and reading stops after 1001 rows with
 * the over-size flag set.
 */
package kd.bos.ctcompare.service.tbillinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.ctcompare.CtCpCreateQfilterHandler;
import kd.bos.ctcompare.api.CtCpTBillInfo;
import kd.bos.ctcompare.api.paramreq.GetCpBillInfosReq;
import kd.bos.ctcompare.api.paramres.GetCpBillInfosRes;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 *
 * Description。 只根据维度对比
 *
 */
public class CtCpFieldTBillInfoServiceImpl extends AbstractCtCpTBillInfoService{


    @Override
    public GetCpBillInfosRes getCpBillInfos(GetCpBillInfosReq getCpBillInfosReq) {
        GetCpBillInfosRes getCpBillInfosRes=new  GetCpBillInfosRes();
        // 获取实体名称
        BillEntityType mainEntityType=(BillEntityType) EntityMetadataCache.getDataEntityType(getCpBillInfosReq.getEntityKey());
        String pkName=mainEntityType.getPrimaryKey().getName();
        String billNo=mainEntityType.getBillNo();
        CtCpCreateQfilterHandler ctCpCreateQfilterHandler=new CtCpCreateQfilterHandler(mainEntityType);
        List<QFilter> qFilters=new ArrayList<>(16);
        // These filters are the only conditions on the query, since no primary key filter is added
        // in this mode.
        for(Map.Entry<String,List<String>> entry:getCpBillInfosReq.getFilterMap().entrySet()){
            qFilters.add(ctCpCreateQfilterHandler.createQFilter(entry.getKey(),entry.getValue()));
        }
        // The bill number is appended before the primary key, the reverse of the other two modes,
        // which changes only the column order of the select.
        if(StringUtils.isNotBlank(billNo)){
            getCpBillInfosReq.getCpFields().add(billNo);
        }
        getCpBillInfosReq.getCpFields().add(mainEntityType.getPrimaryKey().getName());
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
                // The primary key is skipped because it is already held as the id, while the bill
                // number is still copied into the fields map.
                for(String cpField:getCpBillInfosReq.getCpFields()){
                    if(cpField.equals(pkName)){
                        continue;
                    }
                    ctCpTBillInfo.getFields().put(cpField,row.getString(cpField));
                }
                ctCpTBillInfos.add(ctCpTBillInfo);
                rowSize++;
                // The check runs after adding, so a result with the flag set holds 1001 rows.
                if(rowSize>1000){
                    getCpBillInfosRes.setOverMaxSize(true);
                    break;
                }
            }
        }

        // Only the bill list and the over-size flag are set in this mode.
        getCpBillInfosRes.setCtCpTBillInfos(ctCpTBillInfos);
        return getCpBillInfosRes;
    }

}
