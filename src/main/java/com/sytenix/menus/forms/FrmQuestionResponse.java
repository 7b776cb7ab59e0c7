/*
 * Renders a page for managing AI replies and lets the signed-in support staffer switch between
 * online and away. execute fetches data from ApiQuestionResponse through CspServer, builds a
 * footer toggle from the is_online_ flag, and hands the rows to a server-side template block. The
 * toggle calls the script function modifyCusServiceStatus with the opposite state, and
 * modifyStaffStatus answers that call with JSON. staffStatus lists the returned staff statuses in
 * a grid.
 */
package com.sytenix.menus.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.JsonPage;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.sci.UIReact;
import cn.cerc.ui.ssr.core.SsrBlock;
import cn.cerc.ui.vcl.UIText;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.csp.api.ApiQuestionResponse;
import site.diteng.csp.api.CspServer;

@Component
@Webform(module = "McMenus", name = "BDAI对话管理", group = MenuGroupEnum.日常操作)
@Description("BDAI对话管理")
@Permission("platform.document.manage")
@Scope("prototype")
@LastModified(name = "张三", date = "2024-02-04")
public class FrmQuestionResponse extends CustomForm {

    @Autowired
    private ImageConfig imageConfig;

    /**
     * Constant names must match the status_ values read in staffStatus; any value other than
     * online is shown as offline in grey.
     */
    public enum staffStatusEnum {
        online,
        offline
    }

    @Override
    public IPage execute() throws Exception {
        UICustomPage page = new UICustomPage(this);
        page.addScriptFile("js/FrmQuestionResponse.js");
        page.addScriptFile(UIReact.getAuiPath("aui-FrmQuestionResponse.js"));
        page.addScriptCode((html) -> {
            html.print("initAiInterval();");
        });

        // 说明部分
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp helpSection = new UISheetHelp(toolbar);
        helpSection.addLine(Lang.as("对于ai回复进行管控"));

        UISheetUrl urlSection = new UISheetUrl(toolbar);
        urlSection.addUrl().setName(Lang.as("客服在线情况")).setSite("FrmQuestionResponse.staffStatus");

        // 获取信息并判断
        var dataOut = CspServer.target(ApiQuestionResponse.class).search(this, new DataSet());
        if (dataOut.isFail()) {
            return page.setMessage(dataOut.message());
        }
        // The flag drives both the caption and the argument: when online is true the button reads
        // "暂时离开" and calls modifyCusServiceStatus(false), and when it is false it reads "我在线上" and
        // passes true.
        boolean online = dataOut.head().getBoolean("is_online_");
        page.getFooter()
                .addButton(online ? Lang.as("暂时离开") : Lang.as("我在线上"), String.format("javascript:modifyCusServiceStatus(%s)", !online))
                .setId("statusBtn");

        // The template is looked up by this class and the name "execute"; options are string
        // flags, where "1" means true and an empty string means false.
        var block = new SsrBlock(FrmQuestionResponse.class, "execute");

        block.dataSet(dataOut).strict(false)
                .option("isPhone", isPhone() ? "1" : "");
        block.option("_noDataImg", imageConfig.Shopping_NotData());
        // Set to "1" when eof() reports no current row, as with an empty result, so the template
        // can show the no-data image.
        block.option("_noData", dataOut.eof() ? "1" : "");
        new UIText(page.getContent()).setText(block.html());

        return page;
    }

    public IPage staffStatus() {
        UICustomPage page = new UICustomPage(this);
        page.getHeader().setPageTitle(Lang.as("客服在线情况"));

        // 说明部分
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp helpSection = new UISheetHelp(toolbar);
        helpSection.addLine(Lang.as("展示客服在线情况"));

        DataSet dataOut = CspServer.target(ApiQuestionResponse.class).searchStaffStatus(this, new DataSet());
        if (dataOut.isFail()) {
            // Unlike execute, a failed lookup here raises an exception instead of showing a
            // message on the page.
            throw new RuntimeException(dataOut.message());
        }

        // TABLE
        DataGrid grid = page.createGrid(page.getContent(), dataOut);
        new ItField(grid);
        new StringField(grid, Lang.as("客服用户代码"), "user_code_", 6).setAlign("center");
        new StringField(grid, Lang.as("客服姓名"), "user_name_", 4).setAlign("center");
        new StringField(grid, Lang.as("在线状态"), "status_", 3).createText((record, html) -> {
            staffStatusEnum status = record.getEnum("status_", staffStatusEnum.class);
            // Green and "在线" only for online; offline and any other value fall through to grey and
            // "离线".
            String color = status == staffStatusEnum.online ? "green" : "grey";
            String str = status == staffStatusEnum.online ? Lang.as("在线") : Lang.as("离线");
            html.println("<a style ='color:%s'>%s</a>", color, str);
        }).setAlign("center");
        return page;
    }

    /** Saves the signed-in user as online or away (online=true|false); called by modifyCusServiceStatus. */
    public IPage modifyStaffStatus() {
        // parseBoolean gives true only for "true" in any letter case, so a missing or unexpected
        // parameter marks the user offline.
        boolean online = Boolean.parseBoolean(getRequest().getParameter("online"));
        DataSet dataOut = CspServer.target(ApiQuestionResponse.class).modifyStaffStatus(this,
                DataRow.of("online_", online).toDataSet());
        if (dataOut.isFail())
            return new JsonPage(this).setResultMessage(false, dataOut.message());
        // On success the message is the new state's label, which the calling script can display.
        return new JsonPage(this).setResultMessage(true, online ? Lang.as("在线") : Lang.as("离线"));
    }

    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
