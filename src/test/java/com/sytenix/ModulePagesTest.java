/*
 * Checks through the one shared test server that the home page links the three module pages and
 * that each opens with its heading and description. It also checks that every script a form page
 * names is served.
 */
package com.sytenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ModulePagesTest {

    /**
     * Starts the program on first use, since TestServer.get asks for its port.
     */
    private static HttpResponse<String> get(String path) throws Exception {
        return TestServer.get(path);
    }

    @Test
    void homeListsTheThreeModulesAndEachModulePageOpens() throws Exception {
        String home = get("/").body();
        assertTrue(home.contains("href=\"/forms/Admin\""), home);
        assertTrue(home.contains("href=\"/forms/McMenus\""), home);
        assertTrue(home.contains("href=\"/forms/McPlatformRental\""), home);

        HttpResponse<String> rental = get("/forms/McPlatformRental");
        assertEquals(200, rental.statusCode());
        assertTrue(rental.body().contains("<h1>运营管理</h1>"), rental.body());
        assertTrue(rental.body().contains("管理平台所有的帐套费用"), rental.body());
        assertTrue(rental.body().contains("<a href=\"/forms/TFrmCharges\">收费标准登记</a></td><td>基本设置</td>"),
                rental.body());
        assertTrue(get("/forms/Admin").body().contains("管理软件平台所有的帐套开设"));
        assertTrue(get("/forms/McMenus.execute").body().contains("管理平台的行业、角色、控制台、菜单、权限等设置"));
    }

    @Test
    void theScriptsThatAPageNamesAreServed() throws Exception {
        String page = get("/forms/FrmExpenseNew.modify").body();
        Matcher src = Pattern.compile("<script src=\"([^\"]+)\"").matcher(page);
        int count = 0;
        while (src.find()) {
            // A relative src is resolved under /forms/: "x.js" is fetched as /forms/x.js, while
            // "/js/x.js" stays as it is.
            String path = src.group(1).startsWith("/") ? src.group(1) : "/forms/" + src.group(1);
            assertEquals(200, get(path).statusCode(), path);
            count++;
        }
        // Exactly four script tags are expected, so adding or dropping one fails here even when
        // all of them are served.
        assertEquals(4, count, page);
    }
}
