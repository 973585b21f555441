package com.raltaza.data;

import com.google.gson.reflect.TypeToken;
import com.raltaza.tools.json;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad slots by page type and slot:
 * {"home":{"H1":{"onoff":1,"unit_id":"...","adsize":["320x480"]}},"sub":{"I1-bottom":{...}},...}
 */
public class dfpList {
    public Map<String, Map<String, dfpItem>> pages;

    public dfpList(String jsonString) {
        pages = json.g().fromJson(jsonString, new TypeToken<Map<String, Map<String, dfpItem>>>(){}.getType());
        if (pages == null)
            pages = new HashMap<String, Map<String, dfpItem>>();
    }

    /**
     * A slot that is not configured is off: a new dfpItem.
     */
    public dfpItem getItem(String pageType, String slot) {
        Map<String, dfpItem> page = pages.get(pageType);
        if (page == null || !page.containsKey(slot))
            return new dfpItem();
        return page.get(slot);
    }
}
