/*
 * Checks the data-deletion applications page. I5D01 asks to clear account I5C01's customers and
 * suppliers; it is carried out once, and a later attempt is refused. I5D02 is voided, and an
 * unknown number reports that it does not exist.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.AccountRows.body;
import static com.sytenix.books.forms.AccountRows.location;
import static com.sytenix.books.forms.AccountRows.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;
import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;

/** 系统数据删除申请: I5D01 asks to delete I5C01's customers and suppliers, I5D02 is voided. */
class FrmCusDataDeleteApplyTest {

    @Test
    void deletesTheAskedDataOrVoidsTheApplication() throws Exception {
        AccountRows.clear();
        AccountRows.corp("I5C01", "I5甲", 2, 0);
        TestContext.exec("insert into cusinfo (CorpNo_,Code_,Name_) values ('I5C01','I5CUS1','I5客户')");
        TestContext.exec("insert into supinfo (CorpNo_,Code_,Name_) values ('I5C01','I5SUP1','I5供应商')");
        // ChkCus_ and ChkSup_ select which data an application deletes; both pending applications
        // start at Status_ 0.
        TestContext.exec("insert into s_corp_data_delete (CorpNo_,DeleteNo_,ChkCus_,ChkSup_,Status_,AppUser_,AppDate_)"
                + " values ('I5C01','I5D01',1,1,0,'I5U01',now()),('I5C01','I5D02',0,0,0,'I5U01',now())");

        String list = TestServer.post("/forms/FrmCusDataDeleteApply", "submit", "search", "CorpNo_", "I5C01",
                "Status_", "0").body();
        // The delete link carries the account's short name, escaped, with its code in brackets;
        // the void link carries only the application number.
        assertTrue(list.contains("deleteData('I5\\u7532(I5C01)','I5D01')")
                && list.contains("FrmCusDataDeleteApply.invalid?deleteNo=I5D02"), list);

        assertEquals("/forms/FrmCusDataDeleteApply",
                location(TestServer.get("/forms/FrmCusDataDeleteApply.delete?deleteNo=I5D01")));
        assertTrue(body("/forms/FrmCusDataDeleteApply").contains("删除成功！"));
        // concat_ws joins with a space, so "1 admin" means Status_ 1 and UpdateUser_ admin.
        assertEquals("1 admin", value("select concat_ws(' ',Status_,UpdateUser_) from s_corp_data_delete where DeleteNo_='I5D01'"));
        assertEquals("0 0", value("select concat_ws(' ',(select count(*) from cusinfo where CorpNo_='I5C01'),"
                + "(select count(*) from supinfo where CorpNo_='I5C01'))"));
        TestServer.get("/forms/FrmCusDataDeleteApply.delete?deleteNo=I5D01");
        // A second delete of the same application is refused because its status now reads deleted.
        assertTrue(body("/forms/FrmCusDataDeleteApply").contains("删除申请 I5D01 的状态为已删除，不能再处理"));

        TestServer.get("/forms/FrmCusDataDeleteApply.invalid?deleteNo=I5D02");
        assertTrue(body("/forms/FrmCusDataDeleteApply").contains("该申请记录已作废！"));
        // Voiding sets Status_ to 2.
        assertEquals("2", value("select Status_ from s_corp_data_delete where DeleteNo_='I5D02'"));
        TestServer.get("/forms/FrmCusDataDeleteApply.invalid?deleteNo=I5D09");
        assertTrue(body("/forms/FrmCusDataDeleteApply").contains("删除申请 I5D09 不存在"));
    }
}
