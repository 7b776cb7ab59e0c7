/*
 * A form page under the service.book.manage permission. calIntegral shows a year-month field that
 * defaults to the current month and an optional account code. When the form is submitted, it
 * checks the month, calls IntegralLedger.rebuild for that account or all accounts, and reports the
 * range rebuilt. Submitted or not, it then lists the t_integral_amount rows of the signed-in corp
 * for the month. _call hands each function ID to the default dispatch.
 */
package com.sytenix.rental.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.security.Permission;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.StringField;

import com.sytenix.rental.services.book.IntegralLedger;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.my.forms.ui.CustomForm;
import site.diteng.common.my.forms.ui.UICustomPage;
import site.diteng.common.my.forms.ui.parts.UIFormVertical;
import site.diteng.common.my.forms.ui.parts.UISheetHelp;

/**
 * Checks of the platform's data. calIntegral (平台费用汇总表回算) rebuilds the integral ledger the
 * expense reports read: it runs the integral books from the month chosen through the current one,
 * for one customer corp or for all, and lists the ledger of the month.
 */
@Permission("service.book.manage")
@Component
@Scope("prototype")
public class TWebSysDataCheck extends CustomForm {

    public IPage calIntegral() throws Exception {
        UICustomPage page = new UICustomPage(this);
        page.getHeader().setPageTitle(Lang.as("平台费用汇总表回算"));
        new UISheetHelp(page.getToolBar(this)).addLine(Lang.as("按月重算帐套的%s余额，并顺延至本月").formatted("云豆"));

        UIFormVertical form = page.createForm();
        form.setAction("TWebSysDataCheck.calIntegral");
        // The default is set before the fields are built, so the first view shows the current
        // month. ym is also read here for the case where nothing is submitted.
        form.current().setValue("ym_", new Datetime().getYearMonth());
        new StringField(form, Lang.as("回算年月"), "ym_").setPlaceholder("yyyyMM");
        new StringField(form, Lang.as("帐套编号"), "obj_code_").setPlaceholder(Lang.as("空白表示全部帐套"));
        form.getButton(Lang.as("回算"), "calc");
        String ym = form.current().getString("ym_");
        // The rebuild runs only when readAll returns a value; otherwise only the ledger of the
        // default month is listed.
        if (form.readAll() != null) {
            ym = form.current().getString("ym_").trim();
            // Four digits followed by a month from 01 to 12: "202403" passes, while "202413" and
            // "2024-03" are refused before any rebuild.
            if (!ym.matches("\\d{4}(0[1-9]|1[0-2])")) {
                page.setMessage(String.format(Lang.as("回算年月 %s 有误，应为 yyyyMM"), ym));
                return page;
            }
            // A blank account code is passed on as "", which the field's placeholder presents as
            // all accounts.
            IntegralLedger.rebuild(this, form.current().getString("obj_code_").trim(), new Datetime(ym));
            page.setMessage(String.format(Lang.as("回算完成：%s 至 %s"), ym, new Datetime().getYearMonth()));
        }

        // The ledger is read after the rebuild, so it shows the recalculated values.
        MysqlQuery ledger = new MysqlQuery(this);
        ledger.add("select * from t_integral_amount where corp_no_=? and ym_=?");
        // corp_no_ is the signed-in corp that owns the ledger, and obj_code_ is the customer
        // account inside it.
        ledger.sql().addParam(getCorpNo()).addParam(ym);
        DataRow headIn = form.current();
        // The account filter is trimmed the same way as the value passed to rebuild, so both
        // address the same account.
        if (headIn.hasValue("obj_code_"))
            ledger.add("and obj_code_=?").sql().addParam(headIn.getString("obj_code_").trim());
        ledger.add("order by obj_code_");
        ledger.setMaximum(-1);
        ledger.openReadonly();
        var grid = page.createGrid(page.getContent(), ledger);
        new StringField(grid, Lang.as("帐套编号"), "obj_code_", 4);
        new StringField(grid, Lang.as("年月"), "ym_", 3);
        // "0.##" shows at most two decimals and hides trailing zeros.
        new DoubleField(grid, Lang.as("期初"), "init_amount_", 4).setFormat("0.##");
        new DoubleField(grid, Lang.as("本期增加"), "add_amount_", 4).setFormat("0.##");
        new DoubleField(grid, Lang.as("本期减少"), "finish_amount_", 4).setFormat("0.##");
        new DoubleField(grid, Lang.as("期末"), "end_amount_", 4).setFormat("0.##");
        new StringField(grid, Lang.as("收费标准年月"), "standard_ym_", 4);
        new StringField(grid, Lang.as("下次收费年月"), "next_expense_ym_", 4);
        return page;
    }

    /**
     * Every function of this form, calIntegral included, is routed through the default dispatch.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }
}
