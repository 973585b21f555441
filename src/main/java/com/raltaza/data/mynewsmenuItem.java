package com.raltaza.data;

/**
 * One region of the local-news menu.
 */
public class mynewsmenuItem {
    public String locationid = "";
    public String locationname = "";
}
