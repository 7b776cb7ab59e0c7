/*
 * Builds a report page of user payment records. A search form is filled with default values, its
 * state is kept in a per-user memory buffer, and the submitted request is read into it. The form's
 * single data row is then sent to the remote ApiPayLog search service. The returned data set is
 * summed on Fee_ for a total shown in the toolbar, then rendered as stacked blocks on phones or as
 * a two-line grid otherwise. If the service reports failure, only its message is shown, and no
 * total or list is built.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Lang;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.other.StrongItem;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock1201;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetLine;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.csp.api.ApiPayLog;
import site.diteng.csp.api.CspServer;

/**
 * Registers the form under the McPlatformRental module as a management report; prototype scope
 * makes Spring create a new instance for each lookup, so per-request state is never shared.
 */
@Webform(module = "McPlatformRental", name = "充值记录查询", group = MenuGroupEnum.管理报表)
@Permission("service.book.manage")
@Component
@Scope("prototype")
public class FrmPayLog extends CustomForm {

    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);

        // 页面标头
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("用户充值记录"));

        // 标题
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("用户充值统计。"));
        // The buffer key combines the user code and the form name, so saved search values are
        // separate for each user. Try-with-resources closes the buffer on every exit, including
        // the early return after a failed search.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                new String[]{this.getUserCode(), "FrmPayLog"})) {
            // 查询条件
            VuiForm search = new VuiForm(jspPage.getContent());
            // The form starts from an empty DataRow, and the default values below are written into
            // that row.
            search.action("FrmPayLog").buffer(buff).dataRow(new DataRow()).strict(false);
            // 其它查询条件只有ＰＣ显示
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            {
                SsrFormStyleDefault formStyle = search.defaultStyle();

                search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle
                        .getString(Lang.as("用户帐号"), "CorpNo_").autofocus(true)));

                // 交易平台
                search.addBlock(
                        formStyle.getString(Lang.as("交易平台"), "Platform_").toMap("0", Lang.as("公众号")).toMap("1", Lang.as("微信"))
                                .toMap("2", Lang.as("支付宝"))
                );

                // The default 0 is the 公众号 option. Like the other defaults, it is set before
                // loadConfig and readAll run, so values read from the request can replace it.
                search.dataRow().setValue("Platform_", 0);

                // 日期范围
                search.addBlock(formStyle.getDateRange(Lang.as("日期范围"), "PayStartDate_", "PayEndDate_")
                        .placeholder("yyyy-MM-dd").pattern("\\d{4}-\\d{2}-\\d{2}").required(true));
                // The start keeps only the date of the month's first day and the end only the date of
                // the month's last day, giving a whole-month range in yyyy-MM-dd form that matches
                // the field pattern.
                search.dataRow().setValue("PayStartDate_", new Datetime().toMonthBof().getDate());
                search.dataRow().setValue("PayEndDate_", new Datetime().toMonthEof().getDate());

                // 交易状态
                search.addBlock(formStyle.getString(Lang.as("交易状态"), "Status_")
                        .toMap("1", Lang.as("成功"))
                        .toMap("0", Lang.as("预付款"))
                        .toMap("2", Lang.as("失败")));
                // Status_ defaults to 1, which the option map labels 成功, so the form opens on
                // successful payments.
                search.dataRow().setValue("Status_", 1);

                search.addBlock(formStyle.getString(Lang.as("订单号"), "TransactionId_"))
                        .display(display);
                // 加载配置资料
                search.loadConfig(this);
                // 数据交换
                search.readAll(getRequest(), "submit");

                // 开始查询
                DataSet dataOut = CspServer.target(ApiPayLog.class).search(this, search.dataRow());
                if (dataOut.isFail()) {
                    jspPage.setMessage(dataOut.message());
                    return jspPage;
                }

                // 小计
                SumRecord sr = new SumRecord(dataOut);
                // Adds up Fee_ across every row of dataOut; for example, rows of 10.0 and 25.5
                // give a 总收款 of 35.5.
                sr.addField("Fee_").run();

                // 合计信息
                UISheetLine section2 = new UISheetLine(toolbar);
                section2.setCaption(Lang.as("数据汇总"));
                new StrongItem(
                        new UIComponent(section2)
                ).setName(Lang.as("总收款")).setValue(sr.getDouble("Fee_"));


                // Both layouts read the lowercase platform and status columns from the result, not
                // the Platform_ and Status_ codes used by the search form.
                if (this.getClient().isPhone()) {
                    VuiChunk chunk = new VuiChunk(jspPage.getContent());
                    chunk.dataSet(dataOut).strict(false);
                    SsrBlockStyleDefault blockStyle = chunk.defaultStyle();

                    // The first block pairs the row index with the user account, so each record's
                    // card starts with its position in the list.
                    VuiBlock2101 block4 = new VuiBlock2101(chunk);
                    block4.slot0(
                            blockStyle.getIt()
                    );
                    block4.slot1(blockStyle.getRowString(Lang.as("用户帐号"), "UserCode_"));

                    VuiBlock2101 block11 = new VuiBlock2101(chunk);
                    block11.slot0(blockStyle.getRowString(Lang.as("公司别"), "CorpNo_"));
                    block11.slot1(blockStyle.getRowString(Lang.as("支付平台"), "platform"));

                    VuiBlock2101 block21 = new VuiBlock2101(chunk);
                    block21.slot0(blockStyle.getRowNumber(Lang.as("付款金额"), "Fee_"));
                    block21.slot1(blockStyle.getRowString(Lang.as("付款状态"), "status"));

                    new VuiBlock1101(chunk).slot0(
                            blockStyle.getRowString(Lang.as("商户订单"), "TradeNo_")
                    );
                    new VuiBlock1101(chunk).slot0(
                            blockStyle.getRowString(Lang.as("商户ID"), "MchId_")
                    );
                    new VuiBlock1101(chunk).slot0(
                            blockStyle.getRowString(Lang.as("创建时间"), "AppDate_")
                    );
                    new VuiBlock1101(chunk).slot0(
                            blockStyle.getRowString(Lang.as("平台流水单号"), "TransactionId_")
                    );
                    new VuiBlock1201(chunk).slot0(
                            blockStyle.getString(Lang.as("微信用户openid"), "OpenId_")
                    );

                } else {
                    // 内容
                    DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                    new ItField(grid);
                    new StringField(grid, Lang.as("公司别"), "CorpNo_", 4);
                    new StringField(grid, Lang.as("用户帐号"), "UserCode_", 4);
                    StringField col3 = new StringField(grid, Lang.as("支付平台"), "platform", 4);
                    col3.setAlign("center");
                    new StringField(grid, Lang.as("商户订单"), "TradeNo_", 6);
                    new DoubleField(grid, Lang.as("付款金额"), "Fee_", 4);
                    StringField col6 = new StringField(grid, Lang.as("付款状态"), "status", 4);
                    col6.setAlign("center");
                    new StringField(grid, Lang.as("商户ID"), "MchId_", 6);
                    new StringField(grid, Lang.as("创建时间"), "AppDate_", 8);

                    AbstractGridLine line1 = grid.getLine(1);
                    new StringField(line1, "", "blank");
                    new StringField(line1, Lang.as("平台流水单号"), "TransactionId_", 6);
                    new StringField(line1, Lang.as("微信用户openid"), "OpenId_", 6);
                    line1.getCell(1).setColSpan(4);
                    line1.getCell(2).setColSpan(4);
                }
            }
        }
        return jspPage;
    }

    @Override
    public String _call(String funcId) throws Exception {
        // There are no form-specific functions, so every funcId goes to the default dispatch.
        return super.callDefault(funcId);
    }
}
