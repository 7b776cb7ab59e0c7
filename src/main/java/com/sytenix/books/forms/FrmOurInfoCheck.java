/*
 * Lists account sets returned by the account-info API's longUnused call and lets an operator stop
 * several at once. execute builds a search form covering text, creation date range, usage status,
 * industry category and industry version, and keeps its values in a per-user buffer. It sends the
 * form row to longUnused and lists the results inside a form named batchForm, with checkboxes on
 * eligible rows. When the request carries opera=batchStop, the checked corp_no_ values go to
 * batchStop and the page redirects to itself with a message kept in the buffer. detail shows login
 * records for one account set through longUnusedDetail.
 */
package com.sytenix.books.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.UsedEnum;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.PassportCheckException;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateTimeField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIForm;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.admin.entity.OurInfoEntity;
import site.diteng.common.admin.other.Original;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.IndustryList;
import site.diteng.common.menus.entity.IndustryInfoEntity;
import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;
import site.diteng.common.my.forms.ui.parts.UIToolbar;
import site.diteng.csp.api.ApiOurInfo;
import site.diteng.csp.api.CspServer;

@Webform(module = "admin", name = "帐套使用状态检查", group = MenuGroupEnum.其它工具)
@Permission("service.book.manage")
@Component
@Scope("prototype")
public class FrmOurInfoCheck extends CustomForm {

    @Autowired
    private IndustryList industryList;

    @Override
    public IPage execute() throws Exception {
        UICustomPage page = new UICustomPage(this);
        page.addScriptCode((ht) -> {
            ht.println("blockCheck();");
        });

        UIToolbar toolbar = page.getToolBar(this);

        UISheetHelp sheetHelp = toolbar.getSheetHelp();
        sheetHelp.addLine("1.查询条件支持模糊查询：编号、简称、全称栏位");
        sheetHelp.addLine("2.编号标记为红色代表：该帐套用户最后登录时间在三个月以前");

        // Keyed by user code and form name; it holds the search values tied to the form below and
        // the one-shot msg written after a batch stop.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmOurInfoCheck")) {
            page.addScriptCode((ht) -> {
                ht.print("trPosition();");
            });
            VuiForm search = new VuiForm(page.getContent());
            search.action("FrmOurInfoCheck").buffer(buff).dataRow(new DataRow()).strict(false);
            // Phones get the filter blocks hidden by default and the plain template id. Other
            // clients use the selectable display mode and a _pc template, e.g.
            // FrmOurInfoCheck_execute_search_pc.
            int display = ViewDisplay.默认隐藏.ordinal();
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").maxRecord("MaxRecord_"));
            search.dataRow().setValue("MaxRecord_", 500);

            search.addBlock(formStyle.getDateRange(Lang.as("创建日期"), "DateFrom_", "DateTo_"));
            // The default range runs from the start of the day one year back to the end of today.
            // A visit today therefore covers the previous year plus all of today.
            search.dataRow().setValue("DateFrom_", new Datetime().inc(Datetime.DateType.Year, -1).toDayStart());
            search.dataRow().setValue("DateTo_", new Datetime().toDayEnd().getDate());

            // Status options are keyed by ordinal as text, so the first CorpStatus constant
            // becomes "0". The mapped result is copied in after the 全部 entry, and LinkedHashMap
            // keeps that entry first.
            Map<String, String> corpMap = new LinkedHashMap<>();
            for (Enum<OurInfoEntity.CorpStatus> item : OurInfoEntity.CorpStatus.values()) {
                corpMap.put("" + item.ordinal(), item.name());
            }
            corpMap = Lang.get(OurInfoEntity.CorpStatus.class, corpMap);
            LinkedHashMap<String, String> corpStatusMap = new LinkedHashMap<>();
            corpStatusMap.put("", Lang.as("全部"));
            corpStatusMap.putAll(corpMap);
            search.addBlock(formStyle.getString(Lang.as("使用状态"), "Status_").toMap(corpStatusMap)).display(display);
            // The usage status filter defaults to the enabled state.
            search.dataRow().setValue("Status_", OurInfoEntity.CorpStatus.已启用);

            LinkedHashMap<String, String> originalMap = new LinkedHashMap<>();
            originalMap.put("", Lang.as("全部"));
            // Category options are keyed by the Original ordinal as text, in enum order, after the
            // 全部 entry.
            for (Enum<Original> item : Original.values()) {
                originalMap.put("" + item.ordinal(), item.name());
            }
            search.addBlock(formStyle.getString(Lang.as("产业类别"), "Original_").toMap(originalMap)).display(display);
            
            // Only industries marked in use are offered, keyed by code with the name as label.
            // Collectors.toMap guarantees no order, and two entries with the same code would throw
            // IllegalStateException.
            Map<String, String> industryMap = industryList.stream()
                    .filter((f) -> f.getUsed_() == UsedEnum.使用中)
                    .collect(Collectors.toMap(IndustryInfoEntity::getCode_, IndustryInfoEntity::getName_));
            search.addBlock(formStyle.getString(Lang.as("行业版本"), "IndustryCode_").toMap("", Lang.as("全部")).toMap(industryMap)).display(display);

            // Config is loaded and the request is read only after every default above is set, so
            // these values are the starting state before the request is read.
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            // The whole search row, turned into a one-row DataSet, is the API request; on failure
            // the page shows only the message.
            DataSet dataOut = CspServer.target(ApiOurInfo.class).longUnused(this, search.dataRow().toDataSet());
            if (dataOut.isFail()) {
                return page.setMessage(dataOut.message());
            }

            // The grid sits inside a form with the id batchForm, so the footer button's submitForm
            // call can post the checked corp_no_ boxes.
            UIForm form = new UIForm(page.getContent());
            form.setId("batchForm");
            
            DataGrid grid = page.createGrid(form, dataOut);
            AbstractField col11 = new StringField(grid, Lang.as("选择"), "Checked_", 2)
                    .createText((dataRow, ht) -> {
                        // A checkbox appears only when mark_ is true and the status is not the
                        // stopped state. That way only marked account sets not already stopped can
                        // be picked for a batch stop.
                        if (dataRow.getBoolean("mark_") && dataRow.getEnum("Status_", OurInfoEntity.CorpStatus.class) != OurInfoEntity.CorpStatus.停止使用) {
                            ht.println("<input type='checkbox' name='corp_no_' value='%s' />", dataRow.getString("CorpNo_"));
                        }
                    })
                    .setAlign("center")
                    .setShortName("");
            ItField it = new ItField(grid);
            AbstractField col12 = new RadioField(grid, Lang.as("产业类别"), "Original_", 3)
                    .add(Original.values())
                    .setAlign("center");
            StringField col_11 = new StringField(grid, Lang.as("行业版本"), "IndustryName_", 5);
            RadioField col5 = new RadioField(grid, Lang.as("收费类别"), "PaymentType_", 3);
            col5.add(OurInfoEntity.PaymentTypeEnum.values());
            col5.setAlign("center");

            AbstractField col2 = new RadioField(grid, Lang.as("状态"), "Status_", 3)
                    .add(OurInfoEntity.CorpStatus.values())
                    .setAlign("center");
            AbstractField col4 = new StringField(grid, Lang.as("帐套代码"), "CorpNo_", 4)
                    .createText((dataRow, ht) -> {
                        String corpNoText = dataRow.getString("CorpNo_");
                        // Marked rows show the code in bold red; the help line ties this mark to
                        // users whose last login is over three months old.
                        if (dataRow.getBoolean("mark_")) {
                            ht.println("<span style='color:red;font-weight:bold;'>%s</span>", corpNoText);
                        } else {
                            ht.println(corpNoText);
                        }
                    });
            StringField col10 = new StringField(grid, Lang.as("帐套全称"), "Name_", 12);
            col10.setShortName("");
            StringField col8 = new StringField(grid, Lang.as("用户数量"), "MaxUserNum_", 3);
            AbstractField col6 = new StringField(grid, Lang.as("登记时间"), "AppDate_", 6).setAlign("center");
            AbstractField col9 = new StringField(grid, Lang.as("最后登录"), "LastLoginTime_", 6).setAlign("center");

            // Opens the TFrmOurInfo.modifyCorp page for this row's account set in a new tab.
            AbstractField opera = new OperaField(grid).setShortName("")
                    .createUrl((dataRow, url) -> {
                        url.setSite("TFrmOurInfo.modifyCorp")
                                .putParam("corpNo", dataRow.getString("CorpNo_"))
                                .setTarget("_blank");
                    });

            // Passes CorpNo to detail, which reads it through its own buffer.
            AbstractField opera2 = new OperaField(grid).setShortName("")
                    .setValue(Lang.as("登录明细"))
                    .createUrl((dataRow, url) -> {
                        url.setSite("FrmOurInfoCheck.detail")
                                .putParam("CorpNo", dataRow.getString("CorpNo_"));
                    });
            // Phones get the columns grouped into stacked lines; other clients get no explicit
            // line layout here.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(col11, it, col10, opera);
                // 另起一行
                grid.addLine().addItem(col4, col_11).setTable(true);
                grid.addLine().addItem(col2, col12).setTable(true);
                grid.addLine().addItem(col6).setTable(true);
                grid.addLine().addItem(col8, col9).setTable(true);
                grid.addLine().addItem(opera2).setTable(true);
            }
            // Check-all targets the corp_no_ checkboxes, and the batch button submits batchForm
            // with batchStop as its argument.
            page.getFooter().setCheckAllTargetId("corp_no_");
            page.getFooter().addButton(Lang.as("批量停用"), String.format("javascript:submitForm('%s','batchStop');", form.getId()));

            // The batch stop is handled after the search and the grid, in the same execute call,
            // so longUnused has already run. With no selection a message is returned, and a
            // service failure shows an error page. On success msg is stored and the page
            // redirects, so a reload does not post the stop again.
            if ("batchStop".equals(getRequest().getParameter("opera"))) {
                String[] corpNo = getRequest().getParameterValues("corp_no_");
                if (Utils.isEmpty(corpNo)) {
                    return page.setMessage(Lang.as("请选择至少一个帐套进行操作"));
                }
                // Builds one row per selected code; for example, two ticked boxes give two rows,
                // each holding CorpNo_.
                DataSet dataIn = new DataSet();
                for (String item : corpNo) {
                    dataIn.append().setValue("CorpNo_", item);
                }
                
                DataSet svrBatch = CspServer.target(ApiOurInfo.class).batchStop(this, dataIn);
                if (svrBatch.isFail()) {
                    return page.showError(svrBatch.message());
                }
                buff.setValue("msg", Lang.as("操作成功"));
                
                return new RedirectPage(this, "FrmOurInfoCheck");
            }

            // Shows the message stored before the redirect once, then blanks it.
            String msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return page;
    }

    /**
     * The account set comes from page.getValue on a buffer named for this method, which is fed by
     * the CorpNo link parameter. The help line describes the result as the ten most recent logins.
     */
    public IPage detail() throws PassportCheckException {
        UICustomPage page = new UICustomPage(this);

        page.getHeader().setPageTitle(Lang.as("登录明细"));
        UIToolbar toolbar = page.getToolBar(this);
        UISheetHelp sheetHelp = toolbar.getSheetHelp();
        sheetHelp.addLine("1.查询帐套下最近十次的登录信息");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmOurInfoCheck.detail")) {
            page.addScriptCode((ht) -> {
                ht.print("trPosition();");
            });
            String corpNo = page.getValue(buff, "CorpNo");
            // If the API fails, only its message is shown and no grid is built.
            DataSet dataOut = CspServer.target(ApiOurInfo.class).longUnusedDetail(this, corpNo);
            if (dataOut.isFail()) {
                return page.setMessage(dataOut.message());
            }
            DataGrid grid = page.createGrid(page.getContent(), dataOut);
            ItField it = new ItField(grid);
            StringField col_1 = new StringField(grid, Lang.as("主机"), "LoginServer_", 4);
            StringField col_5 = new StringField(grid, Lang.as("帐套代码"), "CorpNo_", 4);
            StringField col_6 = new StringField(grid, Lang.as("帐套全称"), "CorpName_", 6);
            StringField col2 = new StringField(grid, Lang.as("帐号代码"), "Account_", 4);
            StringField col7 = new StringField(grid, Lang.as("姓名"), "Name_", 4);
            DateTimeField col3 = new DateTimeField(grid, Lang.as("登录时间"), "LoginTime_", 6);
            StringField col5 = new StringField(grid, Lang.as("生命"), "Viability_", 2);
            DateTimeField col6 = new DateTimeField(grid, Lang.as("登出时间"), "LogoutTime_", 6);
            StringField col4 = new StringField(grid, Lang.as("设备"), "Computer_", 12);

            // On phones the columns are grouped two per line after the row number and host; other
            // clients get no explicit line layout.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col_1);
                grid.addLine().addItem(col_5, col_6).setTable(true);
                grid.addLine().addItem(col2, col7).setTable(true);
                grid.addLine().addItem(col3, col5).setTable(true);
                grid.addLine().addItem(col6, col4).setTable(true);
            }
            String msg = page.getValue(buff, "msg");
            if (!"".equals(msg)) {
                page.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return page;
    }

    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
