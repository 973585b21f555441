/*
 * Sends a form-encoded POST on a background thread and hands the reply text to onPostExecute on
 * the main thread, where callers override it to parse the reply. Each key of the JSON payload
 * becomes one form field. httppost returns the sentinel "notConnection" when the request fails,
 * and doInBackground repeats the call while it sees that sentinel.
 */
package tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class API_Post extends AsyncTask<String, Integer, String> {
    String api;
    Context context;
    JSONObject jb;
    /**
     * Counts retries after the first attempt. With maxTimeoutTimes at 3, the loop retries at
     * counts 0, 1 and 2 and breaks at 3, so a request is tried at most four times.
     */
    int timeoutTimes = 0;
    int maxTimeoutTimes = 3;

    public API_Post(Context context, String api, JSONObject jb) {
        this.api = api;
        this.context = context;
        this.jb = jb;
        Log.d("asd", "post: " + api);
        // only the field names are logged, the values carry tokens
        Log.d("asd", "value: " + (jb == null ? null : jb.names()));
    }

    @Override
    protected String doInBackground(String... strings) {
        String finaString = httppost(api, jb);
        // A reply body that is literally "notConnection" is treated the same as a failure and
        // retried.
        while (finaString.equals("notConnection")) {
            if (timeoutTimes < maxTimeoutTimes) {
                finaString = httppost(api, jb);
                timeoutTimes++;
            } else {
                break;
            }
        }
        return finaString;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.d("asd", "result: " + s);
    }

    private String httppost(String api, JSONObject jb) {
        String finaString = "notConnection";

        try {
            OkHttpClient client = GlobalVar.getOkHttpClient();

            FormBody.Builder formBuilder = new FormBody.Builder();
            Iterator<?> keys = jb.keys();
            // A JSONException stops the loop, but the request is still sent with the fields added
            // so far.
            try {
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = jb.getString(key);
                    formBuilder.add(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody formBody = formBuilder.build();

            Log.d("asd", "httppost: " + api);

            Request request = new Request.Builder()
                    .url(api)
                    .post(formBody)
                    .build();

            Response response = client.newCall(request).execute();

            finaString = response.body().string();

        } catch (SocketTimeoutException e) {
            // connection problems leave "notConnection" so the caller retries
        } catch (UnknownHostException e) {

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            // Other I/O failures also leave the sentinel in place, so they are retried too.
            e.printStackTrace();
        }
        return finaString;
    }
}
