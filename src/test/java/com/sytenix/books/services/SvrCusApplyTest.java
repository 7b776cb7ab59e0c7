/*
 * Tests customer applications of freight companies through the API proxy and the SvrCusApply bean.
 * The setup recreates two account sets that differ only in Original_ and IndustryCode_, plus two
 * customers of I3C01, the second one without a mobile. The tests cover the order of the checks in
 * apply and its insert-then-update behaviour, how search and download name the applicant and skip
 * drafts, which status changes modifyApplyStatus accepts, and how getSupCode files the applicant
 * as a supplier.
 */
package com.sytenix.books.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;
import cn.cerc.db.mysql.MysqlQuery;

import com.sytenix.TestContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import site.diteng.csp.api.ApiCusApply;
import site.diteng.csp.api.CspServer;

/**
 * Applications of customers of the freight account I3C01 (FPL, WLHY001); I3C02 is another trade.
 */
class SvrCusApplyTest {
    private IHandle handle;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("000000");
        TestContext.exec("delete from ourinfo where CorpNo_ like 'I3%'");
        TestContext.exec("delete from cusinfo where CorpNo_ like 'I3%'");
        TestContext.exec("delete from t_cus_apply where apply_corp_ like 'I3%'");
        TestContext.exec("delete from supinfo where CorpNo_ like 'I3%'");
        corp("I3C01", "I3货运", "I3货运有限公司", 4, "WLHY001");
        corp("I3C02", "I3工厂", "I3工厂有限公司", 0, "");
        TestContext.exec("insert into cusinfo (CorpNo_,Code_,Name_,ShortName_,Contact_,Mobile_,Area1_,Area2_,Address_)"
                + " values ('I3C01','I3CUS1','I3客户公司','I3客户','张三','13900000301','广东省','深圳市','一路1号'),"
                + " ('I3C01','I3CUS2','I3客户二','I3客二','李四','','广东省','深圳市','二路2号')");
    }

    /**
     * Only Original_ and IndustryCode_ set the freight company I3C01 apart from I3C02.
     */
    private static void corp(String corpNo, String shortName, String name, int original, String industry)
            throws Exception {
        TestContext.exec("insert into ourinfo (CorpNo_,ShortName_,Name_,Original_,IndustryCode_) values (?,?,?,?,?)",
                corpNo, shortName, name, original, industry);
    }

    /**
     * The extra arguments are read as name and value pairs and set after the two keys, so they can
     * override them.
     */
    private DataSet apply(String corpNo, String cusCode, Object... more) {
        DataRow headIn = DataRow.of("apply_corp_", corpNo, "apply_cus_code_", cusCode);
        for (int i = 0; i < more.length; i += 2)
            headIn.setValue((String) more[i], more[i + 1]);
        return CspServer.target(ApiCusApply.class).apply(handle, headIn);
    }

    /**
     * Reads the applications of I3C01 for one customer.
     */
    private DataSet applyRows(String cusCode) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from t_cus_apply");
        query.addWhere().eq("apply_corp_", "I3C01").eq("apply_cus_code_", cusCode).build();
        return query.openReadonly();
    }

    @Test
    void applyChecksTheAccountAndCustomerThenInsertsOrUpdates() {
        // The checks run in order: the account set exists, it is a freight company, the customer
        // exists, and the customer has a mobile; I3C02 exists but fails the second check, and
        // I3CUS2 fails the last.
        assertEquals("帐套信息不存在，I3C09", apply("I3C09", "I3CUS1").message());
        assertEquals("此功能为网络货运公司才可使用", apply("I3C02", "I3CUS1").message());
        assertEquals("客户资料不存在，I3NONE", apply("I3C01", "I3NONE").message());
        assertEquals("客户手机号不允许为空", apply("I3C01", "I3CUS2").message());

        // the first call inserts the two keys only
        DataSet first = apply("I3C01", "I3CUS1", "cus_id_file", "id.jpg", "apply_status_", 1);
        // The message is passed along so a refused call shows its reason.
        assertTrue(first.isOk(), first.message());
        DataSet rows = applyRows("I3CUS1");
        assertEquals(1, rows.size());
        // The file and status given to the first call are not stored, which leaves an empty file
        // name and status 0.
        assertEquals("", rows.getString("cus_id_file_"));
        assertEquals(0, rows.getInt("apply_status_"));

        // a repeat call updates the fields given
        apply("I3C01", "I3CUS1", "cus_id_file", "id.jpg", "cus_contract_file", "c.jpg", "apply_status_", 1);
        rows = applyRows("I3CUS1");
        // The repeat call still leaves one row, so it updated the row matched by company and
        // customer.
        assertEquals(1, rows.size());
        assertEquals("id.jpg", rows.getString("cus_id_file_"));
        assertEquals("c.jpg", rows.getString("cus_contract_file_"));
        assertEquals(1, rows.getInt("apply_status_"));
    }

    @Test
    void searchAndDownloadNameTheApplicantAndSkipDrafts() throws Exception {
        // I3C09 has no ourinfo row, and status 0 marks the draft.
        TestContext.exec("insert into t_cus_apply (apply_corp_,apply_cus_code_,apply_status_) values"
                + " ('I3C01','I3CUS1',1),('I3C01','I3CUS2',0),('I3C09','I3CUS9',3)");
        SvrCusApply svr = SpringBean.get(SvrCusApply.class);
        // With -1, rows of status 1 and 3 come back, and the status 0 row does not.
        DataSet all = svr.search(handle, DataRow.of("apply_status_", -1));
        StringBuilder found = new StringBuilder();
        for (DataRow row : all.records()) {
            // Rows written by other tests may be in the table, so only the I3 rows are compared.
            if (row.getString("apply_corp_").startsWith("I3"))
                found.append(row.getString("apply_cus_code_")).append('=').append(row.getString("apply_corp_name_"))
                        .append(';');
        }
        // With no company row, the applicant name falls back to the code I3C09.
        assertEquals("I3CUS1=I3货运;I3CUS9=I3C09;", found.toString());
        // Filtering on status 1 leaves out the status 3 row of I3C09.
        assertEquals(0, svr.search(handle, DataRow.of("apply_status_", 1)).records().stream()
                .filter(row -> row.getString("apply_corp_").equals("I3C09")).count());

        DataSet one = svr.download(handle, DataRow.of("apply_corp_", "I3C01", "apply_cus_code_", "I3CUS1"));
        assertEquals(1, one.size());
        assertEquals("I3货运", one.getString("apply_corp_name_"));
    }

    @Test
    void modifyApplyStatusFollowsTheStatus() throws Exception {
        TestContext.exec("insert into t_cus_apply (apply_corp_,apply_cus_code_,apply_status_) values"
                + " ('I3C01','I3CUS1',1),('I3C01','I3CUS2',0),('I3C09','I3CUS9',1)");
        SvrCusApply svr = SpringBean.get(SvrCusApply.class);
        // The draft row of I3CUS2 is reported as missing.
        assertEquals("客户申请记录不存在或已被删除", svr.modifyApplyStatus(handle,
                DataRow.of("apply_corp_", "I3C01", "apply_cus_code_", "I3CUS2", "apply_status_", 3)).message());
        // I3C09 has no account set row, so the change is refused.
        assertEquals("申请方帐套不存在", svr.modifyApplyStatus(handle,
                DataRow.of("apply_corp_", "I3C09", "apply_cus_code_", "I3CUS9", "apply_status_", 3)).message());

        // approval stops: no account is opened for a new cargo owner, nor for an existing one
        DataRow approve = DataRow.of("apply_corp_", "I3C01", "apply_cus_code_", "I3CUS1", "apply_status_", 2);
        assertEquals("2025年起，不再支持独立的货主帐套", svr.modifyApplyStatus(handle, approve).message());
        // A company whose ManagerPhone_ equals the customer's mobile changes the refusal to name
        // that company instead.
        TestContext.exec("insert into ourinfo (CorpNo_,ShortName_,Name_,ManagerPhone_) values"
                + " ('I3C03','I3客户','I3客户公司','13900000301')");
        assertEquals("已存在 I3客户公司 帐套信息", svr.modifyApplyStatus(handle, approve).message());
        // Neither refused approval changed the stored status.
        assertEquals(1, applyRows("I3CUS1").getInt("apply_status_"));

        // rejection changes the status; another status changes nothing
        DataRow reject = DataRow.of("apply_corp_", "I3C01", "apply_cus_code_", "I3CUS1", "apply_status_", 3);
        assertTrue(svr.modifyApplyStatus(handle, reject).isOk());
        assertEquals(3, applyRows("I3CUS1").getInt("apply_status_"));
        assertTrue(svr.modifyApplyStatus(handle, approve.setValue("apply_status_", 1)).isOk());
        // The accepted change to status 1 left the rejected row at 3.
        assertEquals(3, applyRows("I3CUS1").getInt("apply_status_"));
    }

    @Test
    void getSupCodeTakesTheApplicantInAsSupplierOfTheCustomerAccount() throws Exception {
        SvrCusApply svr = SpringBean.get(SvrCusApply.class);
        assertEquals("I3C01", svr.getSupCode(handle, "I3C02", "I3C01", "I3CUS1"));
        // A second call returns the same code, and the query below still finds a single supplier
        // row.
        assertEquals("I3C01", svr.getSupCode(handle, "I3C02", "I3C01", "I3CUS1"));
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from supinfo");
        query.addWhere().eq("CorpNo_", "I3C02").build();
        query.openReadonly();
        assertEquals(1, query.size());
        // The supplier takes the applicant's full company name and records the customer code it
        // came from.
        assertEquals("I3货运有限公司", query.getString("Name_"));
        assertEquals("I3CUS1", query.getString("CusCode_"));
    }
}
