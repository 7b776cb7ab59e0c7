package site.diteng.common.sign;

import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;

/**
 * The handle for calling the public API services ({@link PApiServices}) on behalf of the caller.
 * Those services run in this program, so the token carries the caller's session.
 */
public class PApiToken extends Handle {

    /**
     * Passes owner to Handle and adds nothing of its own.
     */
    public PApiToken(IHandle owner) {
        super(owner);
    }
}
