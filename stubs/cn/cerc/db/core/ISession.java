// Stand-in for the framework's session: corp no, user code and name, plus free properties.
package cn.cerc.db.core;

public interface ISession {
    String CORP_NO = "corp_no";
    String USER_CODE = "user_code";
    String USER_NAME = "user_name";
    String INDUSTRY = "industry";

    Object getProperty(String key);

    void setProperty(String key, Object value);

    default String getCorpNo() {
        return (String) getProperty(CORP_NO);
    }

    default String getUserCode() {
        return (String) getProperty(USER_CODE);
    }

    default String getUserName() {
        return (String) getProperty(USER_NAME);
    }

    /** The industry of the session; without one, the industry of the site from settings. */
    default String getIndustry() {
        Object value = getProperty(INDUSTRY);
        return value != null ? (String) value : ServerConfig.industry();
    }
}
