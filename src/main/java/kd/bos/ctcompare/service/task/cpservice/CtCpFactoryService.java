/*
 * Maps a comparison type to a new service instance on every call; any other type yields null, and
 * a null type throws NullPointerException in the switch.
 */
package kd.bos.ctcompare.service.task.cpservice;

import kd.bos.ctcompare.enums.CtCpType;

public class CtCpFactoryService {

    public static ICtCpServie getCtCpService(CtCpType ctCpType) {
        switch (ctCpType) {
            case SYNCLINK:
                return new CtCpSyncLinkServiceImpl();
            case FIELD:
                return new CtCpFieldServiceImpl();
            case ALL:
                return new CtCpAllServiceImpl();
            default:
                return null;
        }
    }
}
