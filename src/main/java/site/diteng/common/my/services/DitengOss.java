package site.diteng.common.my.services;

import cn.cerc.db.mongo.MongoOSS;

import org.springframework.stereotype.Component;

/**
 * The platform's file storage as pages see it: where stored files are reached, and the address of a
 * stored file. Files are kept by {@link MongoOSS} in the folder named in the settings.
 */
@Component
public class DitengOss {

    /** The address stored files are reached at (setting oss.site), without a trailing slash. */
    public String host() {
        return MongoOSS.site();
    }

    /**
     * The address of a stored file given by its key; a value that already is an address is returned
     * as it is, and an empty one stays empty.
     */
    public String getCommonFile(String file) {
        if (file == null || file.isEmpty())
            return "";
        // Absolute and site-rooted addresses pass through, so a column may hold a key or an
        // address; e.g. "a/b.png" becomes a storage address while "/images/x.png" is kept.
        if (file.startsWith("http://") || file.startsWith("https://") || file.startsWith("/"))
            return file;
        return MongoOSS.url(file);
    }
}
