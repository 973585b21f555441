/*
 * Shows a full-screen prompt inviting the user to join an activity, with a decline button, a join
 * button, a tick box and a link to the rules, all sized in code from the screen. onCreate stores
 * the display size in the static fields, derives point from it and then calls init, which relies
 * on that order for every point() call. Each button posts a JSON request through API_Post and
 * branches in onPostExecute: when the server reports no record, the user is sent to
 * Activity_add_member_main_v7 with a type extra and the returned auth_key is kept with
 * Config.setTokens; otherwise the reply is stored through UserDataManager. The buttons close the
 * screen only when the server answers with success "1", and the back key cannot close it.
 */
package com.raltaza.add_Member_v7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import tools.API_Post;
import tools.GlobalVar;

import org.json.JSONException;
import org.json.JSONObject;

import tools.SP;

import tw.com.rensavan.ltn.MainNoticeActivity;
import com.raltaza.news.WebViewActivity;
import tw.com.rensavan.ltn.obj.MemberInfo;
import tw.com.rensavan.ltn.util.Config;
import tw.com.rensavan.ltn.util.UserDataManager;

public class Activity_ask_play_game_v7 extends Activity {
    LinearLayout top_ll;
    LinearLayout bot_ll;
    ImageView iv_add;
    ImageView iv_cancel;
    ImageView iv_check;
    ImageView iv_msg;
    ImageView round;
    boolean is_check = false;
    /**
     * Pixels per layout unit; set in onCreate and read by point().
     */
    double point = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_play_game);
        Log.d("asd", "onCreate: Activity_ask_play_gameActivity_ask_play_gameActivity_ask_play_game");
        getViewDP(this);

        // Screens narrower than 1080:1920 are scaled by width, all others by height; exactly
        // 1080x1920 takes the height branch, giving point = 1920 / 1.83 / 1000 ≈ 1.049.
        if ((1080d / 1920d) > (double) widthPixels / (double) heightPixels) {
            point = widthPixels / 1000d;
            Log.d("asd", "point: ~~~~~~~dd" + widthPixels + "   " + point);
        } else {
            point = (heightPixels / 1.83d) / 1000d;
            Log.d("asd", "point:~~~~~UPUP " + widthPixels + "   " + point);
        }
        init();

    }

    public void init() {


        round = (ImageView) findViewById(R.id.round);
        // The background is 1000 by 1370 units. Its top margin centers it vertically by hand: on
        // 1080x1920, height = point(1370) = 1437 and the margin is 960 - 718 = 242. A picture
        // taller than the screen gets a negative margin.
        RelativeLayout.LayoutParams s_params = new RelativeLayout.LayoutParams(point(1000), point(1370));
        s_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        s_params.setMargins(0, (heightPixels / 2) - (s_params.height / 2), 0, 0);
        round.setLayoutParams(s_params);
        Glide.with(Activity_ask_play_game_v7.this)
                .load(R.drawable.slot_activity_page_home_2023)
                .into(round);

        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        LinearLayout.LayoutParams iv_cancel_params = new LinearLayout.LayoutParams(point(377), point(111));

        iv_cancel.setLayoutParams(iv_cancel_params);
        Glide.with(Activity_ask_play_game_v7.this)
                .load(R.drawable.bu_no_v5)
                .into(iv_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decline asks the server whether this device's GUID already has member data on
                // file.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("token", tw.com.rensavan.ltn.util.Pub.getInstance().getItem("API_TOKEN"));
                    obj.put("device_token", NewsApp.setting().getGUID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = tw.com.rensavan.ltn.util.Config.getconfig("API_HOST") + tw.com.rensavan.ltn.util.Config.getconfig("API_U008_CHECK_USER_BY_GUID");
                new API_Post(Activity_ask_play_game_v7.this, url, obj) {
                    @Override
                    protected void onPostExecute(String o) {
                        super.onPostExecute(o);
                        try {
                            // Called before parsing, so it runs whenever the request returns, even
                            // when the reply is not valid JSON.
                            new SP(Activity_ask_play_game_v7.this).set_last_ask_join_game();
                            JSONObject json_result = new JSONObject(o);
                            if (json_result.getString("success").equals("1")) {//有呼叫到api
                                // getString also accepts a nested object, so an object result
                                // fails this "0" test and falls through to getJSONObject below.
                                if (json_result.getString("result").equals("0")) {//沒有填過資料
                                    Intent intent_to_member_main = new Intent(Activity_ask_play_game_v7.this, Activity_add_member_main_v7.class);
                                    intent_to_member_main.putExtra("type", "no");//代表guid沒有資料
                                    startActivity(intent_to_member_main);
                                    // The auth_key from this reply is stored under the same config
                                    // key as the endpoint that returned it.
                                    tw.com.rensavan.ltn.util.Config.setTokens("API_U008_CHECK_USER_BY_GUID", json_result.getString("auth_key"));
                                    finish();
                                } else {


                                    // Here result is an object with the user's sex, age group and
                                    // location. They are saved as a MemberInfo, the user is marked
                                    // as logged in and registered, and the same values are passed
                                    // to NewsApp.
                                    JSONObject json = json_result.getJSONObject("result");
                                    MemberInfo info = new MemberInfo("", json.getString("user_sex"), json.getString("user_age_group"), json.getString("user_location"), "");
                                    UserDataManager.saveUserInfo(Activity_ask_play_game_v7.this, info, "");
                                    UserDataManager.saveIsLogin(Activity_ask_play_game_v7.this, true);
                                    UserDataManager.saveIsRegister(Activity_ask_play_game_v7.this, "Done");
                                    NewsApp.set_member_info(Activity_ask_play_game_v7.this,
                                            json.getString("user_location"),
                                            json.getString("user_sex"),
                                            json.getString("user_age_group"));


                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            // Bad JSON or a missing key is only printed; the screen then stays
                            // open.
                            e.printStackTrace();
                        }

                    }
                }.execute("");
            }
        });

        iv_add = (ImageView) findViewById(R.id.iv_add);
        LinearLayout.LayoutParams iv_add_params = new LinearLayout.LayoutParams(point(377), point(111));

        iv_add.setLayoutParams(iv_add_params);
        Glide.with(Activity_ask_play_game_v7.this)
                .load(R.drawable.bu_v5)
                .into(iv_add);
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Join shows the ticked picture when the box is unticked, but leaves is_check
                // unchanged.
                if (!is_check) {
                    Glide.with(Activity_ask_play_game_v7.this)
                            .load(R.drawable.box_ok)
                            .into(iv_check);
                }


                // Join checks by user_token whether this user has already taken part.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("token", tw.com.rensavan.ltn.util.Pub.getInstance().getItem("API_TOKEN"));
                    obj.put("user_token", UserDataManager.getUserToken(Activity_ask_play_game_v7.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = tw.com.rensavan.ltn.util.Config.getconfig("API_HOST") + tw.com.rensavan.ltn.util.Config.getconfig("API_U010_CHECK_USER_BY_USER_TOKEN");
                new API_Post(Activity_ask_play_game_v7.this, url, obj) {
                    @Override
                    protected void onPostExecute(String o) {
                        super.onPostExecute(o);
                        try {
                            JSONObject json_result = new JSONObject(o);
                            if (json_result.getString("success").equals("1")) {//有呼叫到api
                                if (json_result.getString("result").equals("0")) {//沒有參加過
                                    Intent intent_to_member_main = new Intent(Activity_ask_play_game_v7.this, Activity_add_member_main_v7.class);
                                    // The type extra is "yes" on this path and "no" on the decline
                                    // path.
                                    intent_to_member_main.putExtra("type", "yes");
                                    startActivity(intent_to_member_main);
                                    tw.com.rensavan.ltn.util.Config.setTokens("API_U010_CHECK_USER_BY_USER_TOKEN", json_result.getString("auth_key"));
                                    finish();
                                } else {
                                    // Already joined: shows the notice screen, saves the joined
                                    // flag and reports the join before closing.
                                    MainNoticeActivity.show(Activity_ask_play_game_v7.this);
                                    UserDataManager.saveJoinActivitiesV7(Activity_ask_play_game_v7.this, true);
                                    GlobalVar.send_join(Activity_ask_play_game_v7.this, true);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }.execute("");
            }
        });

        iv_check = (ImageView) findViewById(R.id.iv_check);
        LinearLayout.LayoutParams iv_check_params = new LinearLayout.LayoutParams(point(43), point(43));

        iv_check.setLayoutParams(iv_check_params);
        Glide.with(Activity_ask_play_game_v7.this)
                .load(R.drawable.box_no_v5)
                .into(iv_check);
        iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // is_check holds the box state; each tap flips it and shows the matching picture.
                is_check = !is_check;
                if (is_check) {
                    Glide.with(Activity_ask_play_game_v7.this)
                            .load(R.drawable.box_ok_v5)
                            .into(iv_check);
                } else {
                    Glide.with(Activity_ask_play_game_v7.this)
                            .load(R.drawable.box_no_v5)
                            .into(iv_check);
                }
            }
        });

        final View parent = (View)iv_check.getParent();
        parent.post( new Runnable() {
            // Post in the parent's message queue to make sure the parent
            // lays out its children before we call getHitRect()
            public void run() {
                final Rect r = new Rect();
                iv_check.getHitRect(r);
                // Grows the hit area by 10 raw pixels on each side, not scaled by point, so the
                // small 43-unit box is easier to hit.
                r.top -= 10;    // increase top hit area
                r.bottom += 10;   // increase bottom hit area
                r.left -= 10;
                r.right += 10;

                // A view holds one TouchDelegate, so this replaces any delegate the parent already
                // had.
                parent.setTouchDelegate( new TouchDelegate( r , iv_check));
            }
        });


        iv_msg = (ImageView) findViewById(R.id.iv_msg);
        LinearLayout.LayoutParams iv_msg_params = new LinearLayout.LayoutParams(point(570), point(41));
        iv_msg.setLayoutParams(iv_msg_params);
        Glide.with(Activity_ask_play_game_v7.this)
                .load(R.drawable.font_v5)
                .into(iv_msg);
        iv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the rules page from the WEB_SLOT_MACHINE config entry in WebViewActivity
                // without finishing this screen.
                WebViewActivity.startActivity(Activity_ask_play_game_v7.this, Config.getconfig("WEB_SLOT_MACHINE"), "活動辦法", true);
            }
        });


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Back returns false without calling super, so the default back handling never starts
            // and only the buttons can close this screen.
            case KeyEvent.KEYCODE_BACK:

                return false;  // always eat it!
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static, so shared by every instance of this class; getViewDP overwrites both on each
     * onCreate.
     */
    public static int widthPixels;
    public static int heightPixels;

    public static void getViewDP(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
    }

    /**
     * Converts layout units to pixels and truncates, e.g. with point = 1.049, point(377) = 395.
     */
    public int point(int i) {
        return (int) (i * point);
    }
}
