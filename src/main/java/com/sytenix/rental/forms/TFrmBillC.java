/*
 * Shows a client's platform usage bills on three linked pages. The default page reads a year-month
 * from a search form, fetches monthly bill rows from the charge service and lists them, each with
 * a link to detailC that carries corpNo and checkoutYM. detailC shows that month's summary as
 * read-only fields, then merges payment and expense records for the month into one grid. Rows of
 * the app-store order project link to getOrderMenu, which lists ordered menus for a month and
 * totals their prices. Each page reads its parameters through a memory buffer keyed by the user
 * code and its own page name, and any failed service call ends that page showing only the
 * service's message.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.StrongItem;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIText;

import java.text.ParseException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.config.ExpenseProjectEnum;
import site.diteng.common.admin.other.TypeSet;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.parts.UIFooter;
import site.diteng.common.my.forms.ui.parts.UIFormHorizontal;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetLine;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.csp.api.ApiCharge;
import site.diteng.csp.api.CspServer;

/**
 * Registered as a management-report web form that needs the base.account.manage permission;
 * prototype scope makes Spring build a new instance on each lookup, so per-request state is not
 * shared.
 */
@Webform(module = "McPlatformRental", name = "平台使用账单查询", group = MenuGroupEnum.管理报表)
@Permission("base.account.manage")
@Component
@Scope("prototype")
public class TFrmBillC extends CustomForm {

    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("账单查询"));
        UIFooter footer = jspPage.getFooter();
        new UIText(footer).setText(String.format("<font color='red'>%s</font>", Lang.as("该功能试运行")));
        // The buffer is keyed by user code and this page name, and try-with-resources closes it on
        // every exit path, including the early return after a failed query.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmBillC")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("TFrmBillC").buffer(buff).dataRow(new DataRow()).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends()
                    .getCustomSearchButton(formStyle.getString(Lang.as("账单年月"), "SearchText_")
                            .dialog(DialogConfig.showYMDialog()).autofocus(true)));
            // The default is the current year-month. It is set before loadConfig and readAll, so a
            // value read from the request can replace it, and a first visit still queries the
            // current month.
            search.dataRow().setValue("SearchText_", new FastDate().getYearMonth());
            search.loadConfig(this);
            search.readAll(this.getRequest(), "submit");
            //查询
            DataSet dataOut = CspServer.target(ApiCharge.class).clientBill(this,
                    DataRow.of("search", search.dataRow().getString("SearchText_")));
            // On failure the page keeps only its header, footer and message; no grid or toolbar is
            // built.
            if (dataOut.isFail()) {
                jspPage.setMessage(dataOut.message());
                return jspPage;
            }
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            ItField item = new ItField(grid);
            StringField checkOutYM = new StringField(grid, Lang.as("账单年月"), "CheckOutYM_", 4);
            DoubleField initAmount = new DoubleField(grid, Lang.as("期初"), "InitAmount_", 4);
            DoubleField inAmount = new DoubleField(grid, Lang.as("缴费"), "InAmount_", 4);
            DoubleField outAmount = new DoubleField(grid, Lang.as("消费"), "OutAmount_", 4);
            DoubleField endAmount = new DoubleField(grid, Lang.as("余额"), "EndAmount_", 4);
            OperaField opera = new OperaField(grid);
            opera.setWidth(5);
            opera.setField("opera");
            opera.setShortName("");
            opera.setValue(Lang.as("详细"));
            // Each row's link passes CorpNo_ and CheckOutYM_ under the parameter names corpNo and
            // checkoutYM, which detailC reads back through its buffer. Renaming one side breaks
            // the drill-down.
            opera.createUrl((rs, url) -> {
                url.setSite("TFrmBillC.detailC");
                url.putParam("corpNo", rs.getString("CorpNo_"));
                url.putParam("checkoutYM", rs.getString("CheckOutYM_"));
            });
            // The explicit three-line layout applies only to phone clients; for other clients no
            // addLine call is made here.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(item, checkOutYM, opera);
                grid.addLine().addItem(initAmount, inAmount).setTable(true);
                grid.addLine().addItem(outAmount, endAmount).setTable(true);
            }
            jspPage.add("grid", grid);

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("账单查询"));
            section1.addLine("<font color='red'>%s</font>", Lang.as("该功能试运行"));

            return jspPage;
        }
    }

    /**
     * Dispatch of sub-functions such as detailC and getOrderMenu is left to the inherited default
     * handler.
     */
    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }

    /**
     * This page is reached from the bill grid's link. It needs corpNo and checkoutYM from the
     * request or from the buffer kept under "TFrmBillC.detailC".
     */
    public IPage detailC() throws ParseException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmBillC", Lang.as("账单查询"));
        header.setPageTitle(Lang.as("账单明细查询"));
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmBillC.detailC")) {
            String corpNo = jspPage.getValue(buff, "corpNo");
            String checkoutYM = jspPage.getValue(buff, "checkoutYM");
            // Both bounds come from the same month value: the start as parsed, and the month's end
            // via toMonthEof. The payment and expense queries therefore cover that whole month.
            String fromDate = new Datetime(checkoutYM).toString();
            String toDate = new Datetime(checkoutYM).toMonthEof().toString();

            // Only the current row of this result fills the summary form below. Any further rows
            // are not displayed.
            DataSet svr = CspServer.target(ApiCharge.class).clientBill(this,
                    DataRow.of("CorpNo_", corpNo, "YM_", checkoutYM));
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            //查询title
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setRecord(svr.current());

            new StringField(search, Lang.as("企业简称"), "ShortName_").setReadonly(true);
            new DoubleField(search, Lang.as("账单年月"), "CheckOutYM_").setReadonly(true);
            new DoubleField(search, Lang.as("期初"), "InitAmount_").setReadonly(true);
            new DoubleField(search, Lang.as("缴费"), "InAmount_").setReadonly(true);
            new DoubleField(search, Lang.as("消费"), "OutAmount_").setReadonly(true);
            new DoubleField(search, Lang.as("余额"), "EndAmount_").setReadonly(true);
            new DoubleField(search, Lang.as("收费标准"), "Tcoin_").setReadonly(true);
            new DoubleField(search, Lang.as("下次缴费"), "PaymentDate_").setReadonly(true);

            search.getButtons();
            search.readAll();

            // The grid's rows are built by hand: all payment rows first, then all expense rows.
            // Each kind sets only its own amount columns, so payment rows leave ExpenseTcoin_
            // unset and expense rows leave PayMoney_ and PayTcoin_ unset.
            DataSet dataOut = new DataSet();
            //缴费记录
            DataRow headIn1 = new DataRow();
            headIn1.setValue("CorpNo", corpNo);
            headIn1.setValue("FromDate", fromDate);
            headIn1.setValue("ToDate", toDate);
            DataSet dataIn1 = CspServer.target(ApiCharge.class).clientBillDetailP(this, headIn1);
            // A failure here comes after the summary form is already built, so the page shows that
            // summary with the message and no detail grid.
            if (dataIn1.isFail()) {
                jspPage.setMessage(dataIn1.message());
                return jspPage;
            }
            while (dataIn1.fetch()) {
                dataOut.append();
                dataOut.setValue("CorpNo_", dataIn1.getString("CorpNo_"));
                dataOut.setValue("ShortName_", dataIn1.getString("ShortName_"));
                // Only the date part of PayDate_ is kept, so payment and expense rows share one
                // Date_ column of plain dates.
                dataOut.setValue("Date_", dataIn1.getDatetime("PayDate_").getDate());
                dataOut.setValue("Project_", dataIn1.getString("PayProject_"));
                dataOut.setValue("PayMoney_", dataIn1.getString("PayMoney_"));
                dataOut.setValue("PayTcoin_", dataIn1.getString("PayTcoin_"));
                dataOut.setValue("Remark_", dataIn1.getString("Remark_"));
                // Type_ holds the localized label rather than a code, so it is meant for display
                // only.
                dataOut.setValue("Type_", Lang.as("缴费"));
            }

            //消费记录
            DataRow headIn2 = new DataRow();
            headIn2.setValue("CorpNo", corpNo);
            headIn2.setValue("FromDate", fromDate);
            headIn2.setValue("ToDate", toDate);
            DataSet dataIn2 = CspServer.target(ApiCharge.class).clientBillDetailE(this, headIn2);
            if (dataIn2.isFail()) {
                jspPage.setMessage(dataIn2.message());
                return jspPage;
            }
            while (dataIn2.fetch()) {
                dataOut.append();
                dataOut.setValue("CorpNo_", dataIn2.getString("CorpNo_"));
                dataOut.setValue("ShortName_", dataIn2.getString("ShortName_"));
                // Expense rows take their date from ExpenseDate_ and their project from
                // ExpenseProject_, mapped into the same Date_ and Project_ columns that payment
                // rows use.
                dataOut.setValue("Date_", dataIn2.getDatetime("ExpenseDate_").getDate());
                dataOut.setValue("Project_", dataIn2.getString("ExpenseProject_"));
                dataOut.setValue("ExpenseTcoin_", dataIn2.getString("ExpenseTcoin_"));
                dataOut.setValue("Remark_", dataIn2.getString("Remark_"));
                dataOut.setValue("Type_", Lang.as("消费"));
            }

            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            ItField item = new ItField(grid);
            StringField typeCol = new StringField(grid, Lang.as("明细类型"), "Type_", 4);
            StringField dateCol = new StringField(grid, Lang.as("账单年月"), "Date_", 4);

            RadioField projectCol = new RadioField(grid, Lang.as("项目"), "Project_", 4);
            // The radio options are the values of the expense project set. Project_ is compared as
            // an integer below, so it acts as a position in that set.
            projectCol.add(TypeSet.getExpenseProject().values().toArray(new String[]{}));
            projectCol.createUrl((rs, url) -> {
                // Any merged row, payment or expense, whose Project_ equals the ordinal of the
                // app-store order fee entry gets a link. Reordering that enum changes which rows
                // match. The link passes the row date's year-month as ym.
                if (rs.getInt("Project_") == ExpenseProjectEnum.应用商店订购费.ordinal()) {
                    url.setTarget("TFrmBillC.getOrderMenu");
                    url.setSite("TFrmBillC.getOrderMenu");
                    url.putParam("ym", rs.getDatetime("Date_").getYearMonth());
                }
            });

            // Each amount column reads only the field set by one record kind, so for the other
            // kind the cell has no value.
            DoubleField payTcoinCol = new DoubleField(grid, Lang.as("充值(藤币)"), "PayTcoin_", 4);
            DoubleField expenseTcoinCol = new DoubleField(grid, Lang.as("消费(藤币)"), "ExpenseTcoin_", 4);
            DoubleField payMoneyCol = new DoubleField(grid, Lang.as("金额(RMB)"), "PayMoney_", 4);
            StringField remarkCol = new StringField(grid, Lang.as("备注"), "Remark_", 4);
            // As on the main page, the explicit multi-line layout is added only for phone clients.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(item, dateCol);
                grid.addLine().addItem(typeCol, projectCol).setTable(true);
                grid.addLine().addItem(payTcoinCol, expenseTcoinCol).setTable(true);
                grid.addLine().addItem(payMoneyCol, remarkCol).setTable(true);
            }
            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("账单明细"));
            return jspPage;
        }
    }

    /**
     * This page is reached from an app-store row link in detailC. It reads ym from the request or
     * from the buffer kept under "TFrmBillC.getOrderMenu".
     */
    public IPage getOrderMenu() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmBillC", Lang.as("账单查询"));
        header.addLeftMenu("TFrmBillC.detailC", Lang.as("账单明细查询"));
        header.setPageTitle(Lang.as("应用商店订购明细"));
        // This page uses its own buffer key, separate from those of the other two pages, so its ym
        // parameter does not overwrite their stored parameters.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmBillC.getOrderMenu")) {
            jspPage.addScriptCode(html -> html.print("trPosition();"));
            String ym = jspPage.getValue(buff, "ym");// 账单年月

            DataRow headIn1 = new DataRow();
            headIn1.setValue("YM_", ym);
            // Only YM_ is sent; no company code is passed, so which company's orders come back is
            // decided by the service.
            DataSet svr = CspServer.target(ApiCharge.class).getOrderMenu(this, headIn1);
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            // The service result is shown as-is, with no reshaping, unlike detailC's merged grid.
            DataSet dataOut = svr;
            DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            ItField item = new ItField(grid);
            // The menu name gets a wider column (10) than the other fields, and its short name is
            // cleared.
            AbstractField menuName = new StringField(grid, Lang.as("菜单名称"), "MenuName_", 10).setShortName("");
            DoubleField menuPrice = new DoubleField(grid, Lang.as("菜单价格"), "MenuPrice_", 4);
            DateField orderDate = new DateField(grid, Lang.as("订购日期"), "OrderDate_");
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(item, menuName);
                grid.addLine().addItem(menuPrice, orderDate).setTable(true);
            }
            //分组页头
            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine(Lang.as("应用商店订购明细"));

            UISheetLine section2 = new UISheetLine(toolbar);
            section2.setCaption(Lang.as("数据合计"));

            // SumRecord adds MenuPrice_ over every row of the result. For example, two orders
            // priced 10 and 15 show a total of 25 under the data-total caption.
            SumRecord sumRecord = new SumRecord(dataOut);
            sumRecord.addField("MenuPrice_").run();
            new StrongItem(new UIComponent(section2)).setName(Lang.as("菜单价格"))
                    .setValue(sumRecord.getDouble("MenuPrice_"));

            return jspPage;
        }
    }
}
