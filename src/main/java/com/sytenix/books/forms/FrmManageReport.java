/*
 * Provides an admin page for reviewing reported messages. execute builds a search form whose
 * values persist in the user's FrmManageReport buffer and sends the filter row to
 * ApiManageReport.getReportMessages. It renders the results as stacked blocks on phones or as a
 * grid elsewhere, and each row links to content with the message id. content shows one message's
 * details and a form for a handling note. On submit it calls judge, stores a success message in
 * the FrmManageReport buffer and redirects to execute, which shows the message and clears it. In
 * either method, a failed service call stops rendering and shows the service's message.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.LastModified;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.csp.api.ApiManageReport;
import site.diteng.csp.api.CspServer;

@Webform(name = "举报信息管理", module = "admin", group = MenuGroupEnum.日常操作)
@Permission("users")
@Scope("prototype")
@Component
@LastModified(name = "李明", date = "2024-04-16")
public class FrmManageReport extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);

        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("查询消息举报记录"));

        // This buffer is keyed by user and form name; it keeps search values between visits and
        // carries the success message written by content.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmManageReport")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            DataRow dataRow = new DataRow();
            search.dataRow(dataRow);
            search.strict(false);
            SsrFormStyleDefault style = search.defaultStyle();
            search.addBlock(style.getSearchTextButton().field("SearchText_").autofocus(true));
            // Extra filters are hidden by default on phones and become selectable elsewhere; each
            // layout gets its own template id.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            search.addBlock(style.getString(Lang.as("消息id"), "msg_id_")).display(display);
            // The status filter maps 0 to unprocessed and 1 to processed, the same codes the list
            // columns display.
            search.addBlock(style.getString(Lang.as("消息状态"), "status_").toMap("0", Lang.as("未处理")).toMap("1", Lang.as("已处理"))).display(display);
            // loadConfig runs after all blocks are added so it covers each of them; readAll then
            // fills the search row from the request.
            search.loadConfig(this);
            search.readAll(getRequest(), "submit", "search");

            // 调用服务
            ApiManageReport api = CspServer.target(ApiManageReport.class);
            // The whole search row, blank fields included, is passed to the service as the filter.
            DataSet dataOut = api.getReportMessages(this, search.dataRow());
            // On failure the page keeps the help line and search form and adds the service
            // message, with no result list.
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }
            if (getClient().isPhone()) {
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                chunk.strict(false);
                {
                    SsrBlockStyleDefault style2 = chunk.defaultStyle();
                    {
                        VuiBlock310101 block = new VuiBlock310101(chunk);
                        {
                            // 序号
                            block.slot0(style2.getIt());
                            // 消息id
                            block.slot1(style2.getRowString(Lang.as("消息id"), "msg_id_"));
                            // 操作
                            block.slot2(style2.getOpera(() -> {
                                // Reads msg_id_ from dataOut's current record when the link is
                                // built for that row.
                                UrlRecord url = new UrlRecord();
                                url.setSite("FrmManageReport.content");
                                url.putParam("msgId", dataOut.getString("msg_id_"));
                                return url.getUrl();
                            }));
                        }
                        {
                            VuiBlock1101 block2 = new VuiBlock1101(chunk);
                            {
                                // 举报理由
                                block2.slot0(style2.getRowString(Lang.as("举报理由"), "desc_"));
                            }
                        }
                        {
                            VuiBlock2101 block2 = new VuiBlock2101(chunk);
                            {
                                // 消息状态
                                block2.slot0(style2.getRowNumber(Lang.as("消息状态"), "status_").toList(new String[]{Lang.as("未处理"), Lang.as("已处理")}));
                                // 处理结果
                                block2.slot1(style2.getRowString(Lang.as("处理结果"), "detail_"));
                            }
                        }
                        {
                            VuiBlock1101 block2 = new VuiBlock1101(chunk);
                            {
                                // 举报时间
                                block2.slot0(style2.getRowString(Lang.as("举报时间"), "create_time_"));
                            }
                        }
                    }
                }
            } else {  //显示在电脑端
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                //消息id
                new StringField(grid, Lang.as("消息id"), "msg_id_", 15);
                //举报理由
                new StringField(grid, Lang.as("举报理由"), "desc_", 15);
                //消息状态
                new RadioField(grid, Lang.as("消息状态"), "status_", 4).add(Lang.as("未处理"), Lang.as("已处理")).setAlign("center");
                //处理结果
                new StringField(grid, Lang.as("处理结果"), "detail_", 15);
                //举报时间
                new StringField(grid, Lang.as("举报时间"), "create_time_", 8).setAlign("center");
                // The operation column has an empty short name and shows a fixed text link that
                // opens content for the row's msg_id_.
                OperaField opera = new OperaField(grid, Lang.as("操作"), 2);
                opera.setShortName("");
                opera.setValue(Lang.as("内容"));
                opera.createUrl((record1, url) -> {
                    url.setSite("FrmManageReport.content");
                    url.putParam("msgId", record1.getString("msg_id_"));
                });
            }
            //消息
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Shows a reported message's details and handles the review form. The first visit only renders
     * the page, and a posted form sends the note to judge.
     */
    public IPage content() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("消息举报详情"));
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("审核举报记录"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmManageReport.content")) {
            // getValue is given this page's buffer because the form action below carries no msgId
            // parameter.
            String msgId = jspPage.getValue(buff, "msgId");
            // 调用服务
            ApiManageReport api = CspServer.target(ApiManageReport.class);
            // Details are fetched on every call, for both the first view and the post.
            DataSet svr = api.getDetailMessage(this, DataRow.of("msgId", msgId));
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), svr);
            StringField col1 = new StringField(grid, Lang.as("发送人"), "sender", 6);
            StringField col2 = new StringField(grid, Lang.as("接收人"), "reciever", 6);
            StringField col3 = new StringField(grid, Lang.as("发送时间"), "AppDate_", 6);
            StringField col4 = new StringField(grid, Lang.as("摘要"), "Subject_", 10);
            UIFormVertical form = jspPage.createForm();
            //UI容器
            form.setAction("FrmManageReport.content");
            form.setId("form");
            //提交按钮
            UIFooter footer = jspPage.getFooter();
            //处理
            footer.addButton(Lang.as("处理"), String.format("javascript:submitForm('%s','modify')", form.getId()));
            //处理意见
            StringField stringField = new StringField(form, Lang.as("处理意见"), "detail_");
            // On phones each column gets its own line, and the note field is placed into the grid
            // with its short label cleared.
            if (this.getClient().isPhone()) {
                stringField.setShortName("");
                grid.addLine().addItem(col1);
                grid.addLine().addItem(col2).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
                grid.addLine().addItem(col4).setTable(true);
                grid.addLine().addItem(stringField).setTable(true);
            }
            // 提交修改
            if (Utils.isEmpty(form.readAll()))
                return jspPage;
            // Sends the message id together with the note typed into detail_.
            DataSet svr1 = api.judge(this, DataRow.of("msgId", msgId, "detail_", stringField.getString("detail_")));
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.message());
                return jspPage;
            }

            // The message goes into the list page's buffer, not this page's, so execute shows it
            // after the redirect.
            try (MemoryBuffer messageBuffer = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                    "FrmManageReport")) {
                messageBuffer.setValue("msg", Lang.as("保存成功"));
                return new RedirectPage(this, "FrmManageReport");
            }
        }
    }

    /**
     * Hands every function id to the base form's callDefault, through which the content link is
     * served.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}
