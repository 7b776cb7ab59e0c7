package com.sytenix.menus.other.xml;

/**
 * A menu entry of an app menu (see {@link IAppMenu}).
 */
public class MenuItem {
}
