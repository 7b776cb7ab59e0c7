/*
 * Reads and updates shop withdrawal requests stored in s_link_shop_withdrawal. search returns a
 * filtered listing built from optional header fields. transfer finds one request by shop code and
 * order number and marks it as transferred, recording the user and the time.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.common.cash.other.BalanceStatus;

@Component
@Scope("prototype")
public class SvrMoneyReview {
    private static final Logger log = LoggerFactory.getLogger(SvrMoneyReview.class);

    /**
     * Each filter is applied only when its header field has a value, so an empty header returns
     * every row, capped only when MaxRecord_ is given.
     */
    public DataSet search(IHandle handle, DataRow headIn) {
        // 建立数据集
        BuildQuery builder = new BuildQuery(handle);
        builder.add("select * from %s", "s_link_shop_withdrawal");

        // 订单编号
        if (headIn.hasValue("order_sn_")) {
            builder.byField("order_sn_", headIn.getString("order_sn_"));
        }

        // 处理状态
        if (headIn.hasValue("status_")) {
            builder.byField("status_", headIn.getInt("status_"));
        }

        // 查询
        if (headIn.hasValue("SearchText_")) {
            builder.byLink(new String[]{"order_sn_", "shop_code_", "remark_"}, headIn.getString("SearchText_"));
        }

        // 限制条数
        if (headIn.hasValue("MaxRecord_")) {
            builder.setMaximum(headIn.getInt("MaxRecord_"));
        }
        return builder.open().disableStorage().setOk();
    }

    /**
     * Validation failures and database errors are caught and logged, then returned as a DataSet
     * carrying the message instead of being thrown, so callers must inspect the result.
     */
    public DataSet transfer(IHandle handle, DataRow headIn) {
        try {
            // 验证门店编号
            DataValidateException.stopRun(Lang.as("shop_code_ 不允许为空"), !headIn.hasValue("shop_code_"));
            String shop_code = headIn.getString("shop_code_");
            // 验证订单编号
            DataValidateException.stopRun(Lang.as("order_sn_ 不允许为空"), !headIn.hasValue("order_sn_"));
            String order_sn = headIn.getString("order_sn_");
            // 查询申请提现记录
            MysqlQuery cdsTmp = new MysqlQuery(handle);
            cdsTmp.add("select * from %s", "s_link_shop_withdrawal");
            // If several rows match, only the current record after open, the first one, is edited.
            cdsTmp.addWhere().eq("shop_code_", shop_code).eq("order_sn_", order_sn).build();
            cdsTmp.open();
            // 如果记录不存在，则报错
            DataValidateException.stopRun(Lang.as("申请提现记录不存在"), cdsTmp.eof());
            // 修改处理状态
            cdsTmp.edit();
            // The column stores the enum's ordinal, so reordering the BalanceStatus constants
            // would change what every stored value means.
            cdsTmp.setValue("status_", BalanceStatus.已转账.ordinal());
            cdsTmp.setValue("update_user_", handle.getUserCode());
            cdsTmp.setValue("update_date_", new Datetime());
            cdsTmp.post();
            return new DataSet().setOk();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new DataSet().setMessage(e.getMessage());
        }
    }
}
