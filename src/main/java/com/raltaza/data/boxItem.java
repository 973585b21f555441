package com.raltaza.data;

/**
 * One box of a page: type (scrolllist, pagelist, slidelist, gridlist or a plain list), theme
 * ("empty" for no title row, else the title background), title, numberCount (shown with the
 * scrolllist) and the items.
 */
public class boxItem {
    public String type = "";
    public String theme = "";
    public String title = "";
    public int numberCount;
    public listItem[] items = new listItem[0];
}
