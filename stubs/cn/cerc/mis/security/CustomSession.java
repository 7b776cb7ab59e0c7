// Stand-in for the framework's session: corp no, user code and user name start as given in
// settings (session.corpNo, session.userCode, session.userName), plus free properties.
package cn.cerc.mis.security;

import cn.cerc.db.core.ISession;
import cn.cerc.db.core.ServerConfig;

import java.util.HashMap;
import java.util.Map;

public class CustomSession implements ISession {
    private final Map<String, Object> items = new HashMap<>();

    public CustomSession() {
        items.put(CORP_NO, ServerConfig.get("session.corpNo", "000000"));
        items.put(USER_CODE, ServerConfig.get("session.userCode", "admin"));
        items.put(USER_NAME, ServerConfig.get("session.userName", "admin"));
    }

    @Override
    public Object getProperty(String key) {
        return items.get(key);
    }

    @Override
    public void setProperty(String key, Object value) {
        items.put(key, value);
    }
}
