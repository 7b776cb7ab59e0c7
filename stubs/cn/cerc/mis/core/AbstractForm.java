// Stand-in for the framework's base page: request, response and session, and the dispatch of a
// step name to the page's public method of that name ("execute" when none is given).
package cn.cerc.mis.core;

import cn.cerc.db.core.ISession;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AbstractForm implements IForm {
    private HttpServletRequest request;
    private HttpServletResponse response;
    private ISession session;

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }

    @Override
    public HttpServletRequest getRequest() {
        return request;
    }

    @Override
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    @Override
    public HttpServletResponse getResponse() {
        return response;
    }

    @Override
    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    @Override
    public AppClient getClient() {
        return new AppClient(request);
    }

    public boolean isPhone() {
        return getClient().isPhone();
    }

    /** The page's default step; a page without one has nothing at its bare address. */
    public IPage execute() throws Exception {
        throw new PageNotFoundException(getClass().getSimpleName() + ".execute");
    }

    @Override
    public String _call(String funcId) throws Exception {
        return callDefault(funcId);
    }

    public String callDefault(String funcId) throws Exception {
        String name = funcId == null || funcId.isEmpty() ? "execute" : funcId;
        Method method;
        try {
            method = getClass().getMethod(name);
        } catch (NoSuchMethodException e) {
            throw new PageNotFoundException(getClass().getSimpleName() + "." + name);
        }
        Object result;
        try {
            result = method.invoke(this);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception cause)
                throw cause;
            throw e;
        }
        if (result instanceof IPage page)
            return page.execute();
        return result == null ? null : result.toString();
    }

    public static class PageNotFoundException extends Exception {
        private static final long serialVersionUID = 1L;

        public PageNotFoundException(String message) {
            super(message);
        }
    }
}
