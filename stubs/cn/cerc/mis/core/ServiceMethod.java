// Stand-in for the framework's service dispatch: finds a service bean by its class name, checks the
// @DataValidate fields of a service method and runs it with headIn or dataIn.
package cn.cerc.mis.core;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;

public final class ServiceMethod {
    private static final Logger log = LoggerFactory.getLogger(ServiceMethod.class);

    private ServiceMethod() {
    }

    /** The class of the bean whose simple name is the given one, or null. */
    public static Class<?> findClass(String simpleName) {
        ApplicationContext context = SpringBean.context();
        if (context == null)
            return null;
        for (String name : context.getBeanDefinitionNames()) {
            Class<?> clazz = context.getType(name);
            if (clazz != null && ClassUtils.getUserClass(clazz).getSimpleName().equals(simpleName))
                return ClassUtils.getUserClass(clazz);
        }
        return null;
    }

    /** The public method of that name taking (IHandle, DataRow) or (IHandle, DataSet), or null. */
    public static Method findMethod(Class<?> clazz, String name) {
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(name) || Modifier.isStatic(method.getModifiers()))
                continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length == 2 && IHandle.class.isAssignableFrom(params[0])
                    && (params[1] == DataRow.class || params[1] == DataSet.class))
                return method;
        }
        return null;
    }

    /** Whether the method is a service method: public, of an object, (IHandle, DataRow|DataSet). */
    public static boolean isService(Method method) {
        Class<?>[] params = method.getParameterTypes();
        return Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers())
                && params.length == 2 && IHandle.class.isAssignableFrom(params[0])
                && (params[1] == DataRow.class || params[1] == DataSet.class);
    }

    /**
     * The message of the first @DataValidate of the method whose field the head does not hold, or
     * null when all are there.
     */
    public static String validate(Method method, DataRow headIn) {
        for (DataValidate item : method.getAnnotationsByType(DataValidate.class)) {
            if (headIn == null || !headIn.hasValue(item.value())) {
                String name = item.name().isEmpty() ? item.value() : item.name();
                return String.format(item.message(), name);
            }
        }
        return null;
    }

    /**
     * Runs the service method on the bean with the head of dataIn or dataIn itself, as the method
     * takes, after its checks. A boolean result gives state 1 or 0; a thrown exception gives its
     * message.
     */
    public static DataSet call(Object bean, Method method, IHandle handle, DataSet dataIn) {
        String message = validate(method, dataIn.head());
        if (message != null)
            return new DataSet().setMessage(message);
        Object arg = method.getParameterTypes()[1] == DataRow.class ? dataIn.head() : dataIn;
        Object result;
        try {
            result = method.invoke(bean, handle, arg);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            log.warn("{}.{}: {}", method.getDeclaringClass().getSimpleName(), method.getName(),
                    cause.toString());
            String text = cause.getMessage() == null ? cause.toString() : cause.getMessage();
            return new DataSet().setMessage(text);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (result == null && method.getReturnType() != void.class)
            return new DataSet();
        if (result instanceof DataSet dataOut)
            return dataOut;
        if (result instanceof Boolean ok)
            return new DataSet().setState(ok ? 1 : 0);
        return new DataSet().setState(1);
    }
}
