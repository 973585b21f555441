package com.raltaza.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.raltaza.news.NewsApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tw.com.rensavan.ltn.util.Config;

/**
 * The slot game's ("拉霸") config: the draw server's reply, a flat JSON object of strings, which
 * Config.getconfig reads. The last good reply is stored, so an earlier run's config is at hand
 * until this run gets a fresh one.
 */
public class SlotMachines {

    public interface Callback {
        /**
         * state is "ready" once this run has a config from the draw server, else the failed
         * reply ("ERR...").
         */
        void doThing(String state);
    }

    private static SlotMachines instance;
    // whether this run has got the config from the draw server
    private static boolean configReady = false;

    private SharedPreferences sp;

    private SlotMachines(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("slot_machines", Context.MODE_PRIVATE);
        load(sp.getString("config", ""));
    }

    public static SlotMachines getInstance(Context context) {
        if (instance == null)
            instance = new SlotMachines(context);
        return instance;
    }

    /**
     * At app start: nothing of the game is known yet; getInstance brings back the stored config.
     */
    public static void slotconfiginit() {
        instance = null;
        configReady = false;
        Config.setconfig(new HashMap<String, String>());
    }

    /**
     * Takes the draw server's reply; an "ERR..." reply or one that is not a JSON object is
     * ignored.
     */
    public void setconfig(String raw) {
        if (raw.startsWith("ERR"))
            return;
        if (load(raw)) {
            sp.edit().putString("config", raw).commit();
            configReady = true;
        }
    }

    /**
     * Calls back at once when this run has the config; otherwise it fetches it first.
     */
    public void getConfig(final Callback callback) {
        if (configReady) {
            callback.doThing("ready");
            return;
        }
        webget.execute(NewsApp.getURLs("darw_config"), new weblistener() {
            @Override
            public void onFinish(String res) {
                setconfig(res);
                callback.doThing(configReady ? "ready" : res);
            }
        });
    }

    private static boolean load(String raw) {
        try {
            JSONObject jb = new JSONObject(raw);
            Map<String, String> config = new HashMap<String, String>();
            Iterator<String> keys = jb.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                config.put(key, jb.getString(key));
            }
            Config.setconfig(config);
            return true;
        } catch (JSONException e) {
            Log.d("slot", "config: " + e);
            return false;
        }
    }
}
