/*
 * Shows a dialog-style screen that asks the user to pick one of two view types, "big" or "small",
 * and sizes every view in code from the screen size. onCreate reads the display size into the
 * static widthPixels and heightPixels, derives the scale factor point from them, then calls init;
 * init must come last because every point() call reads that factor. Each tap on either picture
 * goes through select, which saves the choice through SP at once and swaps the pictures, so the OK
 * button only has to close the screen. When the screen is destroyed, onDestroy reads the saved
 * choice back and sends it with webbigdata.
 */
package com.raltaza.add_Member_v7;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltaza.news.R;
import com.raltaza.tools.webbigdata;

import tools.SP;

public class Activity_ask_like_view_type extends Activity {
    LinearLayout linearLayout;
    LinearLayout round;
    TextView title;
    ImageView left_type;
    ImageView right_type;
    ImageView ok;
    boolean is_check = false;

    /**
     * Pixels per layout unit, read by point(). It stays 0 until onCreate sets it, so a point()
     * call before then yields 0.
     */
    double point = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_like_view_type);
        Log.d("asd", "onCreate: Activity_ask_play_gameActivity_ask_play_gameActivity_ask_play_game");
        getViewDP(this);

        // Screens narrower than 1080:1920 are scaled by width, all others by height. E.g.
        // 1080x2340 gives 0.46 < 0.5625, so point = 1.08 and point(880) = 950. Exactly 1080x1920
        // is not strictly narrower, so point = 1920 / 1.83 / 1000 ≈ 1.049 and point(880) = 923.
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


        round = (LinearLayout) findViewById(R.id.round);
        // The box is 880 by 770 units, centered both ways in its RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point(880), point(770));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        round.setLayoutParams(params);

        title = (TextView) findViewById(R.id.title);
        LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title_params.gravity = Gravity.CENTER;
        title_params.setMargins(0, point(60), 0, point(60));
        title.setLayoutParams(title_params);

        left_type = (ImageView) findViewById(R.id.left_type);
        // Both pictures get weight 1, so the row's spare space is split evenly between them.
        LinearLayout.LayoutParams left_type_params = new LinearLayout.LayoutParams(point(370), point(310));
        left_type_params.weight = 1;
        left_type_params.gravity = Gravity.RIGHT;
        left_type.setLayoutParams(left_type_params);
        // Starts as the unselected picture; the select call at the end of init replaces it.
        Glide.with(Activity_ask_like_view_type.this)
                .load(R.drawable.big_no)
                .into(left_type);
        left_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                select("big");

            }
        });


        right_type = (ImageView) findViewById(R.id.right_type);
        LinearLayout.LayoutParams right_type_params = new LinearLayout.LayoutParams(point(370), point(310));
        right_type_params.weight = 1;
        right_type_params.gravity = Gravity.LEFT;
        right_type.setLayoutParams(right_type_params);
        Glide.with(Activity_ask_like_view_type.this)
                .load(R.drawable.small_no)
                .into(right_type);
        right_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                select("small");
            }
        });


        ok = (ImageView) findViewById(R.id.ok);
        LinearLayout.LayoutParams ok_params = new LinearLayout.LayoutParams(point(530), point(130));
        ok_params.setMargins(0, point(50), 0, 0);
        ok_params.gravity = Gravity.CENTER;
        ok.setLayoutParams(ok_params);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing needs saving here, because select already stored the choice on every
                // tap.
                finish();

            }
        });
        Glide.with(Activity_ask_like_view_type.this)
                .load(R.drawable.b)
                .into(ok);
        // With no saved type, one is picked at random: Math.random() * 10 truncates to 0..9, even
        // digits pick "small" and odd ones "big", five outcomes each. select saves the pick, so
        // later visits take the else branch.
        if(new SP(Activity_ask_like_view_type.this).get_view_type().equals("")){
            int r_rand = ((int) (Math.random() * 10d));
            if(r_rand%2==0){
                select("small");
            }else{
                select("big");
            }
        }else {
            select(new SP(Activity_ask_like_view_type.this).get_view_type());
        }


    }

    /**
     * Persists str first, then updates the pictures. "big" marks the left picture as selected;
     * "small" or "" marks the right one; any other string is saved but leaves both pictures as
     * they were.
     */
    public void select(String str) {
        new SP(Activity_ask_like_view_type.this).set_view_type(str);
        if (str.equals("big")) {
            Glide.with(Activity_ask_like_view_type.this)
                    .load(R.drawable.big_ok)
                    .into(left_type);
            Glide.with(Activity_ask_like_view_type.this)
                    .load(R.drawable.small_no)
                    .into(right_type);
        }

        if (str.equals("small") || str.equals("")) {
            Glide.with(Activity_ask_like_view_type.this)
                    .load(R.drawable.big_no)
                    .into(left_type);
            Glide.with(Activity_ask_like_view_type.this)
                    .load(R.drawable.small_ok)
                    .into(right_type);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Back returns false without calling super, so the default back handling never starts
            // and only the OK button closes this screen.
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
        // context is cast to Activity to reach its window manager, so it must be an Activity.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webbigdata obj = new webbigdata();
        obj.setParam("f", "");
        obj.setParam("g", "首次");
        obj.setParam("h", "app.news.example");
        obj.setParam("i", "");
        obj.setParam("j", "");
        obj.setParam("k", "");
        obj.setCookie("ltn_device", "A");
        obj.setCookie("ltn_page", "photo_type");

        // Reads the choice saved by the last select call: "big" reports the first label, and any
        // other saved value reports the second.
        obj.setCookie("ltn_area", (new SP(Activity_ask_like_view_type.this).get_view_type().equals("big")) ? "大圖" : "小圖");
        obj.execute();
    }

    /**
     * Converts layout units to pixels and truncates, e.g. with point = 1.08, point(370) = 399.
     */
    public int point(int i) {
        return (int) (i * point);
    }


}
