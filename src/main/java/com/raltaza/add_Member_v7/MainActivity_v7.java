/*
 * Main page of the activity, with a header picture, a rules button, a member-data button and a
 * join switch. onCreate records the screen size for Util, runs the activity check and sizes the
 * header, while onResume rebuilds the switch state from UserDataManager each time the page returns
 * to the front. The member button and turning the switch on both go through join_game, which asks
 * the server by user_token whether the user has joined; its num argument only decides whether an
 * already-joined user sees a dialog. Turning the switch off is handled locally, with no request.
 */
package com.raltaza.add_Member_v7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.bumptech.glide.Glide;
import com.raltaza.news.BaseActivity;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import tools.API_Post;
import tools.GlobalVar;
import com.raltaza.tools.ChromeCustomTabsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.rensavan.ltn.controller.CheckController;
import tw.com.rensavan.ltn.util.Config;
import tw.com.rensavan.ltn.util.TLog;
import tw.com.rensavan.ltn.util.UserDataManager;
import tw.com.rensavan.ltn.util.Util;
import tw.com.rensavan.ltn.view.TDialog;

public class MainActivity_v7 extends BaseActivity {

    ImageView mImageView;
    private LinearLayout mLlActivityButton, mLlMemberButton;
    private Switch mSwitchActivity;
    private ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slot_activity_main_v5);
        // Stores the screen size in Util before the activity check runs.
        setScreenSize();
        CheckController.getInstance(this).checkActivity();


        mImageView = (ImageView) findViewById(R.id.llActivityPhoto);
        getViewDP(this);
        // Full width, with the height scaled by 983/1242 to keep that ratio; a 1080-pixel-wide
        // screen gives 1080 * 983 / 1242 = 854 after integer division.
        LinearLayout.LayoutParams s_params = new LinearLayout.LayoutParams(widthPixels, widthPixels * 983 / 1242);


        mImageView.setLayoutParams(s_params);
        Glide.with(MainActivity_v7.this)
                .load(R.drawable.slot_activity_page_title_2023)
                .into(mImageView);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the switch reflects the stored join flag even after other
        // screens have changed it.
        initUI();
    }

    private void setScreenSize() {
        int altezzaSchermo = 0;

        // With on-screen navigation keys, the navigation bar height is added to the display height
        // before it is stored.
        if (Util.hasSoftKeys(this, getWindowManager()))
            altezzaSchermo = Util.getDisplayHeight(getActivity()) + Util.getNavigationBar(getActivity());
        else
            altezzaSchermo = Util.getDisplayHeight(getActivity());

        TLog.i(getClass().getName(), "Alex CountHeight : " + altezzaSchermo);
        Util.setHeightPixels(altezzaSchermo);
        Util.setWidthPixels(Util.getDisplayWidth(getActivity()));
    }

    /**
     * Static, so shared by every instance of this class; getViewDP overwrites both on each call.
     */
    public static int widthPixels;
    public static int heightPixels;

    public static void getViewDP(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
    }

    private void initUI() {
        mLlActivityButton = (LinearLayout) findViewById(R.id.llActivityButton);
        mLlMemberButton = (LinearLayout) findViewById(R.id.llMemberButton);
        mSwitchActivity = (Switch) findViewById(R.id.switchActivity);
        // The last resume's listener would take the state set below for a tap; setListener
        // attaches it again.
        mSwitchActivity.setOnCheckedChangeListener(null);

        // The switch is on only when the user is logged in and the V7 join flag is saved as true;
        // every other case leaves it off.
        if (UserDataManager.getIsLogin(getActivity())) {
            if (UserDataManager.getIsJoinActivitiesV7(getActivity())) {
                mSwitchActivity.setChecked(true);
            } else {
                mSwitchActivity.setChecked(false);
            }
        } else {
            mSwitchActivity.setChecked(false);
        }


        mIvBack = (ImageView) findViewById(R.id.ivBackPress);
        setListener();
    }

    /**
     * Reports a tap with fixed page labels; area names the control, e.g. the switch reports one
     * label when turned on and another when turned off.
     */
    void send_click(String area) {
        NewsApp.send_click(MainActivity_v7.this,
                "",
                "Acme集點大放送",
                area,
                "點擊");
    }

    private void setListener() {
        mLlActivityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                send_click("活動辦法");
                try {
                    // Any failure to open the page is swallowed, leaving the user on this screen.
                    ChromeCustomTabsHelper.openUrlWithChromeCustomTabs(getActivity(), Config.getconfig("WEB_SLOT_MACHINE"));
                } catch (Exception e) {

                }
            }
        });
        mLlActivityButton.setBackgroundResource(R.drawable.slot_btn_background_v5);
        mLlMemberButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                send_click("資料填寫");
                // num 1 makes join_game show the already-joined dialog when the user has already
                // joined.
                join_game(1);
            }
        });
        mLlMemberButton.setBackgroundResource(R.drawable.slot_btn_background_v5);
        mSwitchActivity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    send_click("參加");
                    // num 0 saves and reports the join without a dialog when the user already took
                    // part.
                    join_game(0);

                } else {
                    send_click("不參加");
                    // Leaving needs no server check: the choice is reported and the flag saved as
                    // false at once.
                    GlobalVar.send_join(MainActivity_v7.this, false);
                    UserDataManager.saveJoinActivitiesV7(getActivity(), isChecked);
                }
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void join_already() {
        TDialog tdialog = new TDialog(getActivity());
        tdialog.initProgressDialog();
        tdialog.setTvMsg(Config.getconfig("dialog_already_a_member"));
        tdialog.show();
    }

    /**
     * Posts token and user_token to the U010 check. A "0" result means the user has not joined
     * yet: the member form opens with type "yes", the auth_key is stored and this page closes. Any
     * other result saves and reports the join, and only num == 1 then shows join_already. No
     * branch runs unless success is "1".
     */
    public void join_game(int num) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("token", tw.com.rensavan.ltn.util.Pub.getInstance().getItem("API_TOKEN"));
            obj.put("user_token", UserDataManager.getUserToken(MainActivity_v7.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = tw.com.rensavan.ltn.util.Config.getconfig("API_HOST") + tw.com.rensavan.ltn.util.Config.getconfig("API_U010_CHECK_USER_BY_USER_TOKEN");
        new API_Post(MainActivity_v7.this, url, obj) {
            @Override
            protected void onPostExecute(String o) {
                super.onPostExecute(o);
                try {
                    JSONObject json_result = new JSONObject(o);
                    if (json_result.getString("success").equals("1")) {//有呼叫到api
                        if (json_result.getString("result").equals("0")) {//沒有參加過


                            Intent intent_to_member_main = new Intent(MainActivity_v7.this, Activity_add_member_main_v7.class);
                            intent_to_member_main.putExtra("type", "yes");
                            startActivity(intent_to_member_main);
                            tw.com.rensavan.ltn.util.Config.setTokens("API_U010_CHECK_USER_BY_USER_TOKEN", json_result.getString("auth_key"));
                            finish();
                        } else {
                            UserDataManager.saveJoinActivitiesV7(MainActivity_v7.this, true);
                            GlobalVar.send_join(MainActivity_v7.this, true);
                            if (num == 1) {
                                join_already();

                            }

                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, and nothing is saved.
                    e.printStackTrace();
                }

            }
        }.execute("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked: RESULT_OK from any screen started for a result closes
        // this page.
        if (Activity.RESULT_OK == resultCode) {
            finish();

        }
    }

}
