package com.sytenix.rental.services;

import static com.sytenix.rental.services.RentalSql.param;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.MysqlQuery;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiPayLog;

/**
 * 充值记录: the online payments the users made (paylog), each through a platform (Platform_: 0
 * 公众号, 1 微信, 2 支付宝) and in a state (Status_: 0 预付款, 1 成功, 2 失败).
 */
@Component
@Scope("prototype")
public class SvrPayLog implements ApiPayLog {

    /**
     * The payments created between PayStartDate_ and PayEndDate_, filtered by platform, state,
     * account (CorpNo_, matching the corp or the user code) and transaction id, newest first; the
     * platform and state are given as text in platform and status.
     */
    @Override
    @Description("充值记录查询")
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from paylog where 1=1");
        RentalSql.searchText(query, headIn.getString("CorpNo_"), "CorpNo_", "UserCode_");
        if (headIn.hasValue("Platform_"))
            param(query, "and Platform_=?", headIn.getInt("Platform_"));
        if (headIn.hasValue("Status_"))
            param(query, "and Status_=?", headIn.getInt("Status_"));
        if (headIn.hasValue("TransactionId_"))
            param(query, "and TransactionId_ like ?", "%" + headIn.getString("TransactionId_").trim() + "%");
        // The bounds cover whole days: from the start of PayStartDate_ to the end of PayEndDate_,
        // both included.
        if (headIn.hasValue("PayStartDate_"))
            param(query, "and AppDate_>=?", headIn.getDatetime("PayStartDate_").toDayStart());
        if (headIn.hasValue("PayEndDate_"))
            param(query, "and AppDate_<=?", headIn.getDatetime("PayEndDate_").toDayEnd());
        // UID_ breaks ties between payments of the same AppDate_, so the order is the same on
        // every call.
        query.add("order by AppDate_ desc,UID_ desc");
        query.setMaximum(-1);
        query.openReadonly();
        // The labels follow the codes' order, so index 0, 1 and 2 must stay in line with the
        // Platform_ and Status_ values.
        String[] platforms = { Lang.as("公众号"), Lang.as("微信"), Lang.as("支付宝") };
        String[] states = { Lang.as("预付款"), Lang.as("成功"), Lang.as("失败") };
        for (DataRow row : query) {
            row.setValue("platform", text(platforms, row.getInt("Platform_")));
            row.setValue("status", text(states, row.getInt("Status_")));
        }
        return query.setState(1);
    }

    /**
     * Gives the label for a code; a code outside the list, such as 3 or -1 for platforms, shows as
     * its digits ("3", "-1") instead of failing.
     */
    private static String text(String[] items, int value) {
        return value >= 0 && value < items.length ? items[value] : String.valueOf(value);
    }
}
