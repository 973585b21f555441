package com.raltaza.data;

import com.raltaza.news.NewsApp;

/**
 * An ad slot to show in the view LayoutID: its setting from NewsApp.dfp(pageType, slot).
 */
public class dfpShowItem {
    public int LayoutID;
    public dfpItem item;

    public dfpShowItem(int layoutId, String slot, String pageType) {
        LayoutID = layoutId;
        item = NewsApp.dfp(pageType, slot);
    }

    /**
     * key is "pageType-slot" as an ad row's content gives it, e.g. "list-L1" or "sub-I1-bottom";
     * a key without "-" is a slot of page type "sub".
     */
    public dfpShowItem(int layoutId, String key) {
        LayoutID = layoutId;
        int i = key.indexOf('-');
        if (i < 0)
            item = NewsApp.dfp("sub", key);
        else
            item = NewsApp.dfp(key.substring(0, i), key.substring(i + 1));
    }
}
