// Stand-in for the framework's uploaded item: a field or a file of a multipart request.
package cn.cerc.mis.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class DiskFileItem {
    private final org.apache.commons.fileupload2.core.DiskFileItem item;

    public DiskFileItem(org.apache.commons.fileupload2.core.DiskFileItem item) {
        this.item = item;
    }

    /** True for a plain form field, false for a file. */
    public boolean isFormField() {
        return item.isFormField();
    }

    public String getFieldName() {
        return item.getFieldName();
    }

    /** The file name the browser sent, or null for a form field. */
    public String getName() {
        return item.getName();
    }

    /** The value, read as UTF-8. */
    public String getString() {
        try {
            return item.getString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public long getSize() {
        return item.getSize();
    }

    public InputStream getInputStream() throws IOException {
        return item.getInputStream();
    }
}
