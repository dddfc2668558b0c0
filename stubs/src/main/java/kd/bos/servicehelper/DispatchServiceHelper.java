package kd.bos.servicehelper;

import java.lang.reflect.Method;

import kd.bos.exception.KDBizException;

/**
 * Stand-in of the host platform's cross-app service call: the service of app "mal" is the
 * stand-in class kd.scm.malcore.service.&lt;service&gt;, and the method is called on it by name.
 */
public class DispatchServiceHelper {

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        try {
            // Only the service name picks the class here; cloud and app, which the platform routes
            // by, show up only in error text.
            Class<?> clazz = Class.forName("kd.scm.malcore.service." + service);
            for (Method candidate : clazz.getMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                    return candidate.invoke(clazz.getDeclaredConstructor().newInstance(), args);
                }
            }
            throw new KDBizException("no method " + method + " in " + service);
        } catch (ReflectiveOperationException e) {
            throw new KDBizException(cloud + "." + app + "." + service + "." + method + ": " + e);
        }
    }
}
