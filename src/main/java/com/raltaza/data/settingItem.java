package com.raltaza.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltaza.tools.json;

import java.util.ArrayList;

/**
 * The app's stored settings and cached server data, in the SharedPreferences file "setting".
 * Strings nobody has stored read as "".
 */
public class settingItem {
    Context mContext;
    SharedPreferences sp;

    public settingItem(Context context) {
        mContext = context;
        sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    String get(String key) {
        return sp.getString(key, "");
    }

    void set(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    // The device GUID the big-data server hands out.
    public String getGUID() {
        return get("GUID");
    }

    public void setGUID(String guid) {
        set("GUID", guid);
    }

    public void setConfig(String config) {
        set("Config", config);
    }

    public String getTeaching() {
        return get("Teaching");
    }

    public void setTeaching(String teaching) {
        set("Teaching", teaching);
    }

    public String getDFP() {
        return get("DFP");
    }

    public void setDFP(String dfp) {
        set("DFP", dfp);
    }

    public String getLeftMenu() {
        return get("LeftMenu");
    }

    public void setLeftMenu(String leftmenu) {
        set("LeftMenu", leftmenu);
    }

    // The region of the local-news channel (a locationid).
    public String getLocalMenu() {
        return get("LocalMenu");
    }

    public void setLocalMenu(String localmenu) {
        set("LocalMenu", localmenu);
    }

    // The "my news" categories chosen: their ids, comma-separated ("" = all).
    public String getMyNewsMenu() {
        return get("MyNewsMenu");
    }

    public void setMyNewsMenu(String ids) {
        set("MyNewsMenu", ids);
    }

    public String getBackgroudPhoto() {
        return get("BackgroudPhoto");
    }

    // 0 opens the first channel, 1 "my news".
    public int getDefaultPage(int defaultPage) {
        return sp.getInt("DefaultPage", defaultPage);
    }

    public void setDefaultPage(int page) {
        setInt("DefaultPage", page);
    }

    // 1 once the promotional web page has been opened in this run of the app.
    public boolean getOpenWebPage() {
        return sp.getInt("OpenWebPage", 0) == 1;
    }

    public void setOpenWebPage(int open) {
        setInt("OpenWebPage", open);
    }

    public int getShortcut() {
        return sp.getInt("Shortcut", 0);
    }

    public void setShortcut(int shortcut) {
        setInt("Shortcut", shortcut);
    }

    // The push state the server has: 1 on, 2 off.
    public int getSentToken(int defaultStatus) {
        return sp.getInt("SentToken", defaultStatus);
    }

    public void setSentToken(int status) {
        setInt("SentToken", status);
    }

    // The R.id.tab_fontsize_* button of the article font size.
    public int getFontSize(int defaultId) {
        return sp.getInt("FontSize", defaultId);
    }

    public void setFontSize(int id) {
        setInt("FontSize", id);
    }

    public boolean ReadTutorial() {
        return sp.getBoolean("ReadTutorial", false);
    }

    public void setReadTutorial(boolean read) {
        sp.edit().putBoolean("ReadTutorial", read).apply();
    }

    /**
     * Stores the realtime categories. byUser true: the order the user chose. false: the server's
     * list; once the user has chosen an order, the server's categories keep that order (matched
     * by url), and new ones follow in the server's order; categories the server dropped go.
     */
    public void setCaterolog(cateItem[] items, boolean byUser) {
        if (!byUser && sp.getBoolean("CaterologByUser", false)) {
            ArrayList<cateItem> list = new ArrayList<cateItem>();
            for (cateItem old : getCaterolog()) {
                for (cateItem item : items) {
                    if (item.url.equals(old.url)) {
                        list.add(item);
                        break;
                    }
                }
            }
            for (cateItem item : items) {
                if (!list.contains(item))
                    list.add(item);
            }
            items = list.toArray(new cateItem[0]);
        }
        sp.edit().putString("Caterolog", json.SerializeObject(items))
                .putBoolean("CaterologByUser", byUser || sp.getBoolean("CaterologByUser", false))
                .apply();
    }

    public cateItem[] getCaterolog() {
        String s = get("Caterolog");
        if (s.isEmpty())
            return new cateItem[0];
        return json.DeserializeObject(s, cateItem[].class);
    }

    // A tablet: the smallest screen width is 600dp or more.
    public boolean IsTablet() {
        return mContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
