package com.raltaza.tools;

import android.net.Uri;
import android.util.Log;

import com.raltaza.news.NewsApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Request;

import tools.GlobalVar;

/**
 * The "big data" page-view beacon: one GET to the ri_server URL with the params as query string
 * and the cookies (values URL-encoded) in a Cookie header. The device GUID goes along as cookie ltn_guid; the server
 * answers {"guid":"..."}, and a device without a GUID takes that one into the settings. The
 * finish listener hears the reply (or "ERR...") on the main thread.
 */
public class webbigdata {
    private Map<String, String> params = new LinkedHashMap<String, String>();
    private Map<String, String> cookies = new LinkedHashMap<String, String>();
    private weblistener finish;

    public void setParam(String name, String value) {
        params.put(name, value);
    }

    public void setCookie(String name, String value) {
        cookies.put(name, value);
    }

    public void setFinish(weblistener listener) {
        finish = listener;
    }

    public void execute() {
        HttpUrl.Builder url = HttpUrl.get(NewsApp.getURLs("ri_server")).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }

        String guid = NewsApp.setting().getGUID();
        if (!guid.isEmpty())
            cookies.put("ltn_guid", guid);
        StringBuilder cookie = new StringBuilder();
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            if (cookie.length() > 0) cookie.append("; ");
            // header values must be ASCII: the values (e.g. "大圖") go URL-encoded in UTF-8
            cookie.append(e.getKey()).append('=').append(Uri.encode(e.getValue()));
        }

        Request.Builder request = new Request.Builder().url(url.build());
        if (cookie.length() > 0)
            request.header("Cookie", cookie.toString());

        // The shared cookie jar would replace this Cookie header, so the beacon goes without it.
        webget.execute(GlobalVar.getOkHttpClient().newBuilder().cookieJar(CookieJar.NO_COOKIES).build(),
                request.build(), new weblistener() {
                    @Override
                    public void onFinish(String res) {
                        done(res);
                    }
                });
    }

    private void done(String res) {
        Log.d("webbigdata", res);
        if (!res.startsWith("ERR") && NewsApp.setting().getGUID().isEmpty()) {
            try {
                String guid = new JSONObject(res).optString("guid");
                if (!guid.isEmpty())
                    NewsApp.setting().setGUID(guid);
            } catch (JSONException e) {
                Log.d("webbigdata", e.toString());
            }
        }
        if (finish != null)
            finish.onFinish(res);
    }
}
