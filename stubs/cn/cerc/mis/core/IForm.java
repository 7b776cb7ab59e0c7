// Stand-in for the framework's form: a page bean reached at /forms/FormId.funcId.
package cn.cerc.mis.core;

import cn.cerc.db.core.IHandle;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.util.ClassUtils;

public interface IForm extends IHandle {

    HttpServletRequest getRequest();

    void setRequest(HttpServletRequest request);

    HttpServletResponse getResponse();

    void setResponse(HttpServletResponse response);

    AppClient getClient();

    /** The FormId: the page's class name, which is also its menu code. */
    default String getId() {
        return ClassUtils.getUserClass(getClass()).getSimpleName();
    }

    /** Runs the step funcId and gives what is to be written out. */
    String _call(String funcId) throws Exception;
}
