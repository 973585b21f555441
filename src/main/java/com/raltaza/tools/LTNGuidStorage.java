package com.raltaza.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltaza.news.NewsApp;

/**
 * Keeps the device GUID apart from the app's settings, in a store of its own, so the device keeps
 * its GUID when the settings are lost.
 */
public class LTNGuidStorage {
    SharedPreferences sp;

    LTNGuidStorage(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("ltn_guid", Context.MODE_PRIVATE);
    }

    public static LTNGuidStorage getInstance(Context context) {
        return new LTNGuidStorage(context);
    }

    /**
     * An empty GUID (the beacon failed) is not stored.
     */
    public void setguid(String guid) {
        if (!guid.isEmpty())
            sp.edit().putString("guid", guid).commit();
    }

    /**
     * Gives the settings the stored GUID when they have none.
     */
    public void InitGuid() {
        String guid = sp.getString("guid", "");
        if (!guid.isEmpty() && NewsApp.setting().getGUID().isEmpty())
            NewsApp.setting().setGUID(guid);
    }
}
