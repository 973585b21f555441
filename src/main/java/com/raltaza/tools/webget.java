package com.raltaza.tools;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tools.GlobalVar;

/**
 * GETs a URL on OkHttp's threads and hands the body to the listener on the main thread, because
 * the listeners touch views. A failure is passed on as "ERR:" plus the reason; an empty body
 * arrives as "".
 */
public class webget {
    public static void execute(String url, final weblistener listener) {
        Log.d("webget", url);
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // not an http(s) URL, e.g. "" when a config key is missing
            deliver(listener, "ERR:" + e.getMessage());
            return;
        }
        execute(GlobalVar.getOkHttpClient(), request, listener);
    }

    /** The same for a request built by the caller, sent through the given client. */
    static void execute(OkHttpClient client, Request request, final weblistener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, "ERR:" + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String res;
                try {
                    if (response.isSuccessful())
                        res = response.body().string();
                    else
                        res = "ERR:" + response.code();
                } catch (IOException e) {
                    res = "ERR:" + e;
                } finally {
                    response.close();
                }
                deliver(listener, res);
            }
        });
    }

    private static void deliver(final weblistener listener, final String res) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(res);
            }
        });
    }
}
