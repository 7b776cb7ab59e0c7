/*
 * Lists user login sessions from the heartbeat service and lets an operator end a live one.
 * execute builds a search form with defaults for today's date range and live sessions only. The
 * form is tied to a per-user MemoryBuffer and then overwritten from the request. It sends the
 * filter row to GetCurrentUser and shows the rows as stacked blocks on phones or as a grid
 * elsewhere. killSession ends one session through KillSession, stores the outcome under the
 * buffer's "msg" key and redirects back, where execute shows that message once and clears it.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DateTimeField;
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
import cn.cerc.ui.vcl.UIUrl;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.csp.api.ApiHeartbeat;
import site.diteng.csp.api.CspServer;

@Webform(module = "admin", name = "当前在线用户", group = MenuGroupEnum.管理报表)
@Permission("service.run.view")
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2024-04-18")
public class TFrmCurrentUser extends CustomForm {

    /**
     * Builds the search form, queries the sessions and renders them. If the query fails it returns
     * the page with the service message only, before any pending "msg" from killSession is read.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        // The buffer is keyed by user code and form name, so search values and the pending message
        // are kept per user for this form; try-with-resources closes it on every return path,
        // including the early failure return.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmCurrentUser")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action(getClass().getSimpleName());
            var searchCurrent = new DataRow();
            search.dataRow(searchCurrent);
            search.strict(false);
            SsrFormStyleDefault style = search.defaultStyle();
            search.addBlock(style.getSearchTextButton().field("SearchText_").autofocus(true));

            // Phones hide the extra filters by default, while other clients let the user choose
            // which to show; each device type also gets its own template id.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!this.isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            search.addBlock(style.getDateRange(Lang.as("日期"), "LoginFrom_", "LoginTo_")
                            .placeholder("yyyy-MM-dd").pattern("\\d{4}-\\d{2}-\\d{2}"))
                    .display(display);
            // Both dates default to today, so an untouched form asks only for today's logins;
            // readAll below can replace them with submitted values.
            search.dataRow().setValue("LoginFrom_", new FastDate());
            search.dataRow().setValue("LoginTo_", new FastDate());
            search.addBlock(style.getString(Lang.as("帐套编号"), "CorpNo_")).display(display);
            search.addBlock(style.getString(Lang.as("用户帐号"), "Account_")).display(display);
            search.addBlock(style.getBoolean(Lang.as("只看当前在线用户"), "Viability_")).display(display);
            search.dataRow().setValue("Viability_", true);

            search.loadConfig(this);
            // Runs after every block and default is in place, so submitted values win; if the
            // defaults were set after this call, they would overwrite what the user sent.
            search.readAll(getRequest(), "submit", "search");

            // 请求服务
            DataSet dataOut = CspServer.target(ApiHeartbeat.class).GetCurrentUser(this,
                    search.dataRow().toDataSet());
            // A failed query shows the service message and skips rendering any rows.
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }

            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                SsrChunkStyleCommon chunkCommonStyle = new SsrChunkStyleCommon();
                // 處理在第一行顯示的資料
                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(chunkStyle.getIt());
                block1.slot1(chunkStyle.getRowString(Lang.as("主机"), "LoginServer_"));
                // The lambda reads dataOut's current row, so its output follows whichever record
                // the chunk is rendering. A Viability_ above zero yields a link to killSession
                // carrying that row's LoginID_; zero or below yields the expired label instead of
                // a link.
                block1.slot2(chunkCommonStyle.getCustomString("", "opera", () -> {
                    if (dataOut.getInt("Viability_") > 0) {
                        UIUrl url = new UIUrl(null);
                        url.setText(Lang.as("下线"));
                        url.setSite("TFrmCurrentUser.killSession");
                        url.putParam("loginID", dataOut.getString("LoginID_"));
                        return url.toString();
                    }
                    return Lang.as("已过期");
                }));
                // 第二行顯示的資料
                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                block2.slot0(chunkStyle.getRowString(Lang.as("帐套"), "CorpNo_"));
                block2.slot1(chunkStyle.getRowString(Lang.as("企业"), "ShortName_"));
                // 第三行顯示的資料
                VuiBlock2101 block3 = new VuiBlock2101(chunk);
                block3.slot0(chunkStyle.getRowString(Lang.as("帐号"), "Account_"));
                block3.slot1(chunkStyle.getRowString(Lang.as("姓名"), "Name_"));
                // 第四行顯示的資料
                VuiBlock2201 block4 = new VuiBlock2201(chunk);
                block4.slot0(chunkStyle.getString(Lang.as("登录"), "LoginTime_"));
                block4.slot1(chunkStyle.getString(Lang.as("登出"), "LogoutTime_"));
                // 第五行顯示的資料
                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                block5.slot0(chunkStyle.getRowString(Lang.as("生命"), "Viability_"));
                // 第六行顯示的資料
                VuiBlock1101 block6 = new VuiBlock1101(chunk);
                block6.slot0(chunkStyle.getRowString(Lang.as("设备"), "Computer_"));
            } else {
                // 创建表格
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, Lang.as("主机"), "LoginServer_", 4);
                new StringField(grid, Lang.as("帐套"), "CorpNo_", 4);
                new StringField(grid, Lang.as("企业"), "ShortName_", 6);
                new StringField(grid, Lang.as("帐号"), "Account_", 4);
                new StringField(grid, Lang.as("姓名"), "Name_", 4);
                new DateTimeField(grid, Lang.as("登录"), "LoginTime_", 6);
                new StringField(grid, Lang.as("生命"), "Viability_", 2);
                new DateTimeField(grid, Lang.as("登出"), "LogoutTime_", 6);
                new StringField(grid, Lang.as("设备"), "Computer_", 12);
                // Desktop counterpart of the phone action column, with the same Viability_ > 0
                // test. The value is set per record inside createUrl, so each row gets its own
                // label: either the log-off text with a URL carrying LoginID_, or the expired text
                // with no site set.
                OperaField opera = new OperaField(grid);
                opera.setShortName("");
                opera.createUrl((record, url) -> {
                    if (record.getInt("Viability_") > 0) {
                        opera.setValue(Lang.as("下线"));
                        url.setSite("TFrmCurrentUser.killSession");
                        url.putParam("loginID", record.getString("LoginID_"));
                    } else
                        opera.setValue(Lang.as("已过期"));
                });
            }
            // Shows a message left by killSession once, then blanks it so a reload does not repeat
            // it; an empty string means nothing is pending.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Handles the log-off link. The loginID parameter is sent to KillSession as SessionID_. The
     * success or failure text goes into the buffer, not onto a page, because the response is
     * always a redirect to execute, which displays it.
     */
    public IPage killSession() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmCurrentUser")) {
            String token = getRequest().getParameter("loginID");
            // An empty id stops here before the service is called.
            if (Utils.isEmpty(token)) {
                buff.setValue("msg", Lang.as("LoginID 不允许为空"));
                return new RedirectPage(this, "TFrmCurrentUser");
            }

            DataSet svr = CspServer.target(ApiHeartbeat.class).KillSession(this,
                    DataRow.of("SessionID_", token).toDataSet());
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
            } else {
                buff.setValue("msg", Lang.as("成功下线"));
            }
            return new RedirectPage(this, "TFrmCurrentUser");
        }
    }

    /**
     * Hands the function code to the base class's default dispatch, which reaches execute and
     * killSession.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
