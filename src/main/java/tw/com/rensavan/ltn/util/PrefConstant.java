package tw.com.rensavan.ltn.util;

import android.content.Context;

/**
 * Plain values kept in the "PrefConstant" preferences file, e.g. the member's user_sex,
 * user_age_range and user_address that the ad requests target by.
 */
public class PrefConstant {
    private static final String PREF_NAME = "PrefConstant";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
