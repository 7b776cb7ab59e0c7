/*
 * Checks that SvrEntityServiceList searches the registered services that are in use together with
 * the program's own services. Setup registers I4SvrA with used 1 and I4SvrB with used 2. Searching
 * I4甲 finds A by its description, B never appears, and 复制角色 finds SvrUserRolesCopy with its
 * description.
 */
package com.sytenix.menus.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SpringBean;

import com.sytenix.TestContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Registered services I4SvrA (in use) and I4SvrB (stopped).
 */
class SvrEntityServiceListTest {
    private IHandle handle;

    @BeforeEach
    void setUp() throws Exception {
        handle = TestContext.handle("000000");
        TestContext.exec("delete from s_service where service_ like 'I4%'");
        TestContext.exec("insert into s_service (service_,desc_,used_) values ('I4SvrA','I4甲服务',1),('I4SvrB','I4乙服务',2)");
    }

    private DataSet list(String searchText) {
        // The Spring bean is called directly, with the search text in a one-row dataset.
        return SpringBean.get(SvrEntityServiceList.class).execute(handle, DataRow.of("SearchText_", searchText).toDataSet());
    }

    @Test
    void listsTheRegisteredServicesInUseAndTheProgramsOwnServicesNotRegistered() {
        DataSet registered = list("I4甲");
        assertEquals(1, registered.size());
        assertEquals("I4SvrA", registered.getString("service_"));
        // B, whose used_ is 2, is not listed even by a text that matches its code.
        assertFalse(list("I4Svr").locate("service_", "I4SvrB"));

        DataSet local = list("复制角色");
        // SvrUserRolesCopy is not an s_service row that setup wrote, yet it is found.
        assertTrue(local.locate("service_", "SvrUserRolesCopy"));
        assertEquals("复制角色关联表", local.getString("desc_"));
    }
}
