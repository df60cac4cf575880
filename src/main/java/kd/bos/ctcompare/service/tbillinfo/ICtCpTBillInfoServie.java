/*
 * Contract for services that gather target bill information for a comparison request and return
 * it.
 */
package kd.bos.ctcompare.service.tbillinfo;

import kd.bos.ctcompare.api.paramreq.GetCpBillInfosReq;
import kd.bos.ctcompare.api.paramres.GetCpBillInfosRes;

/**
 *
 * Description。 获取目标单据信息接口
 *
 */
public interface ICtCpTBillInfoServie {

     /**
      * The default returns null, so a class that does not override this method answers every
      * request with null.
      */
     default GetCpBillInfosRes getCpBillInfos(GetCpBillInfosReq getCpBillInfosReq){
          return null;
     }
}
