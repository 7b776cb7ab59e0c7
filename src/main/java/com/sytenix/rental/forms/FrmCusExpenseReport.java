/*
 * Builds a per-customer summary of platform expense balances in 云豆, plus three detail pages for
 * one customer and month range. execute fills a search form backed by a per-user MemoryBuffer,
 * asks ApiCusExpenseReport through CspServer for one row per customer, and renders the rows as
 * chunks on phones or as a VuiGrid on PCs. Its increase, decrease and closing-balance cells link
 * to getAddAmount, getFinishAmount and getEndAmount, passing cusCode, ymFrom and ymEnd. Each
 * detail page reads those parameters through a buffer named after itself, writes the customer code
 * and short name into that buffer, then binds a search form to the same key and calls the matching
 * local SvrCusExpenseReport service. The export link that execute builds points at export and
 * carries a service name and an export key taken from the current search row.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Lang;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExport;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.StrongItem;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock1201;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.core.AlginEnum;
import cn.cerc.ui.ssr.form.DatetimeKindEnum;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;
import cn.cerc.ui.vcl.UIA;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIUrl;

import java.util.LinkedHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.accounting.utils.FinanceTools2;
import site.diteng.common.admin.config.ExpenseProjectEnum;
import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.forms.ui.SsrGridStyleCommon;
import site.diteng.common.admin.other.Original;
import site.diteng.common.admin.other.excel.ExportExcelQueue;
import site.diteng.common.admin.other.exception.WorkingException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.crm.entity.CusInfoEntity;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.config.DialogConfig;
import site.diteng.common.my.forms.ui.config.ImageConfig;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.my.forms.ui.parts.UISheetExportUrl;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UISheetLine;
import site.diteng.common.my.forms.ui.parts.UISheetUrl;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.common.my.forms.ui.style.SsrChunkStyleCommon;
import site.diteng.common.my.forms.ui.style.SsrFormStyleExtends;
import site.diteng.common.sign.AdminServices;
import site.diteng.csp.api.ApiCusExpenseReport;
import site.diteng.csp.api.CspServer;

/**
 * Registers the report under its module and the management-report menu group, behind the
 * service.book.manage permission. Prototype scope makes Spring create a new instance on every
 * lookup, so state the form holds for a request, such as the request itself, is not shared between
 * requests.
 */
@Webform(module = "McPlatformRental",
        name = "客户平台费用汇总表",
        group = MenuGroupEnum.管理报表)
@Permission("service.book.manage")
@Component
@Scope("prototype")
public class FrmCusExpenseReport extends CustomForm {

    /**
     * Used only for the template-configuration icon that execute and getEndAmount put into each
     * grid template under templateConfigImg.
     */
    @Autowired
    private ImageConfig imageConfig;

    /**
     * Builds the summary page in this order: set up the search form and read its values, fetch the
     * customer rows, render them for the client type, then add help, phone totals, a recalculation
     * link, an export link and any pending message. All of it runs inside one buffer block, so the
     * buffer is still open when msg is read and cleared at the end.
     */
    @Override
    public IPage execute() {
        // PC端/手机端 form 界面设计
        UICustomPage page = new UICustomPage(this);
        // The buffer key joins the user code with this class's simple name, so each user keeps
        // separate search values for this form. try-with-resources closes the buffer before the
        // page is returned.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmCusExpenseReport.class.getSimpleName())) {
            // 视图查询对象
            VuiForm search = new VuiForm(page.getContent());
            // Binding the form to this buffer ties its values to the same per-user key that the
            // msg lookup at the end of the method reads from.
            search.buffer(buff);
            search.action(getClass().getSimpleName());
            // Defaults for the search row are companies in the enabled status, and a range whose
            // start and end are both the current year-month. On a first visit the report therefore
            // covers exactly one month.
            DataRow searchCurrent = new DataRow();
            searchCurrent.setValue("status_", OurInfoEntity.CorpStatus.已启用);
            searchCurrent.setValue("ym_from_", new FastDate().getYearMonth());
            searchCurrent.setValue("ym_end_", new FastDate().getYearMonth());
            search.dataRow(searchCurrent);
            search.strict(false);
            //构建查询状态
            SsrFormStyleDefault style = search.defaultStyle();
            // 模糊查询
            search.addBlock(style.getSearchTextButton().field("search_text_").autofocus(true));
            // Starts as the hidden-by-default ordinal. Only the PC branch below changes it, so the
            // customer and closing-balance filters stay hidden by default on phones.
            int display = ViewDisplay.默认隐藏.ordinal();

            // 表格模板
            search.templateId(getClass().getSimpleName() + "_execute_search");

            // pc端页面
            if (!this.isPhone()) {
                // On PCs those optional filters become selectable for display. The form also
                // switches to a template id of its own, distinct from the phone template id set
                // above.
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(getClass().getSimpleName() + "_execute_search_pc");
            }
            //构建开始年月查询状态
            search.addBlock(style.getDatetime(Lang.as("起始年月"), "ym_from_")
                    .setKind(DatetimeKindEnum.YearMonth)
                    .placeholder("yyyyMM")
                    .required(true))
                    .fixed(search); //fixed:固定显示
            //构建结束年月查询状态
            search.addBlock(style.getDatetime(Lang.as("截止年月"), "ym_end_")
                    .setKind(DatetimeKindEnum.YearMonth)
                    .placeholder("yyyyMM")
                    .required(true))
                    .fixed(search);

            // 查询条件:客户编号
            search.addBlock(style.getCodeName(Lang.as("客户简称"), "cus_code_", DialogConfig.showCusDialog()))
                    .display(display);

            //查询条件:期末余额，所有/等于0/大于0/小于0
            LinkedHashMap<String, String> endAmountMap = new LinkedHashMap<>();
            // Each key is the value end_amount_ carries to the service. The empty key means no
            // balance filter, while "0", "1" and "-1" pick balances equal to, above or below zero.
            // A LinkedHashMap keeps the options in this insertion order.
            endAmountMap.put("", Lang.as("所有"));
            endAmountMap.put("0", Lang.as("等于0"));
            endAmountMap.put("1", Lang.as("大于0"));
            endAmountMap.put("-1", Lang.as("小于0"));
            // The filter shares the name end_amount_ with the result column, but in the search row
            // it holds one of the keys above, not an amount.
            search.addBlock(style.getString(Lang.as("期末余额"), "end_amount_")
                    .toMap(endAmountMap))
                    .display(display);

            //读取配置中填写的登陆条件
            search.loadConfig(this);
            //读取请求参数
            search.readAll(this.getRequest(), "submit", "search");

            // 数据展示界面
            DataSet dataOut = CspServer.target(ApiCusExpenseReport.class).search(this, search.dataRow().toDataSet());
            // A failed call only sets the page message. Rendering still goes on with whatever
            // dataOut holds.
            if (dataOut.isFail()) {
                page.setMessage(dataOut.message());
            }

            // These are read after readAll, so the detail links carry the range the user submitted
            // rather than the defaults. The locals are effectively final, which lets the URL
            // lambdas below capture them.
            String ymFrom = search.dataRow().getString("ym_from_");
            String ymEnd = search.dataRow().getString("ym_end_");


            UIForm form = new UIForm(page.getContent());
            form.setId("form2");
            // This branch asks the client object whether it is a phone, while later checks call
            // isPhone() on the form. Both choose between the chunk layout and the grid layout.
            if (this.getClient().isPhone()) {
                //构建手机端
                //使用块控件
                VuiChunk chunk = new VuiChunk(form);
                // The URL lambdas below read dataOut's current record, so they give per-customer
                // links only while the chunk is walking the rows during rendering.
                chunk.dataSet(dataOut);
                chunk.strict(false);
                // chunk界面样式
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                // 第1行-2101:客户简称
                VuiBlock2101 nameBlock = new VuiBlock2101(chunk);
                nameBlock.slot0(chunkStyle.getIt());
                nameBlock.slot1(chunkStyle.getString("", "cus_name_")
                        .url(() -> {
                            // A UIUrl with a null parent is used only to build the href to the
                            // CusInfo site for the row's customer code. The target CusInfo names
                            // the browser window the link opens in.
                            UIUrl cusUrl = new UIUrl(null);
                            cusUrl.setTarget("CusInfo");
                            cusUrl.setSite("CusInfo");
                            cusUrl.putParam("code", dataOut.getString("cus_code_"));
                            cusUrl.setText(dataOut.getString("cus_name_"));
                            return cusUrl.getHref();
                        })
                );

                // 第2行-1101:帐套数量
                VuiBlock1101 corpNumBlock = new VuiBlock1101(chunk);
                // Links the company count to TFrmOurInfo filtered by the row's customer code. The
                // customer name goes alongside it under OwnerCusCode__name, the same code and
                // __name pairing this file uses for cus_code__name.
                corpNumBlock.slot0(chunkStyle.getRowNumber(Lang.as("帐套数量"), "corp_num_")
                        .url("TFrmOurInfo", () -> UrlRecord.builder("TFrmOurInfo")
                                .put("OwnerCusCode_", dataOut.getString("cus_code_"))
                                .put("OwnerCusCode__name", dataOut.getString("cus_name_"))
                                .build().getUrl())
                );
                // 第3行-2201:期初余额|本期增加
                VuiBlock2201 initAmountBlock = new VuiBlock2201(chunk);
                initAmountBlock.slot0(chunkStyle.getNumber(Lang.as("期初余额"), "init_amount_")
                        .formatStyle("0.00"));
                // cusCode, ymFrom and ymEnd are exactly the keys getAddAmount reads through
                // page.getValue. Renaming a parameter on either side alone stops the detail page
                // from receiving it.
                initAmountBlock.slot1(chunkStyle.getNumber(Lang.as("本期增加"), "add_amount_")
                        .formatStyle("0.00")
                        //跳转到明细页
                        .url(() -> UrlRecord.builder("FrmCusExpenseReport.getAddAmount")
                                .put("cusCode", dataOut.getString("cus_code_"))
                                .put("ymFrom", ymFrom)
                                .put("ymEnd", ymEnd)
                                .build().getUrl())
                        );
                // 第4行-2201:本期减少|期末余额
                VuiBlock2201 finishBlock = new VuiBlock2201(chunk);
                // Same three parameters, aimed at getFinishAmount, which reads them under the same
                // names.
                finishBlock.slot0(chunkStyle.getNumber(Lang.as("本期减少"), "finish_amount_")
                        .formatStyle("0.00")
                        //跳转到明细页
                        .url(() -> UrlRecord.builder("FrmCusExpenseReport.getFinishAmount")
                                .put("cusCode", dataOut.getString("cus_code_"))
                                .put("ymFrom", ymFrom)
                                .put("ymEnd", ymEnd)
                                .build().getUrl())
                );
                // Same three parameters, aimed at getEndAmount, which reads them under the same
                // names.
                finishBlock.slot1(chunkStyle.getNumber(Lang.as("期末余额"), "end_amount_")
                        .formatStyle("0.00")
                        //跳转到明细页
                        .url(() -> UrlRecord.builder("FrmCusExpenseReport.getEndAmount")
                                .put("cusCode", dataOut.getString("cus_code_"))
                                .put("ymFrom", ymFrom)
                                .put("ymEnd", ymEnd)
                                .build().getUrl())
                );

            } else {
                // 网格控件 VuiGrid 对象
                VuiGrid grid = new VuiGrid(form);
                //指向表格配置模板
                grid.templateId(getClass().getSimpleName() + "execute_grid");
                // The grid shows the same dataset as the phone branch. The sum() calls on the
                // columns below add footer totals on PCs, while phones get a separate totals
                // section further down.
                grid.dataSet(dataOut);
                SsrGridStyleDefault gridStyle = grid.defaultStyle();

                //添加序号列
                grid.addBlock(FinanceTools2.getIt().sum());

                // Customer-name column of width 8. Its link uses setSite and putParam instead of
                // the builder used on phones, but with the same CusInfo site and code parameter.
                grid.addBlock(gridStyle.getString(Lang.as("客户简称"), "cus_name_", 8)
                         .url("CusInfo", () -> new UrlRecord().setTarget("CusInfo").setSite("CusInfo")
                        .putParam("code", dataOut.getString("cus_code_"))
                        .getUrl()));

                // 帐套数量
                grid.addBlock(FinanceTools2.getNumber(Lang.as("帐套数量"), "corp_num_", 4)
                        .sum().setFormat("0.##").formatStyle("0.##")
                         .url("TFrmOurInfo", () -> new UrlRecord().setSite("TFrmOurInfo")
                        .putParam("OwnerCusCode_", dataOut.getString("cus_code_"))
                        .putParam("OwnerCusCode__name", dataOut.getString("cus_name_"))
                        .getUrl())
                        .align(AlginEnum.right));
                //期初余额|本期增加
                grid.addBlock(FinanceTools2.getNumber(Lang.as("期初余额"), "init_amount_", 4)
                        .sum());
                // Uses the same three detail targets and parameter names as the phone branch,
                // built with putParam on a fresh UrlRecord.
                grid.addBlock(FinanceTools2.getNumber(Lang.as("本期增加"), "add_amount_", 4)
                        .sum()
                         .url(() -> new UrlRecord().setSite("FrmCusExpenseReport.getAddAmount")
                        .putParam("cusCode", dataOut.getString("cus_code_"))
                        .putParam("ymFrom", ymFrom)
                        .putParam("ymEnd", ymEnd)
                        .getUrl()));
                //本期减少|期末余额
                grid.addBlock(FinanceTools2.getNumber(Lang.as("本期减少"), "finish_amount_", 4)
                        .sum()
                         .url(() -> new UrlRecord().setSite("FrmCusExpenseReport.getFinishAmount")
                        .putParam("cusCode", dataOut.getString("cus_code_"))
                        .putParam("ymFrom", ymFrom)
                        .putParam("ymEnd", ymEnd)
                        .getUrl()));
                // Here the closing balance is summed across customers, whereas getEndAmount passes
                // its footer the value from the dataset head instead.
                grid.addBlock(FinanceTools2.getNumber(Lang.as("期末余额"), "end_amount_", 4)
                        .sum()
                         .url(() -> new UrlRecord().setSite("FrmCusExpenseReport.getEndAmount")
                        .putParam("cusCode", dataOut.getString("cus_code_"))
                        .putParam("ymFrom", ymFrom)
                        .putParam("ymEnd", ymEnd)
                        .getUrl()));

                //投放模板后，调用模板图标图片
                grid.template().forEach(t -> t.toMap("templateConfigImg", imageConfig.Icon_TemplateConfig()));

                //设置开启自定义字段
                grid.loadConfig(this);
            }
            // 构建菜单
            UIToolbar toolbar = page.getToolBar(this);
            // 页面帮助
            UISheetHelp section1 = new UISheetHelp(toolbar);
            // Both %s placeholders are filled with 云豆 after translation, so any translated text
            // has to keep two placeholders.
            section1.addLine(Lang.as("客户%s余额汇总，点击余额可查看%s变化明细").formatted("云豆", "云豆"));

            // Totals section for phones only. SumRecord adds each of the four amount columns over
            // every row of dataOut. For example, customers with closing balances 10 and -4 give a
            // total closing balance of 6.
            if (isPhone()) {
                //显示合计项
                UISheetLine section2 = new UISheetLine(toolbar);
                section2.setCaption(Lang.as("数据合计"));
                SumRecord sr = new SumRecord(dataOut);
                sr.addField("init_amount_", "add_amount_", "finish_amount_", "end_amount_").run();
                new StrongItem(new UIComponent(section2))
                        .setName(Lang.as("总期初余额"))
                        .setValue(sr.getDouble("init_amount_"));
                new StrongItem(new UIComponent(section2))
                        .setName(Lang.as("总本期增加"))
                        .setValue(sr.getDouble("add_amount_"));
                new StrongItem(new UIComponent(section2))
                        .setName(Lang.as("总本期减少"))
                        .setValue(sr.getDouble("finish_amount_"));
                new StrongItem(new UIComponent(section2))
                        .setName(Lang.as("总期末余额"))
                        .setValue(sr.getDouble("end_amount_"));
            }

            //增加费用汇总表回算按钮
            UISheetUrl secton4 = new UISheetUrl(toolbar);
            // Links to TWebSysDataCheck.calIntegral, using the same string as both the site and
            // the target.
            secton4.addUrl()
                    .setName(Lang.as("平台费用汇总表回算"))
                    .setSite("TWebSysDataCheck.calIntegral")
                    .setTarget("TWebSysDataCheck.calIntegral");

            // 导出Excel
            UISheetExportUrl section3 = new UISheetExportUrl(toolbar);
            UrlRecord url = section3.addUrl();
            // The export key is computed from the search row after readAll, so it reflects the
            // filters currently in effect. The link below sends it to export along with the
            // service name.
            String exportKey = new ServiceExport(this, search.dataRow().toDataSet()).getExportKey();
            url.setName(Lang.as("导出到文件"))
                    .setSite("FrmCusExpenseReport.export")//导出到文件的请求路径
                    .putParam("service", "SvrCusExpenseReport.search")
                    .putParam("exportKey", exportKey);

            // Shows a one-shot message. Whatever page.getValue finds under msg for this buffer is
            // displayed, then blanked in the buffer so it is not shown again.
            String msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        // By this point the buffer block has closed, and only the built page is returned.
        return page;
    }

    /**
     * 客户平台费用汇总表-本期增加明细报表
     */
    public IPage getAddAmount() {
        // Detail page for one customer's increase in the period. It reads cusCode, ymFrom and
        // ymEnd, fills a date-range search, calls SvrCusExpenseReport.getAddAmount locally and
        // lists the returned documents. It renders chunks on phones and a DataGrid on PCs, and
        // shows a 云豆 total under both layouts.
        UICustomPage page = new UICustomPage(this);
        // PC端/手机端 菜单栏内容设定
        UIHeader header = page.getHeader();
        // The left menu leads back to the summary report.
        header.addLeftMenu("FrmCusExpenseReport", Lang.as("客户平台费用汇总表"));
        // PC端/手机端 获得标题栏
        header.setPageTitle(Lang.as("本期增加"));

        // PC端/手机端 构建菜单
        UIToolbar toolbar = page.getToolBar(this);
        // PC端/手机端 帮助栏
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("查询客户下所有帐套的本期增加明细"));

        // 视图查询对象 cusCode
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmCusExpenseReport.getAddAmount")) {
            // 下拉时给予访问链接的属性值
            String cusCode = page.getValue(buff, "cusCode");
            // An empty code only triggers a warning. The code is still stored and the query still
            // runs, so the warning appears above whatever the service returns.
            if ("".equals(cusCode)) {
                page.setMessage(Lang.as("客户为空，请重新进入此页面！"));
            }
            // Stores the code, and below it the short name, under the same buffer key the search
            // form in the next block is bound to. That lets the form's read-only name field and
            // hidden code field show them.
            buff.setValue("cus_code_", cusCode);
            // When no customer matches the code, this call does not write cus_code__name.
            EntityQuery.findOne(this, CusInfoEntity.class, cusCode)
                    .ifPresent(t -> buff.setValue("cus_code__name", t.getShortName_()));
        }
        // 视图查询对象 ym_from_ ym_end_
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmCusExpenseReport.getAddAmount")) {
            // ymFrom and ymEnd arrive from the summary links, where the search form enters them as
            // yyyyMM year-months.
            String ymFrom = page.getValue(buff, "ymFrom");
            String ymEnd = page.getValue(buff, "ymEnd");

            // 视图查询对象
            VuiForm search = new VuiForm(page.getContent());
            search.buffer(buff);
            // Posts back to this same method, so changing the range keeps the user on this detail
            // page.
            search.action("FrmCusExpenseReport.getAddAmount");
            // 设置默认值
            DataRow searchCurrent = new DataRow();
            // Widens the year-month bounds to whole months. The start becomes the first day of its
            // month and the end the last day of its month, so an end month of February yields the
            // 28th or 29th, and a single-month link covers the full month.
            searchCurrent.setValue("ym_from_", new Datetime(ymFrom).toMonthBof().toFastDate());
            searchCurrent.setValue("ym_end_", new Datetime(ymEnd).toMonthEof().toFastDate());
            search.dataRow(searchCurrent);
            search.strict(false);
            // 表格模板
            search.templateId("FrmCusExpenseReport_getAddAmount_search");
            //创建默认表单样式
            SsrFormStyleDefault style = search.defaultStyle();
            // 查询时间按钮以及条件对象
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(style
                    .getDateRange(Lang.as("日期范围"), "ym_from_", "ym_end_")
                    .placeholder("yyyy-MM-dd")
                    .pattern("\\d{4}-\\d{2}-\\d{2}")
                    .required(true)));

            //查询条件
            search.addBlock(style.getString(Lang.as("客户简称"), "cus_code__name").readonly(true))
                    .display(0);

            //查询条件
            search.addBlock(style.getHiddenField(Lang.as("客户编号"), "cus_code_"))
                    .display(0);

            // 读取配置中填写的登陆条件
            search.loadConfig(this);
            // 读取请求参数
            search.readAll(this.getRequest(), "submit", "search");

            // Runs the service in-process with the search row. A failure only sets the message,
            // and rendering continues with the service's dataOut.
            ServiceSign svr = AdminServices.SvrCusExpenseReport.getAddAmount.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                page.setMessage(svr.dataOut().message());
            }
            DataSet dataOut = svr.dataOut();
            if (this.getClient().isPhone()) {
                // 第1行-2101:序号|单据编号
                VuiChunk chunk = new VuiChunk(page.getContent());
                chunk.strict(false);
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(chunkStyle.getIt());
                // Each document number links to FrmExpenseNew.modify with tbNo. The lambda reads
                // dataOut's current record, so it has to run while the chunk renders that row.
                block1.slot1(chunkStyle.getString(Lang.as("单据编号"), "tb_no_").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmExpenseNew.modify");
                    url.putParam("tbNo", dataOut.getString("tb_no_"));
                    return url.getUrl();
                }));

                // 第2行-2201:帐套简称
                VuiBlock2201 block5 = new VuiBlock2201(chunk);
                block5.slot0(chunkStyle.getString(Lang.as("帐套简称"), "cus_corp_name_"));

                // 第3行-1101:摘要
                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                block2.slot0(chunkStyle.getString(Lang.as("摘要"), "subject_"));

                // 第4行-2201:单据日期|消费项目
                VuiBlock2201 block3 = new VuiBlock2201(chunk);
                block3.slot0(chunkStyle.getString(Lang.as("单据日期"), "tb_date_"));
                block3.slot1(chunkStyle.getNumber(Lang.as("消费项目"), "expense_project_"));

                // 第5行-2201:云豆
                VuiBlock2201 block4 = new VuiBlock2201(chunk);
                // Only the right-hand slot of this row is filled, so the 云豆 amount appears in the
                // second position.
                block4.slot1(chunkStyle.getNumber("云豆", "integral_").formatStyle("0.##"));

                // 第6行-1101:备注
                VuiBlock1101 block6 = new VuiBlock1101(chunk);
                block6.slot0(chunkStyle.getRowString(Lang.as("备注"), "remark_"));

            } else {
                // PCs use a DataGrid whose field objects attach themselves to the grid as they are
                // constructed, so the order of the statements below sets the column order.
                DataGrid grid = page.createGrid(page.getContent(), dataOut);
                // 增加序号列
                new ItField(grid);
                new StringField(grid, Lang.as("单号"), "tb_no_", 4)
                        .createUrl((record, url) -> url.setSite("FrmExpenseNew.modify")
                                .putParam("tbNo", record.getString("tb_no_")))
                        .setAlign("center");
                new StringField(grid, Lang.as("帐套简称"), "cus_corp_name_", 4);
                new DateField(grid, Lang.as("单据日期"), "tb_date_");
                new StringField(grid, Lang.as("摘要"), "subject_", 6);
                // Offers every ExpenseProjectEnum constant as an option for showing
                // expense_project_.
                new RadioField(grid, Lang.as("消费项目"), "expense_project_", 4).add(ExpenseProjectEnum.values());
                new DoubleField(grid, "云豆", "integral_", 4).setFormat("0.##");

                new StringField(grid, Lang.as("备注"), "remark_", 6);
            }
            // 构建菜单
            UIToolbar toolBar = page.getToolBar();
            //显示合计项
            UISheetLine section2 = new UISheetLine(toolBar);
            section2.setCaption(Lang.as("数据合计"));
            // Unlike execute, this total is built for both phones and PCs. It is the sum of
            // integral_ over all rows; for example, rows of 5 and 7.5 give 12.5.
            SumRecord sr = new SumRecord(dataOut);
            sr.addField("integral_").run();
            new StrongItem(new UIComponent(section2))
                    .setName(Lang.as("本期增加"))
                    .setValue(sr.getDouble("integral_"));
        }
        return page;
    }

    /**
     * 客户平台费用汇总表-本期减少明细报表
     */
    public IPage getFinishAmount() {
        // Detail page for one customer's decrease in the period. It handles parameters like
        // getAddAmount, but its buffer is keyed by this method's name and it calls
        // SvrCusExpenseReport.getFinishAmount. Its rows show the bill date rather than the
        // document date.
        UICustomPage page = new UICustomPage(this);
        // PC端/手机端 菜单栏内容设定
        UIHeader header = page.getHeader();
        header.addLeftMenu("FrmCusExpenseReport", Lang.as("客户平台费用汇总表"));
        // PC端/手机端 获得标题栏
        header.setPageTitle(Lang.as("本期减少"));

        // PC端/手机端 构建菜单
        UIToolbar toolbar = page.getToolBar(this);
        // PC端/手机端 帮助栏
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("查询客户下所有帐套的本期减少明细"));

        // 进入页面时请求传参
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmCusExpenseReport.getFinishAmount")) {
            // 下拉时给予访问链接的属性值
            String cusCode = page.getValue(buff, "cusCode");
            // An empty customer code only triggers a warning. The code is still written to the
            // buffer and the query still runs.
            if ("".equals(cusCode)) {
                page.setMessage(Lang.as("客户为空，请重新进入此页面！"));
            }
            // Writes the code and short name under the key the search form below is bound to, so
            // its read-only and hidden customer fields can show them.
            buff.setValue("cus_code_", cusCode);
            EntityQuery.findOne(this, CusInfoEntity.class, cusCode)
                    .ifPresent(t -> buff.setValue("cus_code__name", t.getShortName_()));
        }

        // 视图查询对象 ym_from_ ym_end_
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmCusExpenseReport.getFinishAmount")) {
            String ymFrom = page.getValue(buff, "ymFrom");
            String ymEnd = page.getValue(buff, "ymEnd");

            // 视图查询对象
            VuiForm search = new VuiForm(page.getContent());
            search.buffer(buff);
            search.action("FrmCusExpenseReport.getFinishAmount");
            // 设置默认值
            DataRow searchCurrent = new DataRow();
            // Widens ymFrom to the first day of its month and ymEnd to the last day of its month,
            // as on the increase page.
            searchCurrent.setValue("ym_from_", new Datetime(ymFrom).toMonthBof().toFastDate());
            searchCurrent.setValue("ym_end_", new Datetime(ymEnd).toMonthEof().toFastDate());
            search.dataRow(searchCurrent);
            search.strict(false);
            // 表格模板
            search.templateId("FrmCusExpenseReport_getFinishAmount_search");
            //创建默认表单样式
            SsrFormStyleDefault style = search.defaultStyle();
            // 查询时间按钮以及条件对象
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(style
                    .getDateRange(Lang.as("日期范围"), "ym_from_", "ym_end_")
                    .placeholder("yyyy-MM-dd")
                    .pattern("\\d{4}-\\d{2}-\\d{2}")
                    .required(true)));

            //查询条件
            search.addBlock(style.getString(Lang.as("客户简称"), "cus_code__name").readonly(true))
                    .display(0);

            //查询条件
            search.addBlock(style.getHiddenField(Lang.as("客户编号"), "cus_code_"))
                    .display(0);

            // 读取配置中填写的登陆条件
            search.loadConfig(this);
            // 读取请求参数
            search.readAll(this.getRequest(), "submit", "search");

            // Local service call. A failure only sets the message, and the returned dataOut is
            // rendered anyway.
            ServiceSign svr = AdminServices.SvrCusExpenseReport.getFinishAmount.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                page.setMessage(svr.dataOut().message());
            }
            DataSet dataOut = svr.dataOut();
            if (this.getClient().isPhone()) {
                // 第1行-2101:序号|单据编号
                VuiChunk chunk = new VuiChunk(page.getContent());
                chunk.strict(false);
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(chunkStyle.getIt());
                block1.slot1(chunkStyle.getString(Lang.as("单据编号"), "tb_no_").url(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmExpenseNew.modify");
                    url.putParam("tbNo", dataOut.getString("tb_no_"));
                    return url.getUrl();
                }));

                // 第2行-2201:帐套简称
                VuiBlock2201 block5 = new VuiBlock2201(chunk);
                block5.slot0(chunkStyle.getString(Lang.as("帐套简称"), "cus_corp_name_"));

                // 第3行-1101:摘要
                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                block2.slot0(chunkStyle.getString(Lang.as("摘要"), "subject_"));

                // 第4行-2201:账单日期|消费项目
                VuiBlock2201 block3 = new VuiBlock2201(chunk);
                // Shows the bill date, where the increase page shows tb_date_.
                block3.slot0(chunkStyle.getString(Lang.as("账单日期"), "bill_date_"));
                block3.slot1(chunkStyle.getNumber(Lang.as("消费项目"), "expense_project_"));

                // 第5行-2201:云豆
                VuiBlock2201 block4 = new VuiBlock2201(chunk);
                block4.slot1(chunkStyle.getNumber("云豆", "integral_").formatStyle("0.##"));

                // 第6行-1101:备注
                VuiBlock1101 block6 = new VuiBlock1101(chunk);
                block6.slot0(chunkStyle.getRowString(Lang.as("备注"), "remark_"));

            } else {
                DataGrid grid = page.createGrid(page.getContent(), dataOut);
                // 增加序号列
                new ItField(grid);
                // The cell text joins tb_no_ and it_ with a hyphen, so a row with it_ 3 shows the
                // number followed by -3. The link still passes only tb_no_ as tbNo.
                new StringField(grid, Lang.as("单号"), "tb_no_", 4)
                        .createText((record, html) -> html.println(
                                record.getString("tb_no_") + "-" + record.getInt("it_")
                        ))
                        .createUrl((record, url) -> url.setSite("FrmExpenseNew.modify")
                                .putParam("tbNo", record.getString("tb_no_")));
                new StringField(grid, Lang.as("帐套简称"), "cus_corp_name_", 4);
                new DateField(grid, Lang.as("账单日期"), "bill_date_");
                new StringField(grid, Lang.as("摘要"), "subject_", 6);
                new RadioField(grid, Lang.as("消费项目"), "expense_project_", 4).add(ExpenseProjectEnum.values());
                new StringField(grid, Lang.as("摘要"), "subject_", 4);
                new DoubleField(grid, "云豆", "integral_", 4).setFormat("0.##");

                new StringField(grid, Lang.as("备注"), "remark_", 6);
            }
            // 构建菜单
            UIToolbar toolBar = page.getToolBar();
            //显示合计项
            UISheetLine section2 = new UISheetLine(toolBar);
            section2.setCaption(Lang.as("数据合计"));
            SumRecord sr = new SumRecord(dataOut);
            // Sums integral_ over every returned row for the decrease total shown on both layouts.
            sr.addField("integral_").run();
            new StrongItem(new UIComponent(section2))
                    .setName(Lang.as("本期减少"))
                    .setValue(sr.getDouble("integral_"));
        }
        return page;
    }

    /**
     * 客户平台费用汇总表-期末余额
     */
    public IPage getEndAmount() {
        // Closing-balance detail for one customer. Its rows may include an opening-balance row
        // whose tb_no_ equals the translated （期初余额） marker. Totals take the opening and closing
        // balances from the dataset head and sum only the increase and decrease columns.
        UICustomPage page = new UICustomPage(this);
        // PC端/手机端 菜单栏内容设定
        UIHeader header = page.getHeader();
        header.addLeftMenu("FrmCusExpenseReport", Lang.as("客户平台费用汇总表"));
        // PC端/手机端 获得标题栏
        header.setPageTitle(Lang.as("期末余额"));

        // PC端/手机端 构建菜单
        UIToolbar toolbar = page.getToolBar(this);
        // PC端/手机端 帮助栏
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine(Lang.as("查询客户下所有帐套的%s变化明细").formatted("云豆"));

        // 进入页面时请求传参
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmCusExpenseReport.getEndAmount")) {
            // 下拉时给予访问链接的属性值
            String cusCode = page.getValue(buff, "cusCode");
            // An empty customer code only triggers a warning, and the page still runs its query.
            if ("".equals(cusCode)) {
                page.setMessage(Lang.as("客户为空，请重新进入此页面！"));
            }
            buff.setValue("cus_code_", cusCode);
            EntityQuery.findOne(this, CusInfoEntity.class, cusCode)
                    .ifPresent(t -> buff.setValue("cus_code__name", t.getShortName_()));
        }
        // 视图查询对象 ym_from_ ym_end_
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "FrmCusExpenseReport.getEndAmount")) {
            String ymFrom = page.getValue(buff, "ymFrom");
            String ymEnd = page.getValue(buff, "ymEnd");

            // 视图查询对象
            VuiForm search = new VuiForm(page.getContent());
            search.buffer(buff);
            search.action("FrmCusExpenseReport.getEndAmount");
            // 设置默认值
            DataRow searchCurrent = new DataRow();
            // Widens the year-month bounds to the first and last days of their months before they
            // fill the date range.
            searchCurrent.setValue("ym_from_", new Datetime(ymFrom).toMonthBof().toFastDate());
            searchCurrent.setValue("ym_end_", new Datetime(ymEnd).toMonthEof().toFastDate());
            search.dataRow(searchCurrent);
            search.strict(false);
            // 表格模板
            search.templateId("FrmCusExpenseReport_getEndAmount_search");
            //创建默认表单样式
            SsrFormStyleDefault style = search.defaultStyle();
            // 查询时间按钮以及条件对象
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(style
                    .getDateRange(Lang.as("日期范围"), "ym_from_", "ym_end_")
                    .placeholder("yyyy-MM-dd")
                    .pattern("\\d{4}-\\d{2}-\\d{2}")
                    .required(true)));

            //查询条件
            search.addBlock(style.getString(Lang.as("客户简称"), "cus_code__name").readonly(true))
                    .display(0);

            //查询条件
            search.addBlock(style.getHiddenField(Lang.as("客户编号"), "cus_code_"))
                    .display(0);

            // 读取配置中填写的登陆条件
            search.loadConfig(this);
            // 读取请求参数
            search.readAll(this.getRequest(), "submit", "search");

            // Local service call for the closing-balance detail. A failure only sets the message.
            ServiceSign svr = AdminServices.SvrCusExpenseReport.getEndAmount.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                page.setMessage(svr.dataOut().message());
            }
            DataSet dataOut = svr.dataOut();
            if (this.getClient().isPhone()) {
                // 第1行-2101:序号|单据编号
                VuiChunk chunk = new VuiChunk(page.getContent());
                chunk.strict(false);
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault chunkStyle = chunk.defaultStyle();
                SsrChunkStyleCommon styleCommon = new SsrChunkStyleCommon();
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(chunkStyle.getIt());
                block1.slot1(styleCommon.getCustomString(Lang.as("单据编号"), "tb_no_", () -> {
                    // The opening-balance row is found by comparing tb_no_ with the translated
                    // marker, so the service and this page have to produce it in the same
                    // language. That row shows plain text with no link.
                    if (dataOut.getString("tb_no_").equals(Lang.as("（期初余额）"))) {
                        return Lang.as("（期初余额）");
                    }
                    UIA link = new UIA(null);
                    link.setHref(UrlRecord.builder("FrmExpenseNew.modify")
                            .put("tbNo", dataOut.getString("tb_no_"))
                            .build().getUrl());
                    // it_ is appended only when present. A row with it_ 2 reads as the number
                    // followed by -2, and a row without it_ shows the bare number.
                    link.setText(dataOut.getString("tb_no_") +
                            (dataOut.current().hasValue("it_") ? "-" + dataOut.getInt("it_") : ""));
                    return link.toString();
                }));//单号

                // 第2行-2201:帐套简称
                VuiBlock2201 block2 = new VuiBlock2201(chunk);
                block2.slot0(chunkStyle.getString(Lang.as("帐套简称"), "cus_corp_name_"));

                // 第3行-1101:摘要
                VuiBlock1101 block8 = new VuiBlock1101(chunk);
                block8.slot0(chunkStyle.getString(Lang.as("摘要"), "subject_"));

                // 第4行-2201:账单日期|消费项目
                VuiBlock2201 block3 = new VuiBlock2201(chunk);
                block3.slot0(chunkStyle.getString(Lang.as("账单日期"), "bill_date_"));
                block3.slot1(styleCommon.getCustomString(Lang.as("消费项目"), "expense_project_",
                        () -> {
                            // Rows without an expense project get an empty cell instead of an enum
                            // name.
                            if (dataOut.current().hasValue("expense_project_")) {
                                return dataOut
                                        .getEnum("expense_project_", ExpenseProjectEnum.class)
                                        .name();
                            }
                            return "";
                        }));

                // 期初余额
                VuiBlock1201 block7 = new VuiBlock1201(chunk);
                // The 0.## format drops trailing zeros, so 12.50 prints as 12.5 and 3.00 as 3.
                block7.slot0(chunkStyle.getNumber(Lang.as("期初余额"), "init_amount_").formatStyle("0.##"));

                // 本期增加|本期减少
                VuiBlock2201 block4 = new VuiBlock2201(chunk);
                block4.slot0(chunkStyle.getNumber(Lang.as("本期增加"), "add_amount_").formatStyle("0.##"));

                block4.slot1(chunkStyle.getNumber(Lang.as("本期减少"), "finish_amount_").formatStyle("0.##"));

                // 期末余额
                VuiBlock1201 block5 = new VuiBlock1201(chunk);
                block5.slot0(chunkStyle.getNumber(Lang.as("期末余额"), "end_amount_").formatStyle("0.##"));

                // 备注
                VuiBlock1101 block6 = new VuiBlock1101(chunk);
                block6.slot0(chunkStyle.getRowString(Lang.as("备注"), "remark_"));

            } else {
                // 网格控件 VuiGrid 对象
                VuiGrid grid = new VuiGrid(page.getContent());
                //指向表格配置模板
                grid.templateId(getClass().getSimpleName() + "getEndAmount_grid");
                grid.dataSet(dataOut);
                SsrGridStyleDefault gridStyle = grid.defaultStyle();
                // SsrGridStyleCommon supplies the custom-string columns whose text comes from the
                // lambdas below.
                SsrGridStyleCommon commonStyle = new SsrGridStyleCommon();

                //添加序号列
                grid.addBlock(FinanceTools2.getIt().sum());

                // 期初存在期初余额字段，没有单号，摘要字段... (tb_no:期初余额/摘要：无记录)
                grid.addBlock(commonStyle.getCustomString(Lang.as("单号"), "tb_no_",
                        () -> {
                            // Same marker check as on phones: the opening-balance row gets plain
                            // text, and every other row gets a link to FrmExpenseNew.modify.
                            if (dataOut.getString("tb_no_").equals(Lang.as("（期初余额）"))) {
                                return Lang.as("（期初余额）");
                            }
                            UIA link = new UIA(null);
                            link.setHref(UrlRecord.builder("FrmExpenseNew.modify")
                                    .put("tbNo", dataOut.getString("tb_no_"))
                                    .build().getUrl());
                            link.setText(dataOut.getString("tb_no_") +
                                    (dataOut.current().hasValue("it_") ? "-" + dataOut.getInt("it_") : ""));
                            return link.toString();
                        }, 4, AlginEnum.left.name())
                );

                grid.addBlock(gridStyle.getString(Lang.as("帐套简称"), "cus_corp_name_", 4));

                grid.addBlock(gridStyle.getDate(Lang.as("账单日期"), "bill_date_"));
                grid.addBlock(gridStyle.getString(Lang.as("摘要"), "subject_", 6));
                // 有序号的为扣费，否则为充值
                grid.addBlock(commonStyle.getCustomString(Lang.as("项目"), "expense_project_",
                        () -> {
                            // A row that has it_ is labelled as a deduction (扣费), and a row
                            // without it as a recharge (充值). Both labels start with the enum
                            // constant's name.
                            if (dataOut.current().hasValue("expense_project_")) {
                                return dataOut.current().hasValue("it_") ? dataOut
                                        .getEnum("expense_project_", ExpenseProjectEnum.class)
                                        .name() + Lang.as("（扣费）")
                                        : dataOut
                                        .getEnum("expense_project_", ExpenseProjectEnum.class)
                                        .name() + Lang.as("（充值）");
                            }
                            return "";
                        }, 4, AlginEnum.left.name()));

                // The increase and decrease footers are plain column sums. The closing-balance
                // footer below is given the head's end_amount_ instead of a row sum.
                grid.addBlock(FinanceTools2.getNumber(Lang.as("本期增加"), "add_amount_", 4).sum());
                grid.addBlock(FinanceTools2.getNumber(Lang.as("本期减少"), "finish_amount_", 4).sum());
                // 表尾合计取期末余额
                grid.addBlock(FinanceTools2.getNumber(Lang.as("期末余额"), "end_amount_", 4).sum(dataOut.head().getDouble("end_amount_")));

                grid.addBlock(gridStyle.getString(Lang.as("备注"), "remark_", 6));

                //投放模板后，调用模板图标图片
                grid.template().forEach(t -> t.toMap("templateConfigImg", imageConfig.Icon_TemplateConfig()));

                //设置开启自定义字段
                grid.loadConfig(this);
            }
            // Phone totals: the opening and closing balances come from the dataset head, and only
            // the increase and decrease columns are summed. For example, a head opening of 100
            // with increases 30 and decreases 20 shows 100, 30, 20 and whatever closing value the
            // head holds.
            if (isPhone()) {
                //显示合计项
                UIToolbar toolBar = page.getToolBar();
                UISheetLine section2 = new UISheetLine(toolBar);
                section2.setCaption(Lang.as("数据合计"));
                SumRecord sr = new SumRecord(dataOut);
                sr.addField("add_amount_", "finish_amount_").run();
                new StrongItem(new UIComponent(section2))
                        .setName(Lang.as("期初余额"))
                        .setValue(dataOut.head().getDouble("init_amount_"));
                new StrongItem(new UIComponent(section2))
                        .setName(Lang.as("本期增加"))
                        .setValue(sr.getDouble("add_amount_"));
                new StrongItem(new UIComponent(section2))
                        .setName(Lang.as("本期减少"))
                        .setValue(sr.getDouble("finish_amount_"));
                new StrongItem(new UIComponent(section2))
                        .setName(Lang.as("期末余额"))
                        .setValue(dataOut.head().getDouble("end_amount_"));
            }
        }
        return page;
    }

    /*
     *  导出Excel文件
     */
    public IPage export() throws WorkingException {
        //导出
        return new ExportExcelQueue(this)
                .headIn("original", Original.CSP.ordinal())
                .export(FrmCusExpenseReport.class.getSimpleName(), "FrmCusExpenseReport.export");
    }

    /*
     * 与整体页面相关的控制方法
     */
    @Override
    public String _call(String funcId) throws Exception {
        // Hands every function id to callDefault, with no special cases.
        return super.callDefault(funcId);
    }
}
