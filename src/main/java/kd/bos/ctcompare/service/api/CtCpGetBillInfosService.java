/*
 * Picks the bill info service for the request's comparison type and delegates to it.
 * CtCpType.valueOf throws for a type name that is not an enum constant.
 */
package kd.bos.ctcompare.service.api;

import kd.bos.ctcompare.api.paramreq.GetCpBillInfosReq;
import kd.bos.ctcompare.api.paramres.GetCpBillInfosRes;
import kd.bos.ctcompare.enums.CtCpType;
import kd.bos.ctcompare.service.tbillinfo.CtCpTBillInfoFactoryService;

public class CtCpGetBillInfosService {
    public GetCpBillInfosRes getCpBillInfos(GetCpBillInfosReq getCpBillInfosReq) {
        return CtCpTBillInfoFactoryService.getCtCpService(CtCpType.valueOf(getCpBillInfosReq.getCpType()))
                .getCpBillInfos(getCpBillInfosReq);
    }
}
