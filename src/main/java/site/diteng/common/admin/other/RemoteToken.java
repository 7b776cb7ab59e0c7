package site.diteng.common.admin.other;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;

/**
 * A handle for calling a service of another company: the same user and connection as the handle
 * it is made from, with the target company as its corp.
 */
public class RemoteToken implements IHandle {
    private ISession session;

    public RemoteToken(IHandle handle, String targetCorpNo) {
        // Properties set through this token still land on the caller's session, which the wrapper
        // shares.
        this.session = new TargetSession(handle.getSession(), targetCorpNo);
    }

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        // A session set here replaces the wrapper, so the target corp is lost and the new session
        // answers its own corp no.
        this.session = session;
    }

    /** The session of the caller, answering the target company as its corp no. */
    private static class TargetSession implements ISession {
        private final ISession owner;
        private final String corpNo;

        TargetSession(ISession owner, String corpNo) {
            this.owner = owner;
            this.corpNo = corpNo;
        }

        @Override
        public Object getProperty(String key) {
            // Only the corp no is overridden; every other property comes from the caller, and with
            // no owner all are null.
            if (CORP_NO.equals(key))
                return corpNo;
            return owner == null ? null : owner.getProperty(key);
        }

        @Override
        public void setProperty(String key, Object value) {
            // Writes pass to the caller, so setting CORP_NO here leaves this session still
            // answering the target corp.
            if (owner != null)
                owner.setProperty(key, value);
        }
    }
}
