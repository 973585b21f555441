/*
 * Holds process-wide static state and helpers built on it: screen size, timezone, a notification
 * flag and one shared OkHttpClient. getOkHttpClient creates the client lazily on first use, and
 * API_Post and GetAPI send every request through it, so they share its timeouts and cookie jar.
 * send_log and send_join build a token-bearing JSON payload and post it through API_Post without
 * waiting for the reply. downloadFile is a blocking download, and getViewDP caches an Activity's
 * display size.
 */
package tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.rensavan.ltn.util.Config;
import tw.com.rensavan.ltn.util.Pub;
import tw.com.rensavan.ltn.util.UserDataManager;

public class GlobalVar {
    /**
     * Action of the broadcast that SP.ask_can_play sends after a successful reward reply.
     */
    public static final String BROADCAST_ACTION = "com.raltaza.news.MYBROADCAST01";
    public static int heightPixels;
    public static int widthPixels;
    public static OkHttpClient okHttpClient;
    public static long timezone;
    /**
     * "true" when the app was opened from a notification, "false" otherwise; null until the first
     * Home of the process sets it.
     */
    public static String IsGCM;


    /**
     * Builds the client once, with 30-second connect, write and read timeouts and the cookie jar
     * from Config; later calls return the same instance, so every request shares that cookie jar.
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
     * error_code is sent under the slot_id field. The payload is posted asynchronously, and the
     * override adds nothing, so the reply is only logged by API_Post.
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
        // execute runs doInBackground on a worker thread and returns at once; API_Post never reads
        // the string argument.
        api_mission.execute(new String[]{""});


    }

    /**
     * caller only names the place that changes the flag, for the log.
     */
    public static void set_IsGCM(String caller, String value) {
        Log.d("IsGCM", caller + ": " + value);
        IsGCM = value;
    }

    /**
     * Saves the file at url as dirPath/fileName. It is written under a temporary name first, so a
     * failed download leaves no partial file behind under fileName.
     */
    public static void downloadFile(String url, String dirPath, String fileName) throws IOException {
        // Reading the status blocks on the network, so this must not run on the Android main
        // thread.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            File part = new File(dirPath, fileName + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                // Copies in 8192-byte chunks. read returns -1 only at end of stream and may fill
                // less than the buffer, so only n bytes are written each time.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            } finally {
                // A failed copy leaves the .part file in dirPath; the next download with the same
                // name overwrites it, since FileOutputStream truncates.
                out.close();
                in.close();
            }
            if (!part.renameTo(new File(dirPath, fileName)))
                throw new IOException("cannot save " + fileName);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Tells the server whether the member takes part in the slot campaign. As with send_log, the
     * reply is only logged.
     */
    public static void send_join(Context context, boolean join) {

        JSONObject jb = new JSONObject();
        try {
            jb.put("token", Pub.getInstance().getItem("API_TOKEN"));
            jb.put("user_token", UserDataManager.getUserToken(context));
            // The flag is sent as the string "1" or "0", not as a JSON boolean.
            jb.put("join", join ? "1" : "0");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        String api = Config.getconfig("API_HOST") + "/api/A011";
        API_Post api_mission = new API_Post(context, api, jb);
        api_mission.execute(new String[]{""});
    }

    public static void getViewDP(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // The context must be an Activity, or the cast throws ClassCastException; the sizes land
        // in the static pixel fields.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
    }
}
