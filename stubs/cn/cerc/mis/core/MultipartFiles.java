// Stand-in for the framework's multipart reader: the fields and files of a multipart request,
// parsed once per request with commons-fileupload.
package cn.cerc.mis.core;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.fileupload2.core.FileUploadException;
import org.apache.commons.fileupload2.jakarta.servlet6.JakartaServletDiskFileUpload;
import org.apache.commons.fileupload2.jakarta.servlet6.JakartaServletFileUpload;

public class MultipartFiles {
    private static final String ATTRIBUTE = MultipartFiles.class.getName();

    /** The file slots of an upload form; name() is the field name. */
    public enum MultipartFileEnum {
        file1
    }

    /** The items of the page's request; empty when it is not multipart. */
    @SuppressWarnings("unchecked")
    public static List<DiskFileItem> get(IForm form) throws FileUploadException {
        HttpServletRequest request = form.getRequest();
        if (request == null || !JakartaServletFileUpload.isMultipartContent(request))
            return new ArrayList<>();
        Object parsed = request.getAttribute(ATTRIBUTE);
        if (parsed != null)
            return (List<DiskFileItem>) parsed;
        JakartaServletDiskFileUpload upload = new JakartaServletDiskFileUpload();
        upload.setHeaderCharset(StandardCharsets.UTF_8);
        List<DiskFileItem> items = new ArrayList<>();
        for (org.apache.commons.fileupload2.core.DiskFileItem item : upload.parseRequest(request))
            items.add(new DiskFileItem(item));
        request.setAttribute(ATTRIBUTE, items);
        return items;
    }
}
