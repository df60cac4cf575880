/*
 * Consumes a retry message and turns its bill ids into retry records for one comparison scheme.
 * The JSON message is parsed into CtCpReTryArgs, and the scheme's rule metadata gives the source
 * entity. Bill numbers are looked up for the ids when that entity has a bill number field. The
 * built records then go to CtCpBillReTryService.addCpBillReTryForNotExist.
 */
package kd.bos.ctcompare.retry.mq;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ctcompare.entity.retry.CtCpBillReTry;
import kd.bos.ctcompare.entity.retry.CtCpReTryArgs;
import kd.bos.ctcompare.enums.CtCpBillReTryStatus;
import kd.bos.ctcompare.metadata.CtCpRuleMetadata;
import kd.bos.ctcompare.retry.CtCpBillReTryService;
import kd.bos.ctcompare.servicehelper.CpRuleMetaServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.svc.mq.CtMqCommonArgs;
import kd.bos.svc.mq.ICtMqService;

public class CtCpReTryConsumer implements ICtMqService {
    private Log logger = LogFactory.getLog(CtCpReTryConsumer.class);

    @Override
    public void consumer(CtMqCommonArgs ctMqCommonArgs) {
        logger.info("开始消费执行统计数据任务.......");
        // The message body is the JSON that CtCpReTryPublisher writes from a CtCpReTryArgs.
        CtCpReTryArgs ctCpReTryArgs = SerializationUtils.fromJsonString(ctMqCommonArgs.getMessage(),
                CtCpReTryArgs.class);
        List<CtCpBillReTry> ctCpBillReTries = new ArrayList<>(16);
        CtCpRuleMetadata ctCpRuleMetadata = CpRuleMetaServiceHelper.loadMeta(ctCpReTryArgs.getCpScheme(), false);
        String sEntityKey = ctCpRuleMetadata.getRuleElement().getsEntityKey();
        BillEntityType billEntityType = (BillEntityType) EntityMetadataCache.getDataEntityType(sEntityKey);
        Map<Long, String> idNoMaps = new HashMap<>(16);
        // Entities without a bill number field skip the query, so every record is then saved
        // without a bill number.
        if (StringUtils.isNotBlank(billEntityType.getBillNo())) {
            String pk = billEntityType.getPrimaryKey()
                    .getName();
            // Only two columns are selected: the bill number field, then the primary key.
            String select = billEntityType.getBillNo() + "," + pk;
            List<QFilter> filters = new ArrayList<>();
            filters.add(new QFilter(pk, "in", ctCpReTryArgs.getBillIds()));
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(sEntityKey, select,
                    filters.toArray(new QFilter[0]));
            for (DynamicObject dynamicObject : dynamicObjects) {
                // Maps primary key to bill number; ids the query does not return stay absent from
                // the map.
                idNoMaps.put(dynamicObject.getLong(pk), dynamicObject.getString(billEntityType.getBillNo()));
            }
        }
        // One record is built per id in the message, in message order, whether or not its bill was
        // found.
        for (Long billId : ctCpReTryArgs.getBillIds()) {
            CtCpBillReTry ctCpBillReTry = new CtCpBillReTry();
            ctCpBillReTry.setBillId(billId);
            ctCpBillReTry.setCpScheme(ctCpReTryArgs.getCpScheme());
            // Each new record starts in status A, with create and update times both set to now.
            ctCpBillReTry.setStatus(CtCpBillReTryStatus.A.name());
            ctCpBillReTry.setCreateTime(new Date());
            ctCpBillReTry.setUpdateTime(new Date());
            // Ids with no matching row, or all ids when the lookup was skipped, keep no bill
            // number.
            if (idNoMaps.containsKey(billId)) {
                ctCpBillReTry.setBillNo(idNoMaps.get(billId));
            }
            ctCpBillReTries.add(ctCpBillReTry);
        }
        CtCpBillReTryService.addCpBillReTryForNotExist(ctCpReTryArgs.getCpScheme(), ctCpBillReTries);
    }
}
