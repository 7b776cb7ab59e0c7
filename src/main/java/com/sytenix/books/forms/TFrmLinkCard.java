/*
 * Runs the admin page for listing, creating, editing, activating and deleting link cards, reading
 * cards through ApiLinkCard and writing them through ApiLinkCard2. State passes between requests
 * in per-user MemoryBuffers keyed "TFrmLinkCard" (list page) and "TFrmLinkCard.modify" (edit
 * page). An action writes its result into a buffer's "msg" entry and redirects; the target page
 * shows that message once and then clears it. deleteCard and updateFinal receive no card number in
 * their URLs, so they read it from the modify buffer and depend on modify having been visited
 * first.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.BooleanField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.page.JspPage;
import site.diteng.common.my.forms.ui.page.JspPageDialog;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.csp.api.ApiLinkCard;
import site.diteng.csp.api.ApiLinkCard2;
import site.diteng.csp.api.CspServer;

/**
 * Prototype scope gives each request its own form instance, and the Permission annotation requires
 * service.charge.manage for this form.
 */
@Webform(module = "admin", name = "互联卡管理", group = MenuGroupEnum.日常操作)
@Permission("service.charge.manage")
@Component
@Scope("prototype")
@LastModified(name = "李明", date = "2024-04-19")
public class TFrmLinkCard extends CustomForm {

    /**
     * Builds the search form and runs the query, then renders the result as chunks on phones or as
     * a grid elsewhere, and finally shows any pending message left by append or deleteCard.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("互联卡管理"));

        UIFooter footer = jspPage.getFooter();
        footer.addButton(Lang.as("增加"), "TFrmLinkCard.append");

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("点击内容链接修改互联卡信息。"));

        // This buffer key is the one append and deleteCard write "msg" into, so their results show
        // up here after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmLinkCard")) {
            jspPage.addScriptCode(html -> html.println("clearNearHidden();"));
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action(this.getClass().getSimpleName());
            DataRow searchCurrent = new DataRow();
            search.dataRow(searchCurrent);
            search.strict(false);
            SsrFormStyleDefault style = search.defaultStyle();
            // 查询条件
            search.addBlock(style.getSearchTextButton().field("SearchText_").maxRecord("MaxRecord_"));
            // On phones the optional conditions start hidden; elsewhere they can be chosen for
            // display. Each client type also gets its own template id.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            search.addBlock(style.getString(Lang.as("互联卡号"), "CardNo_")).display(display);
            // The defaults are set before loadConfig and readAll, so saved or submitted values
            // replace them.
            search.dataRow().setValue("CardNo_", "*");
            search.addBlock(style.getDateRange(Lang.as("建档日期"), "AppDate_From", "AppDate_To").placeholder("yyyy-MM-dd")
                    .pattern("\\d{4}-\\d{2}-\\d{2}")).fixed(search);
            // The default range runs from the first day of the current month to today. On the 19th
            // of a month, for example, it covers days 1 through 19.
            search.dataRow().setValue("AppDate_From", new FastDate().toMonthBof());
            search.dataRow().setValue("AppDate_To", new FastDate());
            search.addBlock(style.getCodeName(Lang.as("上游商家"), "SupCode_", "showsaOurInfoDialog").placeholder(Lang.as("请点击获取上游商家")).readonly(true)).display(display);
            search.addBlock(style.getCodeName(Lang.as("下游商家"), "CusCode_", "showsaOurInfoDialog").placeholder(Lang.as("请点击获取下游商家")).readonly(true)).display(display);
            // The empty key means no filter on Final_, while "true" and "false" restrict results
            // to effective or non-effective cards.
            search.addBlock(style.getString(Lang.as("是否生效"), "Final_").toMap("", Lang.as("全部")).toMap("true", Lang.as("是")).toMap("false", Lang.as("否"))).display(display);
            // Caps the result set at 500 rows unless the request sets another limit.
            search.dataRow().setValue("MaxRecord_", 500);
            search.loadConfig(this);
            search.readAll(getRequest(), "submit", "search");

            // The whole search row acts as the filter. On failure the method returns here, before
            // the buffered message is read, so that message stays pending for a later visit.
            DataSet dataOut = CspServer.target(ApiLinkCard.class).download(this, search.dataRow());
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            if (getClient().isPhone()) {
                // 手机端显示
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);

                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();

                VuiBlock310101 block = new VuiBlock310101(chunk);
                block.slot0(chunkStyle.getIt());
                block.slot1(chunkStyle.getRowString(Lang.as("互联卡号 "), "CardNo_"));
                // The lambda reads dataOut's current record rather than a passed-in row, so each
                // link depends on the chunk moving the dataset cursor as it renders each row.
                block.slot2(chunkStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("TFrmLinkCard.modify");
                    url.putParam("cardNo", dataOut.getString("CardNo_"));
                    return url.getUrl();
                }));

                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                // CardType_ is an index into this list, matching option keys 0 to 3 in append and
                // modify. For example, a value of 2 shows the red controlled card label.
                block2.slot0(chunkStyle.getRowNumber(Lang.as("互联类型"), "CardType_").toList(Lang.as("蓝卡（普通）"), Lang.as("绿卡（对等）"), Lang.as("红卡（受控）"), Lang.as("黑卡（备用）")));
                block2.slot1(chunkStyle.getRowBoolean(Lang.as("是否生效"), "Final_"));

                VuiBlock2101 block3 = new VuiBlock2101(chunk);
                block3.slot0(chunkStyle.getRowString(Lang.as("上游帐套"), "SupCode_"));
                block3.slot1(chunkStyle.getRowString(Lang.as("帐套简称"), "SupName"));

                // 第四行
                VuiBlock2101 block4 = new VuiBlock2101(chunk);
                block4.slot0(chunkStyle.getRowString(Lang.as("下游帐套"), "CusCode_"));
                block4.slot1(chunkStyle.getRowString(Lang.as("帐套简称"), "CusName"));

                VuiBlock2201 block5 = new VuiBlock2201(chunk);
                block5.slot0(chunkStyle.getString(Lang.as("授权开始日期"), "AccStartDate_"));
                block5.slot1(chunkStyle.getString(Lang.as("授权结束日期"), "AccEndDate_"));
            } else {
                // The desktop grid shows the same fields as the phone layout in columns. Both name
                // columns get a short name for narrow displays.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("互联卡号 "), "CardNo_", 4);
                new StringField(grid, Lang.as("上游帐套 "), "SupCode_", 4);
                StringField col3 = new StringField(grid, Lang.as("帐套简称 "), "SupName", 6);
                col3.setShortName(Lang.as("简称 "));
                new StringField(grid, Lang.as("下游帐套 "), "CusCode_", 4);
                StringField col5 = new StringField(grid, Lang.as("帐套简称 "), "CusName", 6);
                col5.setShortName(Lang.as("简称 "));
                RadioField col6 = new RadioField(grid, Lang.as("互联类型"), "CardType_", 4);
                col6.add(Lang.as("蓝卡（普通）"), Lang.as("绿卡（对等）"), Lang.as("红卡（受控）"), Lang.as("黑卡（备用）"));
                col6.setAlign("center");
                DateField col7 = new DateField(grid, Lang.as("授权开始日期"), "AccStartDate_");
                col7.setAlign("center");
                DateField col8 = new DateField(grid, Lang.as("授权结束日期"), "AccEndDate_");
                col8.setAlign("center");
                new BooleanField(grid, Lang.as("是否生效"), "Final_", 4);
                OperaField opera = new OperaField(grid);
                // Unlike the phone link, this link uses the record handed to the callback to build
                // each row's edit URL for the card number.
                opera.createUrl((record, url) -> {
                    url.setSite("TFrmLinkCard.modify");
                    url.putParam("cardNo", record.getString("CardNo_"));
                });
            }


            // An empty string means no message is pending. Clearing it after display stops a page
            // refresh from showing it again.
            String msg = buff.getString("msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

        }
        return jspPage;
    }

    /**
     * The first visit renders the form. When the request carries "opera", the card batch is
     * created, the outcome is stored in the list buffer, and the user is redirected to the list
     * page.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu(TFrmLinkCard.class.getSimpleName(), Lang.as("互联卡管理"));
        header.setPageTitle(Lang.as("新增互联卡"));

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine(Lang.as("注册上下游互联卡对接"));
        section.addLine(Lang.as("默认建立蓝卡"));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmLinkCard")) {
            UIFormVertical search = new UIFormVertical(jspPage.getContent());
            search.setAction("TFrmLinkCard.append");
            search.setId("append");

            // 互联卡数量
            DoubleField fdNum = new DoubleField(search, Lang.as("互联卡数量"), "Num_");
            // Quantity 1 and type 0 are the defaults, set before readAll so that submitted values
            // override them.
            search.current().setValue(fdNum.getField(), 1);

            // 互联卡类型
            OptionField fdType = new OptionField(search, Lang.as("互联卡类型"), "Type_");
            fdType.put("0", Lang.as("蓝卡（普通）"));
            fdType.put("1", Lang.as("绿卡（对等）"));
            fdType.put("2", Lang.as("红卡（受控）"));
            fdType.put("3", Lang.as("黑卡（备用）"));
            search.current().setValue(fdType.getField(), 0);

            // 上游代码
            CodeNameField fdSupCode = new CodeNameField(search, Lang.as("上游代码"), "SupCode_");
            fdSupCode.setReadonly(true);
            fdSupCode.setRequired(true);
            fdSupCode.setDialog("showsaOurInfoDialog");

            search.readAll();

            UIFooter footer = jspPage.getFooter();
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", search.getId()));

            // A missing or empty "opera" parameter means the form is only being displayed, so
            // nothing is sent to the server.
            String submit = getRequest().getParameter("opera");
            if (submit == null || "".equals(submit)) {
                return jspPage;
            }
            // 上游信息
            String cardType = fdType.getString();
            String supCode = fdSupCode.getString();
            // Passes "1" as the default for the quantity field's string value.
            String num = fdNum.getString("1");

            DataRow headIn = new DataRow();
            headIn.setValue("CardType_", cardType);
            headIn.setValue("SupCode_", supCode);
            headIn.setValue("Num_", num);

            DataSet svr = CspServer.target(ApiLinkCard2.class).batchAppend(this, headIn);
            // Success and failure both go to the list buffer. With Num_ 3, for example, the list
            // page shows the batch message for 3 cards.
            buff.setValue("msg", svr.isOk() ? String.format(Lang.as("批次创建%s张互联卡成功"), num) : svr.message());

            return new RedirectPage(this, "TFrmLinkCard");
        }

    }

    /**
     * Loads one card, binds it to an edit form, and sends the edited row back when "opera" is
     * present. The footer buttons depend on the card's Final_ flag.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu(TFrmLinkCard.class.getSimpleName(), Lang.as("互联卡管理"));
        header.setPageTitle(Lang.as("修改互联授权"));
        UIFooter footer = jspPage.getFooter();

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmLinkCard.modify")) {
            UIFormVertical search = new UIFormVertical(jspPage.getContent());
            search.setAction("TFrmLinkCard.modify");
            search.setId("modify");

            // Without a card number nothing can be loaded, so the page shows only this message.
            String cardNo = jspPage.getValue(buff, "cardNo");
            if ("".equals(cardNo)) {
                jspPage.setMessage(Lang.as("互联卡号为空，无法修改"));
                return jspPage;
            }

            DataSet cardDs = CspServer.target(ApiLinkCard.class).download(this, DataRow.of("CardNo_", cardNo));
            if (cardDs.isFail()) {
                jspPage.setMessage(cardDs.message());
                return jspPage;
            }

            // The downloaded card's current row becomes the form record.
            DataRow head = cardDs.current();

            // The record is bound before the fields and readAll, so submitted values are written
            // onto the downloaded row. That row, still carrying server-side fields such as Final_,
            // is what Modify receives.
            search.setRecord(head);
            new StringField(search, Lang.as("互联卡号"), "CardNo_").setReadonly(true);
            OptionField fdType = new OptionField(search, Lang.as("互联卡类型"), "CardType_");
            fdType.put("0", Lang.as("蓝卡（普通）"));
            fdType.put("1", Lang.as("绿卡（对等）"));
            fdType.put("2", Lang.as("红卡（受控）"));
            fdType.put("3", Lang.as("黑卡（备用）"));
            CodeNameField fdSup = new CodeNameField(search, Lang.as("上游帐套"), "SupCode_");
            fdSup.setNameField("SupName");
            fdSup.setReadonly(true);
            fdSup.setDialog("showsaOurInfoDialog");
            CodeNameField fdCus = new CodeNameField(search, Lang.as("下游帐套"), "CusCode_");
            fdCus.setNameField("CusName");
            fdCus.setReadonly(true);
            fdCus.setDialog("showsaOurInfoDialog");
            DateField fdDateFrom = new DateField(search, Lang.as("开始日期"), "AccStartDate_");
            fdDateFrom.setRequired(true);
            fdDateFrom.setPattern("\\d{4}-\\d{2}-\\d{2}");
            DateField fdDateTo = new DateField(search, Lang.as("结束日期"), "AccEndDate_");
            fdDateTo.setRequired(true);
            fdDateTo.setPattern("\\d{4}-\\d{2}-\\d{2}");
            new StringField(search, Lang.as("备注信息"), "Remark_");
            new StringField(search, Lang.as("上游激活码"), "SupPassword_").setReadonly(true);
            new StringField(search, Lang.as("下游激活码"), "CusPassword_").setReadonly(true);
            search.readAll();

            // 删除
            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetUrl section = new UISheetUrl(toolbar);
            UrlRecord url = section.addUrl();
            url.setName(Lang.as("删除互联授权"));
            url.setSite("TFrmLinkCard.deleteCard");

            // Final_ is read after readAll. An effective card gets a revoke button, and a script
            // makes the inputs read-only and removes the dialog images. Otherwise an activate
            // button is offered. The current state travels in the fnl parameter so updateFinal
            // knows which way to switch.
            boolean fnl = search.current().getBoolean("Final_");
            // 保存
            if (fnl) {
                footer.addButton(Lang.as("撤销"), "TFrmLinkCard.updateFinal?fnl=" + fnl);
                jspPage.addScriptCode(html -> {
                    html.println("$('form input').attr('readonly', true);");
                    html.print("$('form span img').remove();");
                });
            } else {
                footer.addButton(Lang.as("生效"), "TFrmLinkCard.updateFinal?fnl=" + fnl);
            }
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s','modify')", search.getId()));

            String submit = getRequest().getParameter("opera");
            if (submit != null && !"".equals(submit)) {
                // The entire bound row is sent. A failure returns early, leaving any buffered
                // message unshown.
                DataSet modifyResult = CspServer.target(ApiLinkCard2.class).Modify(this, search.current());
                if (modifyResult.isFail()) {
                    jspPage.setMessage(modifyResult.message());
                    return jspPage;
                }
                jspPage.setMessage(String.format(Lang.as("互联卡 %s 的相关信息已修改完成"), cardNo));
            }
            // A pending message from deleteCard or updateFinal replaces the success message set
            // just above.
            String msg = buff.getString("msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

        }
        return jspPage;
    }

    // 删除互联卡
    public IPage deleteCard() {
        // Deletes the card whose number is held for the modify page. A failure goes back to the
        // edit page with the server message in the modify buffer; success reports to the list
        // buffer and returns to the list.
        JspPage jspPage = new JspPage(this);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmLinkCard"); MemoryBuffer buffModify = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmLinkCard.modify")) {
            String linkCard = jspPage.getValue(buffModify, "cardNo");
            // The card number is sent under the LinkCard_ key.
            DataSet svr = CspServer.target(ApiLinkCard2.class).Delete(this, DataRow.of("LinkCard_", linkCard));
            if (svr.isFail()) {
                buffModify.setValue("msg", svr.message());
                return new RedirectPage(this, "TFrmLinkCard.modify");
            }
            buff.setValue("msg", String.format(Lang.as("互联卡 %s 已删除"), linkCard));
        }
        return new RedirectPage(this, "TFrmLinkCard");
    }

    // 生效或撤销
    public IPage updateFinal() throws WorkingException {
        // Switches the card's Final_ flag according to the fnl parameter and reports the result
        // through the modify buffer before redirecting back to the edit page.
        JspPageDialog jspPage = new JspPageDialog(this);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmLinkCard.modify")) {
            String cardNo = jspPage.getValue(buff, "cardNo");
            String fnl = getRequest().getParameter("fnl");
            // A failed lookup throws WorkingException out of this method, skipping the redirect
            // below.
            DataRow item = getLinkCardInfo(cardNo);
            // A card with no downstream code has not been used, so its state may not change.
            if (item.getString("CusCode_") == null || "".equals(item.getString("CusCode_"))) {
                buff.setValue("msg", Lang.as("未使用的互联卡不允许变更状态"));
                return new RedirectPage(this, "TFrmLinkCard.modify");
            }

            DataRow headIn = DataRow.of("CardNo_", cardNo);
            // Only "true" revokes. Any other value, including a missing parameter, makes the card
            // effective; for example, fnl=false sets Final_ to true.
            if ("true".equals(fnl)) {
                headIn.setValue("Final_", false);
            } else {
                headIn.setValue("Final_", true);
            }

            // Only CardNo_ and Final_ are sent, so the other card fields are left out of this
            // update.
            DataSet svr = CspServer.target(ApiLinkCard2.class).Modify(this, headIn);
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                // The message follows the direction of the switch: revoked when fnl was "true",
                // confirmed otherwise.
                buff.setValue("msg", "true".equals(fnl) ? Lang.as("当前记录已撤销") : Lang.as("当前记录已确认"));
            }

        }

        return new RedirectPage(this, "TFrmLinkCard.modify");
    }

    /**
     * Fetches one card by number and returns the result's current row, turning a service failure
     * into WorkingException for updateFinal.
     */
    private DataRow getLinkCardInfo(String cardNo) throws WorkingException {
        DataSet ds = CspServer.target(ApiLinkCard.class).download(this, DataRow.of("CardNo_", cardNo));
        if (ds.isFail()) {
            throw new WorkingException(ds.message());
        }
        return ds.current();
    }

    /**
     * Passes every function code to the default dispatch of the parent form.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }

}
