/*
 * Maps a comparison type to a new instance of the matching target bill service: link only, field
 * only, or both combined.
 */
package kd.bos.ctcompare.service.tbillinfo;

import kd.bos.ctcompare.enums.CtCpType;

public class CtCpTBillInfoFactoryService {


    /**
     * Each call returns a new instance, any other enum value yields null, and a null type throws
     * NullPointerException from the switch.
     */
    public static ICtCpTBillInfoServie getCtCpService(CtCpType ctCpType){
         switch (ctCpType){
             case SYNCLINK: return new CtCpSyncLinkTBillInfoServiceImpl();
             case FIELD:return new CtCpFieldTBillInfoServiceImpl();
             case ALL:return new CtCpAllTBillInfoServiceImpl();
             default:return null;
         }
    }
}
