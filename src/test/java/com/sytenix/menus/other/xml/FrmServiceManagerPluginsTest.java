/*
 * Tests that a page plugin fills the list sources of a page whose name fits it.
 * FrmServiceManagerProbe is a prototype-scoped form whose _call reads the VuiEnvironment from the
 * request. For the titles 使用状态 and 显示选项 it writes the values of that title's list supplier, or
 * none. The test expects the use statuses for the first title and none for the second.
 */
package com.sytenix.menus.other.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.cerc.mis.core.AbstractForm;
import cn.cerc.ui.ssr.page.VuiEnvironment;
import cn.cerc.ui.ssr.source.VuiListSupplier;

import com.sytenix.TestServer;

import java.net.http.HttpResponse;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.junit.jupiter.api.Test;

class FrmServiceManagerPluginsTest {

    /** A page the plugin matches: it lists the choices of its list sources 使用状态 and 显示选项. */
    @Component
    @Scope("prototype")
    public static class FrmServiceManagerProbe extends AbstractForm {
        @Override
        public String _call(String funcId) throws Exception {
            // The environment is stored as a request attribute under its class name.
            VuiEnvironment environment = (VuiEnvironment) getRequest().getAttribute(VuiEnvironment.class.getName());
            StringBuilder sb = new StringBuilder();
            for (String title : new String[] { "使用状态", "显示选项" }) {
                VuiListSupplier supplier = environment.getListSupplier(title);
                sb.append(title).append('=').append(supplier == null ? "none" : String.join(",", supplier.items().values()))
                        .append(';');
            }
            return sb.toString();
        }
    }

    @Test
    void theUseStatusesReachTheListSourceOfAServiceManagerPage() throws Exception {
        // The funcId passed to _call is list; the probe ignores it.
        HttpResponse<String> page = TestServer.get("/forms/FrmServiceManagerProbe.list");
        assertEquals(200, page.statusCode());
        // the data card plugin matches other pages only
        assertEquals("使用状态=未使用,使用中,已停用;显示选项=none;", page.body());
    }
}
