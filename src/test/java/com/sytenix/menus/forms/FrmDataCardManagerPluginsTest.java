/*
 * Checks that the list sources titled 使用状态 and 显示选项 reach a form page. A prototype-scoped probe
 * form reads the VuiEnvironment stored on its request, looks up each title's supplier and prints
 * the supplier's item values. The test fetches the probe's detail page over HTTP and compares that
 * text.
 */
package com.sytenix.menus.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.cerc.mis.core.AbstractForm;
import cn.cerc.ui.ssr.page.VuiEnvironment;
import cn.cerc.ui.ssr.source.VuiListSupplier;

import com.sytenix.TestServer;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

class FrmDataCardManagerPluginsTest {

    /** A data card page: it lists the choices of its list sources 使用状态 and 显示选项. */
    @Component
    @Scope("prototype")
    public static class FrmDataCardManagerProbe extends AbstractForm {
        @Override
        public String _call(String funcId) throws Exception {
            // The environment is stored as a request attribute under the VuiEnvironment class
            // name.
            VuiEnvironment environment = (VuiEnvironment) getRequest().getAttribute(VuiEnvironment.class.getName());
            StringBuilder sb = new StringBuilder();
            for (String title : new String[] { "使用状态", "显示选项" }) {
                VuiListSupplier supplier = environment.getListSupplier(title);
                // A title with no supplier prints none instead of throwing, so a failed assertion
                // shows which source is missing. Values are joined in the order items() yields
                // them, and the expected string depends on that order.
                sb.append(title).append('=').append(supplier == null ? "none" : String.join(",", supplier.items().values()))
                        .append(';');
            }
            return sb.toString();
        }
    }

    @Test
    void theUseStatusesAndDisplayChoicesReachADataCardPage() throws Exception {
        assertEquals("使用状态=未使用,使用中,已停用;显示选项=默认隐藏,选择显示,强制显示;",
                TestServer.get("/forms/FrmDataCardManagerProbe.detail").body());
    }
}
