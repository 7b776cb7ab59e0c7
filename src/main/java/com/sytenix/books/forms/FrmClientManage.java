/*
 * Manages client application records: it lists and searches them, shows add and edit forms, and
 * handles those forms' multipart posts and delete requests through SvrClientManage. The append and
 * modify pages post to upload and updateXinxi. Those handlers read the text fields, store any
 * accepted logo file in MongoOSS under a key built from the app code, and send a DataRow to the
 * service. Results cross the redirect as a "msg" value in a per-user MemoryBuffer named after the
 * target page. The target page shows that value once and then blanks it.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.mongo.MongoOSS;
import cn.cerc.mis.core.DiskFileItem;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.MultipartFiles;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.fields.UploadField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.VuiForm;

import com.sytenix.books.services.SvrClientManage;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.services.DitengOss;

/**
 * Prototype scope makes Spring create a new form instance on each lookup instead of sharing one
 * across requests.
 */
@Scope("prototype")
@Webform(module = "admin", name = "客户端管理", group = MenuGroupEnum.日常操作)
@Permission("users")
@Component
public class FrmClientManage extends CustomForm {

    /**
     * Only host() is used from this helper; it prefixes a stored file key to form the LogoUrl_
     * saved with the record.
     */
    @Autowired
    private DitengOss ditengOss;

    /**
     * Builds the list page from the toolbar, a search form, the service search result shown as a
     * grid, and any pending message left by a handler.
     */
    @Override
    public IPage execute() throws Exception {
        var jspPage = new UICustomPage(this);

        // 底部栏按钮
        var footer = jspPage.getFooter();
        // Opens the empty add form, whose save posts to upload.
        footer.addButton(Lang.as("增加"), "FrmClientManage.append");

        var toolbar = jspPage.getToolBar(this);
        // 帮助信息
        var section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("点击应用名称可管理应用版本"));
        var urls = new UISheetUrl(toolbar);
        urls.setCaption(Lang.as("相关操作"));
        urls.addUrl().setName(Lang.as("系统版本日志"))
                .setSite("FrmVersionLogsManage")
                .setTarget("_blank");

        // This buffer name is the one upload (on success) and delete write "msg" into, so their
        // result text appears here after they redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                this.getUserCode(), "FrmClientManage")) {
            var search = new VuiForm(jspPage.getContent());
            // The search form is tied to this buffer and to a fresh empty row that the later
            // readAll fills from the request.
            search.action("FrmClientManage")
                    .buffer(buff)
                    .dataRow(new DataRow())
                    .strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            var formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").autofocus(true));
            search.addBlock(formStyle.getString(Lang.as("应用类型"), "Custom_")
                    .toMap("false", Lang.as("标准"))
                    .toMap("true", Lang.as("客制")));
            // Custom_ defaults to "false" before loadConfig and readAll run, so a value read by
            // those later calls can replace the default; the order matters.
            search.dataRow().setValue("Custom_", "false");
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit");

            var svr = SpringBean.get(SvrClientManage.class);
            // The row passed as the filter holds SearchText_ and Custom_ as read from the request.
            DataSet svrOut = svr.search(this, search.dataRow());
            // On failure the page returns before reading the buffer, so any pending "msg" stays
            // stored for a later view.
            if (svrOut.isFail()) {
                jspPage.setMessage(svrOut.message());
                return jspPage;
            }
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), svrOut);
            var it = new ItField(grid);

            var col1 = new StringField(grid, "logo ", "LogoUrl_", 2);
            // Renders LogoUrl_ directly as the src of a small image.
            col1.createText((ds, html) -> html.print("<img src='%s' style='width: 2.5em;'>", ds.getString("LogoUrl_")));
            var col2 = new StringField(grid, Lang.as("应用名称 "), "Name_", 4).setShortName("");
            // The name links to the version page with this row's AppCode_ as the appCode
            // parameter.
            col2.createUrl((ds, url) -> {
                url.setSite("FrmClientVersion");
                url.putParam("appCode", ds.getString("AppCode_"));
            });
            var col3 = new StringField(grid, Lang.as("应用代码 "), "AppCode_", 6);
            var col4 = new StringField(grid, Lang.as("应用简介 "), "Remark_", 12);
            var col5 = new RadioField(grid, Lang.as("适配版本 "), "SupportOS_", 4);
            col5.add("Android", "iOS", "Windows");
            var col7 = new StringField(grid, Lang.as("类型"), "Custom_", 3);
            // The label comes from CustomCorpNo_, not from Custom_. For example, "" gives the
            // standard label and any non-empty account gives the custom one.
            col7.createText((ds, html) -> html.println(!"".equals(ds.getString("CustomCorpNo_")) ? Lang.as("客制") : Lang.as("标准")));
            var col6 = new StringField(grid, Lang.as("创建时间 "), "CreateDate_", 4);

            var opera1 = new OperaField(grid);
            opera1.setShortName("");
            opera1.setValue(Lang.as("删除"));
            // Delete passes the row's UID_ and shows a confirm hint naming the app before the
            // request is sent.
            opera1.createUrl((ds, url) -> {
                url.setSite("FrmClientManage.delete");
                url.putParam("uid", ds.getString("UID_"));
                url.setHintMsg(String.format(Lang.as("请注意：您正在删除【%s】应用项目，是否继续？"), ds.getString("Name_")));
            });

            var opera2 = new OperaField(grid);
            opera2.setShortName("");
            opera2.setValue(Lang.as("修改"));
            // Modify passes only UID_; the modify page reloads the full record from the service.
            opera2.createUrl((ds, url) -> {
                url.setSite("FrmClientManage.modify");
                url.putParam("uid", ds.getString("UID_"));
            });

            // On phones the grid is arranged by hand: one line with the item number, name and both
            // actions, then each remaining column on its own table line.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col2, opera1, opera2);
                grid.addLine().addItem(col1).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
                grid.addLine().addItem(col4).setTable(true);
                grid.addLine().addItem(col5).setTable(true);
                grid.addLine().addItem(col7).setTable(true);
                grid.addLine().addItem(col6).setTable(true);
            }

            // 如果有讯息则显示讯息框
            var msg = buff.getString("msg");
            // The message is shown once and then cleared, so a refresh does not repeat it.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    /**
     * Loads one record by uid into a multipart form that posts to updateXinxi; it also shows any
     * result message that updateXinxi left under this page's buffer.
     */
    public IPage modify() {
        var jspPage = new UICustomPage(this);

        // 顶部栏
        var header = jspPage.getHeader();
        header.addLeftMenu("FrmClientManage", Lang.as("客户端管理"));
        header.setPageTitle(Lang.as("修改"));

        // 底部栏按钮
        var footer = jspPage.getFooter();

        var toolbar = jspPage.getToolBar(this);
        var section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("修改项目信息"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "FrmClientManage.modify")) {
            var upload = new UIFormVertical(jspPage.getContent());
            upload.setAction("FrmClientManage.updateXinxi");
            upload.setId("modify");
            upload.setEnctype("multipart/form-data");

            // The uid is resolved through this page's buffer. updateXinxi redirects back here
            // without a uid parameter and relies on that.
            String uid = jspPage.getValue(buff, "uid");

            // With no uid there is no record to load, so only the message is shown and no fields
            // are built.
            if ("".equals(uid)) {
                jspPage.setMessage(Lang.as("uid为空，无法修改"));
                return jspPage;
            }

            var svr = SpringBean.get(SvrClientManage.class);
            // The search is filtered by UID_, so the row used below is the current row of that
            // result.
            DataSet svrOut = svr.search(this, DataRow.of("UID_", uid));
            if (svrOut.isFail()) {
                jspPage.setMessage(svrOut.message());
                return jspPage;
            }

            DataRow head = svrOut.current();
            upload.setRecord(head);
            // The hidden UID_ field carries the key back, and updateXinxi reads it from the
            // multipart form fields.
            new StringField(upload, "id", "UID_").setHidden(true);
            new StringField(upload, Lang.as("应用代码"), "AppCode_");
            new StringField(upload, Lang.as("应用名称 "), "Name_");
            new TextAreaField(upload, Lang.as("应用简介"), "Remark_");
            // SupportOS_ is stored as a code: "0" for Android, "1" for iOS, "2" for Windows.
            var fdType = new OptionField(upload, Lang.as("适配版本"), "SupportOS_");
            fdType.put("0", "Android");
            fdType.put("1", "iOS");
            fdType.put("2", "Windows");
            // Shown read-only; updateXinxi never reads CustomCorpNo_, so this page cannot change
            // the custom account.
            new StringField(upload, Lang.as("客制帐套"), "CustomCorpNo_").setReadonly(true);
            // The logo arrives as the non-form part of the multipart post.
            new UploadField(upload, "logo", MultipartFiles.MultipartFileEnum.file1);
            upload.readAll();
            // Both the add and edit forms use the id "modify"; the second argument tells the two
            // submit buttons apart.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", upload.getId()));
            // 如果有讯息则显示讯息框
            var msg = buff.getString("msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    /**
     * Builds the empty add form that posts to upload; results come back through this page's
     * buffer.
     */
    public IPage append() {
        var jspPage = new UICustomPage(this);

        // 顶部栏
        var header = jspPage.getHeader();
        header.addLeftMenu("FrmClientManage", Lang.as("客户端管理"));
        header.setPageTitle(Lang.as("增加"));

        // 底部栏按钮
        var footer = jspPage.getFooter();

        var toolbar = jspPage.getToolBar(this);
        var section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("新增项目"));
        section.addLine(Lang.as("特别注意：新增标准应用项目时，客制帐套栏位不需要填写！"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                this.getUserCode(), "FrmClientManage.append")) {
            var upload = new UIFormVertical(jspPage.getContent());
            upload.setAction("FrmClientManage.upload");
            upload.setId("modify");
            upload.setEnctype("multipart/form-data");
            new StringField(upload, Lang.as("应用代码"), "AppCode_");
            new StringField(upload, Lang.as("应用名称"), "Name_");
            new TextAreaField(upload, Lang.as("应用简介"), "Remark_");
            var fdType = new OptionField(upload, Lang.as("适配版本"), "SupportOS_");
            fdType.put("0", "Android");
            fdType.put("1", "iOS");
            fdType.put("2", "Windows");
            new StringField(upload, Lang.as("客制帐套"), "CustomCorpNo_").setPlaceholder(Lang.as("标准应用此项不需要填写！"));
            new UploadField(upload, "logo", MultipartFiles.MultipartFileEnum.file1);
            upload.readAll();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','append')", upload.getId()));
            // 如果有讯息则显示讯息框
            var msg = buff.getString("msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Two passes over the multipart items are needed: the storage key contains appCode, so every
     * text field must be read before any file is stored, whatever order the parts arrive in.
     */
    public IPage upload() throws Exception {
        String fileKey = null;
        String name = "", appCode = "", supportOS = "", customCorpNo = "", remark = "";

        List<DiskFileItem> uploadFiles = MultipartFiles.get(this);
        for (DiskFileItem fileItem : uploadFiles) {
            if (!fileItem.isFormField()) continue;
            String fieldName = fileItem.getFieldName();
            if ("Name_".equals(fieldName)) {
                name = fileItem.getString();
            } else if ("Remark_".equals(fieldName)) {
                remark = fileItem.getString();
            } else if ("AppCode_".equals(fieldName)) {
                appCode = fileItem.getString();
            } else if ("SupportOS_".equals(fieldName)) {
                supportOS = fileItem.getString();
            } else if ("CustomCorpNo_".equals(fieldName)) {
                customCorpNo = fileItem.getString();
            }
        }
        for (DiskFileItem fileItem : uploadFiles) {
            if (fileItem.isFormField())
                continue;

            // Lower-casing lets ".JPG" or ".Png" match the extension checks.
            String fileName = fileItem.getName().toLowerCase();
            // The random UUID loses its dashes, leaving 32 hex characters. For example, Logo.PNG
            // with app code A1 is stored as client/A1/logn/<32 hex>.png.
            String fileUName = UUID.randomUUID().toString().replace("-", "");
            // Only jpg, png, gif, zip and rar files are stored; any other file is skipped, and
            // fileKey stays null unless an earlier file matched.
            if (fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".gif")
                    || fileName.endsWith(".zip") || fileName.endsWith(".rar")) {
                if (fileName.endsWith(".jpg")) {
                    fileUName = fileUName + ".jpg";
                } else if (fileName.endsWith("png")) {
                    fileUName = fileUName + ".png";
                } else if (fileName.endsWith(".gif")) {
                    fileUName = fileUName + ".gif";
                } else if (fileName.endsWith(".zip")) {
                    fileUName = fileUName + ".zip";
                } else if (fileName.endsWith(".rar")) {
                    fileUName = fileUName + ".rar";
                }
                // When several files match, each one is uploaded but only the last key reaches the
                // record.
                fileKey = String.format("client/%s/logn/%s", appCode, fileUName);
                MongoOSS.upload(fileKey, fileItem.getInputStream(), null);
            }
        }

        // The URL is built even when no file was stored; the check below decides whether it is
        // used.
        String path = this.ditengOss.host() + "/" + fileKey;

        // There are two targets: the add page's buffer for a failure message and the list page's
        // buffer for a success message.
        try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm,
                this.getUserCode(), "FrmClientManage.append");
             MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm,
                     this.getUserCode(), "FrmClientManage")) {
            DataRow headIn = new DataRow();
            headIn.setValue("Name_", name);
            headIn.setValue("Remark_", remark);
            headIn.setValue("AppCode_", appCode);
            headIn.setValue("SupportOS_", supportOS);
            // With no stored file LogoUrl_ is left out of the row entirely.
            if (fileKey != null && !"".equals(fileKey)) {
                headIn.setValue("LogoUrl_", path);
            }
            headIn.setValue("CustomCorpNo_", customCorpNo);

            var svr = SpringBean.get(SvrClientManage.class);
            DataSet svrOut = svr.append(this, headIn);
            // On failure the user returns to the add page, which shows the service message; the
            // values already typed are not passed back.
            if (svrOut.isFail()) {
                buff1.setValue("msg", svrOut.message());
                return new RedirectPage(this, "FrmClientManage.append");
            }
            // The success text includes the submitted name, for example 新增【Demo】成功！ for name
            // "Demo".
            buff2.setValue("msg", String.format(Lang.as("新增【%s】成功！"), name));
            return new RedirectPage(this, "FrmClientManage");
        }
    }

    /**
     * Deletes by the uid request parameter. Success or failure, it leaves a message in the list
     * page's buffer and redirects to that page.
     */
    public IPage delete() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                this.getUserCode(), "FrmClientManage")) {
            String uid = this.getRequest().getParameter("uid");

            var svr = SpringBean.get(SvrClientManage.class);
            DataSet svrOut = svr.delete(this, DataRow.of("UID_", uid));
            if (svrOut.isFail()) {
                buff.setValue("msg", svrOut.message());
                return new RedirectPage(this, "FrmClientManage");
            }
            buff.setValue("msg", Lang.as("删除成功！"));
            return new RedirectPage(this, "FrmClientManage");
        }
    }

    /**
     * Mirrors upload, with three differences: it reads UID_ instead of CustomCorpNo_, it skips
     * empty file parts, and it reports back to the modify page.
     */
    public IPage updateXinxi() throws Exception {
        String fileKey = null;
        String name = "";
        String appCode = "";
        String supportOS = "";
        String uid = "";
        String remark = "";

        List<DiskFileItem> uploadFiles = MultipartFiles.get(this);
        for (DiskFileItem fileItem : uploadFiles) {
            if (!fileItem.isFormField()) continue;
            String fieldName = fileItem.getFieldName();
            if ("Name_".equals(fieldName)) {
                name = fileItem.getString();
            } else if ("UID_".equals(fieldName)) {
                uid = fileItem.getString();
            } else if ("Remark_".equals(fieldName)) {
                remark = fileItem.getString();
            } else if ("AppCode_".equals(fieldName)) {
                appCode = fileItem.getString();
            } else if ("SupportOS_".equals(fieldName)) {
                supportOS = fileItem.getString();
            }
        }

        for (DiskFileItem fileItem : uploadFiles) {
            if (fileItem.isFormField())
                continue;
            // An empty file input still sends a part with size zero; skipping it leaves LogoUrl_
            // out, so the service receives no new logo.
            if (fileItem.getSize() > 0) {
                String fileName = fileItem.getName().toLowerCase();
                // Unlike upload, this UUID keeps its dashes, so the file name is 36 characters
                // plus the extension.
                String fileUName = UUID.randomUUID().toString();
                if (fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".gif")
                        || fileName.endsWith(".zip") || fileName.endsWith(".rar")) {
                    if (fileName.endsWith(".jpg")) {
                        fileUName = fileUName + ".jpg";
                    } else if (fileName.endsWith("png")) {
                        fileUName = fileUName + ".png";
                    } else if (fileName.endsWith(".gif")) {
                        fileUName = fileUName + ".gif";
                    } else if (fileName.endsWith(".zip")) {
                        fileUName = fileUName + ".zip";
                    } else if (fileName.endsWith(".rar")) {
                        fileUName = fileUName + ".rar";
                    }
                    fileKey = String.format("client/%s/logn/%s", appCode, fileUName);
                    MongoOSS.upload(fileKey, fileItem.getInputStream(), null);
                }
            }
        }

        String path = this.ditengOss.host() + "/" + fileKey;

        // Both outcomes redirect to the modify page with the message in its buffer; that page
        // finds the uid through the same buffer name.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                this.getUserCode(), "FrmClientManage.modify")) {
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            headIn.setValue("Name_", name);
            headIn.setValue("Remark_", remark);
            headIn.setValue("AppCode_", appCode);
            headIn.setValue("SupportOS_", supportOS);
            if (fileKey != null && !"".equals(fileKey)) {
                headIn.setValue("LogoUrl_", path);
            }
            var svr = SpringBean.get(SvrClientManage.class);
            DataSet svrOut = svr.modify(this, headIn);
            if (svrOut.isFail()) {
                buff.setValue("msg", svrOut.message());
                return new RedirectPage(this, "FrmClientManage.modify");
            }
            buff.setValue("msg", Lang.as("修改成功！"));
            return new RedirectPage(this, "FrmClientManage.modify");
        }
    }

    /**
     * Every function id is handed to the base class's default dispatch.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
