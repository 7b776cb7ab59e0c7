package site.diteng.common.my.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mongo.MongoOSS;
import cn.cerc.mis.core.DiskFileItem;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.MultipartFiles;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIText;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload2.core.FileUploadException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.services.MyOss;

/**
 * The attachments of a document (request parameter tbNo), shared by the pages that keep them: the
 * list of files with their delete links and a form to upload more. A page hands its own steps to
 * this one, naming itself with {@link #setFormId}: its uploadFile shows the list, its upload stores
 * the posted files and its deleteFile removes one (parameter key), both going back to the list.
 */
@Component
@Scope("prototype")
public class FrmUploadAnnex extends CustomForm {
    /**
     * The bean is prototype scoped, so each lookup gets its own page and menu links.
     */
    private final UICustomPage page = new UICustomPage(this);
    private String formId;
    /**
     * Photo capture is offered unless a page turns it off.
     */
    private boolean photograph = true;

    /** Adds a link to a page leading to the list. */
    public FrmUploadAnnex addMenuPath(String url, String caption) {
        page.getHeader().addLeftMenu(url, caption);
        return this;
    }

    /** The page whose steps (uploadFile, upload, deleteFile) reach this one. */
    public FrmUploadAnnex setFormId(String formId) {
        this.formId = formId;
        return this;
    }

    /** Whether a phone may take a photo as the file to upload. */
    public FrmUploadAnnex setPhotograph(boolean photograph) {
        this.photograph = photograph;
        return this;
    }

    private String tbNo() {
        String tbNo = getRequest().getParameter("tbNo");
        // A missing tbNo is read as empty rather than null, so the links and folder below never
        // meet null.
        return tbNo == null ? "" : tbNo;
    }

    /** The list of the document's attachments and the upload form. */
    @Override
    public IPage execute() {
        String tbNo = tbNo();
        page.getHeader().setPageTitle(Lang.as("上传附件"));
        DataSet files = new MyOss(this).getFileLinkList(tbNo, true);
        HtmlWriter html = new HtmlWriter();
        html.print("<table border=\"1\"><tr><th>%s</th><th>%s</th><th>%s</th></tr>", Lang.as("文件名称"),
                Lang.as("大小"), Lang.as("操作"));
        for (DataRow row : files) {
            // The delete link goes through the owning page's deleteFile, so setFormId must be
            // called before execute.
            String delete = UrlRecord.builder(formId + ".deleteFile").put("tbNo", tbNo).put("key", row.getString("Key_"))
                    .build().getUrl();
            html.print("<tr><td><a href=\"%s\" target=\"_blank\">%s</a></td><td>%s</td><td><a href=\"%s\">%s</a></td></tr>",
                    HtmlWriter.escape(row.getString("Url_")), HtmlWriter.escape(row.getString("Name_")),
                    row.getLong("Size_"), HtmlWriter.escape(delete), Lang.as("删除"));
        }
        html.print("</table>");
        new UIText(page.getContent()).setText(html.toString());

        UIForm form = new UIForm(page.getContent());
        form.setId("uploadForm");
        form.setEnctype("multipart/form-data");
        // Posted files go to the owning page's upload step, which hands them on here.
        form.setAction(UrlRecord.builder(formId + ".upload").put("tbNo", tbNo).build().getUrl());
        // The input carries the name MultipartFiles reads as file1; capture lets a phone camera
        // supply the file.
        new UIText(form).setText(String.format("<input type=\"file\" name=\"%s\" multiple%s> <button type=\"submit\">%s</button>",
                MultipartFiles.MultipartFileEnum.file1.name(), photograph ? " accept=\"image/*,*/*\" capture" : "",
                Lang.as("上传")));
        return page;
    }

    /** Stores each posted file among the document's attachments, then shows the list. */
    public IPage upload() throws IOException, FileUploadException {
        String tbNo = tbNo();
        for (DiskFileItem item : MultipartFiles.get(this)) {
            // Form fields, nameless and zero-length parts are skipped, so a submit with no chosen
            // file stores nothing.
            if (item.isFormField() || item.getName() == null || item.getName().isBlank() || item.getSize() == 0)
                continue;
            // Some browsers send the full client path with either separator; only the last part is
            // kept, e.g. C:\docs\a.pdf becomes a.pdf.
            String name = item.getName().substring(item.getName().replace('\\', '/').lastIndexOf('/') + 1);
            try (InputStream input = item.getInputStream()) {
                // A file with the same name in this document's folder is written under the same
                // key.
                MongoOSS.upload(MyOss.folder(tbNo) + "/" + name, input, null);
            }
        }
        // Redirecting rather than rendering means reloading the list does not post the files
        // again.
        return new RedirectPage(this, formId + ".uploadFile").put("tbNo", tbNo);
    }

    /** Removes the attachment of the key (it must be one of the document's), then shows the list. */
    public IPage deleteFile() {
        String tbNo = tbNo();
        String key = getRequest().getParameter("key");
        // The key must lie in this document's folder, so a key of another document is ignored; the
        // trailing slash keeps the folder of A1 from matching A10.
        if (key != null && MongoOSS.key(key).startsWith(MyOss.folder(tbNo) + "/"))
            MongoOSS.delete(key);
        return new RedirectPage(this, formId + ".uploadFile").put("tbNo", tbNo);
    }
}
