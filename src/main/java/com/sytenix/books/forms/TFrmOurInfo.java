/*
 * Runs the back-office pages for managing company account sets: a searchable list, the add and
 * edit forms, the set's user accounts, device verification codes, charge option switches, and a
 * cleanup list of unused or stopped sets. Each public method either builds a UICustomPage or
 * returns a RedirectPage. Reads and writes go through remote service targets such as ApiOurInfo,
 * ApiUserInfo, ApiUserInfoManage and ApiDeviceVerify. Pages pass state to each other through
 * per-user MemoryBuffer entries named after a page, mainly corpNo, userCode and a one-shot msg. An
 * action method writes msg into the buffer that its destination page opens, then redirects there,
 * where the message is shown once and cleared.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataQueryException;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.plugins.Plugin;
import cn.cerc.mis.plugins.PluginFactory;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.DateTimeField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ExpendField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.VuiForm;

import com.sytenix.books.other.TypeRecord;
import com.sytenix.menus.services.TAppVineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.entity.UserInfoEntity;
import site.diteng.common.admin.entity.VineOptionRecord;
import site.diteng.common.admin.other.Original;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.UserList;
import site.diteng.common.admin.services.options.corp.AllowERPSynchro;
import site.diteng.common.admin.services.options.corp.AllowMallShare;
import site.diteng.common.admin.services.options.corp.AllowScanBCMode;
import site.diteng.common.crm.forms.BaseArea;
import site.diteng.common.menus.utils.MenuCacheTool;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.common.my.forms.ui.page.JspPageDialog;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.pdm.forms.CustomGridPage;
import site.diteng.common.pdm.forms.GridColumnsManager;
import site.diteng.common.sign.PApiServices;
import site.diteng.common.sign.PApiToken;
import site.diteng.csp.api.ApiDeviceVerify;
import site.diteng.csp.api.ApiIndustry;
import site.diteng.csp.api.ApiOurInfo;
import site.diteng.csp.api.ApiUserInfo;
import site.diteng.csp.api.ApiUserInfoManage;
import site.diteng.csp.api.ApiVineOptions;
import site.diteng.csp.api.CspServer;

/**
 * Registers the form in the admin module under the given title and menu group, and attaches a
 * single permission code to the class. Prototype scope makes Spring create a new instance on each
 * lookup, so request data held in fields is never shared between requests.
 */
@Webform(module = "admin", name = "企业帐套管理", group = MenuGroupEnum.日常操作)
@Permission("service.book.manage")
@Component
@Scope("prototype")
@LastModified(name = "王小明",date = "2024-04-19")
public class TFrmOurInfo extends CustomForm {

    /**
     * Cached user list. managerCorpAccount uses it to hide the detail link for system users, and
     * corpAccountDetail uses it to find which account set a user belongs to.
     */
    @Autowired
    private UserList userList;
    /**
     * Supplies the administrator icon drawn after a super user's name in the account grid of
     * managerCorpAccount.
     */
    @Autowired
    private ImageConfig imageConfig;

    /**
     * Builds the account-set list page. A search form collects the criteria, and its row is sent
     * whole to ApiOurInfo.search. The results are shown as card blocks on phones and as a data
     * grid everywhere else, followed by toolbar links. A failed search returns the page with only
     * the service message. A msg left in the class buffer by a redirecting action is shown once
     * and then cleared.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        // 底部ToolBar
        UIFooter footer = jspPage.getFooter();
        // The add button opens the append entry point. After a successful save, append redirects
        // back here with submit=true.
        footer.addButton(Lang.as("增加"), "TFrmOurInfo.append");
        // 功能页签
        UIToolbar toolbar = jspPage.getToolBar(this);
        // 操作提示
        {
            var section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("帐套资料维护"));
        }

        // Opens the per-user buffer named after this class. append, modifyCorp, stopCorp,
        // deleteCorp, countResource and refreshBuffer open the same name, so a msg written by any
        // of them appears at the end of this method.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), TFrmOurInfo.class.getSimpleName())) {
            // Adds an inline call to trPosition to the page's client script.
            jspPage.addScriptCode(html -> html.print("trPosition();"));

            // The search form is bound to the user buffer and posts back to the TFrmOurInfo entry,
            // so each search re-enters this method.
            var chunk0 = new VuiForm(jspPage.getContent());
            chunk0.buffer(buff);
            chunk0.action(getClass().getSimpleName());
            // searchCurrent is the one row that gathers every criterion and default value. It is
            // turned into a DataSet further down and sent to the search service unchanged.
            var searchCurrent = new DataRow();
            chunk0.dataRow(searchCurrent);
            chunk0.strict(false);
            var style = chunk0.defaultStyle();
            // Free-text search together with a row cap stored under MaxRecord_. The cap's default
            // of 500 is set further down.
            chunk0.addBlock(style.getSearchTextButton().field("SearchText_").maxRecord("MaxRecord_"));

            // The extra criteria start as ViewDisplay.默认隐藏 with the mobile template. On any client
            // other than a phone, both are replaced by ViewDisplay.选择显示 and the _pc template.
            // Every criterion block added below receives this same display value.
            int display = ViewDisplay.默认隐藏.ordinal();
            chunk0.templateId(getClass().getSimpleName() + "_execute_search");

            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                chunk0.templateId(getClass().getSimpleName() + "_execute_search_pc");
            }

            // Date range over AppDate_From and AppDate_To. The pattern accepts only digits grouped
            // four, two and two, separated by hyphens, matching the yyyy-MM-dd placeholder.
            chunk0.addBlock(style.getDateRange(Lang.as("创建日期"), "AppDate_From", "AppDate_To")
                    .placeholder("yyyy-MM-dd")
                    .pattern("\\d{4}-\\d{2}-\\d{2}"))
                    .display(display);
            chunk0.addBlock(style.getString(Lang.as("上游商家"), "SupCode_")).display(display);
            chunk0.addBlock(style.getString(Lang.as("下游商家"), "CusCode_")).display(display);
            // Status options are keyed by the enum ordinal written as text, so the key "2" stands
            // for the third CorpStatus constant. Lang.get then returns the map that is actually
            // displayed for that enum class.
            Map<String, String> corpMap = new LinkedHashMap<String, String>();
            for (OurInfoEntity.CorpStatus item : OurInfoEntity.CorpStatus.values()) {
                corpMap.put(String.valueOf(item.ordinal()), item.name());
            }
            corpMap = Lang.get(OurInfoEntity.CorpStatus.class, corpMap);
            var statusMap = new LinkedHashMap<String, String>();
            // The empty key is put first so that the 全部 choice submits an empty Status_.
            // LinkedHashMap keeps this insertion order in the dropdown.
            statusMap.put("", Lang.as("全部"));
            statusMap.putAll(corpMap);
            chunk0.addBlock(style.getString(Lang.as("使用状态"), "Status_").toMap(statusMap))
                    .display(display);
            // Sets the default status to CorpStatus.已启用 before the request is read. Note that the
            // option map above is keyed by ordinal text, not by constant.
            chunk0.dataRow().setValue("Status_", OurInfoEntity.CorpStatus.已启用);

            // 产业类别Map
            var originalMap = new LinkedHashMap<String, String>();
            // Industry category options are keyed by Original ordinal and labelled with the raw
            // constant names. Unlike statuses and payment types, they are not passed through
            // Lang.get.
            originalMap.put("", Lang.as("全部"));
            for (var original : Original.values()) {
                originalMap.put(String.valueOf(original.ordinal()), original.name());
            }
            chunk0.addBlock(style.getString(Lang.as("产业类别"), "Original_").toMap(originalMap))
                    .display(display);

            // The industry list is fetched remotely on every page build and turned into a map from
            // Code_ to Name_. The codes become the values submitted under IndustryCode_.
            Map<String, String> industryMap = CspServer.target(ApiIndustry.class).list(this, new DataSet()).toMap("Code_", "Name_");
            var industryMapAll = new LinkedHashMap<String, String>();
            industryMapAll.put("", Lang.as("全部"));
            industryMapAll.putAll(industryMap);
            chunk0.addBlock(style.getString(Lang.as("行业版本"), "IndustryCode_").toMap(industryMapAll))
                    .display(display);
            chunk0.addBlock(style.getString(Lang.as("所属客服"), "CusService_")).display(display);
            // Payment types follow the same ordinal-key pattern as statuses. For example, the
            // first PaymentTypeEnum constant is offered under the key "0", after an empty 全部
            // entry.
            Map<String, String> paymentTypeEnumMap = new LinkedHashMap<String, String>();
            for (OurInfoEntity.PaymentTypeEnum pte : OurInfoEntity.PaymentTypeEnum.values()) {
                paymentTypeEnumMap.put(String.valueOf(pte.ordinal()), pte.name());
            }
            paymentTypeEnumMap = Lang.get(OurInfoEntity.PaymentTypeEnum.class, paymentTypeEnumMap);
            var paymentMap = new LinkedHashMap<String, String>();
            paymentMap.put("", Lang.as("全部"));
            paymentMap.putAll(paymentTypeEnumMap);
            chunk0.addBlock(style.getString(Lang.as("收费类型"),"PaymentType_").toMap(paymentMap))
                    .display(display);
            // The default cap of 500 rows is placed on the search row before readAll takes in the
            // submitted values.
            chunk0.dataRow().setValue("MaxRecord_", 500);
            // Owner customer picker. Its code is chosen through the customer dialog that
            // DialogConfig.showCusDialog names.
            chunk0.addBlock(style.getCodeName(Lang.as("所属客户"), "OwnerCusCode_",
                    new String[]{DialogConfig.showCusDialog()}))
                    .display(display);
            // Runs only after every default and block above is in place. The row passed to the
            // search is whatever loadConfig and then readAll leave in it, in that order.
            chunk0.loadConfig(this);
            chunk0.readAll(getRequest(), "submit", "search");
            // The whole search row becomes a one-row DataSet for ApiOurInfo.search, including
            // display-only keys such as MaxRecord_.
            DataSet dataIn = chunk0.dataRow().toDataSet();
            DataSet svr = CspServer.target(ApiOurInfo.class).search(this, dataIn);
            // On failure the page returns at once with the service message. The toolbar links and
            // the buffered msg further down are then never added.
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            var dataOut = svr;

            // The result layout is chosen by getClient().isPhone(), while the search template
            // above is chosen by isPhone().
            if (getClient().isPhone()) {
                var chunk1 = new VuiChunk(jspPage.getContent());
                chunk1.dataSet(dataOut);
                chunk1.strict(false);

                var chunkStyle = chunk1.defaultStyle();

                // 主体块
                var block1 = new VuiBlock310101(chunk1);
                // 序号
                block1.slot0(chunkStyle.getIt());
                // 简称
                block1.slot1(chunkStyle.getString(Lang.as("简称"), "ShortName_").hideTitle(true));
                // 修改帐套
                block1.slot2(chunkStyle.getOpera(() -> {
                    // Builds the edit link from the dataOut row that is current when the slot
                    // renders, so each card links to its own CorpNo_ through the corpNo parameter.
                    var url = new UrlRecord();
                    url.setSite("TFrmOurInfo.modifyCorp");
                    url.putParam("corpNo", dataOut.getString("CorpNo_"));
                    return url.getUrl();
                }));

                // 編號/行業版本
                var block2 = new VuiBlock2101(chunk1);
                block2.slot0(chunkStyle.getRowString(Lang.as("编号"), "CorpNo_"));
                block2.slot1(chunkStyle.getRowString(Lang.as("行业版本"), "IndustryName_"));

                var block3 = new VuiBlock2101(chunk1);
                block3.slot0(chunkStyle.getRowString(Lang.as("行业细分类别"), "Industry_"));
                // Status_ is shown by index into this list: 0 未启用, 1 待安装, 2 已启用, 3 暂停录入, 4 停止使用.
                // For example, a stored 3 is shown as 暂停录入.
                block3.slot1(chunkStyle.getRowNumber(Lang.as("状态"), "Status_")
                        .toList(new String[]{Lang.as("未启用"), Lang.as("待安装"), Lang.as("已启用"), Lang.as("暂停录入"),
                                Lang.as("停止使用")}));
                var block4 = new VuiBlock2101(chunk1);
                block4.slot0(chunkStyle.getRowString(Lang.as("联系人"), "Contact_"));
                block4.slot1(chunkStyle.getRowString(Lang.as("联系电话"), "Tel_"));

                var block5 = new VuiBlock2101(chunk1);
                block5.slot0(chunkStyle.getRowString(Lang.as("客服"), "CusService_"));
                block5.slot1(chunkStyle.getRowString(Lang.as("授权用户数"), "MaxUserNum_"));
                // 电话代码
                new VuiBlock1101(chunk1).slot0(chunkStyle.getRowString(Lang.as("电话代码"), "CorpNation_"));
            } else {
                // dataGrid
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                // 序号
                new ItField(grid);
                // 状态
                RadioField col1 = new RadioField(grid, Lang.as("状态"), "Status_", 4);
                // Uses the same five labels by index as the phone card, so both layouts show the
                // same text for the same Status_.
                col1.add(new String[]{Lang.as("未启用"), Lang.as("待安装"), Lang.as("已启用"), Lang.as("暂停录入"),
                Lang.as("停止使用")});
                // 产业类别
                new OptionField(grid, Lang.as("产业类别"), "OriginalName", 3).setAlign("center");
                // 行业版本
                new StringField(grid, Lang.as("行业版本"), "IndustryName_", 5);
                // 行业细分类别
                new StringField(grid, Lang.as("行业细分类别"), "Industry_", 4);

                // Payment type labels come straight from the enum constants, not from the Lang.get
                // map used by the search form.
                RadioField paymentType = new RadioField(grid, Lang.as("收费类别"), "PaymentType_", 3);
                paymentType.add(OurInfoEntity.PaymentTypeEnum.values());
                paymentType.setAlign("center");
                new StringField(grid, Lang.as("电话代码"), "CorpNation_", 4);
                // 企業編號
                new StringField(grid, Lang.as("编号"), "CorpNo_", 4);
                // 简称
                StringField col5 = new StringField(grid, Lang.as("简称"), "ShortName_", 8);
                col5.setShortName("");
                // 全称
                StringField col10 = new StringField(grid, Lang.as("全称"), "Name_", 12);
                // 联系人
                new StringField(grid, Lang.as("联系人"), "Contact_", 4);
                // 联系电话
                new StringField(grid, Lang.as("联系电话"), "Tel_", 4);
                // 客服
                StringField col8 = new StringField(grid, Lang.as("客服"), "CusService_",6);
                // 授权用户数
                new StringField(grid, Lang.as("授权用户数"), "MaxUserNum_", 3);
                // 明细内容
                var opera = new OperaField(grid);
                // Each row gets a 内容 link to modifyCorp that carries that row's CorpNo_ as the
                // corpNo parameter.
                opera.setValue(Lang.as("内容")).setShortName("");
                opera.createUrl((record, url) -> {
                    url.setSite("TFrmOurInfo.modifyCorp");
                    url.putParam("corpNo", record.getString("CorpNo_"));
                });
                // 自定义表格列
                List<AbstractField> items = new ArrayList<>();
                // Only the full-name and customer-service columns are handed to GridColumnsManager
                // as customizable. The last argument tells the loader whether the grid holds any
                // rows.
                items.add(col10);
                items.add(col8);
                GridColumnsManager gcm = new GridColumnsManager(this, grid);
                gcm.loadFromMongo(TFrmOurInfo.class.getSimpleName(), items,
                        grid.dataSet().size() > 0);
                jspPage.add("grid", grid);
            }
            // 功能页签
            {
                // Toolbar links: the cleanup list, column customization, and two pages that open
                // in a new tab.
                var section = new UISheetUrl(toolbar);
                // 帐套清理
                var url2 = section.addUrl();
                url2.setName(Lang.as("帐套清理"));
                url2.setSite("TFrmOurInfo.searchStopCorp");
                // 表格自定义
                section.addUrl().setName(Lang.as("表格自定义")).setSite("TFrmOurInfo.setCustomGrid");
                // 帐套使用状态检查
                section.addUrl().setName(Lang.as("帐套使用状态检查"))
                        .setSite("FrmOurInfoCheck").setTarget("_blank");
                section.addUrl().setName(Lang.as("帐套地理分布图"))
                        .setSite("FrmOurInfoHotMap").setTarget("_blank");
            }
            // 数据提示
            String msg = jspPage.getValue(buff, "msg");
            // One-shot message: a msg left by a redirecting action is shown, then blanked in the
            // buffer so it does not appear again on the next visit.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 帐套新增
    public IPage append() throws Exception {
        // Shows and handles the add form. Without an opera parameter it only renders the form. On
        // submit it copies the fields into headIn, checks required values in order, geocodes the
        // address, calls ApiOurInfo.Append and redirects. A failed check or a failed service call
        // returns the same page with a message.
        UICustomPage jspPage = new UICustomPage(this);
        // 设置标题栏
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("增加"));
        // 功能页签
        UIToolbar toolbar = jspPage.getToolBar(this);
        {
            var section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("增加用户帐套，授权用户数请根据行业版本自行输入，不允许为空"));
        }
        // 功能页签
        var section2 = new UISheetUrl(toolbar);
        // Plugins implementing Plugin_TFrmOurInfo_append are fetched once and called twice. First
        // they add toolbar links here; later they add form fields after the built-in fields and
        // before readAll.
        var pluginsList = PluginFactory.getPlugins(this, Plugin_TFrmOurInfo_append.class);
        for (var item : pluginsList) {
            item.append_addSection(section2);
        }

        // Uses the same buffer name as execute, so the success msg written near the end is shown
        // by the list page after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), TFrmOurInfo.class.getSimpleName())) {
            // Loads the area script and adds a page_main call to the page's inline script.
            jspPage.addScriptFile("js/area/BaseArea.js");
            jspPage.addScriptCode(html -> html.print("page_main();"));

            var form = jspPage.createForm();
            form.setAction("TFrmOurInfo.append");
            form.setId("append");
            // maxUserNum can arrive pre-filled in the URL. When it is missing or empty, it falls
            // back to "2", which becomes the value of the 授权用户数 field.
            String maxUserNum = getRequest().getParameter("maxUserNum");
            if (maxUserNum == null || "".equals(maxUserNum)) {
                maxUserNum = "2";
            }
            // 电话代码
            new StringField(form, Lang.as("电话代码"), "CorpNation_");
            // 行业版本
            DataSet data = CspServer.target(ApiIndustry.class).list(this, new DataSet());
            OptionField fdIndustryCode = new OptionField(form, Lang.as("行业版本"), "IndustryCode_");
            // An empty first option acts as the placeholder in front of the remotely fetched
            // industry codes.
            fdIndustryCode.put("", Lang.as("请选择"));
            while (data.fetch()) {
                fdIndustryCode.put(data.getString("Code_"), data.getString("Name_"));
            }
            fdIndustryCode.setRequired(true).setShowStar(true);
            // 行业细分类别
            StringField fdIndustry = new StringField(form, Lang.as("行业细分类别"), "Industry_");
            form.current().setValue(fdIndustry.getField(), "");
            // 使用状态
            OptionField fdStatus = new OptionField(form, Lang.as("使用状态"),
                    "Status_")
                    .copyValues(OurInfoEntity.CorpStatus.values());
            // A new set starts as CorpStatus.待安装 unless the user picks another status.
            form.current().setValue(fdStatus.getField(), OurInfoEntity.CorpStatus.待安装);
            // 企业简称
            StringField fdShortName = new StringField(form, Lang.as("企业简称"), "ShortName_");
            fdShortName.setRequired(true).setShowStar(true);
            // 企业全称
            StringField fdName = new StringField(form, Lang.as("企业全称"), "Name_");
            fdName.setRequired(true).setShowStar(true);
            // 联系人
            StringField fdContact = new StringField(form, Lang.as("联系人"), "Contact_");
            fdContact.setRequired(true).setShowStar(true);
            // 電話
            StringField fdTel = new StringField(form, Lang.as("联系电话"), "Tel_");
            fdTel.setRequired(true).setShowStar(true);
            // 管理员电话
            StringField fdManagerPhone = new StringField(form, Lang.as("管理员电话"), "ManagerPhone_");
            // ManagerPhone_ only shows the star marker; setRequired is not called for this field.
            fdManagerPhone.setShowStar(true);
            // 授权用户数
            DoubleField fdMaxUserNum = new DoubleField(form, Lang.as("授权用户数"), "maxUserNum");
            form.current().setValue(fdMaxUserNum.getField(), maxUserNum);
            // 收费类别
            OptionField fdPaymentType = new OptionField(form, Lang.as("客户付费类别"), "paymentType")
                    .put("", Lang.as("请选择")).copyValues(OurInfoEntity.PaymentTypeEnum.values());
            fdPaymentType.setRequired(true).setShowStar(true);

            // The BaseArea bean supplies the area lists. getBaseArea with the key Area1_ returns
            // provinces, with a province name it returns that province's cities, and with
            // backtick-joined names it returns the next level down.
            var base = Application.getBean(this, BaseArea.class);
            // 省份
            OptionField fdArea1 = new OptionField(form, Lang.as("省份"), "Area1_");
            fdArea1.setShowStar(true);
            List<String> area1 = base.getBaseArea("Area1_");
            if (area1.size() > 0) {
                for (String area : area1) {
                    fdArea1.put(area, area);
                }
            }
            // 城市
            OptionField fdArea2 = new OptionField(form, Lang.as("城市"), "Area2_");
            fdArea2.setRequired(true).setShowStar(true);
            // 区县
            OptionField fdArea3 = new OptionField(form, Lang.as("县区"), "Area3_");
            // 乡镇
            OptionField fdArea4 = new OptionField(form, Lang.as("街道"), "Area4_");
            // 地址
            if (!"".equals(fdArea1.getString())) {
                // Each lower select is filled only when the select above already holds a value at
                // this point. For example, province P and city C look up counties with the key
                // "P`C", and county D adds a third part, "P`C`D", to look up streets.
                List<String> area2 = base.getBaseArea(fdArea1.getString());
                for (String area : area2) {
                    fdArea2.put(area, area);
                }
            }
            if (!"".equals(fdArea2.getString())) {
                List<String> area3 = base.getBaseArea(
                        String.format("%s`%s", fdArea1.getString(), fdArea2.getString()));
                for (String area : area3) {
                    fdArea3.put(area, area);
                }
            }
            if (!"".equals(fdArea3.getString())) {
                String code = String.format("%s`%s`%s", fdArea1.getString(), fdArea2.getString(),
                        fdArea3.getString());
                List<String> area4 = base.getBaseArea(code);
                for (String area : area4) {
                    fdArea4.put(area, area);
                }
            }
            // 详细地址
            StringField fdAddress = new StringField(form, Lang.as("联系地址"), "Address_");
            fdAddress.setShowStar(true);
            // QQ号码
            StringField fdQQ = new StringField(form, Lang.as("QQ号码"), "QQ_");
            // 电话区号
            StringField fdPhoneArea = new StringField(form, Lang.as("电话区号"), "PhoneArea_");
            // 企业邮箱
            StringField fdCorpMailbox = new StringField(form, Lang.as("企业邮箱"), "CorpMailbox_");
            // 分配客服
            StringField fdCusService = new StringField(form, Lang.as("所属客服"), "CusService_");
            // 货币
            StringField fdCurrency = new StringField(form, Lang.as("使用币别"), "Currency_");
            // Currency defaults to CNY before readAll.
            form.current().setValue(fdCurrency.getField(), "CNY");
            // 传真
            StringField fdFax = new StringField(form, Lang.as("传真"), "Fax_");
            // 邮政编号
            StringField fdPostalCode = new StringField(form, Lang.as("邮政编号"), "PostalCode_");
            // 公司网址
            StringField fdWebsite = new StringField(form, Lang.as("公司网址"), "Website_");
            // 主营品牌
            StringField fdBrand = new StringField(form, Lang.as("主营品牌"), "Brand_");
            // 主营商品
            StringField fdMainGoods = new StringField(form, Lang.as("主营商品"), "MainGoods_");
            // 快递公司
            StringField fdLogistics = new StringField(form, Lang.as("开户卡快递公司"), "Logistics_");
            // 快递单号
            StringField fdFastMail = new StringField(form, Lang.as("开户卡快递单号"), "FastMail_");
            // 备注
            StringField fdRemark = new StringField(form, Lang.as("备注"), "Remark_");
            // 属性
            // 控制经销商价
            BooleanField fdupControl = new BooleanField(form, Lang.as("属性"), "upControl");
            // The checkbox caption differs from its column label. It is posted as upControl and
            // saved as UPControl_.
            fdupControl.setName(Lang.as("控制经销商价"));
            // 集团帐套
            BooleanField fdIsGroup = new BooleanField(form, Lang.as("集团帐套"), "IsGroup_");

            // Plugin fields are added after all built-in fields, so readAll below also reads them.
            for (var item : pluginsList) {
                item.append_addField(jspPage, form);
            }

            // Copies the submitted values into every field. All the getString and getBoolean calls
            // below run after this step.
            form.readAll();

            var footer = jspPage.getFooter();
            // Save submits this form through the client-side submitForm function, using the form
            // id set above.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));
            // 按下保存按钮
            String submit = getRequest().getParameter("opera");
            // opera marks a real submit. A first visit, or a link without opera, returns the blank
            // form here.
            if (submit == null || "".equals(submit)) {
                return jspPage;
            }

            // headIn is the single row sent to ApiOurInfo.Append. InitAccount=true is set only
            // here; modifyCorp does not send it.
            DataRow headIn = new DataRow();
            headIn.setValue("InitAccount", true);
            headIn.setValue("ShortName_", fdShortName.getString());
            headIn.setValue("Name_", fdName.getString());
            headIn.setValue("Contact_", fdContact.getString());
            headIn.setValue("Tel_", fdTel.getString());
            headIn.setValue("Area1_", fdArea1.getString());
            headIn.setValue("Area2_", fdArea2.getString());
            headIn.setValue("Area3_", fdArea3.getString());
            headIn.setValue("Area4_", fdArea4.getString());
            headIn.setValue("Address_", fdAddress.getString());
            headIn.setValue("CusService_", fdCusService.getString());
            headIn.setValue("Fax_", fdFax.getString());
            headIn.setValue("Industry_", fdIndustry.getString());
            headIn.setValue("IndustryCode_", fdIndustryCode.getString());
            headIn.setValue("MaxUserNum_", fdMaxUserNum.getString());
            headIn.setValue("Currency_", fdCurrency.getString());
            headIn.setValue("Status_", fdStatus.getString());
            headIn.setValue("QQ_", fdQQ.getString());
            headIn.setValue("PhoneArea_", fdPhoneArea.getString());
            headIn.setValue("CorpMailbox_", fdCorpMailbox.getString());
            headIn.setValue("PostalCode_", fdPostalCode.getString());
            headIn.setValue("Website_", fdWebsite.getString());
            headIn.setValue("ManagerPhone_", fdManagerPhone.getString());
            headIn.setValue("Brand_", fdBrand.getString());
            headIn.setValue("MainGoods_", fdMainGoods.getString());
            headIn.setValue("Logistics_", fdLogistics.getString());
            headIn.setValue("FastMail_", fdFastMail.getString());
            headIn.setValue("Remark_", fdRemark.getString());
            headIn.setValue("FastMail_", fdFastMail.getString());
            headIn.setValue("UPControl_", fdupControl.getBoolean());
            headIn.setValue("IsGroup_", fdIsGroup.getBoolean());
            headIn.setValue("PaymentType_",fdPaymentType.getString());
            // CorpNation_ is read from the form row because its StringField was not kept in a
            // variable.
            headIn.setValue("CorpNation_", form.current().getString("CorpNation_"));
            // 检查是否值合法
            if ("".equals(fdShortName.getString())) {
                jspPage.setMessage(Lang.as("企业简称不允许为空！"));
                base.downloadArea(form, headIn, base, fdArea1, fdArea2, fdArea3, fdArea4);
                return jspPage;
            }
            if ("".equals(fdName.getString())) {
                jspPage.setMessage(Lang.as("企业全称不允许为空！"));
                base.downloadArea(form, headIn, base, fdArea1, fdArea2, fdArea3, fdArea4);
                return jspPage;
            }
            if ("".equals(fdContact.getString())) {
                jspPage.setMessage(Lang.as("联系人不允许为空！"));
                base.downloadArea(form, headIn, base, fdArea1, fdArea2, fdArea3, fdArea4);
                return jspPage;
            }
            if ("".equals(fdTel.getString())) {
                jspPage.setMessage(Lang.as("电话不允许为空！"));
                base.downloadArea(form, headIn, base, fdArea1, fdArea2, fdArea3, fdArea4);
                return jspPage;
            }
            // A province counts as missing when it is blank, the 请选择 placeholder or (无), each
            // compared after translation.
            if ("".equals(fdArea1.getString()) || Lang.as("请选择").equals(fdArea1.getString())
                    || Lang.as("(无)").equals(fdArea1.getString())) {
                jspPage.setMessage(Lang.as("省份不允许为空！"));
                base.downloadArea(form, headIn, base, fdArea1, fdArea2, fdArea3, fdArea4);
                return jspPage;
            }
            // A city is required unless the province equals BaseArea.SpecialArea. For example,
            // that special province with no city passes, but any other province with 请选择 as the
            // city fails.
            if (!BaseArea.SpecialArea.equals(fdArea1.getString())
                    && ("".equals(fdArea2.getString()) || Lang.as("请选择").equals(fdArea2.getString())
                    || Lang.as("(无)").equals(fdArea2.getString()))) {
                jspPage.setMessage(Lang.as("城市不允许为空！"));
                base.downloadArea(form, headIn, base, fdArea1, fdArea2, fdArea3, fdArea4);
                return jspPage;
            }
            if ("".equals(fdAddress.getString())) {
                jspPage.setMessage(Lang.as("地址不允许为空！"));
                base.downloadArea(form, headIn, base, fdArea1, fdArea2, fdArea3, fdArea4);
                return jspPage;
            }
            // The full address is the four area names followed by the street address, joined
            // without separators.
            String address = fdArea1.getString() + fdArea2.getString() + fdArea3.getString() + fdArea4.getString()
                    + fdAddress.getString();
            // Geocoding is best effort. A failed call, an empty result or a blank location_ leaves
            // Longitude_ and Latitude_ unset, and the save goes on.
            if (!Utils.isEmpty(address)) {
                ServiceSign svr = PApiServices.SvrGeocode.execute.callRemote(new PApiToken(this),
                        DataRow.of("address_", address));
                if (!svr.isFail() && !svr.dataOut().eof()) {
                    String position = svr.dataOut().getString("location_");
                    if (!Utils.isEmpty(position)) {
                        // location_ is split on the comma into longitude then latitude. For
                        // example, "120.15,30.28" gives Longitude_ 120.15 and Latitude_ 30.28.
                        String[] positionArr = position.split(",");
                        headIn.setValue("Longitude_", positionArr[0]);
                        headIn.setValue("Latitude_", positionArr[1]);
                    }
                }
            }
            // 绑定客户
            headIn.setValue("CusCode_", form.current().getString("CusCode_"));
            headIn.setValue("AutoGenerateCus_", form.current().getBoolean("AutoGenerateCus_"));
            // 嘗試新增帳套編號
            DataSet svr = CspServer.target(ApiOurInfo.class).Append(this, headIn.toDataSet());
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                base.downloadArea(form, headIn, base, fdArea1, fdArea2, fdArea3, fdArea4);
                return jspPage;
            }

            // The number of the new set is taken from the service result and used in the success
            // message.
            String corpNo = svr.getString("CorpNo_");
            // 直接跳转制造助手
            if ("YJ003".equals(fdIndustryCode.getString())) {
                try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                        "TFrmLinkCard")) {
                    buff2.setValue("msg", String.format(Lang.as("增加帐套 %s 成功！"), corpNo));
                    buff2.setValue("corpNo", corpNo);
                }
                return new RedirectPage(this, "TFrmLinkCard.append");
            } else {
                buff.setValue("msg", String.format(Lang.as("增加帐套 %s 成功！"), corpNo));
                return new RedirectPage(this, "TFrmOurInfo?submit=true");
            }
        }
    }

    // 修改帳套資料
    public IPage modifyCorp() throws WorkingException, DataValidateException, DataQueryException {
        // Loads one account set by its number and renders every field pre-filled from the
        // downloaded record. On submit it sends headIn to ApiOurInfo.Modify and stays on this
        // page. Unlike the other pages, a failed download throws DataValidateException instead of
        // showing a message.
        UICustomPage jspPage = new UICustomPage(this);
        // 设置标题栏
        var header = jspPage.getHeader();
        header.addLeftMenu("TFrmOurInfo?submit=true", Lang.as("用户帐套管理"));
        header.setPageTitle(Lang.as("修改帐套信息"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), TFrmOurInfo.class.getSimpleName())) {
            // 客户代码
            String corpNo = getRequest().getParameter("CorpNo_");
            if (!Utils.isEmpty(corpNo)) {
                buff.setValue("corpNo", corpNo);
            } else {
                corpNo = jspPage.getValue(buff, "corpNo");
            }
            // The downloaded current row is the source for every field value and for the
            // pass-through columns sent back on save.
            DataSet svr = CspServer.target(ApiOurInfo.class).download(this, corpNo);
            if (svr.isFail()) {
                throw new DataValidateException(svr.message());
            }
            DataRow record = svr.current();

            jspPage.addScriptFile("js/area/BaseArea.js");
            jspPage.addScriptCode(html -> html.print("page_main();"));
            // 功能页签
            var toolbar = jspPage.getToolBar(this);
            // help
            {
                var section = new UISheetHelp(toolbar);
                section.setCaption(Lang.as("基本资料："));
                // The help panel shows the set number, its creator and its creation time, taken
                // from the record.
                section.addLine(Lang.as("企业编号：") + record.getString("CorpNo_"));
                section.addLine(Lang.as("建档人员：") + record.getString("AppUser_"));
                section.addLine(Lang.as("建档时间：") + record.getDatetime("AppDate_"));
            }
            // 功能页签
            {
                var section = new UISheetUrl(toolbar);
                section.setCaption(Lang.as("相关操作"));
                // 企業信息及企業帳號管理
                section.addUrl().setName(Lang.as("企业帐号管理")).setSite("TFrmOurInfo.managerCorpAccount")
                        .putParam("corpNo", corpNo);
                section.addUrl().setName(Lang.as("设置收费权限"))
                        .setSite("TFrmOurInfo.setChargesPermission").putParam("corpNo", corpNo);
                // 資源占用統計
                section.addUrl().setName(Lang.as("占用资源统计")).setSite("TFrmOurInfo.countResource")
                        .putParam("corpNo", corpNo);
                // 刷新緩存
                section.addUrl().setName(Lang.as("刷新帐套缓存"))
                        .setSite("TFrmOurInfo.refreshBuffer").putParam("corpNo", corpNo);
                // 停用當前帳套
                section.addUrl().setName(Lang.as("停用当前帐套")).setSite("TFrmOurInfo.stopCorp")
                        .putParam("corpNo", corpNo);
                // 刪除當前帳套
                if (record.getInt("Status_") == 0 || record.getInt("Status_") == 4) {
                    var url = section.addUrl();
                    url.setName(Lang.as("删除当前帐套"));
                    url.setSite("TFrmOurInfo.deleteCorp");
                    url.putParam("corpNo", corpNo);
                }
            }

            var form = jspPage.createForm();
            form.setAction("TFrmOurInfo.modifyCorp");
            form.setId("modifyCorp");
            // setRecord binds the downloaded row, and each field below also has its value set
            // explicitly from that record.
            form.setRecord(record);
            // 企業編號
            new StringField(form, Lang.as("帐套代码"), "CorpNo_").setHidden(true);
            new StringField(form, Lang.as("电话代码"), "CorpNation_");
            // 行业版本
            DataSet data = CspServer.target(ApiIndustry.class).list(this, new DataSet());
            OptionField fdIndustryCode = new OptionField(form, Lang.as("行业版本"), "IndustryCode_");
            while (data.fetch()) {
                fdIndustryCode.put(data.getString("Code_"), data.getString("Name_"));
            }
            form.current().setValue(fdIndustryCode.getField(), record.getString("IndustryCode_"));
            // 行业细分类别
            StringField fdIndustry = new StringField(form, Lang.as("行业细分类别"), "Industry_");
            form.current().setValue(fdIndustry.getField(), record.getString("Industry_"));
            // 产业类别
            StringField fdOriginal = new StringField(form, Lang.as("产业类别"), "Original_");
            fdOriginal.setReadonly(true);
            // Original_ is stored as an enum index. It is shown read-only as the constant name
            // returned by getEnum.
            form.current().setValue(fdOriginal.getField(),
                    record.getEnum("Original_", Original.class).name());
            // 使用状态
            AbstractField fdStatus = new OptionField(form, Lang.as("使用状态"), "Status_")
                    .copyValues(OurInfoEntity.CorpStatus.values()).setReadonly("000000".equals(corpNo));
            // Balance_ is not pre-filled from the record. On every save it is sent as the
            // checkbox's boolean, and its caption says it is meant for use when enabling a set.
            BooleanField fdBalance = new BooleanField(form, Lang.as("帐套余额"), "Balance_");
            fdBalance.setName(Lang.as("帐套余额归零(启用帐套时使用)"));
            // 企业简称
            StringField fdShortName = new StringField(form, Lang.as("企业简称"), "ShortName_");
            form.current().setValue(fdShortName.getField(), record.getString("ShortName_"));
            fdShortName.setShowStar(true);
            // 企业全称
            StringField fdName = new StringField(form, Lang.as("企业全称"), "Name_");
            form.current().setValue(fdName.getField(), record.getString("Name_"));
            fdName.setShowStar(true);
            // 联系人
            StringField fdContact = new StringField(form, Lang.as("联系人"), "Contact_");
            form.current().setValue(fdContact.getField(), record.getString("Contact_"));
            fdContact.setShowStar(true);
            // 電話
            StringField fdTel = new StringField(form, Lang.as("联系电话"), "Tel_");
            form.current().setValue(fdTel.getField(), record.getString("Tel_"));
            fdTel.setShowStar(true);
            // 管理員電話
            StringField fdManagerPhone = new StringField(form, Lang.as("管理员电话"), "ManagerPhone_");
            form.current().setValue(fdManagerPhone.getField(), record.getString("ManagerPhone_"));

            var base = Application.getBean(this, BaseArea.class);
            // 省份
            OptionField fdArea1 = new OptionField(form, Lang.as("省份"), "Area1_");
            fdArea1.setShowStar(true);
            List<String> area1 = base.getBaseArea("Area1_");
            if (area1.size() > 0) {
                for (String area : area1) {
                    fdArea1.put(area, area);
                    if (record.getString("Area1_").equals(area)) {
                        form.current().setValue(fdArea1.getField(), record.getString("Area1_"));
                    }
                }
            }
            // 城市
            OptionField fdArea2 = new OptionField(form, Lang.as("城市"), "Area2_");
            fdArea2.setShowStar(true);
            // 区县
            OptionField fdArea3 = new OptionField(form, Lang.as("县区"), "Area3_");
            // 乡镇
            OptionField fdArea4 = new OptionField(form, Lang.as("街道"), "Area4_");
            // Same cascade as in append, except that each level also reselects the stored value
            // when it is among the fetched options. For example, stored city C is selected only if
            // getBaseArea(province) returned C.
            if (!"".equals(fdArea1.getString())) {
                List<String> area2 = base.getBaseArea(fdArea1.getString());
                for (String area : area2) {
                    fdArea2.put(area, area);
                    if (record.getString("Area2_").equals(area)) {
                        form.current().setValue(fdArea2.getField(), record.getString("Area2_"));
                    }
                }
            }
            if (!"".equals(fdArea2.getString())) {
                List<String> area3 = base.getBaseArea(
                        String.format("%s`%s", fdArea1.getString(), fdArea2.getString()));
                for (String area : area3) {
                    fdArea3.put(area, area);
                    if (record.getString("Area3_").equals(area)) {
                        form.current().setValue(fdArea3.getField(), record.getString("Area3_"));
                    }
                }
            }
            if (!"".equals(fdArea3.getString())) {
                String code = String.format("%s`%s`%s", fdArea1.getString(), fdArea2.getString(),
                        fdArea3.getString());
                List<String> area4 = base.getBaseArea(code);
                for (String area : area4) {
                    fdArea4.put(area, area);
                    if (record.getString("Area4_").equals(area)) {
                        form.current().setValue(fdArea4.getField(), record.getString("Area4_"));
                    }
                }
            }
            // 详细地址
            StringField fdAddress = new StringField(form, Lang.as("联系地址"), "Address_");
            form.current().setValue(fdAddress.getField(), record.getString("Address_"));
            // QQ号码
            StringField fdQQ = new StringField(form, Lang.as("QQ号码"), "QQ_");
            form.current().setValue(fdQQ.getField(), record.getString("QQ_"));
            // 主营品牌
            StringField fdBrand = new StringField(form, Lang.as("主营品牌"), "Brand_");
            form.current().setValue(fdBrand.getField(), record.getString("Brand_"));
            // 主营商品
            StringField fdMainGoods = new StringField(form, Lang.as("主营商品"), "MainGoods_");
            form.current().setValue(fdMainGoods.getField(), record.getString("MainGoods_"));
            // 授权用户数
            DoubleField fdMaxUserNum = new DoubleField(form, Lang.as("授权用户数"), "MaxUserNum_");
            // Gives the element the id maxUserNum, while its data name stays MaxUserNum_ for the
            // form row and for saving.
            fdMaxUserNum.setId("maxUserNum");
            form.current().setValue(fdMaxUserNum.getField(), record.getDouble("MaxUserNum_"));
            // 注册类型
            OptionField fdRegisterType = new OptionField(form, Lang.as("注册类型"), "RegisterType_")
                    .copyValues(OurInfoEntity.RegisterType.values());
            form.current().setValue(fdRegisterType.getField(), record.getInt("RegisterType_"));
            // 分配客服
            StringField fdCusService = new StringField(form, Lang.as("所属客服"), "CusService_");
            form.current().setValue(fdCusService.getField(), record.getString("CusService_"));
            // 货币
            StringField fdCurrency = new StringField(form, Lang.as("使用币别"), "Currency_");
            fdCurrency.setReadonly(true);
            form.current().setValue(fdCurrency.getField(), record.getString("Currency_"));
            // 传真
            StringField fdFax = new StringField(form, Lang.as("传真"), "Fax_");
            form.current().setValue(fdFax.getField(), record.getString("Fax_"));
            // 电话区号
            StringField fdPhoneArea = new StringField(form, Lang.as("电话区号"), "PhoneArea_");
            form.current().setValue(fdPhoneArea.getField(), record.getString("PhoneArea_"));
            // 邮政编号
            StringField fdPostalCode = new StringField(form, Lang.as("邮政编号"), "PostalCode_");
            form.current().setValue(fdPostalCode.getField(), record.getString("PostalCode_"));
            // 企业邮箱
            StringField fdCorpMailbox = new StringField(form, Lang.as("企业邮箱"), "CorpMailbox_");
            form.current().setValue(fdCorpMailbox.getField(), record.getString("CorpMailbox_"));
            // 公司网址
            StringField fdWebsite = new StringField(form, Lang.as("公司网址"), "Website_");
            form.current().setValue(fdWebsite.getField(), record.getString("Website_"));
            // 备注
            StringField fdRemark = new StringField(form, Lang.as("备注"), "Remark_");
            form.current().setValue(fdRemark.getField(), record.getString("Remark_"));
            // 快递公司
            StringField fdLogistics = new StringField(form, Lang.as("开户卡快递公司"), "Logistics_");
            form.current().setValue(fdLogistics.getField(), record.getString("Logistics_"));
            // 快递单号
            StringField fdFastMail = new StringField(form, Lang.as("开户卡快递单号"), "FastMail_");
            form.current().setValue(fdFastMail.getField(), record.getString("FastMail_"));
            // 授权用户数
            DoubleField fdMaxRegisterNum = new DoubleField(form, Lang.as("授权用户数"), "MaxRegisterNum_");
            // A second count field, bound to MaxRegisterNum_, filled from the record and saved
            // under the same key.
            form.current().setValue(fdMaxRegisterNum.getField(), record.getDouble("MaxRegisterNum_"));
            // 控制经销商价
            BooleanField fdupControl = new BooleanField(form, Lang.as("属性"), "upControl");
            fdupControl.setName(Lang.as("控制经销商价"));
            fdupControl.setId("upControl");
            // Copies the stored UpControl_ flag into the upControl checkbox. Both true and false
            // are set explicitly, so the field always holds a boolean.
            if (record.getBoolean("UpControl_")) {
                form.current().setValue(fdupControl.getField(), true);
            } else {
                form.current().setValue(fdupControl.getField(), false);
            }

            // 客戶認證
            BooleanField fdauthentication = new BooleanField(form, Lang.as("企业认证"), "authentication");
            if (record.getBoolean("Authentication_")) {
                form.current().setValue(fdauthentication.getField(), true);
            } else {
                form.current().setValue(fdauthentication.getField(), false);
            }

            // 客戶類型
            OptionField fdattestCategory = new OptionField(form, Lang.as("客户认证类别"), "attestCategory");
            // Options come from getAttestCategoryList. The entry flagged as selected, the one
            // matching the stored attestCategory_, becomes the field value.
            for (TypeRecord attests : getAttestCategoryList(record.getInt("attestCategory_"))) {
                fdattestCategory.put(Utils.intToStr(attests.getType()), attests.getName());
                if (attests.getSelected()) {
                    form.current().setValue(fdattestCategory.getField(), Utils.intToStr(attests.getType()));
                }
            }
            // 收費類型
            OptionField fdpaymentType = new OptionField(form, Lang.as("客户付费类别"), "paymentType");
            fdpaymentType.setRequired(true).setShowStar(true);
            // Options come from getPaymentType, keyed by ordinal text. The entry whose ordinal
            // equals the stored PaymentType_ is preselected.
            for (TypeRecord pay : getPaymentType(record.getInt("PaymentType_"))) {
                fdpaymentType.put(Utils.intToStr(pay.getType()), pay.getName());
                if (pay.getSelected()) {
                    form.current().setValue(fdpaymentType.getField(), Utils.intToStr(pay.getType()));
                }
            }
            // 代交企业帐套
            StringField fdPayCorpNo = new StringField(form, Lang.as("代交企业帐套"), "PayCorpNo_");
            form.current().setValue(fdPayCorpNo.getField(), record.getString("PayCorpNo_"));
            // 代替帳套的簡稱
            StringField fdPayShortName = new StringField(form, Lang.as("代交企业简称"), "PayShortName_");
            form.current().setValue(fdPayShortName.getField(), record.getString("PayShortName_"));
            // 內部備註
            StringField fdInnerRemark = new StringField(form, Lang.as("内部备注"), "InnerRemark_");
            form.current().setValue(fdInnerRemark.getField(), record.getString("InnerRemark_"));
            // 是否集團賬套
            new BooleanField(form, Lang.as("集团帐套"), "IsGroup_");
            // These three flags use their field name as the key because the BooleanField objects
            // are not kept. On save they are read back from form.current().
            form.current().setValue("IsGroup_", record.getBoolean("IsGroup_"));
            // 是否對接第三方網貨平台
            new BooleanField(form, Lang.as("对接第三方网货平台"), "IsNetGoods_");
            form.current().setValue("IsNetGoods_", record.getBoolean("IsNetGoods_"));
            // 是否允许编辑菜单界面
            new BooleanField(form, Lang.as("允许编辑菜单界面"), "AllowVisualDesign_");
            form.current().setValue("AllowVisualDesign_", record.getBoolean("AllowVisualDesign_"));

            // 插件注册控件
            var pluginsList = PluginFactory.getPlugins(this, Plugin_TFrmOurInfo_modifyCorp.class);
            for (var item : pluginsList) {
                item.modifyCorp_addField(this, jspPage, form, corpNo);
            }

            form.readAll();
            // 功能页签
            var footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));
            // 按下保存按鈕
            String submit = getRequest().getParameter("opera");
            // Only a request carrying opera saves; otherwise the pre-filled form is just shown.
            if (submit != null && !"".equals(submit)) {
                DataRow headIn = new DataRow();
                headIn.setValue("CorpNo_", corpNo);
                headIn.setValue("ShortName_", fdShortName.getString());
                headIn.setValue("Name_", fdName.getString());
                headIn.setValue("Contact_", fdContact.getString());
                headIn.setValue("Tel_", fdTel.getString());
                headIn.setValue("Area1_", fdArea1.getString());
                headIn.setValue("Area2_", fdArea2.getString());
                headIn.setValue("Area3_", fdArea3.getString());
                headIn.setValue("Area4_", fdArea4.getString());
                headIn.setValue("Address_", fdAddress.getString());
                headIn.setValue("CusService_", fdCusService.getString());
                headIn.setValue("Fax_", fdFax.getString());
                headIn.setValue("Industry_", fdIndustry.getString());
                headIn.setValue("IndustryCode_", fdIndustryCode.getString());
                headIn.setValue("MaxUserNum_", fdMaxUserNum.getString());
                headIn.setValue("RegisterType_", fdRegisterType.getInt());
                headIn.setValue("Currency_", fdCurrency.getString());
                headIn.setValue("Status_", fdStatus.getString());
                headIn.setValue("QQ_", fdQQ.getString());
                headIn.setValue("PhoneArea_", fdPhoneArea.getString());
                headIn.setValue("CorpMailbox_", fdCorpMailbox.getString());
                headIn.setValue("PostalCode_", fdPostalCode.getString());
                headIn.setValue("Website_", fdWebsite.getString());
                headIn.setValue("ManagerPhone_", fdManagerPhone.getString());
                headIn.setValue("Brand_", fdBrand.getString());
                headIn.setValue("MainGoods_", fdMainGoods.getString());
                headIn.setValue("Logistics_", fdLogistics.getString());
                headIn.setValue("FastMail_", fdFastMail.getString());
                headIn.setValue("Remark_", fdRemark.getString());
                headIn.setValue("FastMail_", fdFastMail.getString());
                headIn.setValue("UPControl_", fdupControl.getBoolean());

                // Server_, Port_ and AddNo_ have no fields on this form. They are copied unchanged
                // from the downloaded record so that Modify receives them as they were.
                headIn.setValue("Server_", record.getString("Server_"));
                headIn.setValue("Port_", record.getString("Port_"));
                headIn.setValue("AddNo_", record.getString("AddNo_"));

                // authentication_ is sent as the checkbox's getString, whereas Balance_ and
                // UPControl_ are sent through getBoolean.
                headIn.setValue("authentication_", fdauthentication.getString());
                headIn.setValue("attestCategory_", fdattestCategory.getString());
                headIn.setValue("PaymentType_", fdpaymentType.getString());
                headIn.setValue("Balance_", fdBalance.getBoolean());
                headIn.setValue("PayCorpNo_", fdPayCorpNo.getString());
                headIn.setValue("PayShortName_", fdPayShortName.getString());
                headIn.setValue("InnerRemark_", fdInnerRemark.getString());
                headIn.setValue("MaxRegisterNum_", fdMaxRegisterNum.getString());
                headIn.setValue("IsGroup_", form.current().getString("IsGroup_"));
                headIn.setValue("IsNetGoods_", form.current().getString("IsNetGoods_"));
                headIn.setValue("AllowVisualDesign_", form.current().getString("AllowVisualDesign_"));
                headIn.setValue("CorpNation_", form.current().getString("CorpNation_"));

                // 检查是否值合法
                if ("".equals(fdArea1.getString()) || Lang.as("请选择").equals(fdArea1.getString())) {
                    jspPage.setMessage(Lang.as("省份不允许为空！"));
                    return jspPage;
                }
                if ("".equals(fdArea2.getString()) || Lang.as("请选择").equals(fdArea2.getString())) {
                    jspPage.setMessage(Lang.as("城市不允许为空！"));
                    return jspPage;
                }
                // Geocoding works as in append: a best-effort call, location_ split on the comma,
                // and coordinates left unset when anything is missing.
                String address = fdArea1.getString() + fdArea2.getString() + fdArea3.getString() + fdArea4.getString()
                        + fdAddress.getString();
                // 根据地址获取经纬
                if (!Utils.isEmpty(address)) {
                    ServiceSign svr2 = PApiServices.SvrGeocode.execute.callRemote(new PApiToken(this),
                            DataRow.of("address_", address));
                    if (!svr2.isFail() && !svr2.dataOut().eof()) {
                        String position = svr2.dataOut().getString("location_");
                        if (!Utils.isEmpty(position)) {
                            String[] positionArr = position.split(",");
                            headIn.setValue("Longitude_", positionArr[0]);
                            headIn.setValue("Latitude_", positionArr[1]);
                        }
                    }
                }
                // 绑定客户
                headIn.setValue("OwnerCusCode_", form.current().getString("OwnerCusCode_"));
                headIn.setValue("AutoGenerateCus_", form.current().getBoolean("AutoGenerateCus_"));

                // 存儲所有修改過得資料
                DataSet svr2 = CspServer.target(ApiOurInfo.class).Modify(this, headIn.toDataSet());
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.message());
                } else {
                    jspPage.setMessage(String.format(Lang.as("企业编号为 %s 的相关信息修改成功！"), corpNo));
                }
            }

            // 显示相关數據
            String msg = jspPage.getValue(buff, "msg");
            // Shows, once, the messages left by stopCorp, by deleteCorp on failure and by
            // refreshBuffer before they redirect here, then clears them.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

        }
        return jspPage;
    }

    // 帳套帳號管理
    public IPage managerCorpAccount() {
        // Lists the user accounts of one set through ApiUserInfoManage.userList. Its buffer name
        // is shared with corpAccountDetail, resetPassword, deleteAccount, resign and detach, so
        // their messages and the chosen userCode pass between these pages.
        var jspPage = new UICustomPage(this);
        // 设置标题栏
        var header = jspPage.getHeader();
        header.addLeftMenu("TFrmOurInfo?submit=true", Lang.as("用户帐套管理"));
        header.setPageTitle(Lang.as("企业帐号管理"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmOurInfo.managerCorpAccount")) {
            // The set number is read through getValue on this page's buffer; the link from
            // modifyCorp supplies it as corpNo.
            String corpNo = jspPage.getValue(buff, "corpNo");
            // 功能页签
            var toolBar = jspPage.getToolBar(this);
            // help
            {
                var section = new UISheetHelp(toolBar);
                section.addLine(String.format(Lang.as("当前帐套：%s"), corpNo));
            }
            // The breadcrumb back to the edit page carries the same corpNo as a query parameter.
            header.addLeftMenu(String.format("TFrmOurInfo.modifyCorp?corpNo=%s", corpNo),
                    Lang.as("修改帐套信息"));

            // 查询条件
            var search = jspPage.createSearch(buff);
            search.setAction("TFrmOurInfo.managerCorpAccount");
            StringField fdCorpNo = new StringField(search, Lang.as("企业编号"), "corpNo");
            // The set number is fixed on the search form, so users can filter only by text and
            // enabled state within that set.
            fdCorpNo.setReadonly(true);
            search.current().setValue(fdCorpNo.getField(), corpNo);

            new StringField(search, Lang.as("查询条件"), "SearchText_");
            var fdEnabled = new BooleanField(search, Lang.as("启用否"), "Enabled_");

            // Enabled_ defaults to "1" before readAll reads the submitted search.
            search.current().setValue(fdEnabled.getField(), "1");

            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");

            search.readAll();
            // 业务逻辑
            DataRow headIn = new DataRow();
            // CorpNo_ is set first, then every value of the search row is copied in, including
            // corpNo, SearchText_ and Enabled_.
            headIn.setValue("CorpNo_", fdCorpNo.getString());
            headIn.copyValues(search.current());
            // 业务逻辑
            var dataOut = CspServer.target(ApiUserInfoManage.class).userList(this, headIn);
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }
            // DataGrid
            var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            ItField it = new ItField(grid);
            // 部門代碼
            StringField col1 = new StringField(grid, Lang.as("部门代码"), "DeptCode_", 6);
            // 用戶帳號
            StringField col2 = new StringField(grid, Lang.as("用户帐号"), "Code_", 6);
            // 用戶名稱
            StringField col3 = new StringField(grid, Lang.as("用户名称"), "Name_", 8);
            col3.setShortName("");
            // The name is HTML-escaped before printing. A super user also gets a 23-pixel
            // administrator icon after the name, with a translated tooltip.
            col3.createText((record, html) -> {
                html.print(HtmlWriter.escape(record.getString("Name_")));
                if (record.getBoolean("SuperUser_")) {
                    html.print("<img src=\"%s\" width=\"23\" height=\"23\" title=\"%s\" style=\"vertical-align:middle\">",
                            imageConfig.ADMIN(), Lang.as("系统管理员"));
                }
            });
            // 角色
            StringField col_refer = new StringField(grid, Lang.as("参考角色"), "ReferRoleName_", 6);
            // The custom-role column shows a check mark for true and nothing for false.
            BooleanField col_diy = new BooleanField(grid, Lang.as("自定角色"), "DiyRole_", 3).setTrueText("✔")
                    .setFalseText("");
            // 区号
            new StringField(grid, Lang.as("国家代码"), "CountryCode_", 4);
            // 手機號碼
            StringField col5 = new StringField(grid, Lang.as("登录手机"), "LoginMobile_", 7);
            // 密保手機號碼
            StringField col6 = new StringField(grid, Lang.as("密保手机"), "SecretMobile_", 7);
            // 帳號類型
            RadioField col_type = new RadioField(grid, Lang.as("帐号类型"), "AccountType_", 5)
                    .add(UserInfoEntity.AccountTypeEnum.values());
            // 維護功能
            var opera = new OperaField(grid).createText((record, html) -> {
                // Accounts that userList.isSystemUser reports as system users get neither the 内容
                // text nor a link, so their detail page cannot be opened from this grid.
                if (!userList.isSystemUser(record.getString("Code_"))) {
                    html.print(Lang.as("内容"));
                }
            }).createUrl((record, url) -> {
                if (!userList.isSystemUser(record.getString("Code_"))) {
                    url.setSite("TFrmOurInfo.corpAccountDetail");
                    url.putParam("userCode", record.getString("Code_"));
                }
            });
            // 表格排版
            if (getClient().isPhone()) {
                // On phones the same columns are regrouped into lines, with the number, name and
                // link on the first. Other clients keep the column order defined above.
                grid.addLine().addItem(it, col3, opera);
                grid.addLine().addItem(col1, col2).setTable(true);
                grid.addLine().addItem(col5, col6).setTable(true);
                grid.addLine().addItem(col_refer, col_diy).setTable(true);
                grid.addLine().addItem(col_type).setTable(true);
            }
            // 数据提示
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 帳號詳情
    public IPage corpAccountDetail() {
        // Shows and saves one user account. The user code is read through getValue on the
        // managerCorpAccount buffer, the same buffer the account actions write their messages to.
        // On submit the whole form row is passed to ApiUserInfoManage.modify.
        var jspPage = new UICustomPage(this);
        jspPage.addScriptFile("js/sys/TFrmOurInfo_corpAccountDetail.js");
        // 标题栏
        var header = jspPage.getHeader();
        // 底部按钮
        var footer = jspPage.getFooter();
        // 功能页签
        var toolbar = jspPage.getToolBar(this);
        // 帮助说明
        {
            var section = new UISheetHelp(toolbar);
            section.setCaption(Lang.as("办理离职"));
            section.addLine(Lang.as("1、离职将清理此帐号的手机号码、电子邮箱、ERP帐号等个人用户信息，将帐号设置为初始待使用状态"));
            section.addLine(Lang.as("2、将密码重置为123456。请谨慎使用！"));
            section.addLine(Lang.as("3、离职后的帐号重新登录使用时需要进行设备安全认证才能完成激活"));
            // The fourth help line is printed in red through a span format string with the
            // translated text as its argument.
            section.addLine("<span style='color: red;'>%s</span>",
                    Lang.as("4、注意！注意！注意！这里修改手机号会一并修改关联的他帐号，如果不想修改其他帐号的手机号码，请先将当前帐号离职"));
        }

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmOurInfo.managerCorpAccount")) {
            String userCode = jspPage.getValue(buff, "userCode");
            // The set number comes from the cached user entry, not from the service result, and is
            // used only in the breadcrumb links.
            String corpNo = userList.get(userCode).get().getCorpNo_();
            header.addLeftMenu("TFrmOurInfo?submit=true", Lang.as("用户帐套管理"));
            header.addLeftMenu(String.format("TFrmOurInfo.modifyCorp?corpNo=%s", corpNo),
                    Lang.as("修改帐套信息"));
            header.addLeftMenu(String.format("TFrmOurInfo.managerCorpAccount?corpNo=%s", corpNo),
                    Lang.as("企业帐号管理"));
            header.setPageTitle(Lang.as("帐号详情"));
            var dataIn = DataRow.of("UserCode_", userCode);
            var svr1 = CspServer.target(ApiUserInfoManage.class).download(this, dataIn);
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.message());
                return jspPage;
            }
            // head() holds the user's fields. A failed download has already ended the page with
            // the service message.
            var record = svr1.head();
            // 帳套設置
            {
                var section = new UISheetUrl(toolbar);
                // Every action link carries userCode; the password reset also carries corpNo.
                section.addUrl().setName(Lang.as("硬件认证设置"))
                        .setSite("TFrmOurInfo.setSecurityLevel").putParam("userCode", userCode);
                section.addUrl().setName(Lang.as("默认密码")).setSite("TFrmOurInfo.resetPassword")
                        .putParam("corpNo", corpNo).putParam("userCode", userCode);
                section.addUrl().setName(Lang.as("帐号离职")).setSite("TFrmOurInfo.resign")
                        .putParam("userCode", userCode);
                section.addUrl().setName(Lang.as("从主帐号脱离，保留密保手机"))
                        .setSite("TFrmOurInfo.detach").putParam("userCode", userCode);
                section.addUrl().setName(Lang.as("删除帐号")).setSite("TFrmOurInfo.deleteAccount")
                        .putParam("userCode", userCode);
            }
            // 显示表单
            var form = jspPage.createForm();
            form.setAction("TFrmOurInfo.corpAccountDetail");
            form.setId("corpAccountDetail");
            // 用户帐号
            StringField fdUserCode = new StringField(form, Lang.as("用户帐号"), "UserCode_");
            fdUserCode.setReadonly(true);
            form.current().setValue(fdUserCode.getField(), userCode);
            // 用户名
            StringField fdUserName = new StringField(form, Lang.as("用户名"), "UserName_");
            form.current().setValue(fdUserName.getField(), record.getString("Name_"));
            // 电话代码
            StringField fdCountryCode = new StringField(form, Lang.as("电话代码"), "CountryCode_");
            form.current().setValue(fdCountryCode.getField(), record.getString("CountryCode_"));

            // 登陸手機號碼
            StringField fdLoginMobile = new StringField(form, Lang.as("登录手机"), "LoginMobile_");
            form.current().setValue(fdLoginMobile.getField(), record.getString("LoginMobile_"));
            // 密保手機號碼
            StringField fdSecretMobile = new StringField(form, Lang.as("密保手机"), "SecretMobile_");
            form.current().setValue(fdSecretMobile.getField(), record.getString("SecretMobile_"));
            // 是否超級用戶
            BooleanField fdSuperUser = new BooleanField(form, Lang.as("超级用户"), "SuperUser_");
            form.current().setValue(fdSuperUser.getField(), record.getBoolean("SuperUser_"));
            // The super-user flag is locked unless Enabled_ equals 1. For example, a disabled
            // account with Enabled_ 0 shows it read-only.
            fdSuperUser.setReadonly(record.getInt("Enabled_") != 1);
            // 啓用否
            BooleanField fdEnabled = new BooleanField(form, Lang.as("是否启用"), "Enabled_");
            // Enabled_ is shown as a checkbox that is ticked only for the stored value 1.
            form.current().setValue(fdEnabled.getField(), record.getInt("Enabled_") == 1);
            // 驗證次數
            StringField fdTimes = new StringField(form, Lang.as("登录错误次数"), "VerifyTimes_");
            fdTimes.setReadonly(true);
            form.current().setValue(fdTimes.getField(), record.getInt("VerifyTimes_"));
            // 功能栏
            form.readAll();
            // 功能页签
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));
            // 按下保存按钮
            String submit = getRequest().getParameter("opera");
            if (submit != null && !"".equals(submit)) {
                // The entire form row, including the read-only UserCode_ and VerifyTimes_, goes to
                // modify. A failure returns with the message and skips the buffered msg.
                var svr2 = CspServer.target(ApiUserInfoManage.class).modify(this, form.current());
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.message());
                    return jspPage;
                }
                jspPage.setMessage(String.format(Lang.as("帐号 %s 相关信息修改成功！"), fdUserCode.getString()));
            }
            // 数据提示
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 帳號密碼重置
    public IPage resetPassword() {
        // Resets one user's password through ApiUserInfo and stores the outcome as msg in the
        // managerCorpAccount buffer. It then redirects to that user's detail page, which shows the
        // message. The success text names 123456 as the new password, matching the help line on
        // the detail page.
        String userCode = getRequest().getParameter("userCode");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmOurInfo.managerCorpAccount")) {
            // 業務處理
            DataSet svr = CspServer.target(ApiUserInfo.class).resetPassword(this,
                    DataRow.of("UserCode_", userCode).toDataSet());
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", String.format(Lang.as("帐号 %s 密码已被重置为 %s"), userCode, "123456"));
            }
            // 返回查询结果
            return new RedirectPage(this, "TFrmOurInfo.corpAccountDetail?userCode=" + userCode);
        }
    }

    // 刪除帳號
    public IPage deleteAccount() {
        // Deletes one user account. On failure it returns to that user's detail page; on success
        // it goes to the account list. Both pages read msg from the shared managerCorpAccount
        // buffer.
        String code = getRequest().getParameter("userCode");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmOurInfo.managerCorpAccount")) {
            // 業務處理
            DataSet svr = CspServer.target(ApiUserInfo.class).Delete(this, DataRow.of("UserCode_", code).toDataSet());
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
                return new RedirectPage(this, "TFrmOurInfo.corpAccountDetail?userCode=" + code);
            }
            buff.setValue("msg", String.format(Lang.as("帐号 %s 现已被删除！"), code));
            return new RedirectPage(this, "TFrmOurInfo.managerCorpAccount");
        }
    }

    // 硬件認證設置
    public IPage setSecurityLevel() {
        // Lists one user's device verification codes from ApiDeviceVerify, with a delete link for
        // each device. The breadcrumb links carry no parameters, so those pages get corpNo and
        // userCode through getValue on their own buffers.
        UICustomPage jspPage = new UICustomPage(this);
        // 标题栏
        var header = jspPage.getHeader();
        // 功能页签
        var toolbar = jspPage.getToolBar(this);
        header.addLeftMenu("TFrmOurInfo?submit=true", Lang.as("用户帐套管理"));
        header.addLeftMenu("TFrmOurInfo.modifyCorp", Lang.as("修改帐套信息"));
        header.addLeftMenu("TFrmOurInfo.managerCorpAccount", Lang.as("企业帐号管理"));
        header.addLeftMenu("TFrmOurInfo.corpAccountDetail", Lang.as("帐号详情"));
        header.setPageTitle(Lang.as("硬件认证设置"));
        // help
        {
            var section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("1、每个验证码的有效期是15分钟"));
            section.addLine(Lang.as("2、超过3个月未使用需重新认证"));
            section.addLine(Lang.as("3、未绑定手机号的用户系统会显示验证码"));
            section.addLine(Lang.as("4、已绑定手机号的用户请查看短信验证码"));
            section.addLine(Lang.as("5、删除设备验证码会将使用中用户踢下线"));
        }

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmOurInfo.setSecurityLevel")) {
            // userCode is read through getValue on this page's buffer; the detail page's link
            // supplies it as a parameter.
            String userCode = jspPage.getValue(buff, "userCode");
            // 业务逻辑
            var dataIn = DataRow.of("UserCode_", userCode);
            DataSet dataOut = CspServer.target(ApiDeviceVerify.class).DownloadAccountVerify(this,
                    dataIn.toDataSet());
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }
            // head() holds the user's code and name for the help panel, while the rows hold one
            // device each.
            var recordOut = dataOut.head();
            // 主表内容
            {
                var section = new UISheetHelp(toolbar);
                section.setCaption(Lang.as("帐号详情"));
                section.addLine(Lang.as("用户代码：%s"), recordOut.getString("Code_"));
                section.addLine(Lang.as("用户名称：%s"), recordOut.getString("Name_"));
            }

            var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            // 序号
            ItField col1 = new ItField(grid);
            // 验证码
            StringField col2 = new StringField(grid, Lang.as("验证码"), "VerifyCode_", 4);
            col2.setAlign("center");
            // 状态
            RadioField col3 = new RadioField(grid, Lang.as("状态"), "Used_", 4);
            col3.setAlign("center");
            // Used_ is shown by index: 0 待使用, 1 已使用, 2 已停用.
            col3.add(new String[]{Lang.as("待使用"), Lang.as("已使用"), Lang.as("已停用")});
            // 设备名称
            StringField col5 = new StringField(grid, Lang.as("名称"), "MachineName_", 4);
            // 设备码
            new StringField(grid, Lang.as("设备码"), "MachineCode_", 12);
            // 首次使用
            DateTimeField col7 = new DateTimeField(grid, Lang.as("首次使用"), "FirstTime_");
            // 上次使用时间
            DateTimeField col8 = new DateTimeField(grid, Lang.as("上次使用"), "LastTime_");
            // 维护功能
            OperaField opera = new OperaField(grid);
            opera.setValue(Lang.as("删除"));
            // Each delete link carries that row's UserCode_ and MachineCode_, so exactly one
            // device entry is targeted.
            opera.createUrl((record, url) -> {
                url.setSite("TFrmOurInfo.securityLevelDelete");
                url.putParam("userCode", record.getString("UserCode_"));
                url.putParam("machineCode", record.getString("MachineCode_"));
            });
            // 表格排版
            if (getClient().isPhone()) {
                grid.addLine().addItem(col1, col2, opera);
                grid.addLine().addItem(col3);
                grid.addLine().addItem(col5);
                grid.addLine().addItem(col7, col8);
            }
            // 数据提示
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 刪除設備認證
    public IPage securityLevelDelete() throws DataValidateException {
        // Deletes one device verification for the user and machine named in the request. It then
        // returns to the device list, whose buffer receives the outcome as msg.
        String userCode = getRequest().getParameter("userCode");
        String machineCode = getRequest().getParameter("machineCode");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmOurInfo.setSecurityLevel")) {
            // 業務處理
            DataRow dataIn = new DataRow();
            dataIn.setValue("UserCode_", userCode);
            dataIn.setValue("MachineCode_", machineCode);
            DataSet svr = CspServer.target(ApiDeviceVerify.class).DeleteVerifyCode(this, dataIn.toDataSet());
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as( "该设备认证已被删除"));
            }
            return new RedirectPage(this, "TFrmOurInfo.setSecurityLevel");
        }
    }

    // 停用的帳套
    public IPage stopCorp() throws DataQueryException {
        // Disables the set whose number getValue finds in the class buffer. The dialog page object
        // is created only for that lookup. Either outcome writes msg and redirects to modifyCorp
        // without parameters, which then takes the number from its buffer path.
        var jspPage = new JspPageDialog(this);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), TFrmOurInfo.class.getSimpleName())) {
            // 客户代码
            String corpNo = jspPage.getValue(buff, "corpNo");
            // 執行停用帳套
            DataSet svr = CspServer.target(ApiOurInfo.class).DisableOurCode(this, corpNo);
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
                return new RedirectPage(this, "TFrmOurInfo.modifyCorp");
            }
            buff.setValue("msg", String.format(Lang.as("帐套 %s 现已被停用，未来仍可被再次启用！"), corpNo));
            return new RedirectPage(this, "TFrmOurInfo.modifyCorp");
        }
    }

    // 刪除帳套-功能栏
    public IPage deleteCorp() throws DataValidateException, DataQueryException {
        // Deletes the set through ApiOurInfo.delete. A failure returns to modifyCorp with the
        // message. Success goes to the list page with a message that cleanup is under way.
        var jspPage = new JspPageDialog(this);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), TFrmOurInfo.class.getSimpleName())) {
            // 客户代码
            String corpNo = jspPage.getValue(buff, "corpNo");
            // 执行删除帐套
            DataSet svr = CspServer.target(ApiOurInfo.class).delete(this, corpNo);
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
                return new RedirectPage(this, "TFrmOurInfo.modifyCorp");
            }
            buff.setValue("msg", String.format(Lang.as("帐套 %s 正在清理，请稍后进行查询"), corpNo));
            return new RedirectPage(this, "TFrmOurInfo");
        }
    }

    // 資源占用統計
    public IPage countResource() {
        // Shows record counts per item for the current set, taken from ApiOurInfo.getResource. The
        // set number comes from the class buffer through getValue.
        UICustomPage jspPage = new UICustomPage(this);
        // 设置标题栏
        var header = jspPage.getHeader();
        header.addLeftMenu("TFrmOurInfo?submit=true", Lang.as("用户帐套管理"));
        header.addLeftMenu("TFrmOurInfo.modifyCorp", Lang.as("修改帐套信息"));
        header.setPageTitle(Lang.as("占用资源统计"));
        // 功能页签
        UIToolbar toolbar = jspPage.getToolBar(this);
        // help
        var section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("统计该帐套下各基本资料及单据明细笔数"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), TFrmOurInfo.class.getSimpleName())) {
            // 当前帐套
            String corpNo = jspPage.getValue(buff, "corpNo");
            // The current set number is added to the help panel only after the buffer has been
            // opened.
            section.addLine(String.format(Lang.as("当前帐套：%s"), corpNo));
            DataSet ds = CspServer.target(ApiOurInfo.class).getResource(this, corpNo);
            if (ds.isFail()) {
                jspPage.setMessage(ds.message());
                return jspPage;
            }
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), ds);
            // 序号
            ItField it = new ItField(grid);
            // 项目
            StringField col1 = new StringField(grid, Lang.as("项目"), "Subject_", 8);
            col1.setShortName("");
            // 笔数
            DoubleField col2 = new DoubleField(grid, Lang.as("笔数"), "Num_", 4);
            // 备注
            StringField col3 = new StringField(grid, Lang.as("备注"), "Remark_", 6);
            // 表格排版
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col1);
                grid.addLine().addItem(col2, col3).setTable(true);
            }
        }
        return jspPage;
    }

    // 刷新緩存
    public IPage refreshBuffer() throws WorkingException {
        // Clears cached menu data for the set given by the corpNo request parameter, through
        // MenuCacheTool.clearBook. Unlike the sibling actions, it reads the number only from the
        // request; an empty number writes an error msg instead. Both paths redirect to modifyCorp
        // with the message in the class buffer.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), TFrmOurInfo.class.getSimpleName())) {
            // 当前帐套
            String corpNo = getRequest().getParameter("corpNo");
            if (Utils.isEmpty(corpNo)) {
                buff.setValue("msg", Lang.as("帐套代码不允许为空"));
                return new RedirectPage(this, "TFrmOurInfo.modifyCorp");
            }
            // 刷新缓存
            MenuCacheTool.clearBook(corpNo);
            buff.setValue("msg", Lang.as("缓存刷新完成"));
            return new RedirectPage(this, "TFrmOurInfo.modifyCorp");
        }
    }

    // 查詢未使用完成的帳套
    public IPage searchStopCorp() {
        // Cleanup list: queries ApiOurInfo.searchStopCorp with optional text and status filters
        // and offers a permanent delete for each row. An empty result shows a message instead of a
        // grid.
        var jspPage = new UICustomPage(this);
        // 标题栏
        var header = jspPage.getHeader();
        header.addLeftMenu("TFrmOurInfo", Lang.as("用户帐套管理"));
        header.setPageTitle(Lang.as("删除帐套"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmOurInfo.searchStopCorp")) {
            // 查询条件
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction("TFrmOurInfo.searchStopCorp");
            // 查询条件
            StringField fdSearchText = new StringField(search, Lang.as("搜索条件"), "searchText");
            fdSearchText.setAutofocus(true);
            // The filter posts as fnl. Its values 4 (已停用) and 0 (未使用) are passed on as Status_,
            // and the blank 所有 choice sends no Status_ key.
            OptionField fdStatus = new OptionField(search, Lang.as("使用状态"), "fnl");
            fdStatus.put("", Lang.as("所有"));
            fdStatus.put("4", Lang.as("已停用"));
            fdStatus.put("0", Lang.as("未使用"));
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();
            String searchText = fdSearchText.getString();
            String status = fdStatus.getString();
            // 功能页签
            UIToolbar toolbar = jspPage.getToolBar(this);
            // 操作提示
            {
                var section = new UISheetHelp(toolbar);
                section.addLine(Lang.as("帐套清理工具，此处统计出未使用或停用达3个月以上的帐套，请客服予以人工确认后彻底删除"));
            }

            // 業務邏輯
            DataRow headIn = new DataRow();
            // Only non-empty criteria are put into headIn, so the service receives missing keys
            // rather than empty strings.
            if (!"".equals(searchText)) {
                headIn.setValue("SearchText_", searchText);
            }
            if (!"".equals(status)) {
                headIn.setValue("Status_", status);
            }
            // 調用業務
            DataSet dataOut = CspServer.target(ApiOurInfo.class).searchStopCorp(this, headIn.toDataSet());
            // An eof result is reported as having no sets that were unused or stopped for three
            // months or more.
            if (dataOut.eof()) {
                jspPage.setMessage(Lang.as("当前不存在未使用或停用达3个月以上的帐套！"));
            } else {
                // dataGrid
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                // 序号
                ItField it = new ItField(grid);
                // 状态
                RadioField col1 = new RadioField(grid, Lang.as("状态"), "Status_", 3);
                col1.add(new String[]{Lang.as("未使用"), Lang.as("待安装"), Lang.as("已启用"), Lang.as("暂停录入"),
                        Lang.as("已停用")});
                // 企業編號
                StringField col3 = new StringField(grid, Lang.as("企业编号"), "CorpNo_", 4);
                // 简称
                StringField col4 = new StringField(grid, Lang.as("企业简称"), "ShortName_", 6);
                col4.setShortName("");
                // 全称
                new StringField(grid, Lang.as("企业全称"), "Name_", 12);
                // 联系人
                StringField col6 = new StringField(grid, Lang.as("联系人"), "Contact_", 4);
                // 联系电话
                StringField col7 = new StringField(grid, Lang.as("联系电话"), "Tel_", 5);
                // 更多
                ExpendField expender = new ExpendField(grid, Lang.as("更多"), "expend", 3);
                expender.setShortName("");
                StringField col8 = new StringField(grid.getExpender(), Lang.as("所属客服"), "CusService_");
                StringField col9 = new StringField(grid.getExpender(), Lang.as("更新时间"), "UpdateDate_", 10);
                StringField col10 = new StringField(grid.getExpender(), Lang.as("建档时间"), "AppDate_", 10);
                // 彻底删除
                OperaField opera = new OperaField(grid, Lang.as("操作"), 4);
                opera.setShortName("");
                opera.setValue(Lang.as("彻底删除"));
                // Each row's link sends its CorpNo_ as corpNo to deleteCorpComplete.
                opera.createUrl((record, url) -> {
                    url.setSite("TFrmOurInfo.deleteCorpComplete");
                    url.putParam("corpNo", record.getString("CorpNo_"));
                });
                // 表格排版
                if (getClient().isPhone()) {
                    // On phones the expandable fields are attached to the expender column, so they
                    // appear only when that row is expanded.
                    grid.addLine().addItem(it, col4, opera, expender);
                    grid.addLine().addItem(col1).setTable(true);
                    grid.addLine().addItem(col6, col7).setTable(true);
                    grid.addLine().addItem(col3).setTable(true);
                    grid.addLine().addItem(col8).setExpender(expender);
                    grid.addLine().addItem(col9, col10).setExpender(expender);
                }
            }
            // 数据提示
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 彻底删除帳套
    public IPage deleteCorpComplete() throws DataValidateException, DataQueryException {
        // Runs the same ApiOurInfo.delete as deleteCorp, but reads corpNo and writes msg through
        // the searchStopCorp buffer, and always returns to the cleanup list.
        var jspPage = new JspPageDialog(this);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmOurInfo.searchStopCorp")) {
            // 客户代码
            String corpNo = jspPage.getValue(buff, "corpNo");
            // 执行删除帐套
            DataSet svr = CspServer.target(ApiOurInfo.class).delete(this, corpNo);
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
                return new RedirectPage(this, "TFrmOurInfo.searchStopCorp");
            }
            buff.setValue("msg", String.format(Lang.as("帐套 %s 正在清理，请稍后进行查询"), corpNo));
            return new RedirectPage(this, "TFrmOurInfo.searchStopCorp");
        }
    }

    // 客户认证类别
    private List<TypeRecord> getAttestCategoryList(int attestCategory) {
        // Builds the five fixed attestation categories, types 0 to 4, and flags the one equal to
        // attestCategory. For example, 3 selects 代理商, while a value outside 0 to 4 selects none.
        List<TypeRecord> items = new ArrayList<>();
        items.add(new TypeRecord(0, Lang.as("普通用户")));
        items.add(new TypeRecord(1, Lang.as("会员")));
        items.add(new TypeRecord(2, Lang.as("店铺")));
        items.add(new TypeRecord(3, Lang.as("代理商")));
        items.add(new TypeRecord(4, Lang.as("品牌商")));
        for (var item : items) {
            if (attestCategory == item.getType()) {
                item.setSelected(true);
            }
        }
        return items;
    }

    private List<TypeRecord> getPaymentType(int paymentType) {
        // Returns one TypeRecord per PaymentTypeEnum constant, typed by ordinal and labelled
        // through the same Lang.get map as the search form. Only the constant whose ordinal equals
        // paymentType is flagged; for example, 1 selects the second constant.
        Map<String, String> paymentTypeEnumMap = new LinkedHashMap<String, String>();
        for (OurInfoEntity.PaymentTypeEnum pte : OurInfoEntity.PaymentTypeEnum.values()) {
            paymentTypeEnumMap.put(String.valueOf(pte.ordinal()), pte.name());
        }
        paymentTypeEnumMap = Lang.get(OurInfoEntity.PaymentTypeEnum.class, paymentTypeEnumMap);

        List<TypeRecord> items = new ArrayList<TypeRecord>();
        for (OurInfoEntity.PaymentTypeEnum node : OurInfoEntity.PaymentTypeEnum.values()) {
            var item = new TypeRecord(node.ordinal(),
                    paymentTypeEnumMap.get(String.valueOf(node.ordinal())));
            item.setSelected(paymentType == item.getType());
            items.add(item);
        }
        return items;
    }

    // 設置帳套權限
    public IPage setChargesPermission() {
        // Lists the charge-related option switches of one set, with their current values and an
        // edit link for each. Values come from TAppVineOptions for each option and for the
        // buffered corpNo; a failed or empty lookup shows an empty value.
        var jspPage = new UICustomPage(this);
        // 标题栏
        var header = jspPage.getHeader();
        header.addLeftMenu("TFrmOurInfo?submit=true", Lang.as("用户帐套管理"));
        header.addLeftMenu("TFrmOurInfo.modifyCorp", Lang.as("修改帐套信息"));
        header.setPageTitle(Lang.as("设置收费项目权限"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmOurInfo.setChargesPermission")) {
            // 客户代码
            String corpNo = jspPage.getValue(buff, "corpNo");
            // 功能页签
            var toolbar = jspPage.getToolBar(this);
            // 帮助说明
            {
                var section = new UISheetHelp(toolbar);
                section.addLine(Lang.as("设置帐套：%s"), corpNo);
            }
            // 读取参数设置
            Map<String, List<VineOptionRecord>> groups = new LinkedHashMap<>();
            // loadItems fills the groups in a fixed order, 常规功能 then 定制功能, and the grid lists
            // their options in that order.
            this.loadItems(groups);
            // 保存数据
            DataSet ds = new DataSet();
            for (List<VineOptionRecord> group : groups.values()) {
                for (var option : group) {
                    // One grid row per option, holding its display name, its current value for
                    // this set and its code.
                    ds.append();
                    ds.setValue("Name_", option.getName());
                    // The option service is resolved through SpringBean and queried once per
                    // option, with this set's number and the option's code.
                    DataSet opt = SpringBean.get(TAppVineOptions.class).getOptionValue(this,
                            DataRow.of("CorpNo_", corpNo, "Code_", option.getCode()));
                    ds.setValue("Value_", !opt.isFail() && !opt.eof() ? opt.getString("Value_") : "");
                    ds.setValue("Code_", option.getCode());
                }
            }
            // dataGrid
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), ds);
            // 序号
            ItField it = new ItField(grid);
            // 参数描述
            AbstractField col1 = new StringField(grid, Lang.as("参数描述"), "Name_", 15).setShortName("");
            // 状態
            StringField col2 = new StringField(grid, Lang.as("当前状态"), "Value_", 4);
            // 操作内容
            OperaField opera = new OperaField(grid);
            opera.setShortName("");
            opera.setValue(Lang.as("设置"));
            // Each row links to modify with the option code only. The set number is not passed;
            // modify reads it from this page's buffer.
            opera.createUrl((record, url) -> {
                url.setSite("TFrmOurInfo.modify");
                url.putParam("code", record.getString("Code_"));
            });
            // 表格排版
            if (getClient().isPhone()) {
                grid.addLine().addItem(it, col1, opera);
                grid.addLine().addItem(col2).setTable(true);
            }
            return jspPage;
        }
    }

    /**
     * Edits one option switch for the buffered set. The code comes from the request. The current
     * name and value come from TAppVineOptions; when nothing is stored yet, the name is found
     * through loadItems and the value starts empty. On submit the chosen on or off is saved
     * through ApiVineOptions.saveOption.
     */
    public IPage modify() {
        // 输出表单
        var jspPage = new UICustomPage(this);
        // 标题栏
        var header = jspPage.getHeader();
        // 功能页签
        var toolbar = jspPage.getToolBar(this);
        header.addLeftMenu("TFrmOurInfo?submit=true", Lang.as("用户帐套管理"));
        header.addLeftMenu("TFrmOurInfo.modifyCorp", Lang.as("修改帐套信息"));
        header.addLeftMenu("TFrmOurInfo.setChargesPermission", Lang.as("设置收费项目权限"));
        header.setPageTitle(Lang.as("设置权限"));
        // Sheet页说明
        {
            var section = new UISheetHelp(toolbar);
            section.addLine(Lang.as("设置权限"));
        }
        jspPage.addCssFile("css/TFrmVineOptions.css");

        // 增加样式选项
        String code = getRequest().getParameter("code");
        var name = "";
        var value = "";

        // 下面显示为表单
        var footer = jspPage.getFooter();
        // 业务逻辑
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmOurInfo.setChargesPermission")) {
            // 客户代码
            String corpNo = jspPage.getValue(buff, "corpNo");
            DataSet ds = SpringBean.get(TAppVineOptions.class).getOptionValue(this,
                    DataRow.of("CorpNo_", corpNo, "Code_", code));
            if (ds.isFail()) {
                jspPage.setMessage(ds.message());
                return jspPage;
            }
            // No stored row: the groups are searched for the code, and the matched flag stops both
            // loops at the first match. An unknown code leaves both name and value empty.
            if (ds.eof()) {
                Map<String, List<VineOptionRecord>> groups = new LinkedHashMap<>();
                this.loadItems(groups);
                boolean matched = false;
                for (String key : groups.keySet()) {
                    for (var item : groups.get(key)) {
                        if (item.getCode().equals(code)) {
                            name = item.getName();
                            value = "";
                            matched = true;
                            break;
                        }
                    }
                    if (matched) {
                        break;
                    }
                }
            } else {
                name = ds.getString("Name_");
                value = ds.getString("Value_");
            }

            // 显示为表单
            var form = jspPage.createForm();
            // The code is kept in the form action so that the posted save reaches the same option.
            form.setAction("TFrmOurInfo.modify?code=" + code);
            form.setId("modify");
            OptionField fdCommon = new OptionField(form, name, "Value_");
            // Only two states are offered, stored as the strings off and on. A stored value other
            // than these has no matching option to select.
            fdCommon.put("off", Lang.as("关"));
            fdCommon.put("on", Lang.as("开"));
            form.current().setValue(fdCommon.getField(), value);
            form.readAll();
            // The save button passes save as the second argument to submitForm; the code below
            // only checks that opera is non-empty.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','save')", form.getId()));
            // 按下保存按钮
            String submit = getRequest().getParameter("opera");
            if (submit == null || "".equals(submit)) {
                return jspPage;
            }
            // The new value is read from the field after readAll, replacing the value loaded
            // earlier.
            value = fdCommon.getString();

            DataRow headIn = new DataRow();
            headIn.setValue("CorpNo_", corpNo);
            headIn.setValue("Code_", code);
            headIn.setValue("Name_", name);
            headIn.setValue("Value_", value);
            DataSet svr = CspServer.target(ApiVineOptions.class).saveOption(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
            } else {
                jspPage.setMessage(Lang.as("设置该参数成功！"));
            }
            return jspPage;
        }
    }

    public IPage setCustomGrid() {
        // Hands column customization to CustomGridPage. The owner is TFrmOurInfo, the same name
        // that execute passes to GridColumnsManager.loadFromMongo, and the page posts back to this
        // entry.
        var page = new CustomGridPage(this);
        page.addMenuPath("admin", Lang.as("后台管理"));
        page.addMenuPath("TFrmOurInfo", Lang.as("用户帐套管理"));
        page.setOwnerPage("TFrmOurInfo");
        page.setAction("TFrmOurInfo.setCustomGrid");
        page.call();
        return page;
    }

    /**
     * Extension point for the add page. append_addSection receives the toolbar link section before
     * the form exists; append_addField receives the page and form after the built-in fields and
     * before readAll.
     */
    public interface Plugin_TFrmOurInfo_append extends Plugin {
        void append_addField(UICustomPage jspPage, UIFormVertical form);

        void append_addSection(UISheetUrl section);
    }

    /**
     * Extension point for the edit page, called with this form as the handle, the page, the form
     * and the set's number, before readAll.
     */
    public interface Plugin_TFrmOurInfo_modifyCorp extends Plugin {
        void modifyCorp_addField(IHandle sess, UICustomPage jspPage, UIFormVertical form, String corpNo);
    }

    // 加载收费项目参数
    private void loadItems(Map<String, List<VineOptionRecord>> groups) {
        // 常规功能
        var general = new ArrayList<VineOptionRecord>();
        // Groups are keyed by translated title and keep insertion order. Each option takes its key
        // and title from its Spring bean, and its value from the static value call with this form
        // as the handle, not with the set being edited.
        groups.put(Lang.as("常规功能"), general);

        // 启用ERP同步
        AllowERPSynchro erpSync = Application.getBean(AllowERPSynchro.class);
        general.add(new VineOptionRecord(erpSync.getKey(), erpSync.getTitle())
                .setValue(AllowERPSynchro.value(this)));
        
        // 启用BC扫码模式
        AllowScanBCMode bcMode = Application.getBean(AllowScanBCMode.class);
        general.add(new VineOptionRecord(bcMode.getKey(), bcMode.getTitle())
                .setValue(AllowScanBCMode.value(this)));
        
        // 定制功能
        var custom = new ArrayList<VineOptionRecord>();
        // The second group holds options listed under 定制功能, added after the general ones.
        groups.put(Lang.as("定制功能"), custom);

        // 启用商城营销链分享
        AllowMallShare share = Application.getBean(AllowMallShare.class);
        custom.add(new VineOptionRecord(share.getKey(), share.getTitle())
                .setValue(AllowMallShare.value(this)));
    }

    // 辦理離職
    public IPage resign() {
        // Marks a user as resigned through ApiUserInfo.resign and stores either the success text
        // or the service message as msg in the managerCorpAccount buffer. It then redirects to the
        // detail page without a userCode parameter; that page reads the code through getValue on
        // the same buffer.
        String userCode = getRequest().getParameter("userCode");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmOurInfo.managerCorpAccount")) {
            // 業務處理
            DataSet svr = CspServer.target(ApiUserInfo.class).resign(this, DataRow.of("UserCode_", userCode).toDataSet());
            String msg = String.format(Lang.as("帐户 %s 已离职"), userCode);
            if (svr.isFail()) {
                msg = svr.message();
            }
            buff.setValue("msg", msg);
        }
        // 返回查询结果
        return new RedirectPage(this, "TFrmOurInfo.corpAccountDetail");
    }

    //脱离主帐号
    public IPage detach() {
        // Detaches a user from the main account through ApiUserInfo.detach, keeping the security
        // phone. The message and redirect work exactly as in resign.
        String userCode = getRequest().getParameter("userCode");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmOurInfo.managerCorpAccount")) {
            // 業務處理
            DataSet svr = CspServer.target(ApiUserInfo.class).detach(this, DataRow.of("UserCode_", userCode).toDataSet());
            String msg = String.format(Lang.as("帐户 %s 已脱离主帐号体系，仅保留密保手机号与原来一致"), userCode);
            if (svr.isFail()) {
                msg = svr.message();
            }
            buff.setValue("msg", msg);
        }
        // 返回查询结果
        return new RedirectPage(this, "TFrmOurInfo.corpAccountDetail");
    }

    /**
     * Dispatches a requested function code by handing it to the base class's callDefault.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
