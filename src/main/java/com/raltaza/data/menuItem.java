package com.raltaza.data;

/**
 * One channel of the left menu. theme picks the screen, url the channel's category list (or the
 * command for theme "command"), typeid the kind of channel, icon the drawer icon name.
 */
public class menuItem {
    public String title = "";
    public String alias = "";
    public String url = "";
    public String theme = "";
    public String typeid = "";
    public String icon = "";
}
