// Stand-in for the framework's configuration reader, over the settings of ServerConfig.
package cn.cerc.db.core;

public class ConfigReader {
    private static final ConfigReader instance = new ConfigReader();

    public static ConfigReader instance() {
        return instance;
    }

    public String getProperty(String key) {
        return ServerConfig.get(key);
    }
}
