package tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.rensavan.ltn.util.Config;
import tw.com.rensavan.ltn.util.Pub;
import tw.com.rensavan.ltn.util.UserDataManager;

public class GlobalVar {
    public static final String BROADCAST_ACTION = "com.raltaza.news.MYBROADCAST01";
    public static int heightPixels;
    public static int widthPixels;
    public static OkHttpClient okHttpClient;
    /**
     * Sent as-is by ask_can_play; it stays 0 until something assigns it.
     */
    public static long timezone;


    /**
     * One client is built on first call and shared by API_Post and GetAPI. They therefore share
     * the 30-second timeouts and the cookie jar from Config.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null)
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(Config.getCookieManger())
                    .build();
        return okHttpClient;
    }

    /**
     * The server reply is only logged by API_Post; nothing waits for it. error_code is sent as
     * slot_id.
     */
    public static void send_log(Context context, String logtype, String error_code, String message, String slot_type) {

        JSONObject jb = new JSONObject();
        try {
            jb.put("token", Pub.getInstance().getItem("API_TOKEN"));
            jb.put("log_type", logtype);
            jb.put("user_token", UserDataManager.getUserToken(context));
            jb.put("slot_id", error_code);
            jb.put("message", message);
            jb.put("slot_type", slot_type);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        String api = Config.getconfig("API_HOST") + Config.getconfig("API_A010_ACTIVE_SLOT_LOG_RECORD");
        Log.d("asd", "ask_can_play: " + api);
        API_Post api_mission = new API_Post(context, api, jb) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        };
        api_mission.execute(new String[]{""});


    }

    public static void getViewDP(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // context must be an Activity; any other Context throws ClassCastException here.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
    }
}
