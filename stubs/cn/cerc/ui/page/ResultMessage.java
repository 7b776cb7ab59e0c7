// Stand-in for the framework's result of a script call: result flag, message, data and address,
// written as JSON.
package cn.cerc.ui.page;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResultMessage {
    private boolean result;
    private String message;
    private Object data;
    private String url;

    public boolean isResult() {
        return result;
    }

    public ResultMessage setResult(boolean result) {
        this.result = result;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ResultMessage setMessage(String message) {
        this.message = message;
        return this;
    }

    public Object getData() {
        return data;
    }

    public ResultMessage setData(Object data) {
        this.data = data;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ResultMessage setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public String toString() {
        Map<String, Object> items = new LinkedHashMap<>();
        items.put("result", result);
        items.put("message", message);
        if (data != null)
            items.put("data", data);
        if (url != null)
            items.put("url", url);
        try {
            return new ObjectMapper().writeValueAsString(items);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
}
