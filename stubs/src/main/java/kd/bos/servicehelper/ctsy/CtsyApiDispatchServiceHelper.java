/*
 * Stand-in for the platform's cross-tenant OpenAPI call: runs, in process and as the target tenant
 * and account, the registered controller method whose @ApiMapping + @ApiPostMapping path is the
 * url, and returns the JSON of its CustomApiResult envelope.
 */
package kd.bos.servicehelper.ctsy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.mq.PlatformRegistration;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;

public class CtsyApiDispatchServiceHelper {
	public static String post(String tenantId, String accountId, String apiUrl, String jsonBody, boolean flag) {
		RequestContext caller = RequestContext.get();
		RequestContext.create(tenantId, accountId, caller == null ? 0L : caller.getCurrUserId());
		Object result;
		try {
			result = invoke(apiUrl, jsonBody);
		} catch (InvocationTargetException e) {
			result = CustomApiResult.fail("500", String.valueOf(e.getCause()));
		} catch (Exception e) {
			result = CustomApiResult.fail("500", String.valueOf(e));
		} finally {
			RequestContext.set(caller);
		}
		return JSON.toJSONString(result, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNonStringKeyAsString);
	}

	private static Object invoke(String apiUrl, String jsonBody) throws Exception {
		String controllers = PlatformRegistration.get("openapi.controllers");
		for (String name : controllers == null ? new String[0] : controllers.split(",")) {
			Class<?> cls = Class.forName(name.trim());
			ApiMapping mapping = cls.getAnnotation(ApiMapping.class);
			for (Method method : cls.getMethods()) {
				ApiPostMapping post = method.getAnnotation(ApiPostMapping.class);
				if (mapping != null && post != null && apiUrl.equals(mapping.value() + post.value())) {
					Object controller = cls.getDeclaredConstructor().newInstance();
					if (method.getParameterCount() == 0) {
						return method.invoke(controller);
					}
					return method.invoke(controller, (Object) JSON.parseObject(jsonBody, method.getGenericParameterTypes()[0]));
				}
			}
		}
		throw new IllegalArgumentException("No OpenAPI controller method for " + apiUrl);
	}
}
