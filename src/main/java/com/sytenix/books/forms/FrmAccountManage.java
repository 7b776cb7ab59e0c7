/*
 * Web form for maintaining platform main accounts: it searches and lists them, edits a few of
 * their fields, resets their password, lists their sub accounts and unlocks them, each through the
 * matching SvrAccountManage method. Pages link to one another by site names such as
 * FrmAccountManage.modify and pass the account id as userId. Per-user memory buffers carry state
 * across requests: modify and resetPassword share the modify buffer, and userList and unlock share
 * the userList buffer. resetPassword and unlock build no page of their own; they leave a msg in
 * the shared buffer and redirect, and the target page shows it once and then blanks it.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IPage;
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
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIText;
import cn.cerc.ui.vcl.UIUrl;

import com.sytenix.books.services.SvrAccountManage;

import java.nio.charset.StandardCharsets;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;

@Webform(module = "admin", group = MenuGroupEnum.日常操作, name = "平台用户管理")
@Permission("service.book.manage")
@Component
@Scope("prototype")
@LastModified(name = "李四", date = "2024-04-19")
public class FrmAccountManage extends CustomForm {

    /**
     * 主帐号列表
     */
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("系统主帐号维护"));

        // The buffer is keyed by user code and this class's simple name, so search conditions are
        // kept per user between visits; try-with-resources closes it once the page is built,
        // including on the early return.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), FrmAccountManage.class.getSimpleName())) {
            // 条件查询部份
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action(this.getClass().getSimpleName());
            DataRow searchCurrent = new DataRow();
            search.dataRow(searchCurrent);
            search.strict(false);
            SsrFormStyleDefault style = search.defaultStyle();

            // Free-text search field, paired with a field that caps the number of returned
            // records.
            search.addBlock(style.getSearchTextButton().field("SearchText_").maxRecord("MaxRecord_"));
            // Extra conditions start hidden on phones; on other clients they are selectable, and a
            // separate template id keeps the PC search layout apart from the phone one.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            search.addBlock(style.getString(Lang.as("登录手机"), "LoginMobile_")).display(display);
            // Defaults go into the row before loadConfig and readAll, so values read from the
            // request can replace them; the record cap starts at 500 and the enabled filter at 1.
            search.dataRow().setValue("MaxRecord_", 500);
            search.addBlock(style.getBoolean(Lang.as("启用否"), "Enabled_")).display(display);
            search.dataRow().setValue("Enabled_", "1");
            search.loadConfig(this);
            // Request values are read here, after every block has been added, so all of the search
            // fields can be filled.
            search.readAll(this.getRequest(), "submit", "search");
            // 服务调用
            DataRow headIn = new DataRow();
            headIn.copyValues(search.dataRow());
            // An Enabled_ of -1 reaches the service as an empty value; any other value, such as
            // the default 1, passes through unchanged.
            if (headIn.getInt("Enabled_") == -1) {
                headIn.setValue("Enabled_", "");
            }
            DataSet dataOut = SpringBean.get(SvrAccountManage.class).search(this, headIn);
            // On failure the page shows only the service message and no list.
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            // 数据表格部份
            if (this.getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                SsrChunkStyleCommon chunkCommonStyle = new SsrChunkStyleCommon();

                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(chunkStyle.getIt());
                block1.slot1(chunkStyle.getRowString(Lang.as("用户姓名"), "Name_"));
                // The lambda reads dataOut's current AccountID_ each time it is invoked, not once
                // when it is built, so the link follows whichever record is current while the card
                // is drawn.
                block1.slot2(chunkStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmAccountManage.modify");
                    url.putParam("userId", dataOut.getString("AccountID_"));
                    return url.getUrl();
                }));

                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                block2.slot0(chunkStyle.getRowString(Lang.as("国家代码"), "CountryCode_"));

                VuiBlock2201 block3 = new VuiBlock2201(chunk);
                block3.slot0(chunkStyle.getString(Lang.as("登录手机"), "LoginMobile_"));
                block3.slot1(chunkStyle.getString(Lang.as("密保手机"), "SecretMobile_"));

                VuiBlock2101 block4 = new VuiBlock2101(chunk);
                // Lock_ shows text only when it is true and Enabled_ only when it is false, so an
                // unlocked, enabled account shows both flags blank.
                block4.slot0(chunkStyle.getRowBoolean(Lang.as("是否锁定"), "Lock_").trueText(Lang.as("锁定")).falseText(""));
                block4.slot1(chunkStyle.getRowBoolean(Lang.as("是否启用"), "Enabled_").trueText("").falseText(Lang.as("停用")));

                VuiBlock2101 block5 = new VuiBlock2101(chunk);
                block5.slot0(chunkStyle.getRowString(Lang.as("上次使用"), "LastLoginUser_"));
                block5.slot1(chunkCommonStyle.getCustomRowString(Lang.as("子帐号数"), "Num_",
                        () -> {
                            UIUrl url = new UIUrl(null);
                            // Num_ is read as a double and written through intToStr as the link
                            // text; the link opens the sub-account list for this account in a new
                            // window.
                            url.setText(Utils.intToStr(dataOut.getDouble("Num_")));
                            url.setTarget("_blank");
                            url.setSite("FrmAccountManage.userList");
                            url.putParam("userId", dataOut.getString("AccountID_"));
                            return url.toString();
                        }));

                VuiBlock1101 block6 = new VuiBlock1101(chunk);
                // The unlock link passes the account id; unlock then redirects to the sub-account
                // list rather than back to this page.
                block6.slot0(chunkCommonStyle.getCustomRowString(Lang.as("操作"), "opera1",
                        () -> {
                            UIUrl url = new UIUrl(null);
                            url.setText(Lang.as("解锁"));
                            url.setSite("FrmAccountManage.unlock");
                            url.putParam("userId", dataOut.getString("AccountID_"));
                            return url.toString();
                        }));
            } else {
                // 数据表格部份
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("用户姓名"), "Name_", 6);
                new StringField(grid, Lang.as("国家代码"), "CountryCode_", 3);
                new StringField(grid, Lang.as("登录手机"), "LoginMobile_", 6);
                new StringField(grid, Lang.as("密保手机"), "SecretMobile_", 6);
                BooleanField col5 = new BooleanField(grid, Lang.as("是否锁定"), "Lock_", 3);
                col5.setTrueText(Lang.as("锁定"));
                col5.setFalseText("");
                col5.setAlign("center");
                BooleanField col6 = new BooleanField(grid, Lang.as("是否启用"), "Enabled_", 3);
                col6.setTrueText("");
                col6.setFalseText(Lang.as("停用"));
                col6.setAlign("center");
                new StringField(grid, Lang.as("上次使用"), "LastLoginUser_", 4);
                DoubleField col10 = new DoubleField(grid, Lang.as("子帐号数"), "Num_", 3);
                col10.setAlign("center");
                // createUrl builds each row's link from that row's own record, so every row links
                // with its own AccountID_.
                col10.createUrl((record, url) -> {
                    url.setTarget("_blank");
                    url.setSite("FrmAccountManage.userList");
                    url.putParam("userId", record.getString("AccountID_"));
                });
                OperaField opera1 = new OperaField(grid);
                opera1.setValue(Lang.as("解锁"));
                opera1.createUrl((record, url) -> {
                    url.setSite("FrmAccountManage.unlock");
                    url.putParam("userId", record.getString("AccountID_"));
                });
                // Unlabelled operation column that opens the modify page for the row's account.
                new OperaField(grid).createUrl((record, url) -> {
                    url.setSite("FrmAccountManage.modify");
                    url.putParam("userId", record.getString("AccountID_"));
                });
            }

            // A msg left in this form's buffer is shown and then blanked, so it appears only once.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    public IPage modify() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("修改主帐号信息"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("1、不支持直接修改主帐号的手机号码"));
        section1.addLine(Lang.as("2、要修改手机号码请去具体的子帐号修改"));

        // The buffer name matches the one resetPassword uses, so the message it stores before
        // redirecting here is found below.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAccountManage.modify")) {
            String userId = jspPage.getValue(buff, "userId");
            // download loads the account's current values, which fill the form; a failure ends the
            // page with the service message.
            DataSet dataOut = SpringBean.get(SvrAccountManage.class).download(this, DataRow.of("AccountID_", userId));
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            // The reset link carries the same userId, so resetPassword can redirect back to this
            // account.
            UISheetUrl section2 = new UISheetUrl(toolbar);
            UrlRecord url1 = section2.addUrl();
            url1.setName(Lang.as("恢复默认密码"));
            url1.setSite("FrmAccountManage.resetPassword");
            url1.putParam("userId", userId);

            UIFormVertical form = jspPage.createForm();
            form.setId("form1");
            form.setRecord(dataOut.current());
            // Phone numbers, last use and error count are read-only; only Email_, Enabled_ and
            // ERPCode_ are editable, and only those three are sent on save.
            new StringField(form, Lang.as("国家代码"), "CountryCode_").setReadonly(true);
            new StringField(form, Lang.as("登录手机"), "LoginMobile_").setReadonly(true);
            new StringField(form, Lang.as("密保手机"), "SecretMobile_").setReadonly(true);
            new StringField(form, Lang.as("最近使用"), "LastLoginUser_").setReadonly(true);
            new StringField(form, Lang.as("电子邮箱"), "Email_");
            new StringField(form, Lang.as("登录错误次数"), "VerifyTimes_").setReadonly(true);
            new BooleanField(form, Lang.as("启用"), "Enabled_");
            StringField fdERP = new StringField(form, Lang.as("ERP帐号"), "ERPCode_");
            fdERP.setPlaceholder(Lang.as("ERP帐套#ERP帐号"));
            // The help text asks for the ERP account in the form "account set#account", matching
            // the placeholder.
            fdERP.setMark(new UIText()
                    .add(Lang.as("1、ERP帐号必须遵循以下格式：ERP帐套#ERP帐号"))
                    .add(Lang.as("2、如不遵循，该ERP帐号不会有作用")));

            UIFooter footer = jspPage.getFooter();
            // The save button submits the form by the id set above, so the id and the script
            // argument must match.
            footer.addButton(Lang.as("保存"), String.format("javascript:submitForm('%s')", form.getId()));

            form.readAll();

            // A non-empty opera parameter marks a save; a plain visit only displays the record.
            String submit = getRequest().getParameter("opera");
            if (!Utils.isEmpty(submit)) {
                String email = getRequest().getParameter("Email_");
                String ERPCode = getRequest().getParameter("ERPCode_");
                String enabled = getRequest().getParameter("Enabled_");

                // The update row is built from raw request parameters, not from the form record,
                // with AccountID_ taken from userId.
                DataRow headIn = new DataRow();
                headIn.setValue("AccountID_", userId);
                headIn.setValue("Email_", email);
                headIn.setValue("ERPCode_", ERPCode);
                headIn.setValue("Enabled_", enabled);

                DataSet svr = SpringBean.get(SvrAccountManage.class).modify(this, headIn);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.message());
                    return jspPage;
                }

                // The buffered message handled below is applied after this, so a pending message
                // replaces the success text.
                jspPage.setMessage(Lang.as("修改成功"));
            }

            // A message left by resetPassword is shown once and then blanked.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    public IPage resetPassword() {
        // The id comes straight from the request parameter, not through the buffer.
        String userId = getRequest().getParameter("userId");
        // Writes to the modify page's buffer so the outcome message is waiting there after the
        // redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAccountManage.modify")) {
            DataSet svr = SpringBean.get(SvrAccountManage.class).resetPassword(this, DataRow.of("AccountID_", userId));
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                // The success text formats a fixed literal into the translated template; the
                // service result's contents are not used here.
                buff.setValue("msg", String.format(Lang.as("初始密码 %s"), "123456"));
            }
        }
        // The id is URL-encoded as UTF-8 so characters such as spaces or & survive in the query
        // string.
        String url = "FrmAccountManage.modify?userId=" + Utils.encode(userId, StandardCharsets.UTF_8.name());
        return new RedirectPage(this, url);
    }

    /**
     * 子帐号列表
     */
    public IPage userList() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("子帐号列表"));

        // The buffer name matches the one unlock uses; unlock reads userId from it and leaves its
        // message there.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAccountManage.userList")) {
            String userId = jspPage.getValue(buff, "userId");
            // The main account is loaded to show its phone numbers in the help section; a failure
            // stops the page before any list is built.
            DataSet dataOut = SpringBean.get(SvrAccountManage.class).download(this, DataRow.of("AccountID_", userId));
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            UIToolbar toolBar = jspPage.getToolBar(this);
            UISheetHelp section = new UISheetHelp(toolBar);
            section.addLine(Lang.as("登录手机：%s"), dataOut.getString("LoginMobile_"));
            section.addLine(Lang.as("密保手机：%s"), dataOut.getString("SecretMobile_"));

            // The search form keeps its condition in the same buffer, so it persists across
            // redirects from unlock.
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction("FrmAccountManage.userList");
            new StringField(search, Lang.as("查询条件"), "SearchText_");
            new ButtonField(search.getButtons(), Lang.as("查询"), "submit", "search");
            search.readAll();

            // Search values are copied first and AccountID_ is set last, so the account id always
            // comes from userId even if the request carried one.
            DataRow headIn = new DataRow();
            headIn.copyValues(search.current());
            headIn.setValue("AccountID_", userId);
            DataSet svr = SpringBean.get(SvrAccountManage.class).getUserList(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            DataGrid grid = new DataGrid(jspPage.getContent());
            grid.setDataSet(svr);
            ItField it = new ItField(grid);
            StringField col1 = new StringField(grid, Lang.as("用户帐号"), "Code_", 4);
            col1.setShortName("");
            // The account code links, in a new window, to a corporate account detail page keyed by
            // the row's CorpNo_ and Code_.
            col1.createUrl((record, url) -> {
                url.setSite("TFrmOurInfo.corpAccountDetail");
                url.putParam("corpNo", record.getString("CorpNo_"));
                url.putParam("userCode", record.getString("Code_"));
                url.setTarget("_blank");
            });
            StringField col2 = new StringField(grid, Lang.as("企业全称"), "CorpName", 6);
            StringField col3 = new StringField(grid, Lang.as("用户名称"), "Name_", 4);
            StringField col4 = new StringField(grid, Lang.as("错误次数"), "VerifyTimes_", 3);
            col4.setAlign("center");
            BooleanField col5 = new BooleanField(grid, Lang.as("是否锁定"), "Lock_", 3);
            col5.setTrueText(Lang.as("锁定"));
            col5.setFalseText("");
            col5.setAlign("center");
            BooleanField col6 = new BooleanField(grid, Lang.as("是否启用"), "Enabled_", 3);
            col6.setTrueText("");
            col6.setFalseText(Lang.as("停用"));
            col6.setAlign("center");
            OperaField opera = new OperaField(grid);
            opera.setValue(Lang.as("解锁"));
            // This link uses the captured main userId rather than a field of the row, so every row
            // carries the same id.
            opera.createUrl((record, url) -> {
                url.setSite("FrmAccountManage.unlock");
                url.putParam("userId", userId);
            });

            // On phones the columns are regrouped into lines: row number, code and unlock first,
            // then each remaining field on its own table line, with the two flags together; other
            // clients keep the default column layout.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col1, opera);
                grid.addLine().addItem(col2).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
                grid.addLine().addItem(col4).setTable(true);
                grid.addLine().addItem(col5, col6).setTable(true);
            }

            // A message left by unlock is shown once and then blanked.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    public IPage unlock() {
        // Uses the userList buffer so it finds the account id that userList worked with and can
        // leave its message there for the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAccountManage.userList")) {
            UICustomPage jspPage = new UICustomPage(this);
            String userId = jspPage.getValue(buff, "userId");
            // An empty id skips the service call and redirects with an error message.
            if (Utils.isEmpty(userId)) {
                buff.setValue("msg", Lang.as("用户帐号不允许为空"));
                return new RedirectPage(this, "FrmAccountManage.userList");
            }
            // Both outcomes only store a message here; the result is shown after the redirect.
            DataSet svr = SpringBean.get(SvrAccountManage.class).unlock(this, DataRow.of("AccountID_", userId));
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("已解锁"));
            }
        }
        // Every path ends on userList with no id in the URL; userList gets it back through the
        // shared buffer.
        return new RedirectPage(this, "FrmAccountManage.userList");
    }

    /**
     * Function ids are resolved by the parent's callDefault.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}
