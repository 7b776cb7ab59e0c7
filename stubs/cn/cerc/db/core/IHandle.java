// Stand-in for the framework's handle: anything that carries a session (corp, user, connection).
package cn.cerc.db.core;

public interface IHandle {

    ISession getSession();

    void setSession(ISession session);

    default String getCorpNo() {
        return getSession().getCorpNo();
    }

    default String getUserCode() {
        return getSession().getUserCode();
    }

    default String getUserName() {
        return getSession().getUserName();
    }

    default String getIndustry() {
        return getSession().getIndustry();
    }
}
