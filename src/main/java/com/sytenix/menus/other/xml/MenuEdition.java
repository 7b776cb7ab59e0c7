/*
 * String constants naming the two menu editions, web and erp.
 */
package com.sytenix.menus.other.xml;

public class MenuEdition {

    public static final String WEB = "web";
    public static final String ERP = "erp";
}
