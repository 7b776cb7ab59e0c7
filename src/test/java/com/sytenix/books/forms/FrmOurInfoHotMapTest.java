/*
 * Builds three accounts, of which two get a place and two share Status_ 2. Only I5甲 has both, and
 * it is the only point in the position list; I5乙 is located but has Status_ 4, and I5丙 has no
 * place. The count on the page is only checked to be positive, since other accounts may exist.
 */
package com.sytenix.books.forms;

import static com.sytenix.books.forms.AccountRows.body;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytenix.TestContext;

import org.junit.jupiter.api.Test;

/** 帐套地理分布图: the points are the located accounts in use. */
class FrmOurInfoHotMapTest {

    @Test
    void showsTheAccountsInUseThatHaveAPlace() throws Exception {
        AccountRows.clear();
        AccountRows.corp("I5C01", "I5甲", 2, 0);
        AccountRows.corp("I5C02", "I5乙", 4, 0);
        AccountRows.corp("I5C03", "I5丙", 2, 0);
        TestContext.exec("update ourinfo set Area1_='北京市',Address_='一路',Longitude_=116.4,Latitude_=39.9"
                + " where CorpNo_ in ('I5C01','I5C02')");

        String page = body("/forms/FrmOurInfoHotMap");
        assertTrue(page.matches("(?s).*可用帐套数量：[1-9]\\d*.*")
                && page.contains("data-url=\"FrmOurInfoHotMap.getPositionList\""), page);
        String points = body("/forms/FrmOurInfoHotMap.getPositionList");
        // address joins Area1_ and Address_ with nothing between, so 北京市 and 一路 give 北京市一路.
        assertTrue(points.contains("{\"name\":\"I5甲\",\"address\":\"北京市一路\",\"longitude\":116.4,\"latitude\":39.9}"),
                points);
        assertFalse(points.contains("I5乙") || points.contains("I5丙"), points);
    }
}
