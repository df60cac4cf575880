/*
 * Exposes a POST OpenAPI endpoint under /ctcp that returns comparison bill information for a
 * request. It delegates the request to CtCpGetBillInfosService and wraps the outcome in a
 * CustomApiResult. A non-null result becomes a success response. A null result and any exception
 * both become a failure response with code "1000" and the same localized message.
 */
package kd.bos.ctcompare.controller;

import javax.validation.Valid;

import kd.bos.ctcompare.api.paramreq.GetCpBillInfosReq;
import kd.bos.ctcompare.api.paramres.GetCpBillInfosRes;
import kd.bos.ctcompare.service.api.CtCpGetBillInfosService;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;

@ApiController(value = "bos", desc = "对比方案")
@ApiMapping(value = "/ctcp")
public class CtCpController {

    private Log log = LogFactory.getLog(CtCpController.class);

    @ApiPostMapping(value = "/getCpBillInfos", desc = "获取对比单据信息")
    public CustomApiResult<@ApiResponseBody(value = "GetCpBillInfosRes") GetCpBillInfosRes> getCpBillInfos(
            @Valid @ApiRequestBody(value = "获取主实体信息参数对象", required = true) GetCpBillInfosReq getCpBillInfosReq) {

        try {

            // A new service instance is built for every request, so no state is shared between
            // calls.
            CtCpGetBillInfosService ctCpGetBillInfosService = new CtCpGetBillInfosService();
            GetCpBillInfosRes getCpBillInfosRes = ctCpGetBillInfosService.getCpBillInfos(getCpBillInfosReq);
            if (getCpBillInfosRes != null) {
                return CustomApiResult.success(getCpBillInfosRes);
            }
            // A null result from the service counts as a failure.
            return CustomApiResult.fail("1000", ResManager.loadKDString("获取对比单据信息失败。", "CtCpController_0", "bos-ctcompare-mservice"));
        } catch (Exception ex) {

            // The exception is logged, and callers get the same response as for a null result.
            log.error(ex);
            return CustomApiResult.fail("1000", ResManager.loadKDString("获取对比单据信息失败。", "CtCpController_0", "bos-ctcompare-mservice"));
        }


    }


}
