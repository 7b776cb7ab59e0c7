/*
 * Serves the industry maintenance pages. These cover a searchable list, adding and editing one
 * industry with an optional advertising image, and renumbering the sort order by hand, by list
 * position or from an XSD resource. They also cover granting menus per module, comparing two
 * industries' menus, and editing per-industry system and user options. Each public method is one
 * page entry: it reads request values, calls ApiIndustry or ApiUserRoles through CspServer, and
 * turns a failed DataSet into a page message. Results cross redirects through per-user
 * MemoryBuffer entries named after the target page, whose msg is shown once and then cleared.
 */
package com.sytenix.menus.forms;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataQueryException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.JsonPage;
import cn.cerc.mis.core.MultipartFiles;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CustomField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.UploadField;
import cn.cerc.ui.phone.Block106;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIUrl;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import com.sytenix.menus.services.SvrIndustryCarryOver;
import com.sytenix.menus.services.SvrUserRoleManage;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.fileupload2.core.FileUploadException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import site.diteng.common.admin.entity.UserRolesInfoEntity;
import site.diteng.common.admin.other.Original;
import site.diteng.common.admin.other.excel.ExportExcelQueue;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.IndustryList;
import site.diteng.common.admin.services.cache.MenuList;
import site.diteng.common.admin.services.cache.ModuleList;
import site.diteng.common.admin.services.cache.RolesList;
import site.diteng.common.admin.services.options.corp.AccountVersionSettings;
import site.diteng.common.admin.services.options.corp.AllowArrangeCarRiskLevel;
import site.diteng.common.admin.services.options.corp.DefaultAcquisitionStatus;
import site.diteng.common.admin.services.options.corp.DefaultAffiliatedType;
import site.diteng.common.admin.services.options.corp.DriverSalaryValue;
import site.diteng.common.admin.services.options.corp.EnableObjBook;
import site.diteng.common.admin.services.options.corp.RecognitionExpenditure;
import site.diteng.common.admin.services.options.corp.RecognitionIncome;
import site.diteng.common.admin.services.options.user.AllowBCMaxDiscount;
import site.diteng.common.admin.services.options.user.AllowMaxDiscount;
import site.diteng.common.admin.services.options.user.AllowMaxDiscountPrice;
import site.diteng.common.admin.services.options.user.AllowViewCarAffiliatedType;
import site.diteng.common.admin.services.options.user.AllowViewProfit;
import site.diteng.common.admin.services.options.user.ShowBottomUP;
import site.diteng.common.admin.services.options.user.ShowInTallyUP;
import site.diteng.common.admin.services.options.user.ShowInUP;
import site.diteng.common.admin.services.options.user.ShowLogisticsArrangeUP;
import site.diteng.common.admin.services.options.user.ShowLogisticsOrderUP;
import site.diteng.common.admin.services.options.user.ShowOutTallyUP;
import site.diteng.common.admin.services.options.user.ShowOutUP;
import site.diteng.common.admin.services.options.user.ShowWholesaleUP;
import site.diteng.common.menus.entity.IndustryInfoEntity;
import site.diteng.common.menus.entity.MenuOrderType;
import site.diteng.common.menus.utils.XsdParser;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.UserField;
import site.diteng.common.my.forms.ui.other.UIImageList;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.my.services.FileUpload;
import site.diteng.csp.api.ApiIndustry;
import site.diteng.csp.api.ApiUserRoles;
import site.diteng.csp.api.CspServer;

/**
 * Registered as a web form in module McMenus and restricted to holders of the service.book.manage
 * permission. Prototype scope gives every bean lookup its own instance.
 */
@LastModified(name = "王五", date = "2024-04-12")
@Webform(module = "McMenus", name = "系统行业管理", group = MenuGroupEnum.日常操作)
@Permission("service.book.manage")
@Component
@Scope("prototype")
public class FrmIndustry extends CustomForm {

    /**
     * Role cache. modify fills the default-role choices from the roles it returns for the industry
     * being edited.
     */
    @Autowired
    private RolesList rolesList;

    /**
     * Industry cache used for display names, for finding one industry by code when picking a
     * comparison partner, and for the list of in-use industries that resetItByXsd renumbers.
     */
    @Autowired
    private IndustryList industryList;

    /**
     * Menu cache. The menu overview and comparison pages count the entries it reports as
     * permitted, to show how many system menus exist.
     */
    @Autowired
    private MenuList menuList;

    /**
     * List page. It builds a filter form bound to the FrmIndustry buffer and searches through
     * ApiIndustry. It then takes one of three paths: renumber every matched row when opera is
     * resetIt, draw phone chunks, or draw a desktop grid. The same buffer's msg key is where
     * delete, resetItByXsd and the renumber path leave their results, so this page is also where
     * those messages surface.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptFile("js/TFrmUserRoles.js");
        jspPage.getFooter().addButton(Lang.as("增加"), "FrmIndustry.append");

        // 帮助提示
        var toolbar = jspPage.getToolBar(this);
        UISheetHelp sheetHelp = new UISheetHelp(toolbar);
        sheetHelp.addLine(Lang.as("维护行业信息，设置行业默认角色、授权菜单、系统参数、用户参数"));
        // 快捷方式
        UISheetUrl sheetUrl1 = new UISheetUrl(toolbar);
        sheetUrl1.setCaption(Lang.as("行业管理"));
        // This link returns to the list page itself with opera=resetIt. The renumbering runs only
        // after the search, so it covers exactly the rows the current filter matches, in the order
        // the service returns them.
        sheetUrl1.addUrl().setName(Lang.as("重排当前次序")).setSite("FrmIndustry").putParam("opera", "resetIt");
        // Renumbers from the order of names in the menus.xsd resource instead of the current list
        // order; see resetItByXsd.
        sheetUrl1.addUrl().setName(Lang.as("按照XSD文件重排"))
                .setSite("FrmIndustry.resetItByXsd");
        UISheetUrl sheetUrl2 = new UISheetUrl(toolbar);
        sheetUrl2.addUrl().setName(Lang.as("行业升级检查")).setSite("FrmIndustryDefine")
                .setTarget("_blank");
        // The FrmIndustry buffer holds the filter values between visits as well as the one-shot
        // msg. It is the same buffer that delete and resetItByXsd write to before redirecting
        // here.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmIndustry")) {
            var search = new VuiForm(jspPage.getContent()).buffer(buff).strict(false);
            var row = new DataRow();
            search.dataRow(row);
            // Phones start with the code, name and status filters hidden and use the plain
            // template id. Other clients get the _pc template id and the filters shown on demand.
            var display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            var formStyle = search.defaultStyle();
            // The free-text box has no display mode of its own; the three filters below follow the
            // mode chosen above.
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").autofocus(true));
            search.addBlock(formStyle.getString(Lang.as("行业代码"), "Code_")).display(display);
            search.addBlock(formStyle.getString(Lang.as("行业名称"), "Name_")).display(display);
            search.addBlock(formStyle.getNumber(Lang.as("使用状态"), "Used_").toList(UsedEnum.values())).display(display);
            // The default status filter is set before loadConfig and readAll. Unless a value read
            // afterwards replaces it, the list holds only industries in UsedEnum.使用中.
            row.setValue("Used_", UsedEnum.使用中.ordinal());
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit");
            // The whole filter row is sent as a one-row DataSet. The response rows carry counts
            // such as corpNum, roleNum and totalMenuNum alongside each industry's own fields.
            DataSet dataOut = CspServer.target(ApiIndustry.class).search(this, search.dataRow().toDataSet());

            if (dataOut.isFail()) {
                return jspPage.setMessage(dataOut.message());
            }
            // Renumbers in steps of ten in fetch order: with rows A, B and C the calls set It_ to
            // 10, 20 and 30. The gaps leave room to place an industry between two others later
            // through modifyIt. The loop stops at the first failed call, and rows updated before
            // it keep their new values.
            if ("resetIt".equals(this.getRequest().getParameter("opera"))) {
                var _it = 10;
                while (dataOut.fetch()) {
                    var code = dataOut.getString("Code_");
                    var svr = CspServer.target(ApiIndustry.class).modifyIt(this, DataRow.of("Code_", code, "It_",
                            _it).toDataSet());
                    if (svr.isFail()) {
                        return jspPage.setMessage(svr.message());
                    }
                    _it += 10;
                }
                // Redirecting to a URL without opera keeps a browser refresh from renumbering
                // again. The success text travels in the buffer instead of the URL.
                buff.setValue("msg", Lang.as("重排成功"));
                return new RedirectPage(this).setUrl("FrmIndustry");
            } else if (this.getClient().isPhone()) {
                // Each slot supplier below reads dataOut's current row, so the links are built for
                // whichever industry the chunk is drawing at that moment.
                var chunk = new VuiChunk(jspPage.getContent()).dataSet(dataOut).strict(false);
                var blockStyle = chunk.defaultStyle();
                var chunkStyle = new SsrChunkStyleCommon();

                var block1 = new VuiBlock310101(chunk);
                block1.slot0(blockStyle.getIt());
                block1.slot1(blockStyle.getRowString(Lang.as("名称"), "Name_"));
                block1.slot2(blockStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmIndustry.modify").putParam("industryCode", dataOut.getString("Code_"));
                    return url.getUrl();
                }));

                var block11 = new VuiBlock2201(chunk);
                block11.slot0(blockStyle.getString(Lang.as("产业"), "OriginalName"));

                // Renders the sort number as a link whose client-side handler receives the
                // industry code and the FrmIndustry.modifyIt endpoint. That endpoint saves the new
                // value and answers with JSON.
                block11.slot1(chunkStyle.getCustomString(Lang.as("排序"), "It_", () -> String.format(
                        "<a onclick='modifyIt(this,\"%s\",\"FrmIndustry.modifyIt\")' href='#'>%s</a>",
                        dataOut.getString("Code_"),
                        dataOut.getString("It_"))));

                var block2 = new VuiBlock3201(chunk);
                block2.slot0(blockStyle.getString(Lang.as("默认角色"), "DefRoleName_"));
                // A positive count links to the role list filtered by this industry, the system
                // role type and the in-use state. A zero count is printed as plain text with no
                // link.
                block2.slot1(chunkStyle.getCustomString(Lang.as("角色数量"), "roleNum", () -> {
                    var num = dataOut.getInt("roleNum");
                    if (num > 0) {
                        var url = new UIUrl().setText(String.valueOf(num));
                        url.setSite("TFrmUserRoles").putParam("IndustryCode_", dataOut.getString("Code_"))
                                .putParam("RoleType_", String.valueOf(UserRolesInfoEntity.RoleTypeEnum.系统角色.ordinal()))
                                .putParam("Used_", String.valueOf(UsedEnum.使用中.ordinal()));

                        return url.toString();
                    } else {
                        return String.valueOf(num);
                    }
                }));
                // The menu count opens industryMenu for this industry, where the granted menus can
                // be reviewed and changed module by module.
                block2.slot2(blockStyle.getString(Lang.as("授权菜单"), "totalMenuNum").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmIndustry.industryMenu").putParam("industryCode", dataOut.getString("Code_"));
                    return url.getUrl();
                }));

                var block3 = new VuiBlock3201(chunk);
                // Same pattern as the role count: only a positive number of accounts links to
                // TFrmOurInfo, filtered by this industry code.
                block3.slot0(chunkStyle.getCustomString(Lang.as("帐套数量"), "corpNum", () -> {
                    var num = dataOut.getInt("corpNum");
                    if (num > 0) {
                        var url = new UIUrl().setText(String.valueOf(num));
                        url.setSite("TFrmOurInfo").putParam("IndustryCode_", dataOut.getString("Code_"));
                        return url.toString();
                    } else {
                        return String.valueOf(num);
                    }
                }));
                // Both option cells show a fixed link text rather than a field value. Only the
                // target page and this industry's code vary per row.
                block3.slot1(chunkStyle.getCustomString(Lang.as("系统参数"), "roleNum", () -> {
                    var url = new UIUrl().setText(Lang.as("设置"));
                    url.setSite("FrmIndustry.setIndustrySystemOption").putParam("industryCode", dataOut.getString("Code_"));
                    return url.toString();
                }));
                block3.slot2(chunkStyle.getCustomString(Lang.as("用户参数"), "roleNum", () -> {
                    var url = new UIUrl().setText(Lang.as("设置"));
                    url.setSite("FrmIndustry.setIndustryUserOption")
                            .putParam("industryCode", dataOut.getString("Code_"));
                    return url.toString();
                }));
            } else {
                // Desktop grid with the same information as the phone chunks, plus a content
                // column that opens modify.
                var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                // The sort column prints the same client-side modifyIt link as the phone layout,
                // centred, with the code and the current It_ as arguments.
                new StringField(grid, Lang.as("排序"), "It_", 2)
                        .createText((record, html) -> {
                            var itValue = record.getString("It_");
                            html.print("<a onclick='modifyIt(this,\"%s\",\"FrmIndustry.modifyIt\")' href='#'>%s</a>",
                                    record.getString("Code_"),
                                    itValue);
                        })
                        .setAlign("center");
                var col10 = new StringField(grid, Lang.as("产业"), "OriginalName", 3);
                col10.setAlign("center");
                new StringField(grid, Lang.as("名称"), "Name_", 6);
                new StringField(grid, Lang.as("默认角色"), "DefRoleName_", 4);
                // The target site is set only when the count is above zero, so a zero count gets
                // no destination, matching the plain text used on phones.
                new StringField(grid, Lang.as("帐套数量"), "corpNum", 4)
                        .createUrl((record, url) -> {
                            if (record.getInt("corpNum") > 0) {
                                url.setSite("TFrmOurInfo").putParam("IndustryCode_", record.getString("Code_"));
                            }
                        });
                new StringField(grid, Lang.as("角色数量"), "roleNum", 4)
                        .createUrl((record, url) -> {
                            if (record.getInt("roleNum") > 0) {
                                url.setSite("TFrmUserRoles").putParam("IndustryCode_", record.getString("Code_"))
                                        .putParam("RoleType_",
                                                String.valueOf(UserRolesInfoEntity.RoleTypeEnum.系统角色.ordinal()))
                                        .putParam("Used_", String.valueOf(UsedEnum.使用中.ordinal()));
                            }
                        });
                new StringField(grid, Lang.as("授权菜单"), "totalMenuNum", 4)
                        .createUrl((record, url) -> url.setSite("FrmIndustry.industryMenu")
                                .putParam("industryCode", record.getString("Code_")));
                // Both option columns and the content column pass the industry code as
                // industryCode, the parameter those pages read through their own buffers.
                new OperaField(grid).setName(Lang.as("系统参数")).setValue(Lang.as("设置")).setWidth(4)
                        .createUrl((ds, url) -> url.setSite("FrmIndustry.setIndustrySystemOption")
                                .putParam("industryCode", ds.getString("Code_")));
                new OperaField(grid).setName(Lang.as("用户参数")).setValue(Lang.as("设置")).setWidth(4)
                        .createUrl((ds, url) -> url.setSite("FrmIndustry.setIndustryUserOption")
                                .putParam("industryCode", ds.getString("Code_")));
                new OperaField(grid).setValue(Lang.as("内容")).setShortName("").setWidth(3)
                        .createUrl((record, url) -> url.setSite("FrmIndustry.modify")
                                .putParam("industryCode", record.getString("Code_")));

            }

            // 页面消息提示
            var msg = jspPage.getValue(buff, "msg");
            // The message is cleared right after it is shown so it appears once. Without the reset
            // it would reappear on every later visit to the list.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

            return jspPage;
        }
    }

    /**
     * Add page. A plain request draws an empty multipart form. A submission with a non-empty opera
     * value is parsed by FileUpload, any uploaded image is stored, and ApiIndustry.append creates
     * the industry. The user is then sent to the modify page of the created code with a success
     * message; a failed append stays on this page with the service message.
     */
    public IPage append() throws FileUploadException, IOException, DataException {

        var jspPage = new UICustomPage(this);
        // 页面标题：
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("增加"));

        // 帮助提示
        var toolbar = jspPage.getToolBar(this);
        var section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("温馨提示：广告图片大小建议在500K左右！"));
        section.addLine(Lang.as("管理帐号：如果存在多个管理帐号，请以逗号隔开（为空则所有人员都可管理）"));
        // 底部工具
        UIFooter footer = jspPage.getFooter();

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttachment.append")) {

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmIndustry.append");
            form.setEnctype("multipart/form-data");
            StringField fdCode = new StringField(form, Lang.as("行业代码"), "Code_");
            fdCode.setAutofocus(true);
            fdCode.setRequired(true);
            new StringField(form, Lang.as("行业名称"), "Name_").setRequired(true);
            StringField fdManageAccount = new StringField(form, Lang.as("管理帐号"), "ManageAccount_");
            fdManageAccount.setPlaceholder(Lang.as("帐号以逗号隔开（为空则所有人员都可管理）"));
            // The image field uses the multipart slot file1, which the save branch reads back
            // through getFileList.
            new UploadField(form, Lang.as("广告图片"), MultipartFiles.MultipartFileEnum.file1);
            OptionField fdOriginal = new OptionField(form, Lang.as("产业类别"), "Original_");
            fdOriginal.copyValues(Original.values());
            // The second argument of submitForm arrives as the opera field checked below. An empty
            // or missing opera means the form is only being displayed.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','save')", form.getId()));
            form.readAll();

            // 获取附件
            FileUpload up = new FileUpload(this);
            // The form is posted as multipart/form-data, so text fields are collected through
            // FileUpload, and only the names listed here are read from the body.
            up.setFieldName(new String[]{"opera", "It_", "Code_", "Name_", "ManageAccount_", "Original_"});
            String opear = up.getValue("opera");
            if (opear != null && !"".equals(opear)) {
                String code = up.getValue("Code_");
                String it = up.getValue("It_");
                String name = up.getValue("Name_");
                String manageAccount = up.getValue("ManageAccount_");
                // The storage folder is built from the corp number and the submitted code. It must
                // be set, together with the allowed extensions .jpg, .jpeg and .png, before
                // upload() runs.
                up.setFolderName(String.format("%s/Industry/%s", this.getCorpNo(), code));
                up.setFileType(new String[]{".jpg", ".jpeg", ".png"});
                up.upload();
                // 保存上传的文件
                DataRow headIn = new DataRow();
                headIn.setValue("It_", it);
                headIn.setValue("Code_", code);
                headIn.setValue("Name_", name);
                headIn.setValue("ManageAccount_", manageAccount);
                headIn.setValue("Original_", up.getValue("Original_"));
                List<FileUpload.FileInfo> list = up.getFileList(MultipartFiles.MultipartFileEnum.file1);
                // Only the first file in slot file1 is used. With no upload, ADUrl_ is left out
                // and the industry is created without an image.
                if (list != null && list.size() > 0) {
                    FileUpload.FileInfo info = list.get(0);
                    headIn.setValue("ADUrl_", info.getAddress());
                }

                // The redirect below takes Code_ from this service response rather than from the
                // submitted fields.
                DataSet svr = CspServer.target(ApiIndustry.class)
                        .append(this, headIn.toDataSet());
                if (svr.isFail()) {
                    jspPage.setMessage(svr.message());
                    return jspPage;
                }
                // The success text is written into the modify page's buffer, because that page is
                // where the user lands and where the message is shown and cleared.
                try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmIndustry.modify")) {
                    buff1.setValue("msg", String.format(Lang.as("增加行业：%s成功！"), name));
                    return new RedirectPage(this, "FrmIndustry.modify").put("industryCode", svr.getString("Code_"));
                }
            } else {
                // 页面消息提示
                String msg = jspPage.getValue(buff, "msg");
                if (!"".equals(msg)) {
                    jspPage.setMessage(msg);
                    buff.setValue("msg", "");
                }
                return jspPage;
            }
        }
    }

    /**
     * Deletes the industry named by the industryCode parameter. On failure the user goes back to
     * that industry's modify page with the service message; on success, to the list page with a
     * confirmation. Each message is written into the buffer of the page redirected to.
     */
    public IPage delete() throws DataQueryException {

        String industryCode = this.getRequest().getParameter("industryCode");

        DataSet svr = CspServer.target(ApiIndustry.class)
                .delete(this, industryCode);

        if (svr.isFail()) {
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmIndustry.modify")) {
                buff.setValue("msg", svr.message());
                return new RedirectPage(this, "FrmIndustry.modify")
                        .put("industryCode", industryCode);
            }
        } else {
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmIndustry")) {
                buff.setValue("msg", Lang.as("删除成功！"));
                return new RedirectPage(this, "FrmIndustry");
            }
        }
    }

    /**
     * Detail page for one industry. It downloads the record and draws an editable form with the
     * current advertising image. On submission (non-empty opera) it uploads any new image, sends
     * the changed fields through ApiIndustry.modify and redirects to itself with a message. The
     * modify buffer also receives messages from append, delete, carryOver and deleteImg.
     */
    public IPage modify() throws FileUploadException, IOException, DataQueryException {

        var jspPage = new UICustomPage(this);
        // 页面标题：
        var header = jspPage.getHeader();
        header.setPageTitle(Lang.as("行业详情"));

        // 帮助提示
        var toolbar = jspPage.getToolBar(this);
        var section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("行业详情维护"));
        section.addLine(Lang.as("温馨提示：如需要更换广告图片，大小建议在500K左右！"));
        section.addLine(Lang.as("管理帐号：如果存在多个管理帐号，请以逗号隔开（为空则所有人员都可管理）"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmIndustry.modify")) {
            // The code is read through this page's buffer. That is what lets redirects carrying no
            // industryCode (after saving, carryOver or deleteImg) still open the same industry.
            String industryCode = jspPage.getValue(buff, "industryCode");

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmIndustry.modify");
            form.setEnctype("multipart/form-data");
            // 底部工具
            var footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", form.getId()));

            // 获取数据
            DataSet svr = CspServer.target(ApiIndustry.class).download(this, industryCode);
            // A failed download ends the page before any field is drawn.
            if (svr.isFail()) {
                return jspPage.setMessage(svr.message());
            }

            var record = svr.current();
            form.setRecord(record);
            new StringField(form, Lang.as("排序"), "It_").setRequired(true);
            // The code is shown read-only, but it is still posted back and used on save to name
            // the industry being modified.
            new StringField(form, Lang.as("行业代码"), "Code_").setReadonly(true);
            new StringField(form, Lang.as("行业名称"), "Name_").setRequired(true);
            new StringField(form, Lang.as("管理帐号"), "ManageAccount_");
            new OptionField(form, Lang.as("使用状态"), "Used_").copyValues(UsedEnum.values());
            // Original_ is shown read-only. The save branch forwards it only while the stored
            // record has none, so once set it cannot be changed from this page.
            new OptionField(form, Lang.as("产业类别"), "Original_").copyValues(Original.values())
                    .setReadonly(true);
            // The carry-over shortcut appears only for the industry whose code equals
            // IndustryType.货之友后台's code and whose Original_ is anything other than Original.CSP.
            if (industryCode.equals(IndustryInfoEntity.IndustryType.货之友后台.getCode()) &&
                    record.getEnum("Original_", Original.class) != Original.CSP) {

                UISheetUrl section2 = new UISheetUrl(toolbar);
                section2.addUrl(new UrlRecord("FrmIndustry.carryOver", Lang.as("产业结转")));
            }

            OptionField fdDefRole = new OptionField(form, Lang.as("默认角色"), "DefRoleCode_");
            // Default-role choices are limited to the roles the role cache holds for this
            // industry.
            fdDefRole.copyValues(rolesList.getIndustryRoles(industryCode));

            new UserField(form, Lang.as("更新人员"), "UpdateUser_", "UpdateName_").setReadonly(true);
            new StringField(form, Lang.as("更新日期"), "UpdateDate_", 8).setReadonly(true);
            new UserField(form, Lang.as("建档人员"), "AppUser_", "AppName_").setReadonly(true);
            new StringField(form, Lang.as("建档日期"), "AppDate_", 8).setReadonly(true);
            new UploadField(form, Lang.as("修改图片"), MultipartFiles.MultipartFileEnum.file1);
            form.readAll();

            // 显示图片
            String ADUrl = svr.getString("ADUrl_");
            var group = new UIGroupBox(jspPage.getContent());
            group.setCssClass("scrollArea");
            // An existing image is listed with a delete link to deleteImg for this code. With no
            // image, a placeholder block is shown instead.
            if (ADUrl != null && !"".equals(ADUrl)) {
                UrlRecord deleteUrl = new UrlRecord();
                deleteUrl.setSite("FrmIndustry.deleteImg");
                deleteUrl.putParam("industryCode", industryCode);
                new UIImageList(group, Lang.as("广告图片")).add(ADUrl, deleteUrl.getUrl());
            } else {
                var block106 = new Block106(group);
                block106.getContent().setText(Lang.as("暂无无广告图片"));
            }

            // 获取附件
            FileUpload up = new FileUpload(this);
            // Same multipart parsing as append, extended with Used_ and DefRoleCode_, which only
            // exist on this form.
            up.setFieldName(new String[]{"opera", "It_", "Code_", "Name_", "ManageAccount_", "Used_", "DefRoleCode_",
                    "Original_"});
            String opear = up.getValue("opera");
            if (opear != null && !"".equals(opear)) {
                var code = up.getValue("Code_");
                var it = up.getValue("It_");
                var name = up.getValue("Name_");
                var manageAccount = up.getValue("ManageAccount_");
                // Folder and extension rules match append, so a replacement image lands in the
                // same corp/Industry/code folder.
                up.setFolderName(String.format("%s/Industry/%s", this.getCorpNo(), code));
                up.setFileType(new String[]{".jpg", ".jpeg", ".png"});
                up.upload();
                // 保存上传的文件
                DataRow headIn = new DataRow();
                headIn.setValue("It_", it);
                headIn.setValue("Code_", code);
                headIn.setValue("Name_", name);
                headIn.setValue("ManageAccount_", manageAccount);
                headIn.setValue("Used_", up.getValue("Used_"));
                headIn.setValue("DefRoleCode_", up.getValue("DefRoleCode_"));
                // Checks the stored record, not the submission: Original_ goes to the service only
                // while the stored value is empty.
                if (Utils.isEmpty(record.getString("Original_"))) {
                    headIn.setValue("Original_", up.getValue("Original_"));
                }
                // Without a new upload, ADUrl_ is left out of the modify request.
                List<FileUpload.FileInfo> list = up.getFileList(MultipartFiles.MultipartFileEnum.file1);
                if (list != null && list.size() > 0) {
                    FileUpload.FileInfo info = list.get(0);
                    headIn.setValue("ADUrl_", info.getAddress());
                }
                var svr2 = CspServer.target(ApiIndustry.class).modify(this, headIn.toDataSet());
                if (svr2.isFail()) {
                    return jspPage.setMessage(svr2.message());
                }
                // The redirect has no parameters. Both the message and the industry code come back
                // from this page's buffer on the next request.
                buff.setValue("msg", Lang.as("修改成功！"));
                return new RedirectPage(this, "FrmIndustry.modify");
            } else {
                // 页面消息提示
                String msg = jspPage.getValue(buff, "msg");
                if (!"".equals(msg)) {
                    jspPage.setMessage(msg);
                    buff.setValue("msg", "");
                }
                return jspPage;
            }
        }
    }

    /**
     * Runs SvrIndustryCarryOver in-process through Spring rather than through CspServer. It
     * records either the service message or a success text in the modify buffer, then returns to
     * the modify page, which reopens the industry held there.
     */
    public IPage carryOver() throws DataException {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmIndustry.modify")) {
            DataSet carryOver = SpringBean.get(SvrIndustryCarryOver.class).carryOver(this);
            if (carryOver.isFail()) {
                buff.setValue("msg", carryOver.message());
            } else {
                buff.setValue("msg", Lang.as("产业结转成功！"));
            }
            return new RedirectPage(this, "FrmIndustry.modify");
        }
    }

    /**
     * Clears the advertising image by sending the literal value delete as ADUrl_ for the given
     * code through ApiIndustry.modify. The outcome is reported on the modify page through its
     * buffer.
     */
    public IPage deleteImg() throws DataQueryException {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmIndustry.modify")) {
            String industryCode = this.getRequest().getParameter("industryCode");
            DataSet svr = CspServer.target(ApiIndustry.class)
                    .modify(this, DataRow.of("Code_", industryCode, "ADUrl_", "delete").toDataSet());
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("图片删除成功！"));
            }
            return new RedirectPage(this, "FrmIndustry.modify");
        }

    }

    /**
     * Read-only list of the roles defined for an industry, fetched through
     * SvrUserRoleManage.searchAll filtered by IndustryCode_. The header lines need the industry's
     * name, so a failed download stops the page before the role query runs.
     */
    public IPage industryRole() {
        var jspPage = new UICustomPage(this);
        jspPage.getHeader().setPageTitle(Lang.as("行业角色明细"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmIndustry.industryRole")) {
            String industryCode = jspPage.getValue(buff, "industryCode"); // 从参数中获取行业代码
            DataSet industryName = CspServer.target(ApiIndustry.class).download(this, industryCode);
            if (industryName.isFail()) {
                return jspPage.setMessage(industryName.message());
            }
            var toolbar = jspPage.getToolBar(this);
            var section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("行业代码：%s"), industryCode);
            section1.addLine(Lang.as("行业名称：%s"), industryName.getString("Name_"));
            var dataOut = SpringBean.get(SvrUserRoleManage.class).searchAll(this,
                    DataRow.of("IndustryCode_", industryCode).toDataSet());
            if (dataOut.isFail()) {
                return jspPage.setMessage(dataOut.message());
            }

            var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            var it = new ItField(grid);
            var col1 = new StringField(grid, Lang.as("角色代码"), "Code_", 4);
            var col2 = new StringField(grid, Lang.as("角色名称"), "Name_", 10).setShortName("");
            var col3 = new BooleanField(grid, Lang.as("内置角色"), "System_", 4);
            var col4 = new BooleanField(grid, Lang.as("新用户默认"), "Default_", 4);
            var col5 = new StringField(grid, Lang.as("备注"), "Remark_", 12);
            // On phones the five columns are regrouped into three lines: number and name, then
            // code with the built-in flag, then the default flag with the remark.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col2);
                grid.addLine().addItem(col1, col3).setTable(true);
                grid.addLine().addItem(col4, col5).setTable(true);
            }
            return jspPage;
        }
    }

    /**
     * Menu grant page for one industry. It lists every menu from ApiIndustry.searchMenu with an
     * owned_menu_ flag and shows a tab per module with owned/total counts. The rows are then
     * filtered to the selected module. When a single module is shown, the user can tick menus and
     * save them for that module through setMenus.
     */
    public IPage industryMenu() {
        var jspPage = new UICustomPage(this);
        jspPage.getHeader().setPageTitle(Lang.as("行业授权菜单"));
        jspPage.addScriptCode(html -> html.println("blockCheck();"));
        var toolbar = jspPage.getToolBar(this);
        var section1 = toolbar.getSheetHelp();
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmIndustry.industryMenu")) {// 查阅全部菜单
            String industryCode = jspPage.getValue(buff, "industryCode"); // 从参数中获取行业代码
            String moduleReq = this.getRequest().getParameter("moduleCode");
            section1.addLine(Lang.as("行业代码：%s"), industryCode);
            section1.addLine(Lang.as("行业名称：%s"), industryList.getName(industryCode));
            var sheetUrl = new UISheetUrl(toolbar);
            sheetUrl.setCaption(Lang.as("菜单模组"));
            Map<String, String> modListMap = ModuleList.getMap(this);
            // The tab map starts with the MODULEALL pseudo-module, followed by the real modules in
            // the cache's order. LinkedHashMap keeps that order for the tab strip.
            Map<String, String> moduleMap = new LinkedHashMap<>();
            moduleMap.put("MODULEALL", Lang.as("全部"));
            moduleMap.putAll(modListMap);
            String firstKey = modListMap.keySet().iterator().next();
            // With no moduleCode in the request, the page opens on the first real module rather
            // than on MODULEALL. Example: modules {A, B} and no parameter give moduleReq A, while
            // a request with moduleCode=MODULEALL keeps the all view.
            if (Utils.isEmpty(moduleReq) && !"MODULEALL".equals(firstKey)) {
                moduleReq = firstKey;
            }
            var search = jspPage.createSearch(buff);
            // The requested module is placed in the search row before readAll, and the filter
            // below reads Module_ back from that row afterwards. The value in effect is therefore
            // whatever the row holds after readAll.
            search.current().setValue("Module_", moduleReq);
            search.setAction("FrmIndustry.industryMenu");
            new StringField(search, Lang.as("当前行业"), "Industry_").setValue(industryList.getName(industryCode))
                    .setReadonly(true);
            new StringField(search, Lang.as("菜单模组"), "ModuleName").setValue(moduleMap.getOrDefault(moduleReq, Lang.as("全部")))
                    .setReadonly(true);
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();

            String module = search.current().getString("Module_");
            var dataOut = CspServer.target(ApiIndustry.class).searchMenu(this, industryCode);
            if (dataOut.isFail()) {
                return jspPage.setMessage(dataOut.message());
            }
            // Grouping is done on the full, unfiltered result, so every tab's counts cover all
            // menus, not just the module on display.
            var modCountMap = dataOut.records().stream().collect(Collectors.groupingBy(r -> r.getString("Module_")));
            for (String moduleCode : moduleMap.keySet()) {
                var list = modCountMap.getOrDefault(moduleCode, new ArrayList<>());
                var total = list.size();
                // For each tab, total is the number of menus in that module and count is the
                // number owned. Example: 12 menus with 3 owned give a red (3/12), and 12 with none
                // owned give a plain (0/12). A module with no menus gets no suffix at all.
                var count = list.stream().filter(r -> r.getBoolean("owned_menu_")).count();
                var text = "";
                if (total > 0) {
                    if (count > 0) {
                        text = String.format("<span style='color:red'>(%s/%s)</span>", count, total);
                    } else {
                        text = String.format("(%s/%s)", count, total);
                    }
                }
                var name = moduleMap.get(moduleCode) + text;
                // The tab matching the requested module is wrapped in green to mark the current
                // view.
                if (Utils.isNotEmpty(moduleReq) && moduleReq.equals(moduleCode)) {
                    name = String.format("<span style='color:#429A60'>%s</span>", name);
                }
                sheetUrl.addUrl().setName(name)
                        .setSite("FrmIndustry.industryMenu")
                        .putParam("moduleCode", moduleCode);
            }
            // The owned total comes from owned_num_ in the response head, while the system total
            // is the number of rows returned.
            section1.addLine(Lang.as("行业授权 %s"), dataOut.head().getInt("owned_num_"));
            section1.addLine(Lang.as("系统菜单 %s"), dataOut.size());

            // 数据过滤
            dataOut.first();
            // first() resets the cursor before walking the rows. Rows of other modules are deleted
            // unless MODULEALL is selected, which keeps everything; the tab counts above were
            // already taken.
            while (dataOut.fetch()) {
                if (!dataOut.getString("Module_").equals(module) && !"MODULEALL".equals(module)) {
                    dataOut.delete();
                }
            }

            // The hidden Module_ tells the save branch which module the ticked boxes belong to.
            // postSubmit posts this form with append as the opera value.
            UIForm form2 = new UIForm(jspPage.getContent());
            form2.setId("form2");
            form2.addHidden("Module_", module);
            jspPage.addScriptFunction(html -> {
                html.println("function postSubmit(){");
                html.println("submitForm('%s','append')", form2.getId());
                html.println("}");
            });

            var grid = jspPage.createGrid(form2, dataOut);
            // A page size of 1500 keeps a module's menus on one page, so a single save submits
            // every ticked box of the module at once.
            grid.getPages().setPageSize(1500);
            AbstractField fdSelect = null;
            // Checkboxes and the save button exist only for a single module; in the MODULEALL view
            // the grid is read-only. Each box is named item, carries the menu code, and is
            // pre-ticked when owned_menu_ is true.
            if (!"MODULEALL".equals(module)) {
                fdSelect = new CustomField(grid, Lang.as("选择"), 2);
                fdSelect.setAlign("center").setShortName("").createText((record, html) -> {
                    boolean owned = record.getBoolean("owned_menu_");
                    if (owned) {
                        html.print("<input type=\"checkbox\" checked=\"checked\" name=\"item\" value=\"%s\"/>",
                                record.getString("Code_"));
                    } else {
                        html.print("<input type=\"checkbox\" name=\"item\" value=\"%s\"/>", record.getString("Code_"));
                    }
                });
                var footer = jspPage.getFooter();
                footer.setCheckAllTargetId("item");
                footer.addButton(Lang.as("保存"), "javascript:postSubmit()");
            }
            var it = new ItField(grid);
            AbstractField col_group = new StringField(grid, Lang.as("分组"), "Group_", 4);
            AbstractField col_type = new StringField(grid, Lang.as("类型"), "OrderType_", 3)
                    .createText((record, html) -> {
                        // Menus whose OrderType_ differs from MenuOrderType.标准菜单 are printed in
                        // green to set them apart.
                        MenuOrderType orderType = record.getEnum("OrderType_", MenuOrderType.class);
                        if (MenuOrderType.标准菜单 != orderType) {
                            html.print("<font color='green'>%s</font>\n", orderType.name());
                        } else {
                            html.print(orderType.name());
                        }
                    })
                    .setAlign("center");
            AbstractField col_element = new BooleanField(grid, Lang.as("数据元素"), "Element_", 3).setTrueText("✔")
                    .setFalseText("");
            AbstractField col_hide = new BooleanField(grid, Lang.as("隐藏菜单"), "Hide_", 3).setTrueText("✔")
                    .setFalseText("");
            AbstractField col_name = new StringField(grid, Lang.as("名称"), "Name_", 8).setShortName("");
            // The code opens the menu's own maintenance page in a new window.
            AbstractField col_code = new StringField(grid, Lang.as("代码"), "Code_", 8)
                    .createUrl((record, url) -> {
                        url.setSite("FrmMenuManage.modify");
                        url.putParam("code", record.getString("Code_"));
                        url.setTarget("_blank");
                    });
            var col_remark = new StringField(grid, Lang.as("备注"), "Remark_", 10);

            if (this.getClient().isPhone()) {
                grid.addLine().addItem(fdSelect, it, col_name);
                grid.addLine().addItem(col_code).setTable(true);
                grid.addLine().addItem(col_element, col_hide).setTable(true);
                grid.addLine().addItem(col_group, col_type).setTable(true);
                grid.addLine().addItem(col_remark).setTable(true);
            }

            // Save path: the ticked item values become MenuCode_ rows under a head holding
            // IndustryCode_ and Module_. With nothing ticked, the DataSet is sent with its head
            // only. The redirect keeps moduleCode so the user returns to the same tab.
            String submit = this.getRequest().getParameter("opera");
            if (submit != null && !submit.isEmpty()) {
                String[] menus = this.getRequest().getParameterValues("item");
                String moduleCode = this.getRequest().getParameter("Module_");
                DataSet dataIn = new DataSet();
                dataIn.head().setValue("IndustryCode_", industryCode);
                dataIn.head().setValue("Module_", moduleCode);
                if (menus != null) {
                    for (String menu : menus) {
                        dataIn.append();
                        dataIn.setValue("MenuCode_", menu);
                    }
                }
                var svr = CspServer.target(ApiIndustry.class).setMenus(this, dataIn);
                if (svr.isFail()) {
                    return jspPage.setMessage(svr.message());
                }
                buff.setValue("msg", Lang.as("保存成功"));
                return new RedirectPage(this, "FrmIndustry.industryMenu").put("moduleCode", moduleCode);
            } else {
                // 页面消息提示
                String msg = jspPage.getValue(buff, "msg");
                // Shows and clears a message left by the previous save.
                if (!Utils.isEmpty(msg)) {
                    jspPage.setMessage(msg);
                    buff.setValue("msg", "");
                }
                return jspPage;
            }
        }
    }

    /**
     * Read-only view of the menus an industry is granted, taken from
     * ApiUserRoles.getIndustryMenus. It shares the FrmIndustry.industryMenu buffer with
     * industryMenu, so the industry code and any pending message carry over between the two pages.
     * Its footer leads to selectContrastIndustry for comparing with another industry.
     */
    public IPage industryMenuView() {
        var page = new UICustomPage(this);
        page.getHeader().setPageTitle(Lang.as("行业菜单一览"));
        page.addScriptCode(html -> html.println("blockCheck();"));
        var toolbar = page.getToolBar(this);
        var section1 = toolbar.getSheetHelp();
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmIndustry.industryMenu")) {// 查阅全部菜单
            String industryCode = page.getValue(buff, "industryCode"); // 从参数中获取行业代码
            section1.addLine(Lang.as("行业代码：%s"), industryCode);
            section1.addLine(Lang.as("行业名称：%s"), industryList.getName(industryCode));
            var urlRecord = new UrlRecord().setSite("FrmIndustry.selectContrastIndustry").putParam("industryCode", industryCode);
            page.getFooter().addButton(Lang.as("与其他行业对比"),urlRecord.getUrl());
            var search = page.createSearch(buff);
            search.setAction("FrmIndustry.industryMenu");
            new StringField(search, Lang.as("当前行业"), "Industry_").setValue(industryList.getName(industryCode))
                    .setReadonly(true);
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();

            DataSet dataOut = CspServer.target(ApiUserRoles.class).getIndustryMenus(this, industryCode);
            if (dataOut.isFail()) {
                return page.setMessage(dataOut.message());
            }
            // The granted count is the number of returned rows. The system count is the number of
            // cached menus that menuList.isPermit accepts.
            section1.addLine(Lang.as("行业授权 %s"), dataOut.size());
            section1.addLine(Lang.as("系统菜单 %s"), menuList.stream().filter(item -> menuList.isPermit(item.getCode_())).count());

            UIForm form2 = new UIForm(page.getContent());
            form2.setId("form2");

            page.addScriptFunction(html -> {
                html.println("function postSubmit(){");
                html.println("submitForm('%s','append')", form2.getId());
                html.println("}");
            });

            // Same 1500-row page and column layout as industryMenu, but with no selection column
            // and no save path.
            var grid = page.createGrid(form2, dataOut);
            grid.getPages().setPageSize(1500);
            var it = new ItField(grid);
            AbstractField col_group = new StringField(grid, Lang.as("分组"), "Group_", 4);
            AbstractField col_type = new StringField(grid, Lang.as("类型"), "OrderType_", 3)
                    .createText((record, html) -> {
                        MenuOrderType orderType = record.getEnum("OrderType_", MenuOrderType.class);
                        if (MenuOrderType.标准菜单 != orderType) {
                            html.print("<font color='green'>%s</font>\n", orderType.name());
                        } else {
                            html.print(orderType.name());
                        }
                    })
                    .setAlign("center");
            AbstractField col_element = new BooleanField(grid, Lang.as("数据元素"), "Element_", 3).setTrueText("✔")
                    .setFalseText("");
            AbstractField col_hide = new BooleanField(grid, Lang.as("隐藏菜单"), "Hide_", 3).setTrueText("✔")
                    .setFalseText("");
            AbstractField col_name = new StringField(grid, Lang.as("名称"), "Name_", 8).setShortName("");
            AbstractField col_code = new StringField(grid, Lang.as("代码"), "Code_", 8)
                    .createUrl((record, url) -> {
                        url.setSite("FrmMenuManage.modify");
                        url.putParam("code", record.getString("Code_"));
                        url.setTarget("_blank");
                    });
            var col_remark = new StringField(grid, Lang.as("备注"), "Remark_", 10);

            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col_name);
                grid.addLine().addItem(col_code).setTable(true);
                grid.addLine().addItem(col_element, col_hide).setTable(true);
                grid.addLine().addItem(col_group, col_type).setTable(true);
                grid.addLine().addItem(col_remark).setTable(true);
            }

            // 页面消息提示
            String msg = page.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
            return page;
        }
    }

    /**
     * Lists candidate industries to compare against: every cached industry except the current one
     * that has the same Used_ state, sorted by It_ then Name_. Each row links to
     * industryMenuContrast with the current code as industryCode1 and the chosen one as
     * industryCode2. An unknown code stops the page with a message.
     */
    public IPage selectContrastIndustry() {
        var page = new UICustomPage(this);
        page.getHeader().setPageTitle(Lang.as("请选择"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmIndustry.selectContrastIndustry")) {
            String industryCode = page.getValue(buff, "industryCode"); // 从参数中获取行业代码
            var industryOp = industryList.get(industryCode);
            if (industryOp.isEmpty()) {
                return page.setMessage(String.format(Lang.as("%s 行业不存在"), industryCode));
            }
            var search = page.createSearch(buff);
            search.current().setValue("industryName", industryOp.get().getName_());
            new StringField(search, Lang.as("行业名称"), "industryName");
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();
            var dataSet = industryList.stream().filter(item -> !item.getCode_().equals(industryCode))
                    .filter(item -> item.getUsed_() == industryOp.get().getUsed_())
                    .collect(DataSet.toDataSet(DataRow::loadFromEntity));
            dataSet.setSort("It_", "Name_");
            var grid = page.createGrid(page.getContent(), dataSet);
            new StringField(grid, Lang.as("角色名称"), "Name_", 5);
            new StringField(grid, Lang.as("角色代码"), "Code_", 5);
            new StringField(grid, Lang.as("备注"), "Remark_", 5);
            new OperaField(grid).setShortName("").setName(Lang.as("操作"))
                    .createText((record, html) -> html.print(Lang.as("选择")))
                    .createUrl((record, url) -> url.setSite("FrmIndustry.industryMenuContrast")
                            .putParam("industryCode1", industryCode)
                            .putParam("industryCode2", record.getString("Code_"))
                    );
        }
        return page;
    }

    /**
     * Compares the menus granted to two industries. Both lists are merged into one DataSet keyed
     * by menu code, with Available_0 and Available_1 flags for the first and second industry. The
     * grid then shows either all granted menus or only those granted to one side, with differences
     * drawn in red.
     */
    public IPage industryMenuContrast() throws WorkingException {

        var page = new UICustomPage(this);
        UIHeader header = page.getHeader();
        header.setPageTitle(Lang.as("行业菜单一览比较"));

        // 帮助提示
        var toolbar = page.getToolBar(this);
        var section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("对比两个行业授权菜单"));

        // 快捷方式
        UISheetUrl sheetUrl = new UISheetUrl(toolbar);
        // The diffView choice is passed in the site string itself. It is read through this page's
        // buffer along with the two industry codes, so switching views keeps the same pair.
        sheetUrl.addUrl().setName(Lang.as("显示所有")).setSite("FrmIndustry.industryMenuContrast?diffView=false");
        sheetUrl.addUrl().setName(Lang.as("只看差异")).setSite("FrmIndustry.industryMenuContrast?diffView=true");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmIndustry.industryMenuContrast")) {
            // 从参数中获取行业角色代码列表

            String industryCode1 = page.getValue(buff, "industryCode1");
            String industryCode2 = page.getValue(buff, "industryCode2");

            String diffView = page.getValue(buff, "diffView");

            // Positions 0 and 1 in this list set the flag suffixes Available_0 and Available_1
            // used in every loop below.
            List<String> roleCodes = List.of(industryCode1, industryCode2);
            section.addLine(Lang.as("1、系统可用菜单 %s"), menuList.stream().filter(item -> menuList.isPermit(item.getCode_())).count());

            AtomicInteger atomic = new AtomicInteger(1);
            DataSet dataIndustry = new DataSet();

            for (int i = 0; i < roleCodes.size(); i++) {
                var industryCode = roleCodes.get(i);
                var available = "Available_" + i; // 角色可用的键名
                var data = CspServer.target(ApiUserRoles.class).getIndustryMenus(this, industryCode);
                if (data.isFail()) {
                    return page.setMessage(data.message());
                }
                section.addLine(Lang.as("%s、%s可用菜单 %s"), atomic.addAndGet(1), Lang.as("角色") + (i + 1), data.size());
                // Each industry's rows are walked from the start. locate both finds a menu already
                // added by the earlier industry and moves the cursor onto it, so the following
                // setValue marks that row and no other.
                data.first();
                while (data.fetch()) {
                    // 已存在的菜单直接标记，否则追加
                    if (dataIndustry.locate("Code_", data.getString("Code_"))) {
                        // 项目重复，找到想要标记的位置并标记
                        dataIndustry.setValue(available, true);
                    } else {
                        // A menu first seen here is copied whole and flagged for this industry
                        // only. The other flag stays unset unless the other list also contains it.
                        dataIndustry.append();
                        dataIndustry.copyRecord(data.current());
                        dataIndustry.setValue(available, true);
                    }
                }
            }

            // Classification pass: rows granted to neither are dropped. With diffView=true, rows
            // granted to both are dropped too and the rest are marked Available_Diff; otherwise
            // every row is kept and only one-sided rows are marked. Example: a menu granted only
            // to the first industry has available0 true and available1 false, so it is kept and
            // drawn red in both views.
            dataIndustry.first();
            while (dataIndustry.fetch()) {
                var available0 = dataIndustry.getBoolean("Available_0");
                var available1 = dataIndustry.getBoolean("Available_1");
                if (!(available0) && !(available1)) {
                    dataIndustry.delete();
                } else if ("true".equals(diffView)) {
                    if (available0 == available1) {
                        dataIndustry.delete();
                    } else {
                        dataIndustry.setValue("Available_Diff", true);
                    }
                } else if (available0 != available1) {
                    // 表记为有差异
                    dataIndustry.setValue("Available_Diff", true);
                }
            }
            // 排序，默认构造没有顺序编号
            dataIndustry.setSort("Module_", "Group_", "It_", "Name_");

            var grid = page.createGrid(page.getContent(), dataIndustry);
            grid.getPages().setPageSize(1500);
            var it = new ItField(grid);
            // The name links to the menu code itself as the target site, opening that menu
            // directly.
            AbstractField col3 = new StringField(grid, Lang.as("菜单名称"), "Name_", 3)
                    .createUrl((record, url) -> {
                        url.setSite(record.getString("Code_"));
                    });
            StringField col2 = new StringField(grid, Lang.as("菜单代码"), "Code_", 4);
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col2, col3);
            }
            // One column per industry, headed by its cached name. The lambda captures this
            // iteration's flag name and prints a tick only where that flag is true, in red when
            // the row is marked as a difference.
            for (int i = 0; i < roleCodes.size(); i++) {
                var roleName = industryList.getName(roleCodes.get(i));
                var available = "Available_" + i; // 角色可用的键名
                var col4 = new StringField(grid, roleName + "</br>" + Lang.as("可用菜单"), available, 3)
                        .createText((record, html) -> {
                            String str = String.format("<span %s>√<span>",
                                    record.getBoolean("Available_Diff") ?
                                            "style='color:red'" : "");
                            html.print(record.getBoolean(available) ? str : "");

                        })
                        .setAlign("center");
                if (this.getClient().isPhone()) {
                    grid.addLine().addItem(col4).setTable(true);
                }
            }
            return page;
        }
    }

    /**
     * Lists the user options configured for an industry with their default value, visibility and
     * order. Each row links to modifyIndustryUserOption for that option. The industry code comes
     * through this page's buffer, and the name from a direct IndustryInfoEntity lookup.
     */
    public IPage setIndustryUserOption() {
        var page = new UICustomPage(this);
        page.getHeader().setPageTitle(Lang.as("用户参数设置"));
        var toolBar = page.getToolBar(this);
        var section = new UISheetHelp(toolBar);
        section.addLine(Lang.as("设置当前行业的用户关键资料参数，可维护默认值，是否可见，并进行排序"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmIndustry.setIndustryUserOption")) {
            String industryCode = page.getValue(buff, "industryCode"); // 从参数中获取行业代码
            var search = page.createSearch(buff);
            new StringField(search, Lang.as("行业代码"), "IndustryCode_").setValue(industryCode).setReadonly(true);
            // The code is written both to the search row and to the search buffer before readAll.
            // That row is what gets sent as the query below.
            search.current().setValue("IndustryCode_", industryCode);
            search.getBuffer().setValue("IndustryCode_", industryCode);
            String industryName = EntityQuery.findOne(this, IndustryInfoEntity.class, industryCode)
                    .get().getName_();
            new StringField(search, Lang.as("行业名称"), "IndustryName_").setValue(industryName).setReadonly(true);
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();
            var ds = search.current().toDataSet();
            DataSet dataOut = CspServer.target(ApiIndustry.class).searchIndustryUserOption(this, ds);
            if (dataOut.isFail()) {
                return page.setMessage(dataOut.message());
            }

            var grid = page.createGrid(page.getContent(), dataOut);
            var it = new ItField(grid);
            var col0 = new StringField(grid, Lang.as("排序"), "It_", 3);
            var col1 = new StringField(grid, Lang.as("参数代码"), "Code_", 5);
            var col2 = new StringField(grid, Lang.as("参数名称"), "Name_", 7).setShortName("");
            var col3 = new StringField(grid, Lang.as("默认值"), "ValueName", 7);
            var col4 = new BooleanField(grid, Lang.as("是否可见"), "Visible_", 4);
            col4.setAlign("center");
            col4.setBooleanText(Lang.as("可见"), Lang.as("不可见"));
            var opera = new OperaField(grid);
            // Each edit link passes both the industry code and the option code, which the edit
            // page reads straight from the request.
            opera.setShortName("").createUrl((ds1, url) -> {
                url.setSite("FrmIndustry.modifyIndustryUserOption");
                url.putParam("industryCode", industryCode);
                url.putParam("code", ds1.getString("Code_"));
            });
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col2, opera);
                grid.addLine().addItem(col0, col1).setTable(true);
                grid.addLine().addItem(col3, col4).setTable(true);
            }
        }
        return page;
    }

    /**
     * Edit page for one user option of one industry. The option code decides the input: a
     * three-level view/edit choice for the price-visibility options, a text box for the discount
     * and affiliated-type options, and an on/off choice for the rest. A submission (non-empty
     * opera) sends the value, visibility and order, plus dependent options when a price is hidden,
     * and stays on the page.
     */
    public IPage modifyIndustryUserOption() throws DataException {
        var jspPage = new UICustomPage(this);
        // 页面标题：
        var header = jspPage.getHeader();
        header.addLeftMenu("FrmIndustry.setIndustryUserOption", Lang.as("用户参数设置"));
        header.setPageTitle(Lang.as("修改参数"));

        // 帮助提示
        var toolbar = jspPage.getToolBar(this);
        var section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("设置行业用户参数"));

        jspPage.addCssFile("css/TFrmVineOptions.css");

        // Both codes come from the request. The form action below repeats them in its query string
        // so the posted save still carries them.
        var industryCode = this.getRequest().getParameter("industryCode");
        var code = this.getRequest().getParameter("code");

        var ds = CspServer.target(ApiIndustry.class).searchIndustryUserOption(this,
                DataRow.of("IndustryCode_", industryCode, "Code_", code).toDataSet());
        if (ds.isFail()) {
            return jspPage.setMessage(ds.message());
        }
        // A successful call with no rows means the option is not configured for this industry, so
        // there is nothing to edit.
        if (ds.eof()) {
            return jspPage.setMessage(Lang.as("参数不存在于当前行业中，无法修改！"));
        }
        var value = ds.getString("Value_");
        var form = jspPage.createForm();
        form.setAction(String.format("FrmIndustry.modifyIndustryUserOption?industryCode=%s&code=%s", industryCode, code));
        form.setId("modify");
        // Each option class is a bean whose getKey() is compared with the requested code, so the
        // branch is chosen by key value, not by class name.
        if (Application.getBean(ShowInUP.class).getKey().equals(code) ||
                Application.getBean(ShowOutUP.class).getKey().equals(code) ||
                Application.getBean(ShowWholesaleUP.class).getKey().equals(code) ||
                Application.getBean(ShowBottomUP.class).getKey().equals(code) ||
                // 出库理货
                Application.getBean(ShowOutTallyUP.class).getKey().equals(code) ||
                // 物流排单
                Application.getBean(ShowLogisticsOrderUP.class).getKey().equals(code) ||
                // 入库理货
                Application.getBean(ShowInTallyUP.class).getKey().equals(code) ||
                Application.getBean(ShowLogisticsArrangeUP.class).getKey().equals(code)) {
            // Every branch uses the field name common, so the save path reads a single parameter
            // whatever the option type.
            var fdShowInUpOutUp = new OptionField(form, ds.getString("Name_"), "common");
            // 0\1\2 不允许查看、允许查看、允许查看、修改
            fdShowInUpOutUp.put("0", Lang.as("不允许查看"));
            fdShowInUpOutUp.put("1", Lang.as("允许查看"));
            fdShowInUpOutUp.put("2", Lang.as("允许查看、修改"));
            form.current().setValue(fdShowInUpOutUp.getField(), value);
        } else if (Application.getBean(AllowMaxDiscount.class).getKey().equals(code) ||
                Application.getBean(AllowMaxDiscountPrice.class).getKey().equals(code) ||
                Application.getBean(AllowBCMaxDiscount.class).getKey().equals(code) ||
                Application.getBean(AllowViewCarAffiliatedType.class).getKey().equals(code)) {
            var fdInput = new StringField(form, ds.getString("Name_"), "common");
            // The discount options must have a value; only AllowViewCarAffiliatedType may be left
            // blank.
            if (!Application.getBean(AllowViewCarAffiliatedType.class).getKey().equals(code)) {
                fdInput.setRequired(true);
            }
            form.current().setValue(fdInput.getField(), value);
        } else {
            // An empty stored value is shown as off, so a switch never opens with no choice
            // selected.
            if (Utils.isEmpty(value)) {
                value = "off";
            }
            OptionField fdSelect = new OptionField(form, ds.getString("Name_"), "common");
            fdSelect.put("on", Lang.as("开"));
            fdSelect.put("off", Lang.as("关"));
            form.current().setValue(fdSelect.getField(), value);
        }
        new OptionField(form, Lang.as("是否可见"), "Visible_").put("true", Lang.as("可见")).put("false", Lang.as("不可见"));
        form.current().setValue("Visible_", ds.getBoolean("Visible_"));
        new StringField(form, Lang.as("排序"), "It_");
        form.current().setValue("It_", ds.getInt("It_"));
        form.readAll();

        // 底部工具
        var footer = jspPage.getFooter();
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));

        var submit = this.getRequest().getParameter("opera");
        // Save path. The value stays a string except for the discount options, which are parsed as
        // numbers with a fallback. An unparsable AllowMaxDiscount or AllowBCMaxDiscount becomes 1,
        // and an unparsable AllowMaxDiscountPrice becomes -1. Example: '0.85' becomes 0.85, and
        // 'abc' becomes 1 or -1.
        if (submit != null && !"".equals(submit)) {
            Object commonValue = this.getRequest().getParameter("common");
            if (Application.getBean(AllowMaxDiscount.class).getKey().equals(code) ||
                    Application.getBean(AllowBCMaxDiscount.class).getKey().equals(code)) {
                commonValue = Utils.strToDoubleDef(this.getRequest().getParameter("common"), 1);
            }
            if (Application.getBean(AllowMaxDiscountPrice.class).getKey().equals(code)) {
                commonValue = Utils.strToDoubleDef(this.getRequest().getParameter("common"), -1);
            }
            var visible = this.getRequest().getParameter("Visible_");
            var it = this.getRequest().getParameter("It_");
            var dataIn = new DataSet();
            dataIn.head().setValue("IndustryCode_", industryCode);
            dataIn.append();
            dataIn.setValue("Code_", code);
            // The edited option is the first row and carries visibility and order. The dependent
            // rows appended below carry only Code_ and Value_.
            dataIn.setValue("Value_", commonValue).setValue("Visible_", visible).setValue("It_", it);
            // For these codes commonValue is still the raw request string, so comparing with "0"
            // tests the chosen level directly.
            if (Application.getBean(ShowInUP.class).getKey().equals(code) && "0".equals(commonValue)) {
                // 不允许查看进货单价时，同时关闭查看利润
                dataIn.append();
                dataIn.setValue("Code_", Application.getBean(AllowViewProfit.class).getKey());
                dataIn.setValue("Value_", "off");
            }
            if (Application.getBean(ShowOutUP.class).getKey().equals(code) && "0".equals(commonValue)) {
                // 不允许查看出货单价时，批发价与底价也改为不允许查看
                dataIn.append();
                dataIn.setValue("Code_", Application.getBean(ShowWholesaleUP.class).getKey());
                dataIn.setValue("Value_", "0");
                dataIn.append();
                dataIn.setValue("Code_", Application.getBean(ShowBottomUP.class).getKey());
                dataIn.setValue("Value_", "0");
            }
            var svr = CspServer.target(ApiIndustry.class).modifyIndustryUserOption(this, dataIn);
            if (svr.isFail()) {
                return jspPage.setMessage(svr.message());
            }
            // There is no redirect: the success message is set on the page already built for this
            // request.
            jspPage.setMessage(Lang.as("修改参数成功！"));
        }
        return jspPage;
    }

    /**
     * Lists every system option with a checkbox marking those configured for the industry,
     * filterable by group and text. Ticked codes are posted to modifySystemOption, and each
     * configured row links to modifyIndustrySystemOption to edit its value. Messages from
     * modifySystemOption arrive through this page's buffer, which also supplies the industry code
     * after that redirect.
     */
    public IPage setIndustrySystemOption() {
        var jspPage = new UICustomPage(this);
        // 页面标题：
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("系统参数设置"));

        // 帮助提示
        var toolbar = jspPage.getToolBar(this);
        var section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("设置行业的系统参数"));
        section.addLine(Lang.as("1. 本页面展示所有的系统参数"));
        section.addLine(Lang.as("2. 已勾选的为该行业已设置的系统参数"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmIndustry.setIndustrySystemOption")) {
            String industryCode = jspPage.getValue(buff, "industryCode"); // 从参数中获取行业代码

            jspPage.addScriptCode(html -> html.print("blockCheck();"));
            var dataOut = CspServer.target(ApiIndustry.class).download(this, industryCode);
            if (dataOut.isFail()) {
                return jspPage.setMessage(dataOut.message());
            }
            // The code and name go into the buffer before createSearch and onto the search row,
            // ahead of the read-only fields that display them.
            buff.setValue("Code_", dataOut.getString("Code_"));
            buff.setValue("Name_", dataOut.getString("Name_"));
            var search = jspPage.createSearch(buff);
            search.current().setValue("Code_", dataOut.getString("Code_")).setValue("Name_", dataOut.getString("Name_"));
            // Group choices map each group name to itself; the empty key added below stands for
            // all groups.
            Map<String, String> groupMap = CspServer.target(ApiIndustry.class).searchGroup(this, industryCode)
                    .toMap("group_", "group_");

            new StringField(search, Lang.as("行业代码"), "Code_").setReadonly(true);
            new StringField(search, Lang.as("行业名称"), "Name_").setReadonly(true);

            new OptionField(search, Lang.as("分组"), "group_").put("", Lang.as("全部")).copyValues(groupMap);
            new StringField(search, Lang.as("查询条件"), "SearchText_");
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();
            // IndustryCode_ is added after readAll, so the query is bound to this industry
            // whatever the form submitted.
            var ds = search.current().setValue("IndustryCode_", industryCode).toDataSet();
            DataSet dataOut2 = CspServer.target(ApiIndustry.class).searchIndustrySystemOption(this, ds);

            if (dataOut2.isFail()) {
                return jspPage.setMessage(dataOut2.message());
            }

            // Counts appear only when rows exist. Configured options are those with a true
            // checkbox value, counted against the total number of options returned.
            if (!dataOut2.eof()) {
                UISheetHelp section1 = new UISheetHelp(toolbar);
                section1.setCaption(Lang.as("数据汇总"));
                long count = dataOut2.records().stream().filter(row -> {
                    return row.getBoolean("checkbox");
                }).count();
                section1.addLine(Lang.as("该行业参数数量: %s"), String.valueOf(count));
                section1.addLine(Lang.as("全部参数数量: %s"), String.valueOf(dataOut2.size()));
            }

            UIForm form = new UIForm(jspPage.getContent());
            form.setAction("FrmIndustry.modifySystemOption");
            form.setId("form");

            UIFooter footer = jspPage.getFooter();
            // The grid sits inside the form posted to modifySystemOption, so the ticked boxes
            // named checkBoxName are submitted with it. The page size is 500 rows.
            var grid = jspPage.createGrid(form, dataOut2);
            grid.getPages().setPageSize(500);
            var it = new ItField(grid);
            StringField fdSelect = new StringField(grid, Lang.as("选择"), "checkbox", 2);
            // Each box carries the option code and is pre-ticked when the row's checkbox field has
            // a value.
            fdSelect.setAlign("center").setShortName("").createText((record, html) -> html.print(
                    "<input type=\"checkbox\" id=\"checkBoxName\" name=\"checkBoxName\" value=\"%s\" %s/>",
                    record.getString("code_"),
                    record.hasValue("checkbox") ? "checked" : ""));
            var col1 = new StringField(grid, Lang.as("分组"), "group_", 4);
            var col2 = new StringField(grid, Lang.as("系统参数代码"), "code_", 6);
            var col3 = new StringField(grid, Lang.as("系统参数名称"), "name_", 7).setShortName("");
            var col4 = new StringField(grid, Lang.as("默认值"), "Value_", 3);
            var col5 = new BooleanField(grid, Lang.as("是否可见"), "Visible_", 2);
            col5.setAlign("center");
            col5.setBooleanText(Lang.as("可见"), Lang.as("不可见"));
            var opera = new OperaField(grid);
            // The edit link appears only on rows whose checkbox field has a value.
            opera.setShortName("").createText((record, html) -> {
                if (record.hasValue("checkbox")) {
                    UrlRecord urlRecord = UrlRecord
                            .builder("FrmIndustry.modifyIndustrySystemOption")
                            .put("industryCode", industryCode)
                            .put("code", record.getString("code_"))
                            .build();
                    html.print(UIUrl.html(urlRecord, Lang.as("内容")));
                }
            });
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, fdSelect, col2);
                grid.addLine().addItem(col1, col3).setTable(true);
                grid.addLine().addItem(col4, col5).setTable(true);
            }

            // The check-all control targets the same checkBoxName boxes that modifySystemOption
            // reads.
            footer.setCheckAllTargetId("checkBoxName");
            // modifySystemOption reads the industry code from the opera parameter. Passing the
            // code as the second submitForm argument is what tells it which industry to save.
            footer.addButton(Lang.as("保存(选中)"),
                    String.format("javascript:submitForm('%s','%s')", form.getId(), industryCode));
            // 页面消息提示
            String msg = jspPage.getValue(buff, "msg");
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
            return jspPage;
        }
    }

    /**
     * Edit page for one system option of one industry. The option code selects the editor: a fixed
     * list for several option classes, an on/off choice for codes in booleanTypeList, or a free
     * text box. Visibility is always editable. A submission (non-empty opera) sends the value and
     * visibility through modifyIndustrySystemOption and stays on the page.
     */
    public IPage modifyIndustrySystemOption() throws DataException {
        var jspPage = new UICustomPage(this);
        // 页面标题：
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmIndustry.setIndustrySystemOption", Lang.as("系统参数设置"));
        header.setPageTitle(Lang.as("修改参数"));

        // 帮助提示
        var toolbar = jspPage.getToolBar(this);
        var section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("设置行业系统参数"));
        jspPage.addCssFile("css/TFrmVineOptions.css");

        var industryCode = this.getRequest().getParameter("industryCode");
        var code = this.getRequest().getParameter("code");

        var ds = CspServer.target(ApiIndustry.class).downloadIndustrySystemOption(this, industryCode, code);
        if (ds.isFail()) {
            return jspPage.setMessage(ds.message());
        }
        UIFormVertical form = jspPage.createForm();
        form.setAction(String.format("FrmIndustry.modifyIndustrySystemOption?industryCode=%s&code=%s",
                industryCode, code));
        form.setId("modify");
        var value = ds.getString("Value_");
        // Codes listed here are edited as on/off switches. Matching is by exact string, so any
        // other code falls through to the later branches.
        List<String> booleanTypeList = new ArrayList<>();
        booleanTypeList.add("SafetyStockSynPartStock");
        booleanTypeList.add("EnableUnloadPoundList");
        booleanTypeList.add("EnableUploadPoundList");
        booleanTypeList.add("EnableStockLessControl");
        booleanTypeList.add("CusCreditLiit");
        booleanTypeList.add("EnableLoadUnloadPoint");
        booleanTypeList.add("EnableAccBook");
        booleanTypeList.add("EnableReportSecurity");
        booleanTypeList.add("EnablePackageNumInput");
        booleanTypeList.add("EanbleSalesPromotion");
        booleanTypeList.add("EnableVerifyCodePay");
        booleanTypeList.add("EnableSendMobileIntro");
        booleanTypeList.add("EnableAutoCollectionDoc");
        booleanTypeList.add("EnableAutoGenerateAP");
        booleanTypeList.add("EnableAutoGeneratePaymentDoc");
        booleanTypeList.add("EnableAutoGenerateAR");
        booleanTypeList.add("EnableControlAccEntry");
        booleanTypeList.add("EnableCustomerCare");
        booleanTypeList.add("EnableStockCWReport");
        booleanTypeList.add("EnableApproveFlow");
        booleanTypeList.add("EnableSyncERP");
        booleanTypeList.add("EnableStockCostCWCode");
        booleanTypeList.add("CusQuotationGrade");
        booleanTypeList.add("SupplyQuotationGrade");
        booleanTypeList.add("StepQuotationGrade");
        booleanTypeList.add("EnableNotODToBC");
        booleanTypeList.add("OrdToPurFinal");
        booleanTypeList.add("StockToPurFinal");
        booleanTypeList.add("PurToPurFinal");
        booleanTypeList.add("EnableArrangeCarEnclosure");
        booleanTypeList.add("EnableForecastMode");
        booleanTypeList.add("EnableForecastTeamMode");
        booleanTypeList.add("EnableAutoFinishDA");
        booleanTypeList.add("EnableABQualityManage");
        booleanTypeList.add("EnableWorkPieceToOP");
        booleanTypeList.add("EnableAutoMRP");
        booleanTypeList.add("PDFPreviewAddPrintTimes");
        booleanTypeList.add("EnableUpdateMRPDate");
        booleanTypeList.add("EnableWorkToBA");
        booleanTypeList.add("EnableScanWPQRCode");
        booleanTypeList.add("EnableMultiUnitQuotePrice");
        booleanTypeList.add("EnableMultiUnitQuotePriceCC");
        booleanTypeList.add("EnableAutoCountStock");
        booleanTypeList.add("AllowScanBCMode");
        booleanTypeList.add("EnableAutoOilFloat");
        booleanTypeList.add("EnableAPBank");
        booleanTypeList.add("EnableDetailCreateCRCP");
        // Branch order matters: the two accounting options are checked first, then the switch
        // list, then the other option classes by simple class name. Any remaining code gets a
        // plain text field.
        if (code.equals(AccountVersionSettings.class.getSimpleName())) {
            var fdCommon2 = new OptionField(form, Lang.as("设置会计科目的版本"), "common");
            fdCommon2.copyValues(AccountVersionSettings.getOptions());
            form.current().setValue(fdCommon2.getField(), value);
        } else if (code.equals(EnableObjBook.class.getSimpleName())) {
            var fdCommon2 = new OptionField(form, Lang.as("启用会计科目或对象代码核算"), "common");
            fdCommon2.copyValues(EnableObjBook.getOptions());
            form.current().setValue(fdCommon2.getField(), value);
        } else if (booleanTypeList.contains(code)) {
            var fdCommon = new OptionField(form, ds.getString("Name_"), "common");
            fdCommon.put("off", Lang.as("关"));
            fdCommon.put("on", Lang.as("开"));
            form.current().setValue(fdCommon.getField(), value);
        } else {
            if (code.equals(AllowArrangeCarRiskLevel.class.getSimpleName())) {
                var fdCommon = new OptionField(form, ds.getString("Name_"), "common");
                fdCommon.copyValues(AllowArrangeCarRiskLevel.getOptions());
                form.current().setValue(fdCommon.getField(), value);
            } else if (code.equals(AccountVersionSettings.class.getSimpleName())) {
                var fdCommon = new OptionField(form, ds.getString("Name_"), "common");
                fdCommon.copyValues(AccountVersionSettings.getOptions());
                form.current().setValue(fdCommon.getField(), value);
            } else if (code.equals(DefaultAcquisitionStatus.class.getSimpleName())) {
                var fdCommon = new OptionField(form, ds.getString("Name_"), "common");
                fdCommon.copyValues(DefaultAcquisitionStatus.getOptions());
                form.current().setValue(fdCommon.getField(), value);
            } else if (code.equals(DefaultAffiliatedType.class.getSimpleName())) {
                var fdCommon = new OptionField(form, ds.getString("Name_"), "common");
                fdCommon.copyValues(DefaultAffiliatedType.getOptions());
                form.current().setValue(fdCommon.getField(), value);
            } else if (code.equals(RecognitionIncome.class.getSimpleName())) {
                var fdCommon = new OptionField(form, ds.getString("Name_"), "common");
                fdCommon.copyValues(RecognitionIncome.IncomeEnum.values());
                form.current().setValue(fdCommon.getField(), value);
            } else if (code.equals(RecognitionExpenditure.class.getSimpleName())) {
                var fdCommon = new OptionField(form, ds.getString("Name_"), "common");
                fdCommon.copyValues(RecognitionExpenditure.ExpenditureEnum.values());
                form.current().setValue(fdCommon.getField(), value);
            } else if (code.equals(DriverSalaryValue.class.getSimpleName())) {
                var fdCommon = new OptionField(form, ds.getString("Name_"), "common");
                // DriverSalaryValue stores 0 or 1 and shows the names of the matching SalaryValue
                // constants.
                fdCommon.put("0", DriverSalaryValue.SalaryValue.规划数据.name());
                fdCommon.put("1", DriverSalaryValue.SalaryValue.实际数据.name());
                form.current().setValue(fdCommon.getField(), value);
            } else {
                var col = new StringField(form, ds.getString("Name_"), "common");
                form.current().setValue(col.getField(), value);
            }
        }
        new OptionField(form, Lang.as("是否可见"), "Visible_").put("true", Lang.as("可见")).put("false", Lang.as("不可见"));
        form.current().setValue("Visible_", ds.getBoolean("Visible_"));
        form.readAll();

        // 底部工具
        var footer = jspPage.getFooter();
        footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));

        var submit = this.getRequest().getParameter("opera");
        if (submit != null && !"".equals(submit)) {
            var commonValue = this.getRequest().getParameter("common");
            var visible = this.getRequest().getParameter("Visible_");
            // This call uses the keys option_code_ and industry_code_ rather than the Code_ and
            // IndustryCode_ used by the user-option save.
            var svr = CspServer.target(ApiIndustry.class).modifyIndustrySystemOption(this, DataRow.of(
                    "Value_", commonValue,
                    "Visible_", visible,
                    "option_code_", code,
                    "industry_code_", industryCode
            ).toDataSet());
            if (svr.isFail()) {
                return jspPage.setMessage(svr.message());
            }
            jspPage.setMessage(Lang.as("修改参数成功！"));
        }
        return jspPage;
    }

    /**
     * Saves which system options an industry has. The ticked codes are joined into one comma list,
     * so A and B become "A,B"; with nothing ticked, null is passed. The industry code arrives as
     * opera, and the result is left in the setIndustrySystemOption buffer before redirecting
     * there.
     */
    public IPage modifySystemOption() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmIndustry.setIndustrySystemOption")) {
            String[] items = this.getRequest().getParameterValues("checkBoxName");
            String industryCode = this.getRequest().getParameter("opera");
            String optionCode = null;
            if (items != null) {
                // 合并选中的参数代码
                optionCode = String.join(",", items);
            }
            var svr = CspServer.target(ApiIndustry.class).modifySystemOption(this, industryCode, optionCode);
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("保存成功"));
            }
        }
        return new RedirectPage(this, "FrmIndustry.setIndustrySystemOption");

    }

    /**
     * Exports an Excel file from a column template kept as JSON under exportExcelTemplateJson in
     * the FrmIndustry.roleMenuDetails buffer. Without that entry it throws a WorkingException
     * instead of exporting. The JSON is loaded into a fresh DataSet and handed to ExportExcelQueue
     * under the name FrmIndustry.
     */
    public IPage exportExcel() throws WorkingException {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmIndustry.roleMenuDetails")) {
            var dataIn = new DataSet().append();
            if (buff.getValue("exportExcelTemplateJson") == null) {
                throw new WorkingException(Lang.as("导出excel文件时读取列名与属性为空！"));
            }
            dataIn.setJson(buff.getValue("exportExcelTemplateJson").toString());
            return new ExportExcelQueue(this).export("FrmIndustry", dataIn);
        }
    }

    /**
     * JSON endpoint behind the inline sort links. It takes code and it from the request, saves
     * them through ApiIndustry.modifyIt, and answers with a success flag and a message instead of
     * a page.
     */
    public IPage modifyIt() {

        String code = this.getRequest().getParameter("code");
        String it = this.getRequest().getParameter("it");

        DataSet svr = CspServer.target(ApiIndustry.class)
                .modifyIt(this, DataRow.of("Code_", code, "It_", it).toDataSet());

        if (svr.isFail()) {
            return new JsonPage(this).setResultMessage(false, svr.message());
        } else {
            return new JsonPage(this).setResultMessage(true, Lang.as("保存成功"));
        }
    }

    /**
     * Renumbers the in-use industries from the menus.xsd classpath resource, where the element
     * names in the sequence of the complexType named Industry give the order. Every failure stores
     * a message in the FrmIndustry buffer and returns to the list. Industries change only once
     * every XSD name matches an in-use industry.
     */
    public IPage resetItByXsd() {


        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmIndustry")) {
            String xsd;
            try (
                    InputStream input = FrmIndustry.class.getClassLoader().getResourceAsStream("menus.xsd");) {
                if (input == null) {
                    buff.setValue("msg", Lang.as("menus.xsd 未获取到文件流"));
                    return new RedirectPage(this, "FrmIndustry");
                } else {
                    // The whole resource is read into a UTF-8 string first, so the try block has
                    // closed the stream before any XML work starts.
                    xsd = new String(input.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                buff.setValue("msg", Lang.as("读取 menus.xsd 文件失败"));
                return new RedirectPage(this, "FrmIndustry");
            }
            if (Utils.isEmpty(xsd)) {
                buff.setValue("msg", Lang.as("menus.xsd 文件内容为空"));
                return new RedirectPage(this, "FrmIndustry");
            }

            List<String> list;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // 禁止加载外部实体与外部 DTD
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inputSource = new InputSource(new StringReader(xsd));
                Document document = builder.parse(inputSource);
                // Searches the xs:complexType elements for the one whose name attribute is
                // Industry. childNodes maps each child tag to its nodes, and only the first match
                // is used.
                NodeList simpleTypes = document.getElementsByTagName("xs:complexType");
                var optPermissionNode = XsdParser.stream(simpleTypes.getLength(), simpleTypes::item)
                        .filter(item -> "Industry".equals(XsdParser.attributeName(item)))
                        .map(XsdParser::childNodes).findFirst();
                if (optPermissionNode.isEmpty()) {
                    buff.setValue("msg", Lang.as("未解析到 Industry 节点"));
                    return new RedirectPage(this, "FrmIndustry");
                }
                var map = optPermissionNode.get();
                // The Industry type must contain an xs:sequence; the first one holds the ordered
                // list of industry elements.
                if (Utils.isEmpty(map.get("xs:sequence"))) {
                    buff.setValue("msg", Lang.as("Industry 节点解析错误，缺少主要节点"));
                    return new RedirectPage(this, "FrmIndustry");
                }
                var node = map.get("xs:sequence").get(0);
                var industryNodes = node.getChildNodes();
                // Only element children are kept, which drops the whitespace text nodes between
                // them. Their name attributes, in document order, become the target order.
                list = XsdParser.stream(industryNodes.getLength(), industryNodes::item)
                        .filter(item -> item.getNodeType() == Node.ELEMENT_NODE)
                        .map(XsdParser::attributeName).toList();
            } catch (Exception e) {
                // Any parser or structure failure is reported with one generic message, and
                // nothing is changed.
                buff.setValue("msg", Lang.as("XSD 文件解析失败"));
                return new RedirectPage(this, "FrmIndustry");
            }

            if (Utils.isEmpty(list)) {
                buff.setValue("msg", Lang.as("XSD 文件解析失败"));
                return new RedirectPage(this, "FrmIndustry");
            }

            // Matching is by Name_, not by code, and only industries in UsedEnum.使用中 take part.
            // Each XSD name with no in-use industry becomes one line of the error, joined with
            // </br>, and the whole renumbering is skipped.
            var existList = industryList.stream().filter(item -> item.getUsed_() == UsedEnum.使用中).toList();
            Set<String> existName = existList.stream().map(IndustryInfoEntity::getName_).collect(Collectors.toSet());
            var message = list.stream()
                    .filter(item -> !existName.contains(item))
                    .map(Lang.as("%s 行业未在 MySql 中定义")::formatted)
                    .collect(Collectors.joining("</br>"));
            if (Utils.isNotEmpty(message)) {
                buff.setValue("msg", message);
                return new RedirectPage(this, "FrmIndustry");
            }
            for (IndustryInfoEntity industryInfo : existList) {
                // The sort value is the XSD position times ten, so the third name gives 30. An
                // in-use industry absent from the XSD gets indexOf -1, so (-1 + 1) × 10 = 0 and it
                // sorts ahead of all listed ones. The loop stops at the first failed call, leaving
                // earlier updates in place.
                var it = (list.indexOf(industryInfo.getName_()) + 1) * 10;
                var svr = CspServer.target(ApiIndustry.class).modifyIt(this, DataRow.of("Code_",
                        industryInfo.getCode_(), "It_", it).toDataSet());
                if (svr.isFail()) {
                    buff.setValue("msg", svr.message());
                    return new RedirectPage(this, "FrmIndustry");
                }
            }
            buff.setValue("msg", Lang.as("重排完成"));
        }

        return new RedirectPage(this, "FrmIndustry");
    }

    /**
     * Passes the requested function id to the inherited callDefault and returns its result
     * unchanged.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}
