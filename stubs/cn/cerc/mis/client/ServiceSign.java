// Stand-in for the framework's service sign: names a service method as "SvrX.method"; a call runs
// that method of the bean whose class is SvrX, in process, and gives a new sign with the result.
package cn.cerc.mis.client;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;
import cn.cerc.mis.core.ServiceMethod;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Consumer;

public class ServiceSign {
    private final String id;
    private DataSet dataOut;

    public ServiceSign(String id) {
        this.id = id;
    }

    private ServiceSign(String id, DataSet dataOut) {
        this.id = id;
        this.dataOut = dataOut;
    }

    /** "SvrX.method". */
    public String id() {
        return id;
    }

    /** Calls the service with an empty dataIn. */
    public ServiceSign callLocal(IHandle handle) {
        return call(handle, new DataSet());
    }

    public ServiceSign callLocal(IHandle handle, DataRow headIn) {
        return call(handle, headIn.toDataSet());
    }

    public ServiceSign callLocal(IHandle handle, DataSet dataIn) {
        return call(handle, dataIn);
    }

    /** Calls the service for the corp of the token. */
    public ServiceSign callRemote(IHandle token, DataRow headIn) {
        return call(token, headIn.toDataSet());
    }

    private ServiceSign call(IHandle handle, DataSet dataIn) {
        int dot = id.indexOf('.');
        String service = dot < 0 ? id : id.substring(0, dot);
        String name = dot < 0 ? "execute" : id.substring(dot + 1);
        Class<?> clazz = ServiceMethod.findClass(service);
        Method method = clazz == null ? null : ServiceMethod.findMethod(clazz, name);
        if (method == null)
            return new ServiceSign(id, new DataSet().setMessage(String.format("服务 %s 不存在", id)));
        Object bean = SpringBean.context().getBean(clazz);
        return new ServiceSign(id, ServiceMethod.call(bean, method, handle, dataIn));
    }

    /** The result of the call; null on a sign that was not called. */
    public DataSet dataOut() {
        return dataOut;
    }

    public boolean isOk() {
        return dataOut != null && dataOut.isOk();
    }

    public boolean isFail() {
        return !isOk();
    }

    /** Whether the call failed; on failure the message is handed to the action first. */
    public boolean isFail(Consumer<String> action) {
        if (isFail())
            action.accept(message());
        return isFail();
    }

    public String message() {
        return dataOut == null ? "" : dataOut.message();
    }

    /** The result, or the failure thrown as ServiceExecuteException. */
    public DataSet elseThrow() throws ServiceExecuteException {
        if (isFail())
            throw new ServiceExecuteException(message());
        return dataOut;
    }

    /** Prints the sign line, as the sign classes hold it, of each service method of the class. */
    public static void buildSourceCode(Class<?> clazz) {
        Arrays.stream(clazz.getMethods())
                .filter(ServiceMethod::isService)
                .map(Method::getName)
                .distinct()
                .sorted(Comparator.naturalOrder())
                .forEach(name -> System.out.printf(
                        "public static final ServiceSign %s = new ServiceSign(\"%s.%s\");%n", name,
                        clazz.getSimpleName(), name));
    }

    @Override
    public String toString() {
        return id;
    }
}
