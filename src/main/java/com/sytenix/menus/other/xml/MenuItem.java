package com.sytenix.menus.other.xml;

/**
 * A menu entry of an app menu (see {@link IAppMenu}): the code of the page it opens, the name it
 * shows and the group it is listed under.
 */
public record MenuItem(String code, String name, String group) {
}
