package com.sytenix.books.forms;

import cn.cerc.db.mysql.MysqlServer;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import java.net.http.HttpResponse;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Rows of the tenant-account tests: every code starts with I5; accounts that the append page
 * numbers itself are found by their I5 names.
 */
public class AccountRows {

    /** Deletes every I5 row of the tables these tests write. */
    public static void clear() throws Exception {
        // The context must exist before any SQL runs.
        TestContext.start();
        // Each entry pairs a table with its delete condition. ourinfo is also matched by Name_,
        // because accounts numbered by the append page get codes that do not start with I5.
        String[][] items = { { "ourinfo", "CorpNo_ like 'I5%' or Name_ like 'I5%'" },
                { "s_userinfo", "Code_ like 'I5%'" }, { "s_account", "AccountID_ like 'I5%'" },
                { "accountverify", "UserCode_ like 'I5%'" }, { "currentuser", "CorpNo_ like 'I5%'" },
                { "linkcard", "SupCode_ like 'I5%'" }, { "s_corp_data_delete", "CorpNo_ like 'I5%'" },
                { "cusinfo", "CorpNo_ like 'I5%'" }, { "supinfo", "CorpNo_ like 'I5%'" }, { "t_cus_apply", "apply_corp_ like 'I5%'" },
                { "s_industry", "Code_ like 'I5%'" }, { "vineoptions", "CorpNo_ like 'I5%'" } };
        // The condition is added as plain text. Each delete runs on its own.
        for (String[] item : items)
            TestContext.exec("delete from " + item[0] + " where " + item[1]);
    }

    /** An account in the given status, created and last changed the given number of months ago. */
    public static void corp(String corpNo, String shortName, int status, int monthsAgo) throws Exception {
        // Both dates are set the same number of months back. For example, monthsAgo 2 puts
        // AppDate_ and UpdateDate_ two months before now. Name_ gets "公司" added, so "I5甲" becomes
        // "I5甲公司".
        TestContext.exec("insert into ourinfo (CorpNo_,ShortName_,Name_,Status_,AppDate_,UpdateDate_)"
                + " values (?,?,?,?,date_sub(now(), interval ? month),date_sub(now(), interval ? month))", corpNo,
                shortName, shortName + "公司", status, monthsAgo, monthsAgo);
    }

    /** The first column of the first row the query gives, as text; null when there is none. */
    public static String value(String sql, Object... params) throws Exception {
        try (PreparedStatement ps = MysqlServer.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery()) {
                // Columns after the first, and rows after the first, are ignored. A number comes
                // back as text, for example "3".
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** The Location a step redirects to. */
    public static String location(HttpResponse<String> response) {
        // When there is no redirect, the status goes into the text, for example "(no redirect:
        // 200)", so a failed assertion shows it.
        return response.headers().firstValue("Location").orElse("(no redirect: " + response.statusCode() + ")");
    }

    public static String body(String path) throws Exception {
        return TestServer.get(path).body();
    }
}
