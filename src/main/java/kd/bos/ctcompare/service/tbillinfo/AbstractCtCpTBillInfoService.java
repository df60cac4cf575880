package kd.bos.ctcompare.service.tbillinfo;

/**
 *
 * Description。获取目标单据信息服务基类
 *
 */
public class AbstractCtCpTBillInfoService implements ICtCpTBillInfoServie {


}
