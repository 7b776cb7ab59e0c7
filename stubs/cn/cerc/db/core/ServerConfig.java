// Stand-in for the framework's settings reader: application.properties on the classpath,
// overridden by Java system properties of the same name.
package cn.cerc.db.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

@org.springframework.stereotype.Component
public class ServerConfig {
    private static final Properties items = new Properties();

    static {
        try (InputStream in = ServerConfig.class.getResourceAsStream("/application.properties")) {
            if (in != null)
                items.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String get(String key, String def) {
        String value = System.getProperty(key);
        if (value != null)
            return value;
        return items.getProperty(key, def);
    }

    public static String get(String key) {
        return get(key, null);
    }

    /** The industry code of this site (setting app.industry), e.g. csp. */
    public static String industry() {
        return get("app.industry", "csp");
    }

    public String getIndustry() {
        return industry();
    }

    public static int getInt(String key, int def) {
        String value = get(key);
        return value == null || value.isBlank() ? def : Integer.parseInt(value.trim());
    }
}
