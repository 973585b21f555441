/*
 * Wraps the private SharedPreferences file "global" and uses stored timestamps and config
 * intervals to decide when the app may prompt the user to join the game or membership. It also
 * drives the reward request: ask_can_play posts once per new main_key and, on a successful reply,
 * broadcasts the points won with display settings from Config and records the play time. setGroup
 * fetches the user's group and stores it as a ready-made query fragment for getGroup. Every write
 * uses commit, which writes to disk before returning.
 */
package tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.rensavan.ltn.util.Config;
import tw.com.rensavan.ltn.util.Pub;
import tw.com.rensavan.ltn.util.UserDataManager;

public class SP {

    SharedPreferences sp;
    Context context;
    int page_count = 2;

    public SP(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("global", Context.MODE_PRIVATE);
    }

    public void SP_clear() {
        // Removes every key in the file, including the stored main_key, so the next ask_can_play
        // with any non-empty key posts again.
        sp.edit().clear().commit();
    }


    public void ask_continue_game(long param) {
        sp.edit().putLong("ask_continue_game", param).commit();
    }


    /**
     * While ask_join_game has never been stored, this seeds ask_continue_game with 0 and returns
     * true. After that, it returns false only if ask_continue_game was never written, so one call
     * made before any join prompt makes every later call true, because the seeded 0 is not the -1
     * default.
     */
    public boolean ask_continue_game() {
        long last_ask_continue_game = sp.getLong("ask_continue_game", -1);
        long last_ask_join_game = sp.getLong("ask_join_game", -1);

        Log.d("todo2006301", "ask_continue_game");

        if (last_ask_join_game == -1) {
            ask_continue_game(0);
            Log.d("todo2006301", "ask_continue_game:1");
            return true;
        }

        if (last_ask_continue_game == -1) {
            Log.d("todo2006301", "ask_continue_game:2");
            Log.d("todo2006301", "ask_continue_game:4");
            return false;
        } else {
            Log.d("todo2006301", "ask_continue_game:3");
        }

        return true;
    }

    public boolean ask_join_game() {
        long last_ask_join_game = 0;
        try {
            last_ask_join_game = sp.getLong("ask_join_game", 0);
            Date date = new Date();
            String time_space = Config.getconfig("slot_ask_join_date");
            // A non-numeric interval makes parseLong throw, and the catch below returns false.
            long ts = Long.parseLong(time_space);

            boolean canask = false;
            if (last_ask_join_game == 0) {
                canask = true;
            } else if (date.getTime() - last_ask_join_game >= ts * 1000) {
                canask = true;
            }
            return canask;
        } catch (Exception e) {
        }
        return false;
    }

    public void set_last_ask_join_game() {
        Date date = new Date();
        long lat_play_time = date.getTime();
        sp.edit().putLong("ask_join_game", lat_play_time).commit();
    }

    public boolean ask_join_member() {
        long last_ask_join_member = sp.getLong("ask_join_member", 0);
        Date date = new Date();
        String time_space = Config.getconfig("slot_ask_join_date");
        long ts = 0;
        // Unlike ask_join_game, an interval that is not all digits leaves ts at 0, so any stored
        // time not in the future allows the prompt.
        if (time_space.matches("[0-9]+")) {
            ts = Long.parseLong(time_space);
        }

        boolean canask = false;
        if (last_ask_join_member == 0) {
            canask = true;
        } else if (date.getTime() - last_ask_join_member >= ts * 1000) {
            canask = true;
        }
        if (canask) {
            Log.d("asd", "asdasdasd     " + (date.getTime() - last_ask_join_member) + "><" + ts * 1000);
        }
        return canask;
    }

    public void set_last_ask_join_member() {
        Date date = new Date();
        long lat_play_time = date.getTime();
        sp.edit().putLong("ask_join_member", lat_play_time).commit();
    }

    public void set_view_type(String viewType) {
        sp.edit().putString("view_type", viewType).commit();
    }

    public String get_view_type() {
        return sp.getString("view_type", "");
    }

    public boolean this_time_is_can_play_game(String main_key, String channel, String isPush) {
        // Sends the request only for users who joined the activity; the method returns false in
        // every case, and any outcome arrives later through the broadcast.
        if (UserDataManager.getIsJoinActivitiesV7(context)) {
            ask_can_play(main_key, channel, isPush);
        }

        return false;
    }

    public void set_mainkey(String main_key) {
        sp.edit().putString("main_key", main_key).commit();
    }

    public String get_mainkey() {
        return sp.getString("main_key", "");
    }

    public void ask_can_play(final String main_key, String channel, String isPush) {
        Log.d("asd", "main_key: " + main_key);
        // Deduplicates by main_key. The key is stored before the request is sent, so a repeat with
        // the same key returns here even if the earlier request failed. An empty key also returns
        // here while no key is stored, because get_mainkey defaults to "".
        if (main_key.equals(get_mainkey())) {
            return;
        } else {
            set_mainkey(main_key);
        }


        final JSONObject jb = new JSONObject();
        try {
            jb.put("token", Pub.getInstance().getItem("API_TOKEN"));
            jb.put("device_token", Config.getTokens("NOW_DEVICE_TOKEN"));
            jb.put("user_token", UserDataManager.getUserToken(context));
            jb.put("group_no", main_key);
            jb.put("machine_type", 1);
            jb.put("timezone", GlobalVar.timezone);
            jb.put("channel", channel);
            jb.put("ispush", isPush);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        final String get_url = Config.getconfig("API_HOST") + Config.getconfig("API_A004_ACTIVE_SLOT_ONE_RECEIVE_POINT");
        Log.d("asd", "API_HOST_: ~~~~~~");
        Log.d("asd", "API_HOST_: " + Config.getconfig("API_HOST"));
        Log.d("asd", "API_HOST_: " + Config.getconfig("API_A004_ACTIVE_SLOT_ONE_RECEIVE_POINT"));
        Log.d("asd", "ask_can_play: " + get_url);
        API_Post api_mission = new API_Post(context, get_url, jb) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // A failed request hands over "notConnection" or other non-JSON text, which
                    // makes this throw; the catch below only prints it, so nothing is broadcast or
                    // recorded.
                    JSONObject jbb = new JSONObject(s);


                    if (!main_key.equals("")) {
                        // Logs the URL and the full payload as log type 999 for any parseable
                        // reply, before success is checked.
                        GlobalVar.send_log(context, "999", "0", get_url + "   " + jb.toString(), "1");
                    }

                    if (jbb.getString("success").equals("1")) {
                        Date date = new Date();
                        long lat_play_time = date.getTime();


                        Intent intent = new Intent(GlobalVar.BROADCAST_ACTION);
                        // setPackage limits delivery to receivers in that one package.
                        intent.setPackage("com.raltaza.news");
                        JSONObject result = jbb.getJSONObject("result");
                        // getString throws if result or win is missing, which skips the broadcast
                        // and the last_play_game write.
                        intent.putExtra("point", result.getString("win"));
                        intent.putExtra("gravity", Config.getconfig("gold_position"));
                        Log.d("asd", "gold_offset: " + Config.getconfig("gold_offset"));
                        intent.putExtra("offset", Config.getconfig("gold_offset"));
                        intent.putExtra("duration", Config.getconfig("gold_speed"));
                        intent.putExtra("canclick", Config.getconfig("gold_info_click"));
                        context.sendBroadcast(intent);

                        // Recorded only after a broadcast was sent.
                        sp.edit().putLong("last_play_game", lat_play_time).commit();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        api_mission.execute(new String[]{""});

    }

    public void setGroup(String url) {
        Log.d("asd", "setGroup: " + url);
        // Only logged-in users fetch a group; otherwise the stored value stays as it was.
        if (UserDataManager.getIsLogin(context)) {
            GetAPI getAPI = new GetAPI(context, url) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        Log.d("asd", "group: " + s);
                        JSONObject jb = new JSONObject(s);
                        // Stored with the "&group=" prefix so it can be appended to a query string
                        // as is; getGroup returns "" when no group was ever stored.
                        sp.edit().putString("user_group", "&group=" + jb.getString("group")).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            getAPI.execute(new String[]{""});
        }

    }

    public String getGroup() {
        return sp.getString("user_group", "");
    }


}
