/*
 * Runs the admin web form that lists product major categories (大类) and lets users add or edit one,
 * including an optional logo image. execute builds a search form tied to a per-user MemoryBuffer
 * keyed "TFrmPartClass", sends its row to ApiPartClass.SearchClass1 and renders the result grid,
 * where each row links to modify with its Code_. append reads Industry_ from that same buffer to
 * prefill its form, and on a submitted post uploads the logo and calls Append. modify keeps its
 * own buffer "TFrmPartClass.modify", loads the record by code, and after a successful Modify
 * stores a message there and redirects back to itself, where the message is shown once and
 * cleared.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.MultipartFiles;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.UploadField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload2.core.FileUploadException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.UserField;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.my.services.DitengOss;
import site.diteng.common.my.services.FileUpload;
import site.diteng.csp.api.ApiPartClass;
import site.diteng.csp.api.CspServer;

@Webform(module = "admin", name = "商品大类维护", group = MenuGroupEnum.基本设置)
@Permission("service.base.options")
@Component
@Scope("prototype")
public class TFrmPartClass extends CustomForm {

    /**
     * Multipart slot that carries the logo file; its name() is registered as an upload field name
     * and is also the key later passed to getFileList, so both must use this one constant.
     */
    private static final MultipartFiles.MultipartFileEnum Class1Logo_ = MultipartFiles.MultipartFileEnum.file1;
    /**
     * Used only in modify, to turn the stored logo address into an image URL for the preview.
     */
    @Autowired
    private DitengOss ditengOss;

    @Override
    public IPage execute() throws WorkingException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("商品大类维护"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section0 = new UISheetHelp(toolbar);
        section0.addLine(Lang.as("行业大类维护"));

        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("增加"), "TFrmPartClass.append");

        // 缓存条件记录
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmPartClass")) {
            jspPage.addScriptCode(html -> html.print("clearNearHidden();"));

            VuiForm search = new VuiForm(jspPage.getContent());
            search.strict(false);
            search.buffer(buff);
            search.action("TFrmPartClass");

            DataRow dataIn = new DataRow();
            search.dataRow(dataIn);

            // Phones keep the hidden-by-default display and the "_execute_search" template id,
            // while other clients switch to selectable display and the "_pc" template id, so the
            // two client kinds use separate template ids.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    formStyle.getString(Lang.as("大类名称"), "Name_").autofocus(true),
                    "MaxRecord_"));

            // Keys and labels are the same industry string, and the LinkedHashMap keeps the order
            // returned by the service, so the dropdown lists industries in that order.
            List<String> items = getIndustries();
            Map<String, String> fdIndustry = new LinkedHashMap<>();
            for (String item : items) {
                fdIndustry.put(item, item);
            }
            search.addBlock(formStyle.getString(Lang.as("大类组别"), "Industry_").toMap(fdIndustry)).display(display);
            // The first industry becomes the default group only when the list is non-empty; with
            // no industries, Industry_ is left unset.
            if (!items.isEmpty()) {
                search.dataRow().setValue("Industry_", items.get(0));
            }

            search.addBlock(formStyle.getString(Lang.as("大类代码"), "Code_"))
                    .display(display);

            // The defaults for Industry_ and MaxRecord_ are placed before loadConfig and readAll
            // in the call order, and this whole row, MaxRecord_ included, is what SearchClass1
            // receives.
            search.dataRow().setValue("MaxRecord_", 500);
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // 获取数据列表
            ApiPartClass api = CspServer.target(ApiPartClass.class);
            // On failure the service message is shown and no grid is built; try-with-resources
            // still closes the buffer on this early return.
            DataSet dataOut = api.SearchClass1(this, search.dataRow());
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            ItField it = new ItField(grid);
            StringField col1 = new StringField(grid, Lang.as("行业名称"), "Industry_", 6);
            StringField col2 = new StringField(grid, Lang.as("大类代码"), "Code_", 4);
            StringField col3 = new StringField(grid, Lang.as("大类名称"), "Name_", 6);
            col3.setShortName("");
            UserField col4 = new UserField(grid, Lang.as("更新人员"), "UpdateUser_", "UpdateName_");
            StringField col5 = new StringField(grid, Lang.as("更新日期"), "UpdateDate_", 8);
            UserField col6 = new UserField(grid, Lang.as("更新人员"), "AppUser_", "AppName_");
            StringField col7 = new StringField(grid, Lang.as("建档日期"), "AppDate_", 8);

            OperaField opera = new OperaField(grid);
            opera.setShortName("");
            // Each row's link carries its own Code_ as the "code" parameter, which modify reads to
            // load the record.
            opera.createUrl(
                    (record, url) -> {
                        url.setSite("TFrmPartClass.modify");
                        url.putParam("code", record.getString("Code_"));
                    });

            // 手机模式下，重新排列字段顺序
            if (this.getClient().isPhone()) {
                // The phone layout puts the row marker, name and action on one line, then shows
                // the remaining columns in pairs as small table lines.
                grid.addLine().addItem(it, col3, opera);
                grid.addLine().addItem(col1, col2).setTable(true);
                grid.addLine().addItem(col4, col5).setTable(true);
                grid.addLine().addItem(col6, col7).setTable(true);
            }

            // A non-empty "msg" in the buffer is shown once and then reset to "", so it does not
            // reappear on the next visit.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    public IPage append() throws FileUploadException, IOException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmPartClass", Lang.as("商品大类维护"));
        header.setPageTitle(Lang.as("新增商品大类"));

        UIFormVertical search = new UIFormVertical(jspPage.getContent());
        search.setAction("TFrmPartClass.append");
        search.setId("append");
        search.setEnctype("multipart/form-data");

        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", search.getId()));

        StringField fdIndustry = new StringField(search, Lang.as("大类组别"), "Industry_");
        // Uses the list page's buffer key, so an Industry_ value held there prefills the group of
        // the new category.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmPartClass")) {
            String industry = jspPage.getValue(buff, "Industry_");
            search.current().setValue(fdIndustry.getField(), industry);
        }

        StringField fdName = new StringField(search, Lang.as("大类名称"), "Name_");
        fdName.setAutofocus(true);
        StringField fdCode = new StringField(search, Lang.as("大类代码"), "Code_");
        new UploadField(search, Lang.as("大类Logo"), Class1Logo_);
        search.readAll();

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("登记商品大类"));
        // This fixed-code rule matches modify, which renders Code_ read-only.
        section1.addLine(Lang.as("大类代码一经确定，不允许更改"));

        // The presence of a non-empty "opera" value separates a submitted post from a first visit;
        // without it, only the empty form is shown.
        FileUpload up = new FileUpload(this);
        up.setFieldName(new String[]{"opera", "Industry_", "Name_", "Code_", Class1Logo_.name()});
        String submit = up.getValue("opera");
        if (submit != null && !"".equals(submit)) {
            // Uploads are stored per company under "<corpNo>/Class1Logo", for example
            // "123456/Class1Logo", and only .jpg, .jpeg and .png are accepted.
            up.setFolderName(String.format("%s/Class1Logo", this.getCorpNo()));
            up.setFileType(new String[]{".jpg", ".jpeg", ".png"});
            up.upload();
            String class1Logo = "";
            List<FileUpload.FileInfo> list = up.getFileList(Class1Logo_);
            // A null list means no logo was sent, so Class1Logo_ goes to the service as an empty
            // string; when files are present, only the first one's address is used.
            if (list != null) {
                class1Logo = list.get(0).getAddress();
            }
            DataRow headIn = new DataRow();
            headIn.setValue("Class1Logo_", class1Logo);
            headIn.setValue("Industry_", up.getValue("Industry_"));
            headIn.setValue("Name_", up.getValue("Name_"));
            headIn.setValue("Code_", up.getValue("Code_"));

            ApiPartClass api = CspServer.target(ApiPartClass.class);
            DataSet svr = api.Append(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            // After a successful save the page stays on the form. Name and code are cleared for
            // the next entry, while the industry is kept.
            jspPage.setMessage(String.format(Lang.as("商品大类【%s】保存成功！"), headIn.getString("Name_")));
            search.current().setValue(fdName.getField(), "");
            search.current().setValue(fdCode.getField(), "");
        }
        return jspPage;
    }

    public IPage modify() throws FileUploadException, IOException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmPartClass", Lang.as("商品大类维护"));
        header.setPageTitle(Lang.as("修改商品大类"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmPartClass.modify")) {
            // The redirect at the end of modify carries no code parameter, so a reload after
            // saving depends on getValue finding the code in this buffer. If it is empty, only the
            // error message is rendered.
            String code = jspPage.getValue(buff, "code");
            if ("".equals(code)) {
                jspPage.setMessage(Lang.as("大类代码不允许为空！"));
                return jspPage;
            }

            UIFormVertical search = new UIFormVertical(jspPage.getContent());
            search.setAction("TFrmPartClass.modify");
            search.setId("modify");
            search.setEnctype("multipart/form-data");

            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", search.getId()));

            // 获取数据列表
            ApiPartClass api = CspServer.target(ApiPartClass.class);
            // Only the first row of the result is used as the record behind the form fields.
            DataSet dataOut = api.SearchClass1(this, DataRow.of("Code_", code));
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            DataRow record = dataOut.current();
            search.setRecord(record);
            new StringField(search, Lang.as("行业名称"), "Industry_");
            StringField fdName = new StringField(search, Lang.as("大类名称"), "Name_");
            fdName.setAutofocus(true);
            // Code_ is read-only because it identifies the category sent back to Modify through
            // the posted Code_ value.
            new StringField(search, Lang.as("大类代码"), "Code_").setReadonly(true);
            new UploadField(search, Lang.as("大类Logo"), Class1Logo_);
            // A preview image is shown only when the record already has a stored logo address.
            if (!"".equals(record.getString("Class1Logo_"))) {
                UIGroupBox box = new UIGroupBox(jspPage.getContent());
                UISpan span = new UISpan(box);
                span.setText("<img src='%s'/>", ditengOss.getCommonFile(record.getString("Class1Logo_")));
                span.setCssStyle("text-align: center;display: block;");
            }
            search.readAll();

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("商品大类修改！"));

            // Links to the attribute maintenance form for the same category code.
            UISheetUrl section2 = new UISheetUrl(toolbar);
            section2.addUrl().setName(Lang.as("大类属性维护"))
                    .setSite("TFrmClassAttr")
                    .putParam("code", code);

            FileUpload up = new FileUpload(this);
            up.setFieldName(new String[]{"opera", "Industry_", "Name_", "Code_", Class1Logo_.name()});
            String submit = up.getValue("opera");
            if (submit != null && !"".equals(submit)) {
                up.setFolderName(String.format("%s/Class1Logo", this.getCorpNo()));
                up.setFileType(new String[]{".jpg", ".jpeg", ".png"});
                up.upload();
                String class1Logo = "";
                List<FileUpload.FileInfo> list = up.getFileList(Class1Logo_);
                if (list != null) {
                    class1Logo = list.get(0).getAddress();
                }
                // As in append, a post without a new file sends Class1Logo_ as an empty string.
                DataRow headIn = new DataRow();
                headIn.setValue("Class1Logo_", class1Logo);
                headIn.setValue("Industry_", up.getValue("Industry_"));
                headIn.setValue("Name_", up.getValue("Name_"));
                headIn.setValue("Code_", up.getValue("Code_"));

                DataSet svr = api.Modify(this, headIn);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.message());
                    return jspPage;
                }
                // Post-redirect-get: the message is parked in this buffer and the redirect's fresh
                // request shows it at the msg check below, then clears it, so a browser refresh
                // does not repost the form.
                buff.setValue("msg", Lang.as("保存成功！"));
                return new RedirectPage(this, "TFrmPartClass.modify");
            }

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Collects Industry_ from each row in service order. A failed call throws WorkingException,
     * which propagates out of execute instead of rendering a page; an empty result yields an empty
     * list.
     */
    private List<String> getIndustries() throws WorkingException {
        List<String> items = new ArrayList<>();
        // 获取商品组的分类别
        ApiPartClass api = CspServer.target(ApiPartClass.class);
        DataSet dataOut = api.GetIndustryList(this);
        if (dataOut.isFail())
            throw new WorkingException(dataOut.message());

        while (dataOut.fetch()) {
            items.add(dataOut.getString("Industry_"));
        }
        return items;
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
