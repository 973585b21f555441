package tw.com.rensavan.ltn.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The member API's addresses (a built-in table), the slot game's config from the draw server
 * (every other key), the auth keys the member API hands out per step, and the cookie jar of the
 * shared OkHttp client. A key that is in neither table gives "".
 */
public class Config {
    private static final Map<String, String> table = new HashMap<String, String>();
    private static Map<String, String> drawConfig = new HashMap<String, String>();
    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static CookieJar cookieManger;

    static {
        table.put("API_HOST", "https://member.newsportal.example");
        table.put("API_U002_LOGIN", "/api/U002");
        table.put("API_U003_ACTIVE_SEND_SMS", "/api/U003");
        table.put("API_U004_ACTIVE_VERIFY_SMS", "/api/U004");
        table.put("API_U008_CHECK_USER_BY_GUID", "/api/U008");
        table.put("API_U009_INSERT_APP_USER_GUID", "/api/U009");
        table.put("API_U010_CHECK_USER_BY_USER_TOKEN", "/api/U010");
        table.put("API_U012_ACTIVE_SHARE_CODE_VERIFY", "/api/U012");
        table.put("API_A004_ACTIVE_SLOT_ONE_RECEIVE_POINT", "/api/A004");
        table.put("API_A010_ACTIVE_SLOT_LOG_RECORD", "/api/A010");
        table.put("API_A012_ACTIVE_SLOT_LOGIN_FROM_NOTIFICATION", "/api/A012");
    }

    public static String getconfig(String key) {
        if (table.containsKey(key))
            return table.get(key);
        String value = drawConfig.get(key);
        return value == null ? "" : value;
    }

    /**
     * SlotMachines hands in the draw server's config here.
     */
    public static void setconfig(Map<String, String> config) {
        drawConfig = config;
    }

    /**
     * The auth_key a member API step answered with, kept for the next step.
     */
    public static void setTokens(String name, String value) {
        tokens.put(name, value);
    }

    public static String getTokens(String name) {
        String value = tokens.get(name);
        return value == null ? "" : value;
    }

    /**
     * The auth_data sent beside an auth_key: the key Base64-decoded.
     */
    public static String getDecode(String name) {
        return new String(Base64.decode(getTokens(name), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static CookieJar getCookieManger() {
        if (cookieManger == null)
            cookieManger = new CookieManger();
        return cookieManger;
    }

    /**
     * Keeps the cookies the servers set for as long as the process lives.
     */
    static class CookieManger implements CookieJar {
        private final List<Cookie> cookies = new ArrayList<Cookie>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
            for (Cookie cookie : list) {
                // a cookie of the same name, domain and path replaces the one kept
                Iterator<Cookie> it = cookies.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path()))
                        it.remove();
                }
                cookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<Cookie>();
            long now = System.currentTimeMillis();
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() < now)
                    it.remove();
                else if (cookie.matches(url))
                    result.add(cookie);
            }
            return result;
        }
    }
}
