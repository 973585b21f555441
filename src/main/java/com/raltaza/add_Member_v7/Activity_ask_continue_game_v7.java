/*
 * Shows an invitation screen scaled to the display, with a join button, a checkbox and a rules
 * link. onCreate reads the display size into static fields and derives the scale factor point, and
 * init sizes each view through point(int). Join asks the server whether the stored user token is
 * registered. A result of "0" opens the sign-up flow with type "yes" and stores the new auth_key,
 * while any other result shows the notice screen and records that the user joined. Users who have
 * already joined see the join, rules and checkbox views hidden.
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
import com.raltaza.news.R;
import tools.API_Post;
import tools.GlobalVar;

import org.json.JSONException;
import org.json.JSONObject;

import tools.SP;

import tw.com.rensavan.ltn.MainNoticeActivity;
import com.raltaza.news.WebViewActivity;
import tw.com.rensavan.ltn.util.Config;
import tw.com.rensavan.ltn.util.Pub;
import tw.com.rensavan.ltn.util.UserDataManager;

public class Activity_ask_continue_game_v7 extends Activity {

    /**
     * Raw pixel size of the default display, written by getViewDP. Both fields are static, so any
     * caller of getViewDP overwrites them.
     */
    public static int widthPixels;
    public static int heightPixels;

    ImageView iv_msg, iv_cancel, iv_add, iv_check, round;
    LinearLayout top_ll, bot_ll;

    boolean is_check = false;

    /**
     * Scale factor that turns layout units into pixels. It is set in onCreate before init, which
     * reads it through point(int).
     */
    double point = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        // Must run before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.activity_ask_continue_game);
        Log.d("asd", "onCreate: Activity_ask_play_gameActivity_ask_play_gameActivity_ask_play_game");

        getViewDP(Activity_ask_continue_game_v7.this);
        double ratio = (double) widthPixels / heightPixels;
        // Scale by width on screens narrower than 9:16, otherwise by height
        if (0.5625 > ratio) {
            // On 1080x2400 the ratio is 0.45, so point is 1.08 and point(1000) gives 1080, the
            // full width.
            point = widthPixels / 1000.0;
            Log.d("asd", "point: ~~~~~~~dd" + widthPixels + "   " + point);
        } else {
            // On 1080x1920 the ratio equals 0.5625, so this branch runs: 1920 / 1.83 / 1000 is
            // about 1.049, and point(1000) gives 1049.
            point = heightPixels / 1.83 / 1000.0;
            Log.d("asd", "point:~~~~~UPUP " + widthPixels + "   " + point);
        }
        init();
    }

    public void init() {
        round = (ImageView) findViewById(R.id.round);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point(1000), point(1370));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top margin centers the image vertically. With a height of 1920 and point about
        // 1.049, the image height is 1437, so the margin is 960 - 718 = 242.
        params.setMargins(0, heightPixels / 2 - params.height / 2, 0, 0);
        round.setLayoutParams(params);
        Glide.with(Activity_ask_continue_game_v7.this).load(R.drawable.mm07_2021_open_bg).into(round);

        new SP(Activity_ask_continue_game_v7.this).ask_continue_game(0);

        iv_cancel = (ImageView) findViewById(R.id.ad_close); //cancel
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        iv_add = (ImageView) findViewById(R.id.iv_add); //add 新增按鈕
        LinearLayout.LayoutParams l_iv_add = new LinearLayout.LayoutParams(point(377), point(111));
        iv_add.setLayoutParams(l_iv_add);
        Glide.with(Activity_ask_continue_game_v7.this).load(R.drawable.bu_v5).into(iv_add);
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping join switches the checkbox to the box_ok image without changing
                // is_check, so a later tap on the checkbox still treats it as unchecked.
                if (!is_check)
                    Glide.with(Activity_ask_continue_game_v7.this).load(R.drawable.box_ok).into(iv_check);
                JSONObject jsonObject = new JSONObject();
                String api_url;
                try {
                    jsonObject.put("token", Pub.getInstance().getItem("API_TOKEN"));
                    jsonObject.put("user_token", UserDataManager.getUserToken(Activity_ask_continue_game_v7.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                api_url = Config.getconfig("API_HOST") + Config.getconfig("API_U010_CHECK_USER_BY_USER_TOKEN");
                new API_Post(Activity_ask_continue_game_v7.this, api_url, jsonObject) {
                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A success value other than "1", or a reply that fails to parse,
                            // leaves this screen open with no feedback.
                            if (jsonObject.getString("success").equals("1")) {
                                if (jsonObject.getString("result").equals("0")) {
                                    Intent intent = new Intent(Activity_ask_continue_game_v7.this, Activity_add_member_main_v7.class);
                                    intent.putExtra("type", "yes");
                                    startActivity(intent);
                                    // The auth_key is stored under the U010 name, which the SMS
                                    // screen reads as authentication for its send and verify
                                    // requests.
                                    Config.setTokens("API_U010_CHECK_USER_BY_USER_TOKEN", jsonObject.getString("auth_key"));
                                    finish();
                                } else {
                                    MainNoticeActivity.show(Activity_ask_continue_game_v7.this);
                                    UserDataManager.saveJoinActivitiesV7(Activity_ask_continue_game_v7.this, true);
                                    // A registered user is marked as joined both in local storage
                                    // and through GlobalVar.send_join before the screen closes.
                                    GlobalVar.send_join(Activity_ask_continue_game_v7.this, true);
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

        iv_check = (ImageView) findViewById(R.id.iv_check); //check
        LinearLayout.LayoutParams l_iv_check = new LinearLayout.LayoutParams(point(43), point(43));
        iv_check.setLayoutParams(l_iv_check);
        Glide.with(Activity_ask_continue_game_v7.this).load(R.drawable.box_no_v5).into(iv_check);
        iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_check = !is_check;
                if (is_check)
                    Glide.with(Activity_ask_continue_game_v7.this).load(R.drawable.box_ok_v5).into(iv_check);
                else
                    Glide.with(Activity_ask_continue_game_v7.this).load(R.drawable.box_no_v5).into(iv_check);
            }
        });
        final View parent = (View) iv_check.getParent();
        // Posting defers the work until after layout, so getHitRect returns the checkbox's real
        // bounds rather than zeros.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                iv_check.getHitRect(r);
                // The hit area grows by 10 px on every side; a 43x43 px box becomes 63x63 px. A
                // parent holds only one TouchDelegate, so setting another replaces this one.
                r.top -= 10;
                r.bottom += 10;
                r.left -= 10;
                r.right += 10;
                parent.setTouchDelegate(new TouchDelegate(r, iv_check));
            }
        });

        iv_msg = (ImageView) findViewById(R.id.iv_msg); //msg
        LinearLayout.LayoutParams l_iv_msg = new LinearLayout.LayoutParams(point(570), point(41));
        iv_msg.setLayoutParams(l_iv_msg);
        Glide.with(Activity_ask_continue_game_v7.this).load(R.drawable.font_v5).into(iv_msg);
        iv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.startActivity(Activity_ask_continue_game_v7.this, Config.getconfig("WEB_SLOT_MACHINE"), "活動辦法", true);
            }
        });

        // Already-joined users only see the background image and the close button, because the
        // join, rules and checkbox views are hidden.
        if (UserDataManager.getIsJoinActivitiesV7(this)) {
            Log.d("todo2006301", "join=true");
            iv_add.setVisibility(View.GONE);
            iv_msg.setVisibility(View.GONE);
            iv_check.setVisibility(View.GONE);
        } else {
            Log.d("todo2006301", "join=false");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key skips super.onKeyDown, so the default handling that would close the
        // activity is not started. Other keys pass through.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    /**
     * The context must be an Activity, because the cast is used to reach its WindowManager.
     */
    public static void getViewDP(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
    }

    /**
     * Multiplies before truncating toward zero, so with point 1.049 a 43-unit view becomes 45 px.
     */
    public int point(int a) {
        return ((int) (point * a));
    }

}
