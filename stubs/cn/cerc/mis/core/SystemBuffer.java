// Stand-in for the framework's names of system caches in Redis; each group starts at its own
// number, so every constant begins its keys with a number no other buffer kind uses.
package cn.cerc.mis.core;

import cn.cerc.db.redis.IBufferKey;

public class SystemBuffer {

    /** Caches of a sign-in token. */
    public enum Token implements IBufferKey {
        /** The user details of a token. */
        UserInfoHash,
        /** The tokens a user is working with. */
        WorkingSet;

        @Override
        public int getStartingPoint() {
            return 10;
        }
    }

    /** Caches of a user. */
    public enum User implements IBufferKey {
        /** A device a user signed in with. */
        device,
        /** A list of users. */
        UserList;

        @Override
        public int getStartingPoint() {
            return 20;
        }
    }

    /** Caches of services. */
    public enum Service implements IBufferKey {
        /** Results that services keep. */
        Cache;

        @Override
        public int getStartingPoint() {
            return 30;
        }
    }
}
