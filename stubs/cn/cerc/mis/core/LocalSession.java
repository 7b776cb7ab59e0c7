// Stand-in for sign-in, which is not rebuilt: every session belongs to the corp and user named in
// settings (session.corpNo, session.userCode, session.userName).
package cn.cerc.mis.core;

import cn.cerc.db.core.ISession;
import cn.cerc.db.core.ServerConfig;

import java.util.HashMap;
import java.util.Map;

public class LocalSession implements ISession {
    private final Map<String, Object> items = new HashMap<>();

    public LocalSession() {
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
