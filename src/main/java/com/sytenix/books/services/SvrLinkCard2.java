/*
 * Adds, edits and deletes link cards in linkcard, checking company codes against ourinfo.
 * batchAppend numbers new cards after the highest suffix that the upstream company already uses.
 * Each new card gets two random six-digit passwords, and the whole batch is inserted in one
 * transaction. Modify writes only the fields present in the head, after checking that any given
 * company code exists. Delete removes one card, named by LinkCard_, that must exist.
 */
package com.sytenix.books.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.core.DataValidate;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.diteng.csp.api.ApiLinkCard2;

/**
 * 互联卡（linkcard）的增加、修改与删除。卡号为上游帐套代码加四位序号，上下游各有一个激活码。
 */
@Component
@Scope("prototype")
public class SvrLinkCard2 implements ApiLinkCard2 {
    private static final String TABLE = "linkcard";

    /**
     * True when ourinfo has a row for the code; used for upstream checks and for both company
     * fields in Modify.
     */
    private static boolean corpExists(IHandle handle, String corpNo) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select CorpNo_ from %s", "ourinfo");
        query.addWhere().eq("CorpNo_", corpNo).build();
        query.openReadonly();
        return !query.eof();
    }

    /**
     * Opened editable because Modify edits and Delete deletes the row it returns.
     */
    private static MysqlQuery openCard(IHandle handle, String cardNo) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        query.addWhere().eq("CardNo_", cardNo).build();
        query.open();
        return query;
    }

    @Description("批次增加互联卡")
    @DataValidate(value = "SupCode_", name = "上游代码")
    @Override
    public DataSet batchAppend(IHandle handle, DataRow headIn) {
        String supCode = headIn.getString("SupCode_");
        int num = headIn.getInt("Num_");
        // A Num_ of 0, a negative number or a missing value stops the call before any check or
        // insert.
        if (num < 1)
            return new DataSet().setMessage(Lang.as("互联卡数量必须大于 0"));
        if (!corpExists(handle, supCode))
            return new DataSet().setMessage(String.format(Lang.as("上游帐套 %s 不存在"), supCode));
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", TABLE);
        // Loads all the upstream company's cards, both to find the highest number and to append
        // the new cards to.
        query.addWhere().eq("SupCode_", supCode).build();
        query.open();
        // 接着该上游已有的最大序号编号
        int last = 0;
        for (DataRow row : query.records()) {
            String cardNo = row.getString("CardNo_");
            if (cardNo.startsWith(supCode))
                last = Math.max(last, Utils.strToIntDef(cardNo.substring(supCode.length()), 0));
        }
        DataSet dataOut = new DataSet();
        try (Transaction tx = new Transaction(handle)) {
            for (int i = 1; i <= num; i++) {
                // With last 7 and Num_ 3 the new numbers are C0010008, C0010009 and C0010010; from
                // 10000 on the suffix is wider than four digits.
                String cardNo = String.format("%s%04d", supCode, last + i);
                query.append();
                query.setValue("CardNo_", cardNo);
                query.setValue("CardType_", headIn.getInt("CardType_"));
                query.setValue("SupCode_", supCode);
                // The upstream and downstream passwords are drawn separately, six random digits
                // each.
                query.setValue("SupPassword_", Utils.getNumRandom(6));
                query.setValue("CusPassword_", Utils.getNumRandom(6));
                // New cards start with Final_ false, and Modify can change it later.
                query.setValue("Final_", false);
                query.setValue("UpdateUser_", handle.getUserCode());
                query.setValue("UpdateDate_", new Datetime());
                query.setValue("AppUser_", handle.getUserCode());
                query.setValue("AppDate_", new Datetime());
                query.post();
                // Each created number is returned as one record, so the caller learns the numbers
                // chosen.
                dataOut.append().setValue("CardNo_", cardNo);
            }
            // Committed only after every card has been posted, so the batch is inserted as a
            // whole.
            tx.commit();
        }
        return dataOut.setState(1);
    }

    @Description("修改互联卡")
    @DataValidate(value = "CardNo_", name = "互联卡号")
    @Override
    public DataSet Modify(IHandle handle, DataRow headIn) {
        String cardNo = headIn.getString("CardNo_");
        MysqlQuery query = openCard(handle, cardNo);
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("互联卡 %s 不存在"), cardNo));
        for (String field : new String[] { "SupCode_", "CusCode_" }) {
            String corpNo = headIn.getString(field);
            // Both codes are checked before any edit; an empty code is allowed and is not looked
            // up.
            if (!corpNo.isEmpty() && !corpExists(handle, corpNo))
                return new DataSet().setMessage(String.format(Lang.as("帐套 %s 不存在"), corpNo));
        }
        query.edit();
        // exists means the key is in the head even when empty, so a field left out of the head
        // keeps its stored value.
        if (headIn.exists("CardType_"))
            query.setValue("CardType_", headIn.getInt("CardType_"));
        for (String field : new String[] { "SupCode_", "CusCode_", "Remark_" }) {
            if (headIn.exists(field))
                query.setValue(field, headIn.getString(field));
        }
        for (String field : new String[] { "AccStartDate_", "AccEndDate_" }) {
            if (headIn.exists(field))
                query.setValue(field, headIn.hasValue(field) ? headIn.getDatetime(field) : null);
        }
        if (headIn.exists("Final_"))
            query.setValue("Final_", headIn.getBoolean("Final_"));
        // The update user and time are written on every save, even when no other field was sent.
        query.setValue("UpdateUser_", handle.getUserCode());
        query.setValue("UpdateDate_", new Datetime());
        query.post();
        return new DataSet().setState(1);
    }

    @Description("删除互联卡")
    @DataValidate(value = "LinkCard_", name = "互联卡号")
    @Override
    public DataSet Delete(IHandle handle, DataRow headIn) {
        // The card number is read from LinkCard_ here, not from CardNo_ as in Modify.
        String cardNo = headIn.getString("LinkCard_");
        MysqlQuery query = openCard(handle, cardNo);
        if (query.eof())
            return new DataSet().setMessage(String.format(Lang.as("互联卡 %s 不存在"), cardNo));
        query.delete();
        return new DataSet().setState(1);
    }
}
