package tw.com.rensavan.ltn.util;

import android.content.Context;
import android.content.SharedPreferences;

import tw.com.rensavan.ltn.obj.MemberInfo;

/**
 * The member's state on this device: profile, user token, login and registration flags and
 * whether the member joined the slot campaign. Strings default to "", flags to false.
 */
public class UserDataManager {

    static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    /**
     * phone is kept as the member's cellphone. The profile also goes to the PrefConstant keys the
     * ad requests target by.
     */
    public static void saveUserInfo(Context context, MemberInfo info, String phone) {
        sp(context).edit()
                .putString("cellphone", phone)
                .putString("gender", info.getGender())
                .putString("age_range", info.getAgeRange())
                .putString("address", info.getAddress())
                .commit();
        PrefConstant.putString(context, "user_sex", info.getGender());
        PrefConstant.putString(context, "user_age_range", info.getAgeRange());
        PrefConstant.putString(context, "user_address", info.getAddress());
    }

    public static MemberInfo getUserInfo(Context context) {
        SharedPreferences sp = sp(context);
        return new MemberInfo(sp.getString("cellphone", ""), sp.getString("gender", ""),
                sp.getString("age_range", ""), sp.getString("address", ""), "");
    }

    public static void saveUserToken(Context context, String userToken) {
        sp(context).edit().putString("user_token", userToken).commit();
    }

    public static String getUserToken(Context context) {
        return sp(context).getString("user_token", "");
    }

    public static void saveIsLogin(Context context, boolean isLogin) {
        sp(context).edit().putBoolean("is_login", isLogin).commit();
    }

    public static boolean getIsLogin(Context context) {
        return sp(context).getBoolean("is_login", false);
    }

    /**
     * "Done" once the device is registered as a member.
     */
    public static void saveIsRegister(Context context, String isRegister) {
        sp(context).edit().putString("is_register", isRegister).commit();
    }

    public static void saveJoinActivitiesV7(Context context, boolean join) {
        sp(context).edit().putBoolean("join_activities_v7", join).commit();
    }

    public static boolean getIsJoinActivitiesV7(Context context) {
        return sp(context).getBoolean("join_activities_v7", false);
    }
}
