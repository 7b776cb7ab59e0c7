package site.diteng.csp.api;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.ServiceMethod;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.springframework.util.ClassUtils;

/**
 * The platform's central server. Its services run in this program: {@link #target(Class)} gives
 * the bean that implements an API interface, checking the {@code @DataValidate} fields of the
 * implementing method before each call.
 */
public class CspServer {

    /**
     * The service bean implementing the API. A call whose required field is missing from headIn
     * (or the head of dataIn) returns a failed DataSet with the check's message and does not reach
     * the bean. An API that no bean implements fails each call with a message saying so.
     */
    public static <T> T target(Class<T> api) {
        // The bean is looked up once, here, and kept by the proxy. A bean registered after this
        // call is not seen. Checking the bean names first avoids calling Application.getBean for a
        // type that has no bean.
        boolean found = SpringBean.context().getBeanNamesForType(api).length > 0;
        Object bean = found ? Application.getBean(api) : null;
        // Every call on the proxy goes through invoke, including Object's methods.
        InvocationHandler handler = (proxy, method, args) -> invoke(api, bean, proxy, method, args);
        // The proxy implements only the API interface, so only its methods and Object's reach
        // invoke.
        return api.cast(Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] { api }, handler));
    }

    private static Object invoke(Class<?> api, Object bean, Object proxy, Method method, Object[] args)
            throws Throwable {
        // Object's methods are answered by the proxy itself, without the bean and without the
        // field check. Two proxies are equal only when they are the same instance, even over the
        // same bean.
        if (method.getDeclaringClass() == Object.class) {
            return switch (method.getName()) {
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                default -> api.getSimpleName() + (bean == null ? "" : ":" + bean);
            };
        }
        // An API with no bean never throws here. A DataSet method returns a failed DataSet, and a
        // boolean method returns false.
        if (bean == null)
            return fail(method, String.format(Lang.as("服务 %s.%s 不存在"), api.getSimpleName(),
                    method.getName()));
        // The annotations are read from the user class's method, not from the interface or a
        // generated subclass. getMethod sees only public methods and needs the exact name and
        // parameter types. The bean implements the API, so such a method exists.
        Method impl = ClassUtils.getUserClass(bean).getMethod(method.getName(), method.getParameterTypes());
        DataRow headIn = null;
        // The last DataRow or DataSet argument supplies the head. With neither, for example a
        // String argument, headIn stays null.
        for (Object arg : args == null ? new Object[0] : args) {
            if (arg instanceof DataRow row)
                headIn = row;
            else if (arg instanceof DataSet dataIn)
                headIn = dataIn.head();
        }
        String message = ServiceMethod.validate(impl, headIn);
        // A non-null message means a required field is missing, and the bean is not called.
        if (message != null)
            return fail(method, message);
        try {
            // Unwrapping the exception lets the caller get the bean's own exception rather than
            // one wrapped by reflection.
            return method.invoke(bean, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** A failed result of the method's type: a DataSet with the message, or false. */
    private static Object fail(Method method, String message) {
        Class<?> type = method.getReturnType();
        // Both DataSet and a broader type such as Object count as DataSet results.
        if (type.isAssignableFrom(DataSet.class))
            return new DataSet().setMessage(message);
        if (type == boolean.class || type == Boolean.class)
            return false;
        // Any other return type cannot carry a failure, so the check's message is thrown instead.
        throw new IllegalStateException(message);
    }
}
