// Stand-in for the framework's file storage (MongoDB GridFS / OSS): files are kept under the folder
// of setting oss.folder, a file's key being its path there; its address is oss.site + "/" + key.
package cn.cerc.db.mongo;

import cn.cerc.db.core.ServerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class MongoOSS {

    /** The folder holding the files (setting oss.folder). */
    public static Path folder() {
        return Path.of(ServerConfig.get("oss.folder", "/tmp/sytenix-oss"));
    }

    /** The address the files are reached at (setting oss.site), without a trailing slash. */
    public static String site() {
        String site = ServerConfig.get("oss.site", "/oss");
        return site.endsWith("/") ? site.substring(0, site.length() - 1) : site;
    }

    /** The address of a key. */
    public static String url(String key) {
        return site() + "/" + key;
    }

    /** The key of an address or of a key. */
    public static String key(String url) {
        String site = site() + "/";
        String key = url.startsWith(site) ? url.substring(site.length()) : url;
        while (key.startsWith("/"))
            key = key.substring(1);
        return key;
    }

    private static Path path(String key) {
        Path root = folder().toAbsolutePath().normalize();
        Path path = root.resolve(key(key)).normalize();
        if (!path.startsWith(root) || path.equals(root))
            throw new IllegalArgumentException("not a file key: " + key);
        return path;
    }

    /** Stores the stream under the key, replacing an older file; returns the file's address. */
    public static String upload(String key, InputStream input, String contentType) {
        Path path = path(key);
        try {
            Files.createDirectories(path.getParent());
            Files.copy(input, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return url(key(key));
    }

    /** Removes the file of the address (or key); an empty or unknown one is ignored. */
    public static void delete(String url) {
        if (url == null || url.isBlank())
            return;
        try {
            Files.deleteIfExists(path(url));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The keys of the files in the folder of the key, sorted. */
    public static List<String> list(String folderKey) {
        Path root = folder().toAbsolutePath().normalize();
        Path dir = path(folderKey);
        List<String> items = new ArrayList<>();
        if (!Files.isDirectory(dir))
            return items;
        try (Stream<Path> files = Files.list(dir)) {
            files.filter(Files::isRegularFile).sorted()
                    .forEach(file -> items.add(root.relativize(file).toString().replace('\\', '/')));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return items;
    }

    /** The size in bytes of the file of the key. */
    public static long size(String key) {
        try {
            return Files.size(path(key));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
