/*
 * Sends a request body to a remote tenant's API through CtsyApiDispatchServiceHelper, taking the
 * endpoint path from the CtCpApiUrlEnum value.
 */
package kd.bos.ctcompare.utils;

import kd.bos.ctcompare.enums.CtCpApiUrlEnum;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;

/**
 * @package kd.bos.ctcompare.utils
 * @className ApiUtils
 */
public class ApiUtils {

    private static Log log = LogFactory.getLog(CtBotpApiUtils.class);

    /**
     * 请求远程平台
     * @param tenantCode
     * @param accountId
     * @param ctCpApiUrlEnum
     * @param body
     * @return
     */
    public static String post(String tenantCode, String accountId, CtCpApiUrlEnum ctCpApiUrlEnum,
                              String body) {
        // Before each call the body is logged, serialized to JSON again, together with the tenant,
        // account and URL; the final true is passed to the dispatcher unchanged.
        log.info("param body:{},tenantCode:{},accountId:{},api:{}",SerializationUtils.toJsonString(body), tenantCode, accountId, ctCpApiUrlEnum.getUrl());
        return CtsyApiDispatchServiceHelper.post(tenantCode, accountId, ctCpApiUrlEnum.getUrl(), body,true);
    }

}
