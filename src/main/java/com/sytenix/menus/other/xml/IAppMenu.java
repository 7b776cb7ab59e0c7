/*
 * Contract for looking up menu items by group, either as a list or one at a time.
 */
package com.sytenix.menus.other.xml;

import cn.cerc.db.core.IHandle;

import java.util.List;

public interface IAppMenu {

    public List<MenuItem> getList(IHandle handle, String group, boolean admin);

    MenuItem getItem(String group);
}
