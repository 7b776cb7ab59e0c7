package com.sytenix.rental.forms;

import cn.cerc.db.mysql.MysqlServer;

import com.sytenix.TestContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Rows of the charge tests: an account of their own, with its charge rows cleared, and reads of
 * single values.
 */
public class RentalRows {

    /** Clears the account's charge rows and (re)opens it this day, in use and paying. */
    public static void account(String corpNo, String shortName) throws Exception {
        // Must run before exec.
        TestContext.start();
        // ourinfo is deleted too, so the insert below never meets a leftover row of an earlier
        // run.
        for (String table : new String[] { "charges", "payrecord", "expenserecord", "checkoutrecord", "menuorder",
                "ourinfo" })
            TestContext.exec("delete from " + table + " where CorpNo_=?", corpNo);
        TestContext.exec("insert into ourinfo (CorpNo_,ShortName_,Name_,Status_,PaymentType_,AppDate_)"
                + " values (?,?,?,2,0,now())", corpNo, shortName, shortName + "公司");
    }

    /** The first column of the first row the query gives, as text; null when there is none. */
    public static String value(String sql, Object... params) throws Exception {
        // Each call starts the context itself, so it can be used before any other setup.
        TestContext.start();
        try (PreparedStatement ps = MysqlServer.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * value() as a double. Both no row and a NULL first column give 0, while non-numeric text
     * throws NumberFormatException.
     */
    public static double number(String sql, Object... params) throws Exception {
        String value = value(sql, params);
        return value == null ? 0 : Double.parseDouble(value);
    }
}
