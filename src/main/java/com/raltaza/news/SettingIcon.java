/*
 * Shows the app's settings screen as one ListView whose rows come from a fixed list of
 * settingboxitem entries, each tagged with a layout kind and an action key. SettingItemAdapter
 * picks a layout per row from the item's show value and routes row taps and selector-icon taps to
 * itemClick, which dispatches on the action key to change stored preferences, start other screens
 * or post work. Two Runnables on the shared Handler fill in version data and clear the cache. A
 * local broadcast receiver, live only between onResume and onPause, redraws the list. On destroy,
 * a report is sent if the layout mode changed while the screen was open.
 */
package com.raltaza.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.raltaza.tools.ToastUtil;
import com.raltaza.tools.webbigdata;

import java.util.ArrayList;
import java.util.Locale;

import tools.SP;

/**
 * Screen-wide state read by the adapter (version fields, scale factor, notification flag, starting
 * view type) is set in onCreate or by the delay Runnable before or while rows are drawn.
 */
public class SettingIcon extends BaseActivity {
    Context context;
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    String regId;

    TextView mDisplay;
    SettingItemAdapter adapter;
    private CheckBox satView;
    private TextView tvc03;
    private TextView tvc01;
    private TextView tvc02;
    private TextView tvc05;
    private RadioButton mynews;
    private RadioButton realnews;
    String ChannelName;
    /**
     * Redraws the list when a "registrationComplete" local broadcast arrives, so the push row's
     * selector reflects the token state after RegistrationIntentService finishes. The null check
     * covers broadcasts that arrive before the adapter is built.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(SettingIcon.this.adapter!=null) {
                SettingIcon.this.adapter.notifyDataSetChanged();
            }
        }
    };

    ListView listView;
    Toast toast;
    int REQUEST_CODE = 0;
    static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
    static final int REQUEST_CODE_PICK_ACCOUNT = 1002;
    ActionBar bar;
    Toolbar mToolbar;
    TextView ToolbarTitleView;
    private Handler theHandler = new Handler();
    /**
     * Reads the installed versionName and versionCode, then refreshes the list so the "version"
     * row's subtitle shows the name. Until this runs, NowVersionName is "" and NowVersionCode is
     * -1. Errors are swallowed and leave those defaults in place.
     */
    Runnable delay = new Runnable() {

        @Override
        public void run() {
            PackageManager pm = getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(
                                                   getPackageName(), 0);
                NowVersionName = pi.versionName;
                NowVersionCode = pi.versionCode;
                if(SettingIcon.this.adapter!=null) {
                    SettingIcon.this.adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Static screen size in pixels, written by getViewDP and shared by every instance of this
     * class.
     */
    public static int widthPixels;
    public static int heightPixels;

    /**
     * Posted to theHandler by the "clear" row after a "clearing" toast. It runs on the Handler's
     * thread and shows the "cleared" toast even when NewsApp.clearCache throws.
     */
    Runnable clearCache=new Runnable(){
        @Override
        public void run(){
            try{
                NewsApp.clearCache();
            }catch(Exception e){};
            
            SettingIcon.this.showMsg("內容快取已清除");
        }
    };
    String NowVersionName="";
    int NowVersionCode=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_listview);
        // Captured once here, so the push row's hint about turning on notifications in phone
        // settings reflects the state when the screen opened.
        this.noti_stat = NotificationManagerCompat.from(SettingIcon.this).areNotificationsEnabled();
    //通知開啟狀況

        getViewDP(this);
        // The width must be known before the scale factor below can be computed, so getViewDP is
        // called first.
        int width = SettingIcon.widthPixels;
        int height = SettingIcon.heightPixels;
        // Chooses the scale factor for the layout-mode images. Screens narrower than 9:16 scale by
        // width, others by height divided by 1.83. For 1080x2340 the ratio is 0.46, so point is
        // 1.08 and point(418) gives 451. For 1080x1920 the ratio equals 0.5625, so point is
        // 1920/1.83/1000 ≈ 1.049 and point(418) gives 438.
        if(0.5625>(double)width/(double)height){
            point = (double)width/1000.00;
            Log.d("asd", "point: ~~~~~~~dd"+widthPixels + "   " + point );
        }else{
            point = (double)height/1.83/1000.00;
            Log.d("asd", "point:~~~~~UPUP "+widthPixels + "   " + point );
        }

        // Remembers the layout mode at open time so onDestroy can tell whether the user changed
        // it.
        view_type = new SP(SettingIcon.this).get_view_type();

        mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        ToolbarTitleView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        // The caller's ChannelName becomes the toolbar title and is also the page name sent in the
        // view reports from onResume.
        ChannelName = getIntent().getStringExtra("ChannelName");
        ToolbarTitleView.setText(ChannelName);
        this.setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_drawer);
        bar = getSupportActionBar();
        // The home button is handled in onOptionsItemSelected, where it finishes this screen with
        // RESULT_OK.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setTitle("");

        listView = (ListView)findViewById(R.id.listView);
        adapter = new SettingItemAdapter(this);
        listView.setAdapter(adapter);
        // The adapter is also the item click listener, so whole-row taps and selector-icon taps
        // both end in itemClick.
        listView.setOnItemClickListener(adapter);
        
        
        DrawerLayout dl=(DrawerLayout)findViewById(R.id.drawer_layout);
        // The side drawer stays locked closed here, so the navigation icon only acts as the
        // home/back button.
        dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Posted rather than run inline, so the version lookup and list refresh happen after
        // onCreate returns.
        theHandler.post(delay);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Sends the webbigdata report only if the stored mode differs from the one read in
        // onCreate. Switching big then back to small sends nothing. The area cookie carries the
        // new mode's label.
        if(!new SP(SettingIcon.this).get_view_type().equals(view_type)){
            webbigdata bd = new webbigdata();
            bd.setParam("f", "");
            bd.setParam("g", "設定");
            bd.setParam("h", "app.news.example");
            bd.setParam("i", "");
            bd.setParam("j", "");
            bd.setParam("k", "");
            bd.setCookie("ltn_device", "A");
            bd.setCookie("ltn_page", "photo_type");
            bd.setCookie("ltn_area", new SP(SettingIcon.this).get_view_type().equals("big")?"大圖":"小圖");
            bd.execute();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // RESULT_OK goes back to the caller before finishing. The event is still passed to
                // super afterwards.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }
    /**
     * Writes the version name straight into the txt_version_name view by id. Failures are ignored.
     */
    void SetVersionName(){
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            TextView v=(TextView)findViewById(R.id.txt_version_name);
            v.setText(pi.versionName);
        } catch (Exception e) {
        }
    }
    /**
     * Toasts the name and code joined by a dot, for example "3.2" and 45 give "3.2.45". Before the
     * delay Runnable has run, the text is ".-1".
     */
    void showVersion(){
        try {
            showMsg(String.format(Locale.getDefault(), "%s.%d", NowVersionName, NowVersionCode));
        }catch(Exception e){}
    }
    void showMsg(String s) {
        ToastUtil.showToast(this,s, Toast.LENGTH_LONG);
    }

    /**
     * Throws a NullPointerException whose text is the error_config string formatted with the given
     * name.
     */
    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(getString(R.string.error_config, name));
        }
    }
    /**
     * The dialog's result comes back to onActivityResult under REQUEST_CODE_RECOVER_PLAY_SERVICES.
     */
    void showErrorDialog(int code) {
        GooglePlayServicesUtil.getErrorDialog(code, this,
                                              REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Play Services recovery request is handled. Other request codes return after
        // super.
        if (requestCode != REQUEST_CODE_RECOVER_PLAY_SERVICES) {
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            ToastUtil.showToast(this, "Google Play Services must be installed.");
        }
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts while the screen is in the
        // background are not received. The list is redrawn anyway when it next binds.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                                                                 new IntentFilter("registrationComplete"));
        NewsApp.send_view(this, ChannelName);
        NewsApp.sendBigData("", ChannelName);
    }
    @Override
    protected void onPause(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    /**
     * Returns the installed versionName, or "" if the package lookup fails.
     */
    String getVersion() {
        String version = "";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
        }
        return version;
    }
    /**
     * The context must be an Activity because of the cast. The static width and height are
     * overwritten on every call.
     */
    public static void getViewDP(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
    }
    double point = 0;
    /**
     * Scales a design size by the factor from onCreate and truncates toward zero. It returns 0 for
     * every input while point is still 0.
     */
    public int point(int a){
        return (int)(this.point * a);
    }
    String view_type="";
    boolean noti_stat = false;
    /**
     * Serves the fixed settings list with four row layouts and handles both row clicks and clicks
     * on each row's selector icon.
     */
    private class SettingItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener ,View.OnClickListener{
        ArrayList<settingboxitem> list;
        Context mContext;
        protected LayoutInflater inflater;


        /**
         * Entries are drawn in list order. The show value picks the layout: 0 heading, 1 toggle or
         * mode picker, 2 radio, 3 text row. The type key drives itemClick and some per-row
         * drawing. Headings use an empty type, so tapping one does nothing and sends no report.
         */
        public void setItems() {
            list = new ArrayList<settingboxitem>();
            list.add(new settingboxitem("版面設定", 0, ""));
            list.add(new settingboxitem("版面設定", 1, "view_type"));

            list.add(new settingboxitem("通知", 0, ""));
            list.add(new settingboxitem("推播通知", 1, "gcm"));
            list.add(new settingboxitem("個人首頁", 0, ""));
            list.add(new settingboxitem("即時新聞", 2, "home0"));
            list.add(new settingboxitem("我的新聞台", 2, "home1"));

            list.add(new settingboxitem("編輯", 0, ""));
            list.add(new settingboxitem("即時新聞類別", 3, "realtime"));
            list.add(new settingboxitem("我的新聞台類別", 3, "mynews"));
            list.add(new settingboxitem("自訂在地新聞", 3, "local"));

            list.add(new settingboxitem("應用程式", 0, ""));

            list.add(new settingboxitem("版本", 3, "version"));
            list.add(new settingboxitem("操作指南", 3, "tutorial"));
            list.add(new settingboxitem("清除內容快取", 3, "clear"));
            list.add(new settingboxitem("關於我們", 0, ""));
            list.add(new settingboxitem(getResources().getString(R.string.contactus_title), 3, "contactus"));
            list.add(new settingboxitem(getResources().getString(R.string.policy_title), 3, "privacy"));

        }


        /**
         * The list is built once here. Titles taken from resources are resolved at construction.
         */
        public SettingItemAdapter(Context context) {
            super();
            mContext = context;
            this.inflater = LayoutInflater.from(context);
            setItems();
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public settingboxitem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Must match the number of distinct show values (0 to 3). getItemViewType returns show
         * directly, so every item's show has to lie in that range.
         */
        @Override
        public int getViewTypeCount() {
            return 4; // 傳回有幾種 layout
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).show;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TitleHolder mTitleHolder;
            CheckHolder mCheckHolder;
            TextHolder mTextHolder;
            RadioHolder mRadioHolder;
            final int viewType = getItemViewType(position);//判斷是哪種 Layout
            settingboxitem data = getItem(position);
            /* 由於用 getItemViewType 判斷，這樣寫可以方便以後如果要增加 layout 類型。 */
            if (viewType == 0) {
                if (convertView == null) {
                    mTitleHolder = new TitleHolder();
                    convertView = this.inflater.inflate(R.layout.setting_title, parent, false);
                    mTitleHolder.mTextView = (TextView) convertView.findViewById(R.id.boxTitle);

                    convertView.setTag(mTitleHolder);

                } else {
                    mTitleHolder = (TitleHolder) convertView.getTag();
                }
                mTitleHolder.mTextView.setText(data.title);
            } else if(viewType == 1) {
                // The mode picker is inflated fresh on every bind and carries no tag. Because it
                // shares layout kind 1 with the push toggle, the push branch below cannot trust a
                // recycled view's tag.
                if(data.type.equals("view_type")){
                    // Always inflated fresh; this row carries no holder tag
                    convertView = this.inflater.inflate(R.layout.view_select_view_type, parent, false);

                    final ImageView left_type = (ImageView) convertView.findViewById(R.id.left_type);
                    final ImageView right_type = (ImageView) convertView.findViewById(R.id.right_type);


                    // Both images get the same scaled size, 418 by 350 design units, with equal
                    // weight. The fixed 50-pixel top and bottom margins are not scaled.
                    LinearLayout.LayoutParams lpBig = new LinearLayout.LayoutParams(point(418),point(350));
                    lpBig.weight = 1;
                    lpBig.gravity = Gravity.RIGHT;
                    lpBig.setMargins(0, 50, 0, 50);
                    left_type.setLayoutParams(lpBig);
                    Glide.with(mContext).load(R.drawable.big_no).into(left_type);
                    // Tapping the big image stores "big", reports the click and swaps both images
                    // to show big selected. The stored value is compared in onDestroy.
                    left_type.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NewsApp.send_click(SettingIcon.this.getContext(), "", "設定", "大圖模式", "點擊");
                            new SP(mContext).set_view_type("big");
                            Glide.with(mContext).load(R.drawable.big_ok).into(left_type);
                            Glide.with(mContext).load(R.drawable.small_no).into(right_type);
                        }
                    });
                    LinearLayout.LayoutParams lpSmall = new LinearLayout.LayoutParams(point(418),point(350));
                    lpSmall.weight = 1;
                    lpSmall.gravity = Gravity.LEFT;
                    lpSmall.setMargins(0, 50, 0, 50);
                    right_type.setLayoutParams(lpSmall);
                    Glide.with(mContext).load(R.drawable.small_no).into(right_type);
                    right_type.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NewsApp.send_click(SettingIcon.this.getContext(), "", "設定", "小圖模式", "點擊");
                            new SP(mContext).set_view_type("small");
                            Glide.with(mContext).load(R.drawable.big_no).into(left_type);
                            Glide.with(mContext).load(R.drawable.small_ok).into(right_type);
                        }
                    });

                    // Shows which image is selected from the stored mode on each bind. Any value
                    // other than "big" shows small as selected.
                    if(new SP(mContext).get_view_type().equals("big")){
                        Glide.with(mContext).load(R.drawable.big_ok).into(left_type);
                        Glide.with(mContext).load(R.drawable.small_no).into(right_type);
                    }else{
                        Glide.with(mContext).load(R.drawable.big_no).into(left_type);
                        Glide.with(mContext).load(R.drawable.small_ok).into(right_type);
                    }

                }else {
                    // A recycled view of kind 1 may be the untagged mode picker, so the holder is
                    // rebuilt unless the tag really is a CheckHolder.
                    if (convertView == null || !(convertView.getTag() instanceof CheckHolder)) {
                        mCheckHolder = new CheckHolder();
                        convertView = this.inflater.inflate(R.layout.setting_checkbox, parent, false);
                        mCheckHolder.mTextView = (TextView) convertView.findViewById(R.id.collectlistitemtext);
                        mCheckHolder.mImageView = (ImageView) convertView.findViewById(R.id.collectlistitemselector);
                        convertView.setTag(mCheckHolder);
                    } else {
                        mCheckHolder = (CheckHolder) convertView.getTag();
                    }
                    mCheckHolder.mTextView.setText(data.title);
                    Log.d("fb:setting:gcm", String.format("%s=%s", data.type, data.title));
                    if (data.type.equals("gcm")) {
                        // A sent-token state of 1 shows the toggle as on. Any other value shows it
                        // as off.
                        int status = NewsApp.setting().getSentToken(0);
                        Log.d("fb:setting:gcm", String.format("%s=%d", data.type, status));
                        mCheckHolder.mImageView.setSelected(status == 1);

                        // When notifications were off at open time, the title gets a hint to turn
                        // on push in the phone's settings.
                        if(!noti_stat) {
                            mCheckHolder.mTextView.setText(String.format("%s (%s)", data.title, "請至手機設定開啟推播通知"));
                        }

                    }
                    // The row position is stored on the icon so onClick can find the item.
                    // Whole-row clicks are turned off here, so only the icon acts on this row.
                    mCheckHolder.mImageView.setTag(position);
                    mCheckHolder.mImageView.setOnClickListener(this);

                    convertView.setClickable(false);
                    convertView.setOnClickListener(null);
                }
            } else if (viewType == 2){
                // Only the two home-page rows use this layout, so a recycled view of kind 2 always
                // holds a RadioHolder.
                if (convertView == null) {
                    mRadioHolder = new RadioHolder();
                    convertView = this.inflater.inflate(R.layout.setting_radiobox, parent, false);
                    mRadioHolder.mTextView = (TextView) convertView.findViewById(R.id.collectlistitemtext);
                    mRadioHolder.mImageView = (ImageView) convertView.findViewById(R.id.collectlistitemselector);
                    convertView.setTag(mRadioHolder);
                } else {
                    mRadioHolder = (RadioHolder) convertView.getTag();
                }
                mRadioHolder.mTextView.setText(data.title);
                // home0 is selected when the stored default page is 0, and home1 when it is 1.
                // Both rows read the same value, so exactly one shows selected for either of those
                // values.
                int status = NewsApp.setting().getDefaultPage(0);
                Log.d("fb:setting:home", String.format("%s=%d", data.type, status));
                if(data.type.equals("home0")){
                    mRadioHolder.mImageView.setSelected(status == 0);

                }else if(data.type.equals("home1")){
                    mRadioHolder.mImageView.setSelected(status == 1);
                }
                mRadioHolder.mImageView.setTag(position);
                mRadioHolder.mImageView.setOnClickListener(this);

                convertView.setClickable(false);
                convertView.setOnClickListener(null);
            }else if(viewType ==3){
                if (convertView == null) {
                    mTextHolder = new TextHolder();
                    convertView = this.inflater.inflate(R.layout.setting_text, parent, false);
                    mTextHolder.mTextView = (TextView) convertView.findViewById(R.id.collectlistitemtext);
                    mTextHolder.mSubTextView = (TextView) convertView.findViewById(R.id.collectlistitemsubtext);
                    convertView.setTag(mTextHolder);
                } else {
                    mTextHolder = (TextHolder) convertView.getTag();
                }
                mTextHolder.mTextView.setText(data.title);

                if(data.type.equals("version")){
                    mTextHolder.mSubTextView.setVisibility(View.VISIBLE);
                    mTextHolder.mSubTextView.setText(NowVersionName);
                }else{
                    mTextHolder.mSubTextView.setVisibility(View.GONE);
                }

            }
            return convertView;
        }

        /**
         * Dispatches on the item's type key. Unknown keys and headings match no case. Afterwards a
         * click report is sent for any non-empty type, including "view_type", whose case does
         * nothing here because its images handle their own taps.
         */
        void itemClick(settingboxitem data){
            switch(data.type){
            case "view_type":
                break;
            case "gcm":
                // Asks the service for the opposite of the current state. A sent-token state of 1
                // sends 2, and anything else sends 1. The list updates later through the
                // "registrationComplete" broadcast.
                int status = NewsApp.setting().getSentToken(0) == 1? 2: 1;
                Log.d("fb:setting:gcm", String.format("status=%d", status));
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("status", status);
                intent.putExtras(bundle);
                RegistrationIntentService.enqueueWork(mContext, intent);
                break;
            case "home0":
                // The stored page changes first, then notifyDataSetChanged redraws both radio rows
                // so the selection moves.
                NewsApp.setting().setDefaultPage(0);
                notifyDataSetChanged();
                Log.d("fb:setting:home", "0");
                break;
            case "home1":
                NewsApp.setting().setDefaultPage(1);
                notifyDataSetChanged();
                Log.d("fb:setting:home", "1");
                break;
            case "clear":
                showMsg("內容快取清除中");
                // Posted instead of called directly, so the "clearing" toast is queued before the
                // cache work runs.
                theHandler.post(clearCache);

                break;
            case "realtime":
                Intent intent01 = new Intent(SettingIcon.this, NewsTypeDragListView.class);
                startActivity(intent01);
                break;
            case "mynews":
                Intent intent02 = new Intent(SettingIcon.this, FlipboardMenu.class);
                intent02.putExtra("ChannelName", "選擇類別");
                startActivity(intent02);
                break;
            case "local":
                Intent intent03 = new Intent(SettingIcon.this, LocalMenu.class);
                intent03.putExtra("ChannelName", "選擇地區");
                intent03.putExtra("dataurl", NewsApp.getURLs("localmenu"));
                startActivity(intent03);
                break;
            case "version":
                showVersion();
                break;
            case "tutorial":
                showMsg("操作指南開啟中");
                Intent intent04 = new Intent(SettingIcon.this, Tutorial.class);
                intent04.putExtra("showtype", 0);
                startActivity(intent04);
                break;
            case "contactus":
            // Both keys open the web screen titled with the row's title. The URL is looked up with
            // the type key itself, so these keys must match what NewsApp.getURLs accepts.
            case "privacy":
                Intent intent06=new Intent(SettingIcon.this,ContentWebview.class);
                intent06.putExtra("ChannelName", data.title);
                intent06.putExtra("targetURL", Uri.parse(NewsApp.getURLs(data.type)).toString());
                startActivity(intent06);
                break;
            }


            if(!data.type.equals("")){
                NewsApp.send_click(mContext, "", "設定", data.title, "點擊");
            }
        }

        @Override
        public void onClick(View v) {
            // Reads the position stored on the icon in getView. The icon's selected state is
            // flipped at once for feedback, before itemClick acts and before any later redraw
            // resets it from stored settings.
            final int position = (int)v.getTag();
            v.setSelected(!v.isSelected());
            final settingboxitem data = getItem(position);

            itemClick(data);

        }

        /**
         * Row taps use the same dispatch as icon taps. Rows that disabled their own clicks in
         * getView only reach itemClick through their icon.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final settingboxitem data = getItem(position);
            itemClick(data);

        }

        /* ViewHolder */
        class TitleHolder {
            TextView mTextView;
        }
        class CheckHolder {
            ImageView mImageView;
            TextView mTextView;
        }

        class TextHolder {
            TextView mTextView;
            TextView mSubTextView;
        }
        class RadioHolder {
            ImageView mImageView;
            TextView mTextView;
        }
    }

    /* Datas */
    public class settingboxitem {

        public String title;
        public int show;
        public String type;
        /**
         * Defaults give an empty title and key with show set to -1, which is outside the range
         * getItemViewType may return. Only the three-argument constructor is used in setItems.
         */
        public settingboxitem() {
            this.title = "";
            this.show = -1;
            this.type = "";
        }

        public settingboxitem(String title, int show, String type) {
            this.title = title;
            this.show = show;
            this.type = type;
        }
    }
}
