package com.raltaza.data;

/**
 * One category tab of a channel. type picks the page (feature/video, gridlist, webview, else a
 * plain list); editable "off" marks a tab the app made itself.
 */
public class cateItem {
    public String title = "";
    public String alias = "";
    public String type = "";
    public String url = "";
    public String theme = "";
    public String editable = "";
    public String typeid = "";
}
