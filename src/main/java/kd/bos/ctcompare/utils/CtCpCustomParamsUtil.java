/*
 * Reads one custom system parameter by key from the cached parameter store. It returns an empty
 * string when the key is absent or the read fails.
 */
package kd.bos.ctcompare.utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.param.CustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.impl.ParameterReaderServiceImpl;

/**
 * @package kd.bos.ctcompare.utils
 * @className CtCpCustomParamsUtil
 */
public class CtCpCustomParamsUtil {

    private static final Log log = LogFactory.getLog(CtCpCustomParamsUtil.class);

    /**
     * 差异账查询源单上限的参数键
     */
    public static final String KEY_CTCP_QUREYSBILL_MAX = "CTCP_QUREYSBILL_MAX";

    /**
     * ParameterReaderServiceImpl 系统参数服务类
     */
    private static ParameterReaderServiceImpl parameterReaderService = new ParameterReaderServiceImpl();

    /**
     * @param key
     * @return key对应的值，出现异常就返回空
     */
    public static String getCustomParamsParamByKey(String key) {
        try {
            // The reader takes a set of keys, so the single requested key is wrapped in a
            // one-element set.
            Set<String> keySet = new HashSet<>();
            keySet.add(key);

            CustomParam customParam = new CustomParam();
            customParam.setSearchKeySet(keySet);
            Map<String, String> customParamResult = parameterReaderService.loadCustomParameterFromCache(customParam);

            // An absent key maps to an empty string, so callers cannot tell an unset parameter
            // from a failed read.
            return customParamResult.getOrDefault(key, "");
        } catch (Exception e) {
            // Any exception is logged and not rethrown, and the method falls through to return an
            // empty string.
            log.error(e);
        }

        return "";
    }
}
