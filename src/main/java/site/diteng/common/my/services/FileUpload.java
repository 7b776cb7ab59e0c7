package site.diteng.common.my.services;

import cn.cerc.db.mongo.MongoOSS;
import cn.cerc.mis.core.DiskFileItem;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.core.MultipartFiles;

import org.apache.commons.fileupload2.core.FileUploadException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Reads a multipart form of a page: the values of the declared fields, and the files of its upload
 * slots, which {@link #upload()} stores under a folder of the file storage.
 */
public class FileUpload {
    private final IForm form;
    private final List<String> fieldNames = new ArrayList<>();
    private final Map<String, List<FileInfo>> files = new HashMap<>();
    private String folderName = "";
    /**
     * Empty accepts every type; setFileType replaces it with a fixed-size list.
     */
    private List<String> fileTypes = new ArrayList<>();

    /** A stored file. */
    public static class FileInfo {
        private final String address;

        FileInfo(String address) {
            this.address = address;
        }

        /** The address the stored file is reached at. */
        public String getAddress() {
            return address;
        }
    }

    public FileUpload(IForm form) {
        this.form = form;
    }

    /** The form fields that getValue may read. */
    public void setFieldName(String[] names) {
        fieldNames.clear();
        // Replaces any names set before rather than adding to them.
        fieldNames.addAll(Arrays.asList(names));
    }

    /** The value of a declared form field; null when undeclared or not sent. */
    public String getValue(String name) throws FileUploadException {
        // An undeclared name gives null even when the form sent it.
        if (!fieldNames.contains(name))
            return null;
        // When a name is sent more than once, the first part wins.
        for (DiskFileItem item : MultipartFiles.get(form))
            if (item.isFormField() && name.equals(item.getFieldName()))
                return item.getString();
        return null;
    }

    /** The folder of the storage the files go to. */
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /** The file endings accepted, such as ".jpg"; without any, every file is accepted. */
    public void setFileType(String[] fileTypes) {
        this.fileTypes = Arrays.asList(fileTypes);
    }

    /** Stores each sent file of an accepted type under the folder with a new unique name. */
    public void upload() throws FileUploadException, IOException {
        // Results of an earlier call are dropped, so getFileList shows only this upload.
        files.clear();
        for (DiskFileItem item : MultipartFiles.get(form)) {
            // Form values, slots left empty and zero-byte files are skipped.
            if (item.isFormField() || item.getName() == null || item.getName().isEmpty() || item.getSize() == 0)
                continue;
            String name = item.getName();
            int dot = name.lastIndexOf('.');
            // The ending runs from the last dot and is lowercased, so "Photo.JPG" gives ".jpg" and
            // a name without a dot gives ""; endings given to setFileType must be lowercase with
            // the dot to match.
            String ext = dot < 0 ? "" : name.substring(dot).toLowerCase();
            if (!fileTypes.isEmpty() && !fileTypes.contains(ext))
                continue;
            // A random name keeps two uploads of one file apart; e.g. folder img and .png give
            // img/ followed by 32 hex digits and .png.
            String key = (folderName.isEmpty() ? "" : folderName + "/") + UUID.randomUUID().toString().replace("-", "")
                    + ext;
            // The stream is closed even when storing fails; files stored before the failure stay
            // stored and listed.
            try (InputStream input = item.getInputStream()) {
                String address = MongoOSS.upload(key, input, null);
                // Files are grouped by the form field that sent them, which getFileList looks up
                // by the slot's name.
                files.computeIfAbsent(item.getFieldName(), k -> new ArrayList<>()).add(new FileInfo(address));
            }
        }
    }

    /** The files stored from the upload slot; null when it sent none. */
    public List<FileInfo> getFileList(MultipartFiles.MultipartFileEnum slot) {
        return files.get(slot.name());
    }
}
