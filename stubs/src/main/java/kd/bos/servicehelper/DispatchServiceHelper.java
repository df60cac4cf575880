/* Stand-in for the platform's remote service dispatch: calls, in process, the implementation registered for the service name. */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.mq.PlatformRegistration;

public class DispatchServiceHelper {
	/**
	 * appId is ignored in this stub, unlike the platform, which sends the call to that app's
	 * service.
	 */
	public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
		Object service = PlatformRegistration.newInstance("service." + serviceName);
		Object[] args = params == null ? new Object[0] : params;
		for (Method method : service.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
				try {
					return method.invoke(service, args);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					throw new IllegalStateException("Cannot call " + serviceName + "." + methodName, e);
				}
			}
		}
		throw new IllegalArgumentException("Service " + serviceName + " has no method " + methodName + " with " + args.length + " parameters");
	}
}
