/*
 * Parses the tutorial JSON once into a map from type to picture list. getItem then answers
 * lookups, giving an empty array for any unknown type.
 */
package com.raltaza.data;

import com.google.gson.reflect.TypeToken;
import com.raltaza.tools.json;

import java.util.HashMap;
import java.util.Map;

/**
 * The tutorial pictures by type: {"pic_first":["url",...],"pic_detail":[...],...}.
 */
public class teachingList {
    Map<String, String[]> items;

    public teachingList(String jsonString) {
        items = json.g().fromJson(jsonString, new TypeToken<Map<String, String[]>>(){}.getType());
        // A null parse result becomes an empty map, so getItem never reads a null map.
        if (items == null)
            items = new HashMap<String, String[]>();
    }

    /**
     * An unknown type has no pictures.
     */
    public String[] getItem(String type) {
        String[] list = items.get(type);
        if (list == null)
            return new String[0];
        return list;
    }
}
