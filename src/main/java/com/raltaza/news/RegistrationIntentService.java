package com.raltaza.news;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import tools.GlobalVar;

/**
 * Turns this device's push notifications on or off at the news server. The int extra "status"
 * is 1 to register the device (push on) and 2 to switch it off. A reply with success "1" stores
 * the status as the sent-token state, which the settings rows show. Either way
 * "registrationComplete" is sent, locally for SettingIcon and as a package broadcast for the
 * tablet screen.
 */
public class RegistrationIntentService extends JobIntentService {
    static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        int status = intent.getIntExtra("status", 1);
        FormBody.Builder form = new FormBody.Builder();
        form.add("device_token", NewsApp.setting().getGUID());
        String url;
        // Push on registers the device; push off only switches it off.
        if (status == 1) {
            url = NewsApp.getURLs("notificationregister");
        } else {
            url = NewsApp.getURLs("notificationdeviceenable");
            form.add("enable", "0");
        }
        Log.d("RegIntentService", String.format("status=%d %s", status, url));
        try {
            Request request = new Request.Builder().url(url).post(form.build()).build();
            Response response = GlobalVar.getOkHttpClient().newCall(request).execute();
            JSONObject result = new JSONObject(response.body().string());
            if (result.getString("success").equals("1")) {
                NewsApp.setting().setSentToken(status);
            }
        } catch (Exception e) {
            Log.d("RegIntentService", e.toString());
        }

        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        Intent packageBroadcast = new Intent("registrationComplete");
        packageBroadcast.setPackage("com.raltaza.news");
        sendBroadcast(packageBroadcast);
    }
}
