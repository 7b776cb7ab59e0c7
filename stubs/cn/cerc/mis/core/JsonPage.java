// Stand-in for the framework's JSON page: a step's result written as JSON, either the values put
// in (with result and message from setResultMessage) or one object given by setData.
package cn.cerc.mis.core;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletResponse;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonPage implements IPage {
    private static final ObjectMapper mapper = new ObjectMapper();
    private final IForm form;
    private final Map<String, Object> items = new LinkedHashMap<>();
    private Object data;

    public JsonPage(IForm form) {
        this.form = form;
    }

    @Override
    public IForm getForm() {
        return form;
    }

    public JsonPage put(String key, Object value) {
        items.put(key, value);
        return this;
    }

    /** Puts result (true on success) and message. */
    public JsonPage setResultMessage(boolean result, String message) {
        items.put("result", result);
        items.put("message", message);
        return this;
    }

    /** Makes the object the whole of what is written. */
    public JsonPage setData(Object data) {
        this.data = data;
        return this;
    }

    @Override
    public String execute() throws JsonProcessingException {
        HttpServletResponse response = form == null ? null : form.getResponse();
        if (response != null)
            response.setContentType("application/json;charset=UTF-8");
        return mapper.writeValueAsString(data != null ? data : items);
    }
}
