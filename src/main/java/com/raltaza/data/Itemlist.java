package com.raltaza.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One box's items, for the list adapters and, serialized, for the article pager (the
 * "ContentList" extra). list has one ItemInfo per item in the same order, page the item index
 * shown on each page; ContentPage reads both back from the JSON, so neither may be null.
 */
public class Itemlist {
    public listItem[] items;
    public List<ItemInfo> list = new ArrayList<>();
    public List<Integer> page = new ArrayList<>();

    public Itemlist(listItem[] items) {
        this.items = items;
        for (int i = 0; i < items.length; i++) {
            list.add(new ItemInfo(i, i));
            page.add(i);
        }
    }
}
