/*
 * An activity that shows a swipeable pager of article, video and ad pages built from a JSON item
 * list passed in its intent. onCreate waits for the slot-machine config callback, and then
 * onCreateInit reads the extras, drops some entries, and splices ad placeholders around the
 * starting article. It pushes the result onto the shared Content_Memory stack, which holds at most
 * three entries, and toLoad turns it into a PageViewAdapter. Each selected page goes through
 * pageChang, which records history, sends analytics and preload broadcasts, schedules a delayed
 * seeOne call, and loads banner and full-page ads. Broadcast receivers tie the activity to its
 * pages (share requests, active item, close, coin animation, click tracking), and back or home
 * navigation pops the Content_Memory stack through reload. Speech playback set up by page_init
 * drives start, stop and pause, which in turn rebuild the options menu.
 */
package com.raltaza.news;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.raltaza.Video.VideoContentItem;
import com.raltaza.add_Member_v7.Activity_add_member_main_v7;
import com.raltaza.add_Member_v7.Activity_ask_continue_game_v7;
import com.raltaza.add_Member_v7.Activity_ask_play_game_v7;
import com.raltaza.data.Itemlist;
import com.raltaza.data.dfpShowItem;
import com.raltaza.data.listItem;
import com.raltaza.data.menuItem;
import com.raltaza.data.shareItem;
import com.raltaza.data.viewpageList;
import tools.GlobalVar;
import com.raltaza.tan.tools.Speech;
import com.raltaza.tools.AdSizeCollection;
import com.raltaza.tools.ChromeCustomTabsHelper;
import com.raltaza.tools.ContentAdListener;
import com.raltaza.tools.DFPFullPage;
import com.raltaza.tools.SlotMachines;
import com.raltaza.tools.ToastUtil;
import com.raltaza.tools.VerticalViewPager;
import com.raltaza.tools.json;
import com.raltaza.tools.webbigdata;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.API_Post;
import tools.SP;

import tw.com.rensavan.ltn.obj.MemberInfo;
import tw.com.rensavan.ltn.util.Config;
import tw.com.rensavan.ltn.util.Pub;
import tw.com.rensavan.ltn.util.UserDataManager;

public class ContentPage extends BaseActivity {

    public static String AAAA;

    Toast toast;
    /**
     * Full-page ad created by showFullPageAdView; onPause pauses it, onResume resumes it only on
     * its final branch, and onDestroy destroys it.
     */
    DFPFullPage mDialog;

    /**
     * Action that SendClickBroadcastReceiver listens for while the activity is resumed; the
     * broadcast's "area" extra becomes the click title.
     */
    public static final String ContentItemSendClick = "com.raltaza.news.ContentItemSendClick";
    /**
     * t1 to t4 are read from the intent with null turned into "", then joined by getActionName;
     * reload forwards t1 and t2 to the reopened page.
     */
    String t1;
    public String t2;
    String t3;
    String t4;
    public String PageTitle;
    public String BoxTitle;
    String CateTitle;
    String CateName;
    String ChannelName;
    String ContentList;
    /**
     * Index of the page to open first. onCreateInit shifts it for dropped and inserted entries,
     * and onPageSelected resets it to -1 after the first match, so only that page is logged as a
     * click rather than a swipe.
     */
    int ContentNo;

    RelativeLayout box_rl;
    TextView point_tv;
    ImageView coin_iv;
    ImageView coin_image;

    /**
     * 1 when the intent carried IsGCM 1; back, home and close then route to Home with clear-top
     * flags instead of just finishing.
     */
    int IsGCM = 0;
    String SysPath = "";
    /**
     * Tag copied into every page fragment's arguments; ContentItemActive and ContentItemShare
     * broadcasts carrying another value are ignored, so stacked ContentPage instances don't all
     * react. reload passes PageStep + 1 to the page it opens.
     */
    int PageStep = 0;
    /**
     * Set by a notification launch or the home_to_home extra; it makes the logo click go to Home
     * instead of ViewNews, and reload forwards it.
     */
    boolean home_to_home = false;
    String click_title = "";

    @Override
    public void onBackPressed() {
        // The click is recorded before navigating away, because send_click reads fields of this
        // instance.
        send_click("返回");
        // reload removes the top stack entry; when that leaves the stack empty it finishes this
        // page, first opening Home when IsGCM is 1.
        if (Content_Memory.ContentNum.size() > 0) {
            reload();
        } else {


            if (IsGCM == 1) {
                Intent intent = new Intent(this, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("IsGCM", "");
                startActivity(intent);
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Shows the coin and points box. gravity "L" or "R" pins the 51x43 dp coin to that edge,
     * shifted by offset dp, and "C" centres it. For example, density 2 with offset 20 and "L"
     * gives a 102x86 px coin with a 40 px left margin. The 15 px top margin is not scaled by
     * density. Any other gravity leaves the coin's layout params untouched. The coin falls one
     * screen height over Duration ms, and 3000 ms after the call the box slides away and is
     * hidden.
     */
    public void show_coin(final String gravity, final int offset, String point, int Duration, String canclick) {
//        gravity  x軸
//        offset x軸偏移量

        box_rl = (RelativeLayout) findViewById(R.id.box_rl);
        point_tv=(TextView)findViewById(R.id.point_tv);
        point_tv.setText(point);
        box_rl.setVisibility(View.VISIBLE);
        coin_iv = (ImageView) findViewById(R.id.coin_iv);
        coin_iv.setVisibility(View.VISIBLE);
        float density = getDensity(this);

        coin_image=(ImageView) findViewById(R.id.coin_image);
        Glide.with(this).load(R.drawable.icon_04)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource,  Transition<? super Drawable> transition) {
                        coin_image.setImageDrawable(resource);
                    }
                });

        // With canclick "1", a tap opens the last menu entry whose theme is "web". Its vkey is
        // cellphone, user token and GUID concatenated and URL-encoded. When no such entry exists
        // the tap does nothing.
        if (canclick.equals("1")) {
            box_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuItem web_item = null;

                    for (int i = 0; i < NewsApp.menu().length; i++) {
                        if (NewsApp.menuget(i).theme != null) {
                            if (NewsApp.menuget(i).theme.equals("web")) {
                                web_item = NewsApp.menuget(i);
                            }
                        }
                    }
                    if(web_item == null) return;
                    String tmp = UserDataManager.getUserInfo(ContentPage.this).getCellphone() + UserDataManager.getUserToken(ContentPage.this);
                    tmp = tmp + NewsApp.setting().getGUID();
                    WebViewActivity.startActivity(ContentPage.this, web_item.url + "?vkey=" + Uri.encode(tmp), web_item.alias, true);

                }
            });
        } else {
            // The empty listener still makes the box clickable, so taps on it are consumed instead
            // of reaching the views behind it.
            box_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

        }
        switch (gravity) {
            case "L":

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (51 * density), (int) (43 * density));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Only the horizontal offset is multiplied by density; the 15 px top margin is raw
                // pixels.
                layoutParams.setMargins((int) (offset * density), 15, 0, 0);
                coin_iv.setLayoutParams(layoutParams);

                break;
            case "C":

                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (51 * density), (int) (43 * density));
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams2.setMargins(0, 15, 0, 0);
                coin_iv.setLayoutParams(layoutParams2);
                break;
            case "R":

                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int) (51 * density), (int) (43 * density));
                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams3.setMargins(0, 15, (int) (offset * density), 0);
                coin_iv.setLayoutParams(layoutParams3);
                break;

        }

        // Moves the coin from its laid-out spot down by the full screen height held in GlobalVar,
        // so it leaves the screen.
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, GlobalVar.heightPixels);
        //不重複
        translateAnimation.setRepeatCount(0);
        //動畫的時間
        translateAnimation.setDuration(Duration);
        // fillAfter keeps the coin at the end position instead of snapping back once the fall
        // finishes.
        translateAnimation.setFillAfter(true);
        coin_iv.startAnimation(translateAnimation);
        // The slide-out starts 3000 ms after show_coin whatever Duration is, so a fall longer than
        // 3 s overlaps the slide.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The width is read inside the delayed runnable, after the box has been made
                // visible and laid out. Moving by twice its width carries it fully past the right
                // edge, for example 300 px wide moves 600 px.
                Animation translateAnimation = new TranslateAnimation(0, box_rl.getWidth() * 2, 0, 0);

                //不重複
                translateAnimation.setRepeatCount(0);
                //動畫的時間
                translateAnimation.setDuration(3000);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Hiding the box at the end of the slide leaves it ready for the next
                        // show_coin call, which makes it visible again.
                        box_rl.setVisibility(View.GONE);
                    }


                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                box_rl.startAnimation(translateAnimation);

            }
        }, 3000);



    }
    /**
     * The display's dp-to-px factor; 2.0 means one dp is two pixels.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }



    void showMsg(String Msg) {
        ToastUtil.showToast(this, Msg);
    }

    /**
     * Skips reporting when this page was reopened by reload (dontAdd true) or no click_title came
     * in. Otherwise it forwards click_title with the page section and the given label to
     * NewsApp.send_click.
     */
    void send_click(String title) {
        Log.d("send_click", String.format("send_click, t1=%s t2=%s t3=%s t4=%s BoxTitle=%s CateTitle=%s ChannelName=%s PageTitle=%s click_title=%s", t1, t2, t3, t4, BoxTitle, CateTitle, ChannelName, PageTitle, click_title));

        if (this.getIntent().getBooleanExtra("dontAdd",false)==true)
            return;
        if(click_title==null )return;

        NewsApp.send_click(this, click_title, "\u5167\u9801" , title , "\u9ede\u64ca");
    }
    /**
     * Registered in onResume and unregistered in onPause, so only the foreground page animates
     * coins. offset and duration must be integer strings, or Integer.parseInt throws inside
     * onReceive. duration is in seconds, so "2" becomes 2000 ms. The canclick extra is logged, but
     * "1" is always passed.
     */
    BroadcastReceiver MyBroadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String point = intent.getStringExtra("point");
            String gravity = intent.getStringExtra("gravity");
            String offset = intent.getStringExtra("offset");
            String canclick = intent.getStringExtra("canclick");
            String duration = intent.getStringExtra("duration");

            Log.e("asd","point: "+point);
            Log.e("asd","gravity: "+gravity);
            Log.e("asd","offset: "+offset);
            Log.e("asd","canclick: "+canclick);
            Log.e("asd","duration: "+duration);
            show_coin(gravity,Integer.parseInt(offset),point,Integer.parseInt(duration)*1000,"1");

        }

    };
    BroadcastReceiver SendClickBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String area = intent.getStringExtra("area");
            send_click(area );
        }
    };

    /**
     * Maps the tapped tab to "big", "mid" or "small" and logs the matching click. An unknown id
     * leaves "mid" with no click logged. The mode goes out as the ADJ extra of a "FontSize"
     * broadcast for whatever receivers listen for it.
     */
    void sendFontSize(int tab_press) {
        String mode = "mid";

        if (tab_press == R.id.tab_fontsize_big) {
            mode = "big";
            send_click( "\u5927\u5b57");//"大字"
        } else  if (tab_press == R.id.tab_fontsize_mid) {
            mode = "mid";
            send_click( "\u4e2d\u5b57");//"中字"
        } else  if (tab_press == R.id.tab_fontsize_small) {
            mode = "small";
            send_click( "\u5c0f\u5b57");//"小字"
        }

        Intent intent = new Intent("FontSize");
        intent.putExtra("ADJ", mode);
        Log.d("fb", "send:" + mode);
        sendBroadcast(intent);
    }

    /**
     * Opens the font-size panel at the bottom of mRelativeLayout. The stored choice, defaulting to
     * the mid tab, starts selected. Tapping a size saves its view id as the setting, broadcasts it
     * and closes the panel.
     */
    void popFontSize() {
        View contentView = null;

        // 一个自定义的布局，作为显示的内容
        LayoutInflater inflator = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflator.inflate(R.layout.fontsize_panel, mRelativeLayout, false);
        final PopupWindow popWin = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        final int[] lst = {R.id.tab_fontsize_big, R.id.tab_fontsize_mid, R.id.tab_fontsize_small};
        ImageView tab_close = (ImageView) contentView.findViewById(R.id.tab_close);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tvTitle.setText("文字縮放");

        tab_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popWin.dismiss();
            }
        });
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsApp.setting().setFontSize(v.getId());
                sendFontSize(v.getId());
                popWin.dismiss();

            }
        };
        int old_id = NewsApp.setting().getFontSize(R.id.tab_fontsize_mid);
        for (int i = 0; i < lst.length; i++) {
            int tab_id = lst[i];
            TextView tab_title = (TextView) contentView.findViewById(tab_id);
            if (old_id == tab_id)
                tab_title.setSelected(true);
            tab_title.setOnClickListener(mClickListener);
        }

        // 设置触摸外面时消失
        popWin.setOutsideTouchable(true);
        popWin.setFocusable(true);
        // 设置点击menu以外其他地方以及返回键退出
        popWin.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), android.graphics.Bitmap.createBitmap(1,  1,  android.graphics.Bitmap.Config.ARGB_8888)));
        // Every dismissal, by close button, choice or outside touch, makes ad_view visible again
        // through showShareBar.
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                showShareBar();
            }
        });
        popWin.setAnimationStyle(R.style.PopupAnimation);
        popWin.showAtLocation(mRelativeLayout, Gravity.BOTTOM, 0, 0);
    }
    public void hideShareBar(){
    }
    void setTitle(int now,int size){
    }

    /**
     * Hands the current page's fbshared link, untagged, to the system share chooser.
     */
    void popShare() {
        final int now = page.getCurrentItem();
        final listItem NowItem = pa.getDataItem(now);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, NowItem.fbshared);
        startActivity(Intent.createChooser(sendIntent, "\u65b0\u805e\u5206\u4eab"));//新聞分享
    }

    /**
     * Builds the share for the tab that was tapped, using the current page's fbshared link with
     * utm tags. Copy puts the unencoded tagged link on the clipboard and stops there. Every other
     * target builds a web fallback URL holding the encoded tagged link and passes it to sendShare,
     * which prefers the installed app. An id matching no branch does nothing.
     */
    void sendShare(int tab_id) {
        final int now = page.getCurrentItem();
        final listItem NowItem = pa.getDataItem(now);

        if (tab_id == R.id.tab_share_copy) {

            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // EncodeURL false because the clipboard needs a plain link, not one escaped for
            // embedding in a query string.
            ClipData clipData = ClipData.newPlainText(null, getSharedURL("COPY", NowItem.fbshared, false));
            cm.setPrimaryClip(clipData);
            sendEventName("內容頁:分享", "連結複製", NowItem.getTitle());
            showMsg("已存入剪貼簿內");
            return;
        } else if (tab_id == R.id.tab_share_fb_top || tab_id == R.id.tab_share_fb||tab_id==R.id.conten_fb) {
            send_click("FB分享");
            String share_url = "https://www.facebook.com/share.php?u=" + getSharedURL("FACEBOOK", NowItem.fbshared);
            String Url = Uri.parse(share_url).toString();
            sendEventName("內容頁:分享", "FACEBOOK分享", NowItem.getTitle());
            sendShare("com.facebook.katana", NowItem, Url);
        } else if (tab_id == R.id.conten_line || tab_id == R.id.tab_share_line || tab_id == R.id.tab_share_line_top) {
            send_click("LINE分享");
            String share_url = "https://line.naver.jp/R/msg/text/?" + getSharedURL("LINE", NowItem.fbshared);
            String Url = Uri.parse(share_url).toString();
            sendEventName("內容頁:分享", "LINE分享", NowItem.getTitle());
            sendShare("jp.naver.line.android", NowItem, Url);
        } else if (tab_id == R.id.tab_share_gplus) {
            String share_url = "https://plus.google.com/share?url=" + getSharedURL("GPLUS", NowItem.fbshared);
            String Url = Uri.parse(share_url).toString();
            sendEventName("內容頁:分享", "GOOGLE PLUS分享", NowItem.getTitle());
            sendShare("com.google.android.apps.plus", NowItem, Url);
        } else if (tab_id == R.id.tab_share_pluirk) {
            // The fallback is a login page whose return path carries the title and tagged link as
            // a status. appendQueryParameter encodes that whole path as one parameter value.
            String share_url = Uri.parse("https://www.plurk.com/Users/showLogin").buildUpon()
                    .appendQueryParameter("qualifier", "shares")
                    .appendQueryParameter("login_return_url", "/?status=" + NowItem.getTitle() + " " + getSharedURL("PLURK", NowItem.fbshared)).build().toString();

            sendEventName("內容頁:分享", "PLURK分享", NowItem.getTitle());
            sendShare("com.plurk.android", NowItem, share_url);
        } else if (tab_id == R.id.tab_share_twitter) {
            send_click("twitter分享");
            String share_urlx = Uri.parse("https://twitter.com/home/").buildUpon()
                    .appendQueryParameter("status", NowItem.getTitle() + " " + getSharedURL("TWITTER", NowItem.fbshared))
                    .build().toString();
            // The same title-and-link status is wrapped in a login redirect, and that redirect URL
            // is the one used as the web fallback.
            String share_url = Uri.parse("https://twitter.com/login").buildUpon()
                    .appendQueryParameter("redirect_after_login", "/home/?status=" + NowItem.getTitle() + " " + getSharedURL("TWITTER", NowItem.fbshared)).build().toString();

            sendEventName("內容頁:分享", "TWITTER分享", NowItem.getTitle());
            sendShare("com.twitter.android", NowItem, share_url);
        }
    }

    String getSharedURL(String source, String value) {
        return getSharedURL(source, value, true);
    }

    String getSharedURL(String source, String value, boolean EncodeURL) {
        String share_url = Uri.parse(value).buildUpon()
                .appendQueryParameter("utm_source", source)
                .appendQueryParameter("utm_medium", "APP")
                .appendQueryParameter("utm_campaign", "SHARE")
                .build().toString();
        Log.d("fb:note:share", share_url);
        if (EncodeURL) return Uri.encode(share_url);
        else return share_url;


    }

    /**
     * Opens the given app directly. An app that is not installed, or any exception, falls back to
     * showWeb in a custom tab, or to a not-installed message when showWeb is empty.
     */
    void sendShare(String packname, listItem NowItem, String showWeb) {
        try {

            PackageManager pm = getPackageManager();
            // getPackageInfo throws for a package that is not installed, which lands in the catch
            // below; an installed app without a recorded installer still opens.
            String pakName = pm.getPackageInfo(packname, 0).packageName;
            Log.d("fb", pakName);

            if (pakName == null) {
                if (showWeb.equals("")) {
                    showMsg("\u5c1a\u672a\u5b89\u88dd");//"尚未安裝"
                } else showWebView(showWeb);

                return;
            }
            showMsg("開啟應用程式");//"開啟應用程式"
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, NowItem.getTitle());

            // Each known package gets the title, a blank line and the link tagged with its own
            // source, unencoded because it is plain text. Any other package gets the raw fbshared
            // link.
            switch (packname) {
                case "com.facebook.katana":
                    share.putExtra(Intent.EXTRA_TEXT, NowItem.getTitle() + "\n\n" + getSharedURL("FACEBOOK", NowItem.fbshared, false));
                    break;
                case "com.google.android.apps.plus":
                    share.putExtra(Intent.EXTRA_TEXT, NowItem.getTitle() + "\n\n" + getSharedURL("GPLUS", NowItem.fbshared, false));
                    break;
                case "jp.naver.line.android":
                    share.putExtra(Intent.EXTRA_TEXT, NowItem.getTitle() + "\n\n" + getSharedURL("LINE", NowItem.fbshared, false));
                    break;
                case "com.plurk.android":
                    share.putExtra(Intent.EXTRA_TEXT, NowItem.getTitle() + "\n\n" + getSharedURL("PLURK", NowItem.fbshared, false));
                    break;
                case "com.twitter.android":
                    share.putExtra(Intent.EXTRA_TEXT, NowItem.getTitle() + "\n\n" + getSharedURL("TWITTER", NowItem.fbshared, false));
                    break;
                default:
                    share.putExtra(Intent.EXTRA_TEXT, NowItem.getTitle() + "\n\n" + NowItem.fbshared);
                    break;
            }

            // setPackage limits the intent to that one app. If the app has no activity accepting
            // plain-text ACTION_SEND, startActivity throws and the catch falls back to the web
            // URL.
            share.setPackage(packname);
            startActivity(share);
        } catch (Exception e) {

            if (showWeb.equals("")) {
                showMsg("\u5c1a\u672a\u5b89\u88dd");//"尚未安裝"
            } else showWebView(showWeb);
        }
    }

    void showWebView(String url) {
        ChromeCustomTabsHelper.openUrlWithChromeCustomTabs(getActivity(), url);
        Log.d("fb", url);
    }

    /**
     * Logs the package name of every activity that accepts a plain-text ACTION_SEND, which helps
     * find values for the sendShare package names.
     */
    void showPack() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        PackageManager pm = getPackageManager();

        for (ResolveInfo ri : pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY)) {
            Log.d("fb", ri.activityInfo.packageName);
        }
    }



    /**
     * Broadcast while swiping, once more than 30% of the way to a neighbour, carrying the
     * ContentNo of the page about to appear.
     */
    public static final String CallPreload = "com.raltaza.news.ContentPage.CallPreload";

    /**
     * Handles pager events for the activity: preload hints while dragging, then history,
     * analytics, timers and ads when a page settles.
     */
    private ViewPager.OnPageChangeListener pageChang = new ViewPager.OnPageChangeListener() {
        // Position of the last selected page, used to tell which neighbour a drag is heading
        // toward.
        int now_pos = 0;
        // Positions visited in this pager, without duplicates, sent as JSON with every
        // ReloadWebView broadcast.
        viewpageList viewList = new viewpageList();
        private static final int thresholdOffsetPixels = 1;
        private static final float thresholdOffset = 0.5f;
        private boolean checkDirection;
        private boolean scrollStarted;
        @Override
        public void onPageScrollStateChanged(int state) {
            // Marks the start of a drag so onPageScrolled logs the direction once. Any later state
            // change clears scrollStarted so the next drag is detected again.
            if (!scrollStarted && state == ViewPager.SCROLL_STATE_DRAGGING) {
                checkDirection = scrollStarted = true;
            } else {
                scrollStarted = false;
            }
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int
                positionOffsetPixels) {
            // The pager reports the left page of the pair being shown. position equal to now_pos
            // means a forward drag, so the target is position + 1. A smaller position means a
            // backward drag, so the target is position. Anything else yields -1. With now_pos 4, a
            // forward drag gives 5 and a backward one reports 3 and gives 3.
            int NowContentNo=(now_pos==position)?position+1:((position<now_pos)?position:-1);
            Log.d("content_fragment_show", String.format("position=%s positionOffset=%s positionOffsetPixels=%s now_pos=%s ContentNo=%d", position,positionOffset,positionOffsetPixels,now_pos,NowContentNo));
            // This fires on every scroll callback past 30%, so receivers may get the same
            // ContentNo many times in one swipe.
            if(positionOffset*100>30.0f) {
                Intent send = new Intent(CallPreload);
                send.putExtra("ContentNo", NowContentNo);
                sendBroadcast(send);
            }
            if (checkDirection) {
                if (thresholdOffset > positionOffset &&
                        positionOffsetPixels > thresholdOffsetPixels) {
                    Log.i("asd", "going left");
                } else {
                    Log.i("asd", "going right ");
                }
                checkDirection = false;
            }
        }
        @Override
        public void onPageSelected(int position) {
            // now_pos must be updated first so the next drag computes targets relative to this
            // page.
            now_pos=position;
            // Rebuilding the extra panel here hides it; it is shown again further down once its
            // data has a count.
            setExtrapage();
            String text = (position + 1) + " / " + pa.getCount();
            setTitle((position + 1), pa.getCount());
            showMsg(text);
            listItem item = pa.getDataItem(position);

            Log.d("asd","onPageSelected: ~~~~~~");
            // Ad pages (100 and 101) record nothing. Video pages (10 to 12) go into history with
            // kind 1. Every other page uses kind 0.
            switch (item.showtype) {
                case 100:
                case 101:
                    break;
                case 10:
                case 11:
                case 12:
                    Log.d("asd","item.showVideo"+item.showVideo);
                    Log.d("asd","item.content2.length()"+item.content2.length());
                    if (item.showVideo && item.content2.length() > 0) {

                        Log.d("asd","111111: ");


                        // Flipping showVideo on the item object means the full-screen player opens
                        // only on the first selection of that item. YouTube types open nothing
                        // here.
                        item.showVideo = !item.showVideo;
                        if (item.type.equals("youtube")  || item.type.equals("youtubead") ) {
                            Log.d("asd","222222: ");
                        } else {
                            Log.d("asd","3333333333: ");
                            Log.d("asd","item.content2.length()"+item.content2.length());
                            ComponentName com= new ComponentName(ContentPage.this, VideoFullPage.class);
                            Intent intent=new Intent();
                            intent.setPackage("com.raltaza.news");
                            intent.setComponent(com);
                            intent.putExtra("targetURL",item.content2);
                            startActivity(intent);
                        }
                    }
                    NewsApp.getLocalDB().history_add( item,1);
                        break;
                default:
                    NewsApp.getLocalDB().history_add(item,0);
                    break;
            }


            // Matching the remembered start index logs this selection as a click; every later
            // selection is logged as a swipe.
            if (position == ContentNo) {
                sendEventName("內容頁:點擊", item.getTitle());
                ContentNo = -1;
            } else {
                sendEventName("內容頁:滑動", item.getTitle());
            }
            if (!viewList.data.contains(position))
                viewList.data.add(position);
            Intent send = new Intent("ReloadWebView");
            send.setPackage("com.raltaza.news");
            send.putExtra("NowPage", position);
            send.putExtra("ViewPage", json.SerializeObject(viewList));
            sendBroadcast(send);

            // The full-page ad and the delayed seeOne apply only to ordinary articles, not to
            // video or ad pages.
            if (item.showtype != 10  && item.showtype != 11 && item.showtype != 12 && item.showtype != 100 && item.showtype != 101) {
                showFullPageAdView(item.type);
                if (mode.equals("sec")) {
                    // A cancelled java.util.Timer cannot schedule again, so a new one replaces it.
                    // Cancelling first also drops the previous page's pending task.
                    timer.cancel();
                    timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                // run()在主線程中執行
                                @Override
                                public void run() {
                                    // The check runs when the task fires, not when it is
                                    // scheduled, so starting speech during the wait suppresses the
                                    // call.
                                    if (!is_play ) {
                                        try {
                                            seeOne(item.main_key, item.type, "true".equals(GlobalVar.IsGCM)?"1":"0");
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            });
                        }
                    };
                    // time is the slot_appear_time config in seconds; 5 schedules the task 5000 ms
                    // after selection.
                    timer.schedule(task, time * 1000);
                }

            }
            // The extra panel reappears only when its vertical pager loaded at least one entry.
            if(extraview!=null&&extrapage!=null&&extrapage.eda!=null&&extrapage.eda.getCount()!=0)
                extraview.setVisibility(View.VISIBLE);
            // The ad_view strip is shown on articles and videos but hidden on in-pager ad pages.
            if (item.showtype != 101&&item.showtype != 100)
                showShareBar();
            else hideShareBar1();
            callADS(item.type);
        }
    };

    public void showShareBar(){
        findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
    }
    public void hideShareBar1(){
       findViewById(R.id.ad_view).setVisibility(View.GONE);
    }

    /**
     * Registered once in onStart and kept until onDestroy, so pages below the top of the stack
     * still get these actions.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ContentItemActive": {
                    int step = intent.getIntExtra("PageStep", 0);
                    // A different PageStep means the broadcast came from another ContentPage
                    // instance's fragment.
                    if (PageStep != step) return;
                    String mainKey = intent.getStringExtra("MainKey");
                    String type = intent.getStringExtra("type");
                    int scrollY = intent.getIntExtra("ScrollY", 0);
                    if (!is_play)
                        seeOne(mainKey, type, "true".equals(GlobalVar.IsGCM)?"1":"0");
                    Log.d("ContentItemActive", String.format("PageStep=%d, mainKey=%s, ScrollY=%d, WindowHeight=%d", step, mainKey, scrollY, WindowHeight));
                    break;
                }
                case "ContentItemShare": {
                    int step = intent.getIntExtra("PageStep", 0);
                    if (PageStep != step) return;
                    int shareId = intent.getIntExtra("ShareId", 0);
                    sendShare(shareId);
                    break;
                }
                // No PageStep check, so every registered ContentPage instance closes, each going
                // Home first when IsGCM is 1.
                case "CloseContentPage": {
                    Log.d("fb:close", String.format("%d, BroadcastReceiver:CloseContentPage", PageStep));
                    if (IsGCM == 1) {
                        Intent goHome = new Intent(ContentPage.this, Home.class);
                        goHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        goHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(goHome);
                    }
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    LinearLayout mAdViewLayout_new;
    RelativeLayout mRadioGroup;
    LinearLayout mRelativeLayout;

    VerticalViewPager extrapage;
    View extraview;


    int WindowWidth = -1;
    int WindowHeight = -1;

    /**
     * List adapter over share targets: getItem gives a target's title and getItemValue its url.
     * getView reuses a recycled row through the tag holder, so inflation happens only for new
     * rows.
     */
    public class ShareListViewAdapter extends BaseAdapter {
        LayoutInflater inflater;
        shareItem[] shares;

        public ShareListViewAdapter(Context context, shareItem[] shares) {
            this.inflater = LayoutInflater.from(context);
            this.shares = shares;
        }

        @Override
        public int getCount() {
            return shares.length;
        }

        @Override
        public String getItem(int i) {
            return shares[i].title;
        }

        public String getItemValue(int i) {
            return shares[i].url;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            BoxViewHolder boxViewHolder;
            final shareItem item = shares[position];

            if (view == null) {
                view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
                boxViewHolder = new BoxViewHolder();
                boxViewHolder.mTextView = (TextView) view.findViewById(android.R.id.text1);
                view.setTag(boxViewHolder);
            } else {
                boxViewHolder = (BoxViewHolder) view.getTag();
            }
            boxViewHolder.mTextView.setText(item.title);
            return view;
        }

    }

    private static class BoxViewHolder {
        TextView mTextView;
    }

    /**
     * Measures the screen once. The -1 sentinel makes later calls return at once, so the size is
     * not refreshed after rotation.
     */
    void getWindowSize() {
        if (WindowHeight != -1) return;
        DisplayMetrics dm = new DisplayMetrics();
        //取得 Windows Service 的
        WindowManager windowManager = getWindowManager();
        //取得目前視窗尺寸
        Display display = windowManager.getDefaultDisplay();
        //取得螢幕解析度
        display.getMetrics(dm);
        WindowWidth = dm.widthPixels;
        WindowHeight = dm.heightPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup below is split: the layout is inflated now, but onCreateInit, which builds the
        // pager and reads the extras, runs only from the SlotMachines callback. page and pa stay
        // null until then.
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


        setContentView(R.layout.contentpage);
        GlobalVar.getViewDP(this.getActivity());

        getWindowSize();
        try {

            SlotMachines.getInstance(this).getConfig(new SlotMachines.Callback() {
                @Override
                public void doThing(String canContinuePage) {
                    onCreateInit();
                }
            });
        } catch (Exception ex) {
            Log.d("asd", "ex: " + ex);
            onCreateInit();
        }

    }

   /**
    * Before pushing, the current pager position is written into the top stack entry, so going back
    * reopens the page the user was on. dontAdd true skips the push for pages reopened by reload.
    * Over three entries the oldest is dropped: [A,B,C] plus D becomes [B,C,D].
    */
   public void addContentPageNum(String strContentList, int iContentNo, String strSendOther,boolean dontAdd) {
        if (page!=null)
            Content_Memory.ContentNum.get(Content_Memory.ContentNum.size() - 1).ContentNo = page.getCurrentItem();

        ContentNo=iContentNo;
        ContentList=strContentList;

        if (dontAdd==false) {
            ContentPage_item item_tmp = new ContentPage_item();
            item_tmp.ContentList = strContentList;
            item_tmp.ContentNo = iContentNo;
            item_tmp.sendOther = strSendOther;
            Content_Memory.ContentNum.add(item_tmp);
            if (Content_Memory.ContentNum.size() > 3) {

                Content_Memory.ContentNum.remove(0);
            }
        }
    }

    /**
     * Pops the current list. If none remain it finishes, going Home first for notification
     * launches. Otherwise it restores ContentList and ContentNo from the new top entry. isBack
     * swallows the next sendEventName call so the return isn't counted as a new view.
     */
    public void reload() {

        Content_Memory.ContentNum.remove(Content_Memory.ContentNum.size() - 1);
        if ( Content_Memory.ContentNum.size() ==0) {
            if (IsGCM == 1) {
                Intent intent = new Intent(this, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            finish();
            Content_Memory.ContentNum.clear();
            return;
        }
        ContentList = Content_Memory.ContentNum.get(Content_Memory.ContentNum.size() - 1).ContentList;
        ContentNo = Content_Memory.ContentNum.get(Content_Memory.ContentNum.size() - 1).ContentNo;
        Content_Memory.ContentNum.get(Content_Memory.ContentNum.size() - 1).isBack = true;
        Content_Memory.ContentNum.get(Content_Memory.ContentNum.size() - 1).comeBack = true;


        // The switch uses the first item of the list currently on screen. Video lists are reloaded
        // in place. Any other list finishes this activity and opens a fresh ContentPage with the
        // restored list.
        switch (pa.getDataItem(0).showtype) {
            case 10:
            case 11:
            case 12:
                toLoad();
                break;
            default:
                finish();
                Intent goToPage = new Intent(this, ContentPage.class);
                goToPage.putExtra("click_title", click_title);
                goToPage.putExtra("ContentList", ContentList);
                goToPage.putExtra("ContentNo", ContentNo);
                goToPage.putExtra("CateName", CateName);
                goToPage.putExtra("ChannelName", ChannelName);
                goToPage.putExtra("IsGCM", IsGCM);
                goToPage.putExtra("PageTitle", PageTitle);
                goToPage.putExtra("PageStep", PageStep + 1);
                goToPage.putExtra("from", from);
                goToPage.putExtra("t1", t1);
                goToPage.putExtra("t2", t2);
                // dontAdd true stops the new instance from pushing the restored entry again, and
                // also disables its send_click reports.
                goToPage.putExtra("dontAdd", true);
                if(home_to_home)
                    goToPage.putExtra("home_to_home",home_to_home);
                startActivity(goToPage);
        }
    }

    /**
     * Deserialises ContentList into Itemlist and installs a fresh PageViewAdapter; parse failures
     * are only logged. Start position 0 gets its event, history entry and timer here. For any
     * other start, setCurrentItem hands that work to onPageSelected.
     */
    public void toLoad() {
        try {
            Log.d("asd", "toLoad: ContentList   " + ContentList);
            Itemlist items = json.DeserializeObject(ContentList, Itemlist.class);
            Log.d("asd", "toLoad: ContentList   " + items.items.length);
            pa = new PageViewAdapter(getSupportFragmentManager(), items);
            setTitle(1, pa.getCount());
            page.setAdapter(pa);

            // A notification launch logs a push event and posts the first item's main_key as
            // group_no to the notification-login API. Any other launch logs a click event.
            if (ContentNo == 0) {
                if (IsGCM == 1) {
                    sendEventName("內容頁:推播",  pa.getDataItem(0).getTitle() );
                    JSONObject Params = new JSONObject();
                    try {
                        Params.put("token", Pub.getInstance().getItem("API_TOKEN"));
                        Params.put("user_token", UserDataManager.getUserToken(this));
                        Params.put("group_no",pa.getDataItem(0).main_key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String API_path = Config.getconfig("API_HOST") + Config.getconfig("API_A012_ACTIVE_SLOT_LOGIN_FROM_NOTIFICATION");
                    (new API_Post(this, API_path, Params)).execute("");
                } else {
                    sendEventName("內容頁:點擊",  pa.getDataItem(0).getTitle() );
                }
                switch (pa.getDataItem(0).showtype) {
                    case 10:
                    case 11:
                    case 12:
                    case 100:
                    case 101:
                        NewsApp.getLocalDB().history_add( pa.getDataItem(0),1);
                        return;
                    default:
                        NewsApp.getLocalDB().history_add( pa.getDataItem(0),0);
                        // Unlike onPageSelected, this schedules on the existing timer without
                        // recreating it.
                        if (mode.equals("sec")) {
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        // run()在主線程中執行
                                        @Override
                                        public void run() {
                                            if (!is_play ) {
                                                try {
                                                    seeOne(pa.getDataItem(0).main_key, pa.getDataItem(0).type, "true".equals(GlobalVar.IsGCM)?"1":"0");
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    });
                                }
                            };
                            timer.schedule(task, time * 1000);
                        }
                }


            } else {
                Log.d("asd","ContentNo:~~~ "+ContentNo);
                page.setCurrentItem(ContentNo);
            }
        } catch (Exception ex) {
            Log.d("fb", ex.toString());
        }
    }

    /**
     * Shared by toLoad and onPageSelected for the delayed seeOne task and cancelled in onPause.
     */
    Timer timer = new Timer();
    /**
     * slot_appear_mode; "sec" enables the timed seeOne call.
     */
    String mode = "";
    /**
     * Delay in seconds for that call, parsed from slot_appear_time in onCreateInit.
     */
    int time = 0;
    /**
     * Filtered-list indexes before which ad placeholders are spliced: 5 and 2 before the start
     * article, 3 and 6 after it.
     */
    int x1 = 0;
    int x2 = 0;
    int x3 = 0;
    int x4 = 0;

    void onCreateInit() {

        mode = Config.getconfig("slot_appear_mode");
        // Integer.parseInt throws when slot_appear_time is missing or not numeric.
        time = Integer.parseInt(Config.getconfig("slot_appear_time"));


        click_title = getIntent().getStringExtra("click_title");
        PageStep = getIntent().getIntExtra("PageStep", 0);
            // The notification flag is read only while GlobalVar.IsGCM is unset. A notification
            // launch then sets it, so later pages skip this block and keep IsGCM 0.
            if (GlobalVar.IsGCM==null) {
                IsGCM = getIntent().getIntExtra("IsGCM", 0);
                if (IsGCM == 1){
                    home_to_home = true;
                    GlobalVar.set_IsGCM("ContentPage_onCreateInit","true");}
                else if (getIntent().getBooleanExtra("home_to_home", false) == true)
                    home_to_home = true;
            }

        SysPath = getIntent().getStringExtra("SysPath");

        t1 = IsNullString(getIntent().getStringExtra("t1"));
        t2 = IsNullString(getIntent().getStringExtra("t2"));
        t3 = IsNullString(getIntent().getStringExtra("t3"));
        t4 = IsNullString(getIntent().getStringExtra("t4"));
        if (SysPath == null) SysPath = "";
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarTitleView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mRelativeLayout = (LinearLayout) findViewById(R.id.relative_layout_box);
        // The logo view is found through its content description, and its click returns to the
        // screen named by the "from" extra. Without one, it goes to Home or ViewNews and clears
        // the Content_Memory stack.
        View logoView = getToolbarLogoView(mToolbar);
        logoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.d("bug100","click logo view");
                Intent GotoStart;
                send_click("HOME");
                from = getIntent().getStringExtra("from");
                if (from==null) from="";
                switch (from) {
                    case "history":
                        GotoStart = new Intent(ContentPage.this, History.class);
                        break;
                    case "collect":
                        GotoStart = new Intent(ContentPage.this, Collect.class);
                        break;
                    case "flip":
                        GotoStart = new Intent(ContentPage.this, FlipboardViewpager.class);
                        break;
                    default:
                        if (home_to_home == true) {
                            Log.d("bug100","click logo view: home_to_home");
                            GotoStart = new Intent(ContentPage.this, Home.class);
                            Content_Memory.ContentNum.clear();
                        } else {
                            Log.d("bug100","click logo view: other");
                            GotoStart = new Intent(ContentPage.this, ViewNews.class);
                            Content_Memory.ContentNum.clear();
                        }
                }

                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and closes
                // the activities above it, including this one.
                GotoStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                GotoStart.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                GotoStart.putExtra("ChannelNo", 0);


                startActivity(GotoStart);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

            }
        });
        ContentNo = getIntent().getIntExtra("ContentNo", 0);
        // 無法解析時走一般文章的重組流程
        int listShowtype = 0;
        try {
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("ContentList"));

            // Throws when ContentList has no items array or the first item lacks showtype, and the
            // catch then leaves 0.
            listShowtype = jsonObject.getJSONArray("items").getJSONObject(0).getInt("showtype");
        } catch (JSONException e) {
            e.printStackTrace();
        }

            // Video lists are pushed unchanged; ContentNo already indexes them.
            if (listShowtype == 10  || listShowtype == 11 || listShowtype == 12) {
                addContentPageNum(getIntent().getStringExtra("ContentList"), getIntent().getIntExtra("ContentNo", 0), "",getIntent().getBooleanExtra("dontAdd",false));

            } else {
                try {
                    Log.d("asd","ContentNo1:~~~~~~~~"+ContentNo);
                    JSONObject jsonObject1 = new JSONObject(getIntent().getStringExtra("ContentList"));
                    JSONArray items = jsonObject1.getJSONArray("items");
                    JSONArray items2 = new JSONArray();
                    int dropped=0;
                    // Drops "dfp", "insidead" and "more" entries and shifts ContentNo by the drops
                    // counted up to it. Types [news, dfp, news, more, news] with ContentNo 4 give
                    // dropped 2 at i=4, so ContentNo becomes 2, the third kept item. A dropped
                    // selected entry maps to the kept entry just before it.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item1 = items.getJSONObject(i);

                        if(item1.getString("type").equals("dfp")||item1.getString("type").equals("insidead")||item1.getString("type").equals("more")) {
                            dropped++;
                        }
                        else {
                            items2.put(item1);
                        }
                        Log.d("asd",ContentNo+"  "+i);
                        if(ContentNo==i){
                            ContentNo=ContentNo-dropped;
                        }
                    }
                    Log.d("asd","ContentNo2:~~~~~~~~"+ContentNo);
                    // For ContentNo 7, placeholders go before kept items 2, 5, 10 and 13. Indexes
                    // outside the list are never reached by the loop, so fewer ads appear near
                    // either end.
                    x1=ContentNo-5;
                    x2=ContentNo-2;
                    x3=ContentNo+3;
                    x4=ContentNo+6;


                    JSONObject Pagedata=new JSONObject();
                    JSONArray list=new JSONArray();
                    JSONArray items1=new JSONArray();
                    if(!items.getJSONObject(0).getString("type").equals("youtube")) {
                        for (int al = 0; al < items2.length(); al++) {

                            // Each placeholder is inserted ahead of the kept item at that index.
                            // The two before the start push the start article down, so 7 becomes
                            // 9.
                            if (al==x1){
                                items1.put(new JSONObject().put("showtype", 101).put("type", "dfp"));
                                ContentNo+=1;
                                Log.d("asd","x1 "+al);
                            }

                            if (al==x2){
                                items1.put(new JSONObject().put("showtype", 100).put("type", "dfp"));
                                ContentNo+=1;
                                Log.d("asd","x2 "+al);
                            }
                            // Placeholders after the start don't move it, so ContentNo is left
                            // alone.
                            if (al==x3) {
                                items1.put(new JSONObject().put("showtype", 100).put("type", "dfp"));
                                Log.d("asd","x3 "+al);
                            }

                            if (al==x4) {
                                items1.put(new JSONObject().put("showtype", 101).put("type", "dfp"));
                                Log.d("asd","x4 "+al);
                            }
                            items1.put(items2.getJSONObject(al));
                            // One list entry per kept article, numbered 0, 1, 2 and so on,
                            // independent of the placeholders.
                            list.put(new JSONObject().put("index", list.length()).put("page", list.length()));

                        }
                    }
                    Log.d("asd","ContentNo3:~~~~~~~~"+ContentNo);
                    Pagedata.put("list", list);

                    Pagedata.put("page",jsonObject1.getJSONArray("page"));
                    Pagedata.put("items", items1);
                    // The rebuilt JSON replaces ContentList, and this is what toLoad and the stack
                    // store. The intent extra keeps the original.
                    ContentList = Pagedata.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On a JSON error ContentList and ContentNo keep whatever values they reached
                // before the throw.
                addContentPageNum(ContentList, ContentNo, "",getIntent().getBooleanExtra("dontAdd",false));
            }

        getIntent().getStringExtra("CateName");
        BoxTitle = getIntent().getStringExtra("BoxTitle");
        CateTitle = getIntent().getStringExtra("CateTitle");
        ChannelName = getIntent().getStringExtra("ChannelName");
        PageTitle = getIntent().getStringExtra("PageTitle");
        Log.d("asd", "PageTitle:  " + PageTitle);
        ToolbarTitleView.setText(PageTitle);

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_drawer);
        // The toolbar becomes the action bar so android.R.id.home clicks reach
        // onOptionsItemSelected.
        bar = getSupportActionBar();

        // 设置默认icon的是否可用
        bar.setDisplayHomeAsUpEnabled(true);
        // 设置应用程序是否具有"home"动作
        bar.setHomeButtonEnabled(true);
        bar.setTitle("");
        page = (ViewPager) findViewById(R.id.pager);
        page.addOnPageChangeListener(pageChang);
        // One page on each side of the current one stays built, and those are the neighbours the
        // preload broadcast targets.
        page.setOffscreenPageLimit(1);
        // The pager listener is attached before toLoad, so a nonzero starting position goes
        // through onPageSelected.
        toLoad();



        Log.e("asd","onCreateInit: ~~~~~~"+pa);


        // The first page isn't selected through the listener when it is page 0, so its full-page
        // ad and banner are requested here.
        if (pa.getCount()>0){
            listItem temp = pa.getDataItem(0);
            String dfpType = temp.type;
            int showtype = temp.showtype;
            if (showtype != 10 && showtype != 11 && showtype != 12)
                showFullPageAdView(dfpType);
            callADS(dfpType);
        }

        setExtrapage();

    }

    /**
     * Rebinds the extra panel's vertical pager to this page's title and reloads its data. The
     * panel starts hidden and unselected until onPageSelected finds data.
     */
    void setExtrapage(){
        extraview=findViewById(R.id.extra_panel_line);
        extraview.setVisibility(View.GONE);
        extraview.setSelected(false);
        extrapage = (VerticalViewPager) extraview.findViewById(R.id.verticalpager);
        extrapage.setPageName("內頁");
        extrapage.setDatasetting(extraview, PageTitle, this);
        extrapage.loadData();
    }
    /**
     * Turns null into "" so the t1 to t4 checks can call equals.
     */
    String IsNullString(String chechString) {
        if (chechString == null) return "";
        return chechString;
    }
    /**
     * A non-empty sendOther on the top stack entry takes precedence. Otherwise t1 to t4 are joined
     * with ":" up to the first empty one, so "a", "b", "", "d" gives "a:b". The stack must not be
     * empty here.
     */
    String getActionName() {
        if (!Content_Memory.ContentNum.get(Content_Memory.ContentNum.size() - 1).sendOther.equals(""))
            return Content_Memory.ContentNum.get(Content_Memory.ContentNum.size() - 1).sendOther;
        if (t1.equals("")) return "";
        String tmp = "" + t1;
        if (t2.equals("")) return tmp;
        tmp = tmp + ":" + t2;
        if (t3.equals("")) return tmp;
        tmp = tmp + ":" + t3;
        if (t4.equals("")) return tmp;
        tmp = tmp + ":" + t4;
        return tmp;
    }
    void sendEventName(String Category, String Action, String Label) {


        NewsApp.sendEvent(this, Category, Action, Label);
    }
    /**
     * Needs a top stack entry and quietly returns without one. When reload has marked that entry
     * isBack, this one call only clears the flag, so returning to a list doesn't log the restored
     * page again.
     */
    void sendEventName(String Category, String Label) {
        int lastitem = Content_Memory.ContentNum.size() - 1;
        if (lastitem < 0) return;
        ContentPage_item last_ItemData;
        try {
            last_ItemData = Content_Memory.ContentNum.get(lastitem);
        } catch (Exception ex) {
            return;
        }
        if (!last_ItemData.isBack) {
            String Action = getActionName();
            Log.e("yabelove","Label: "+Label);
            sendEventName(Category, Action, Label);
            // The same category and action go to the event, screen-view and big-data reports
            // together.
            sendScreenName(Category, Action);
            sendBigData(Category, Action);
        } else {
            last_ItemData.isBack = false;
        }
    }
    /**
     * Reports the current page. The first group_no element becomes "j" and the rest are joined
     * with "_" as "k". ["A","B","C"] gives j=A and k="B_C", and a single element sends no "k".
     */
    public void sendBigData(String Category, String Action) {

        webbigdata webbigdata = new webbigdata();


        int now = page.getCurrentItem();
        listItem NowItem = pa.getDataItem(now);
        webbigdata.setParam("f", NowItem.content);//當前位置文章的 content

        webbigdata.setParam("g",  String.format("內容頁:%s" ,NowItem.getTitle()));
        webbigdata.setParam("h", "app.ltn.com.tw");
        webbigdata.setParam("i",  NowItem.type);
        String[] group_no = NowItem.getGroupNo();
        String Config_key = "";
        for (int i = 0; i < group_no.length; i++) {
            if (i == 0) webbigdata.setParam("j", group_no[i]);
            else if (i == group_no.length - 1)
                Config_key += group_no[i];
            else Config_key += group_no[i] + "_";
        }
        if (!Config_key.isEmpty())
            webbigdata.setParam("k", Config_key);
        webbigdata.setCookie("ltn_device", "A");
        webbigdata.setCookie("ltn_page", Category);
        webbigdata.setCookie("ltn_area", Action);
        webbigdata.execute();
    }
    /**
     * Speech reporting: empty content1, content2 or content3 falls back to the current page's
     * title, content or type, and "j" and "k" are sent empty.
     */
    public void sendBigData2(String Category, String Action,String content1,String content2,String content3) {
        Log.e("asd","Category: "+Category);
        Log.e("asd","Action: "+Action);
        webbigdata webbigdata = new webbigdata();
        int now = page.getCurrentItem();
        listItem NowItem = pa.getDataItem(now);
        if (content2.isEmpty())
            webbigdata.setParam("f", NowItem.content);//當前位置文章的 content
        else webbigdata.setParam("f", content2);
        if (content1.isEmpty())
            webbigdata.setParam("g", String.format("內容頁:%s", NowItem.getTitle()));
        else webbigdata.setParam("g", String.format("內容頁:%s", content1));
        webbigdata.setParam("h", "voice.ltn.com.tw");
        if (content3.isEmpty())
            webbigdata.setParam("i", NowItem.type);
        else webbigdata.setParam("i", content3);
        NowItem.getGroupNo();
        webbigdata.setParam("j", "");
        webbigdata.setParam("k", "");

        webbigdata.setCookie("ltn_device", "A");
        webbigdata.setCookie("ltn_page", Category);
        webbigdata.setCookie("ltn_area", Action);

        webbigdata.execute();
    }

    void sendScreenName(String Category) {
        Log.e("fbb","sendScreenName: "+String.format("內容頁:%s", Category));
    }


    void sendScreenName(String Category, String Action) {
        int now = page.getCurrentItem();
        listItem NowItem = pa.getDataItem(now);
        // Ad pages report under fixed names X1 (showtype 100) and X2 (showtype 101) with type
        // "dfp"; other pages report their title and type.
        if (NowItem.showtype == 100) {
            NewsApp.send_view(this, "X1", Category, Action, "dfp");
        } else if (NowItem.showtype == 101) {
            NewsApp.send_view(this, "X2", Category, Action, "dfp");
        }else
            NewsApp.send_view(this, String.format("內容頁:%s", NowItem.getTitle()), Category, Action, NowItem.type);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * mBroadcast is registered on the first onStart and unregistered in onDestroy, so a stopped
     * page still receives CloseContentPage, and each message once.
     */
    boolean mBroadcastRegistered = false;
    @Override
    protected void onStart() {
        super.onStart();
        if (mBroadcastRegistered) return;
        mBroadcastRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("ContentItemShare");
        filter.addAction("CloseContentPage");
        filter.addAction("ContentItemActive");
        ContextCompat.registerReceiver(this, mBroadcast, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        Log.d("fb:close", String.format("%d, BroadcastReceiver:registerReceiver", PageStep));
    }

    @Override
    public void onPause() {
        super.onPause();
        // These two receivers pair with the registrations in onResume, so coin and click
        // broadcasts reach only the foreground page.
        unregisterReceiver(MyBroadcastReceiver);
        unregisterReceiver(SendClickBroadcastReceiver);
        // Leaving the page stops speech and reports it as interrupted with empty overrides.
        if (is_play)
            stop(true,"","","");
        // Cancelling drops any pending seeOne task. A new Timer is created only on the next
        // article selection.
        if(timer!=null)
            timer.cancel();
        if(mDialog != null){
            mDialog.pause();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("com.raltaza.news.MYBROADCAST01");  //註冊此廣播
        ContextCompat.registerReceiver(this, MyBroadcastReceiver, myFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter myFilter2 = new IntentFilter();
        myFilter2.addAction(ContentItemSendClick);  //註冊此廣播
        ContextCompat.registerReceiver(this, SendClickBroadcastReceiver, myFilter2, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Notification launches leave NewsApp.NowPath as it was.
        if (IsGCM == 0) {

            NewsApp.NowPath = "CONTENTPAGE";
        }

        setMachinesDeviceToken();
        Log.e("asd", "slot_version: "+ Config.getconfig("slot_version"));
        SP sp = new SP(this);
        // Prompts are checked in order and at most one runs per resume: continue-game, then
        // join-game (slot_version V9 only, when not yet joined), then the member lookup for
        // logged-out users. The full-page ad resumes only when none applies.
        if(sp.ask_continue_game() == false){
            Log.d("todo2006301","ContentPage:1");
            Intent intent = new Intent(ContentPage.this, Activity_ask_continue_game_v7.class);
            startActivity(intent);
        }
        else if(sp.ask_join_game()==true && UserDataManager.getIsJoinActivitiesV7(this)==false
                &&  Config.getconfig("slot_version").equals("V9"))
        {
            Intent intent = new Intent(this, Activity_ask_play_game_v7.class);
            startActivity(intent);
        }
        else if(new SP(this).ask_join_member()==true && UserDataManager.getIsLogin(this)==false)
        {

            // Looks the device up by GUID. With success "1", result "0" opens member signup in
            // place of this page, and anything else is saved as the member's profile.
            JSONObject Params=new JSONObject();
            try {
                Params.put("token", Pub.getInstance().getItem("API_TOKEN"));
                Params.put("device_token", NewsApp.setting().getGUID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String API_path= Config.getconfig("API_HOST")+Config.getconfig("API_U008_CHECK_USER_BY_GUID");
            new API_Post(this,API_path,Params) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    try {
                        JSONObject json = new JSONObject(result);
                        // With success 1, result "0" opens member signup in place of this page;
                        // anything else is saved as the member's profile and the article stays.
                        if(json.getString("success").equals("1")) {
                            if(json.getString("result").equals("0")){
                                Intent intent = new Intent(ContentPage.this, Activity_add_member_main_v7.class);
                                intent.putExtra("type", "no");
                                ContentPage.this.startActivity(intent);
                                Config.setTokens("API_U008_CHECK_USER_BY_GUID", json.getString("auth_key"));
                                ContentPage.this.finish();
                            }else{
                                JSONObject result1 = json.getJSONObject("result");
                                MemberInfo memberInfo = new MemberInfo("", result1.getString("user_sex"), result1.getString("user_age_group"), result1.getString("user_location"), "");
                                UserDataManager.saveUserInfo(ContentPage.this,memberInfo,"");
                                UserDataManager.saveIsLogin(ContentPage.this,true);
                                UserDataManager.saveIsRegister(ContentPage.this,"Done");

                                NewsApp.set_member_info(ContentPage.this,result1.getString("user_location"), result1.getString("user_sex"), result1.getString("user_age_group"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute("");
        }else {
            if(mDialog != null){
                mDialog.resume();
            }
        }
    }

    @Override
    protected void onDestroy() {

        if(mDialog != null){
            mDialog.destroy();
        }

        if(speech!=null)
        {
            speech.destroy();
        }
        // Pairs with the single registration in onStart that mBroadcastRegistered guards.
        unregisterReceiver(mBroadcast);
        Log.d("fb:close", String.format("%d, BroadcastReceiver:unregisterReceiver" ,PageStep));
        // Deletes files recorded in loadsSet before the activity goes away.
        delete();
        super.onDestroy();
    }

    /**
     * Deletes each name in loadsSet from the app's files directory if present, then empties the
     * set so a second call does nothing.
     */
    public void delete() {
        for (String loads : loadsSet) {
            File file = new File(this.getFilesDir(), loads);
            if (file.exists()) {
                file.delete();
            }
        }
        loadsSet.clear();
    }
    /**
     * Finds the logo view by giving the logo a content description and searching the toolbar for
     * views with that text. When it had none, the placeholder is set and then cleared again.
     * Returns null if no view matches.
     */
    public View getToolbarLogoView(Toolbar toolbar) {
        // View 必須有 contentDescription
        boolean hadContentDescription = TextUtils.isEmpty(toolbar.getLogoDescription());
        String contentDescription = String.valueOf(!hadContentDescription ? toolbar.getLogoDescription() : "logoContentDescription");
        toolbar.setLogoDescription(contentDescription);
        List<View> potentialViews = new ArrayList<>();
        toolbar.findViewsWithText((ArrayList<View>) potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View logoIcon = null;
        if (potentialViews.size() > 0) {
            logoIcon = potentialViews.get(0);
        }
        if (hadContentDescription) {
            toolbar.setLogoDescription(null);
        }
        return logoIcon;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (menu != null) {
            // On the support MenuBuilder class, reflection turns on icons for overflow items. Any
            // failure is printed and the menu is shown without them.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
                Log.d("bug100","click home");
                send_click("返回");
                if (Content_Memory.ContentNum.size() > 0) {
                    Log.d("bug100","click home: to reload");
                    reload();
                } else {
                    // Unlike onBackPressed, going Home also needs SysPath "NOT_OPEN"; otherwise
                    // the page just finishes with RESULT_OK.
                    if (IsGCM == 1 && SysPath.equals("NOT_OPEN")) {
                        Log.d("bug100","click home: to home");
                        Intent intent = new Intent(this, Home.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Log.d("bug100","click home: other");
                        setResult(RESULT_OK);
                        finish();
                    }
                }

        } else if (id == R.id.menu_collection) {
                send_click("收藏");
                int now = page.getCurrentItem();
                listItem NowItem = pa.getDataItem(now);
                Intent go_CollectSet = new Intent(this, CollectSet.class);
                // Passes the current item as JSON; video showtypes also get type 1, falling
                // through to the default break.
                go_CollectSet.putExtra("json", json.SerializeObject(NowItem));
                switch (NowItem.showtype) {
                    case 10:
                    case 11:
                    case 12:
                        go_CollectSet.putExtra("type", 1);
                    default:
                        break;

                }
                startActivity(go_CollectSet);
        } else if (id == R.id.menu_share) {
                send_click("分享");
                hideShareBar();
                popShare();
        } else if (id == R.id.menu_fontsize) {
                hideShareBar();
                popFontSize();
        } else if (id == R.id.speech_start) {
                send_click("語音");
                // The start and stop entries exist only in the speech menus that
                // onCreateOptionsMenu picks.
                start();
        } else if (id == R.id.speech_stop) {
                send_click("語音");
                pause();
        } else {
                Log.d("send_click", "menu click other");
        }
        return super.onOptionsItemSelected(item);
    }

    boolean has_speech=false;
    boolean is_play=false;
    ActionBar bar;
    Toolbar mToolbar;

    TextView ToolbarTitleView;
    /**
     * Builds pager fragments from the Itemlist. Showtypes 100 and 101 become ADitem with type
     * "page-X1" or "page-X2". Video showtypes and the "youtube" type become VideoContentItem, and
     * everything else becomes ContentItem with the page's extras.
     */
    public class PageViewAdapter extends FragmentStatePagerAdapter {
        public Itemlist l;

        public PageViewAdapter(FragmentManager fm, Itemlist data) {
            super(fm);
            this.l = data;
        }
        @Override
        public Fragment getItem(int position) {
            Log.d("asd","Fragment: ~~~~~~~"+position);
            Log.d("asd","now: ~~~~~~~"+page.getCurrentItem());
            listItem item = getDataItem(position);
            if (item.showtype== 100||item.showtype==101) {
                adFragment = new ADitem();
                Bundle dfp_bundle = new Bundle();
                dfp_bundle.putInt("ContentNo", position);
                if(item.showtype==100)
                    dfp_bundle.putString("type", "page-X1");
                else  dfp_bundle.putString("type", "page-X2");
                adFragment.setArguments(dfp_bundle);
                return adFragment;
            } else{
                Bundle extras = new Bundle();
                extras.putInt("ContentNo", position);
                extras.putString("ContentItem", json.SerializeObject(item));
                extras.putString("click_title", click_title);
                // CateName and ChannelName are refreshed from the intent on each build, and reload
                // later forwards them.
                CateName = getIntent().getStringExtra("CateName");
                ChannelName = getIntent().getStringExtra("ChannelName");
                extras.putBoolean("bigPic", getIntent().getBooleanExtra("bigPic", false));
                extras.putString("CateName", CateName);
                extras.putString("ChannelName", ChannelName);
                extras.putString("PageTitle", PageTitle);


                extras.putInt("PageStep", PageStep);
                extras.putInt("IsGCM", IsGCM);
                switch (item.showtype) {
                    case 100:
                    case 101:
                    case 10:
                    case 11:
                    case 12:
                    case 3:
                    default:
                        if(item.showtype == 10 || item.showtype == 11 || item.showtype == 12 || item.type.equals("youtube")){
                            videoFragment = new VideoContentItem();
                            videoFragment.setArguments(extras);
                            return videoFragment;
                        }
                        else {
                            contentFragment = new ContentItem();
                            contentFragment.setArguments(extras);
                            // A fragment built for a position left of the current page is kept in
                            // next, otherwise in Previous. Each new build overwrites the earlier
                            // reference.
                            if (page.getCurrentItem() > position)
                                next = contentFragment;
                            else Previous = contentFragment;
                            return contentFragment;
                        }
                }
            }
        }
        @Override
        public int getCount() {
            return l.items.length;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return getDataItem(position).getTitle();
        }

        /**
         * Indexes the raw array, so an out-of-range position throws
         * ArrayIndexOutOfBoundsException.
         */
        public listItem getDataItem(int i) {

            Log.d("asd","getDataItem: "+l.items[i].showtype+"   "+i);
            return l.items[i];
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A page with speech and playback on gets contentmenu_start, with speech but stopped gets
        // contentmenu_stop, and without speech gets contentmenu.
        if (has_speech) {
            if(is_play){
                getMenuInflater().inflate(R.menu.contentmenu_start, menu);

            }else{
                getMenuInflater().inflate(R.menu.contentmenu_stop, menu);

            }
        } else {
            getMenuInflater().inflate(R.menu.contentmenu, menu);
        }
        return true;
    }


    /**
     * Stores the flags and invalidates the menu, which makes onCreateOptionsMenu run again and
     * pick the matching layout.
     */
    public void reflash_menu(boolean has_speech, boolean is_play) {
        Log.d("asd","留一半帶走: ");
        this.has_speech = has_speech;
        this.is_play = is_play;
        supportInvalidateOptionsMenu();
    }

    //        這邊的 speech 會變成當頁的 speech
    public void page_init(boolean has_speech, Speech speech) {
        Log.e("asd","page_change: ");
        // A page that was still speaking is stopped and reported as interrupted with its own
        // title, content2 and type before the new page's speech replaces it. Playback state then
        // resets to stopped.
        if (this.speech!=null&&this.speech.event.equals("start")){
            this.speech.stop();
            stop(true,this.speech.title,this.speech.content2 ,this.speech.type);
            Log.e("asd","speech.title: "+this.speech.title);
        }
        this.speech = speech;
        this.has_speech = has_speech;
        reflash_menu(has_speech, false);


    }

    Speech speech;

    public void start() {
        // Each action does nothing without a speech object from page_init. Otherwise it switches
        // the menu state first, then controls playback and reports the voice action.
        if (speech != null) {
            reflash_menu(true, true);
            speech.start();
            sendBigData2("voice", "開始", "", "", "");
        }
    }

    public void stop(boolean sendBig,String title,String content,String type) {
        if (speech != null) {
            reflash_menu(true, false);
            speech.stop();
            if(sendBig)
            sendBigData2("voice", "中斷", title, content,type);

        }
    }

    public void pause() {
        if (speech != null) {
            reflash_menu(true, false);
            speech.pause();
            sendBigData2("voice", "暫停", "", "", "");
        }
    }

    public PageViewAdapter pa;
    ViewPager page;

    public ContentItem Previous = null;
    public ContentItem next = null;

    ContentItem contentFragment;
    VideoContentItem videoFragment;
    ADitem adFragment;

    /**
     * File names to remove from the files directory when the page is destroyed.
     */
    public HashSet<String> loadsSet = new HashSet<>();

    String from = "";

    /**
     * mDialogShow lets only one full-page ad exist at a time. Only a load failure clears the flag,
     * so after one loaded ad later calls do nothing for this activity. An exception while creating
     * it leaves the flag set.
     */
    private void showFullPageAdView(final String type) {
        if (mDialogShow) {
            return;
        }
        mDialogShow = true;
        try {
            mDialog = new DFPFullPage(this, "page", "H1", type, new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    mDialogShow = false;
                }

                @Override
                public void onAdLoaded() {
                    Log.d("send_ads", "onAdLoaded");
                }
            });
        } catch (Exception e) {

        }

    }
    AdManagerAdView mAdView;
    ImageView iv_clear;
    RelativeLayout ad_r33;
    boolean AdViewShow = false;
    /**
     * Reads the "I1-bottom" slot config. When it is on, the call creates a new banner view that
     * replaces the previous one in ad_rl. Sizes are the anchored screen width, the configured
     * sizes and FLUID. The ad request carries type as APPI1 targeting, and any exception is only
     * logged.
     */
    void callADS(String type) {
        try {
            dfpShowItem dfpShowItem = new dfpShowItem(R.id.ad_rl, "I1-bottom", "sub");
            String unitId = dfpShowItem.item.unit_id;
            if (dfpShowItem.item.onoff == 1) {
                mAdViewLayout_new = (LinearLayout) findViewById(R.id.ad_rl);
                ad_r33=findViewById(R.id.ad_r33);
                ad_r33.setVisibility(View.GONE);
                iv_clear = (ImageView) findViewById(R.id.iv_clear);
                iv_clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad_r33.setVisibility(View.GONE);
                    }
                });
                iv_clear.setVisibility(View.GONE);
                // A fresh view on each page change means the previous banner is dropped when
                // removeAllViews runs below.
                mAdView = new AdManagerAdView(this);

                final WeakReference<AdManagerAdView> wAdView = new WeakReference<>(mAdView);
                mAdView.setFocusable(false);
                mAdView.setAdUnitId(unitId);

                mAdView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                final AdSizeCollection sizes = new AdSizeCollection();
                sizes.add(NewsApp.getWindowWidthSizeAnchored(getActivity()));

               sizes.addItems( dfpShowItem.item.adsize);
                sizes.add(AdSize.FLUID);
                mAdView.setAdSizes(sizes.toArray());
                // The listener's yes and no callbacks show or hide the ad_r33 container and track
                // AdViewShow.
                mAdView.setAdListener(new ContentAdListener( mAdViewLayout_new, mAdView,new ContentAdListener.CallBackListener() {
                    @Override
                    public void onDialogYes() {
                        ad_r33.setVisibility(View.VISIBLE);
                        AdViewShow = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("asdasd", "onAdLoaded: "+mAdView.getWidth());
                                Log.e("asdasd", "onAdLoaded: "+mAdView.getHeight() );
                                ad_r33.setBackgroundResource(R.drawable.nav_bg);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        int show_height = mAdView.getHeight();

                                        // Checked 2.1 s after the ad shows: a banner 250 px or
                                        // taller keeps the close button hidden.
                                        if (show_height >= 250) {
                                            iv_clear.setVisibility(View.GONE);
                                        }
                                    }
                                }, 2000);
                            }
                        }, 100);
                    }
                    @Override
                    public void onDialogNo() {
                        AdViewShow = false;
                        ad_r33.setVisibility(View.GONE);
                    }
                }));
                mAdViewLayout_new.removeAllViews();
                mAdViewLayout_new.addView(mAdView);
                // Loading 50 ms later lets the view attach first. The weak reference means the
                // runnable skips loading if the view has been garbage-collected by then.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (wAdView.get() == null) return;
                        wAdView.get().loadAd(new AdManagerAdRequest.Builder()
                                .addCustomTargeting("APPI1", type)
                                .build());
                    }
                }, 50);

            } else {
                Log.d("asd", "callADS: false");
                AdViewShow = false;
            }
        } catch (Exception ex) {
            Log.d("ContentPage", String.format("callADS: %s", ex.toString()));
        }

    }
    /**
     * Guard for showFullPageAdView; the full-page ad's load-failure callback resets it.
     */
    boolean mDialogShow = false;

}
