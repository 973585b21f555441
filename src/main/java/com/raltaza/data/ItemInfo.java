package com.raltaza.data;

/**
 * Where one item of an Itemlist is shown: index into items and the page that shows it.
 */
public class ItemInfo {
    public int index;
    public int page;

    public ItemInfo(int index, int page) {
        this.index = index;
        this.page = page;
    }
}
