/*
 * Serves as the process-wide application object and a static hub for the rest of the app. onCreate
 * builds the endpoint table, reads the package version, starts the ad, content and image
 * libraries, and creates the two local stores and the settings object that many static helpers
 * reach through setting(). Server JSON for config, teaching tips, ad slots, menus and weather
 * comes in through setter methods: several save it in settings and also cache a parsed copy in a
 * static field, and the matching getters rebuild or reread from settings when needed. Analytics
 * helpers wrap Firebase event logging, and image helpers wrap Glide or Universal Image Loader. All
 * state is static, so helpers that read mSetting, mInsideAd, db or options depend on onCreate
 * having run first.
 */
package com.raltaza.news;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.reflect.TypeToken;
import com.raltaza.data.dfpItem;
import com.raltaza.data.dfpList;
import com.raltaza.data.initItem;
import com.raltaza.data.menuItem;
import com.raltaza.data.settingItem;
import com.raltaza.data.teachingList;
import com.raltaza.data.webgetItem;
import com.raltaza.room.RoomInsideAd;
import com.raltaza.room.RoomUserDB;
import com.raltaza.tools.FacebookController;
import com.raltaza.tools.SlotMachines;
import com.raltaza.tools.TimeString;
import com.raltaza.tools.json;
import com.raltaza.tools.webbigdata;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.Taboola;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NewsApp extends Application {
    public static String NowPath = "NOT_OPEN";    //設定當前開啟的頁面名稱
    /**
     * Built-in endpoint table filled by setURLInit. getURLs falls back to it when the server
     * config gives no value.
     */
    public static Map<String,String> urls = new HashMap<String, String>();
    /**
     * Replaced wholesale by config() and empty until then, so getConfig returns "" for every key
     * at first. It becomes null if Gson parses a literal null document, which is why getConfig and
     * getURLs test it.
     */
    public static Map<String, String> configs = new HashMap<String,String>();
    public static String versionName = "";
    public static int versionCode = 0;
    /**
     * Created in onCreate and closed in onTerminate. getLocalDB returns null before onCreate has
     * run.
     */
    private static RoomUserDB db;
    public static RoomUserDB getLocalDB()
    {
        return db;
    }
    /**
     * Remembers which inside-ad title/url pairs have already been reported, so insideadimpression
     * sends each pair once.
     */
    private static RoomInsideAd mInsideAd;
    /**
     * Display options for the Universal Image Loader overload of ImageLoader. They are built once
     * in onCreate.
     */
    private static DisplayImageOptions options;
    private static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Listener with empty callbacks that is passed to every displayImage call. Loading outcomes
     * are ignored.
     */
    private static ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };
    /**
     * Parsed caches. Each stays null until its setter runs or its getter rebuilds it from saved
     * settings.
     */
    private static teachingList teachlist;
    private static dfpList dfplist;
    private static initItem menuInit;
    private static initItem pad_m;
    private static String[] weatherItem;
    /**
     * Rotating index into weatherItem. Only getWeather advances it.
     */
    private static int weatherTime = 0;
    private static settingItem mSetting;

    /**
     * Only writes the name to the debug log. This overload sends nothing to analytics.
     */
    public static void sendScreenName(String ScreenName)
    {
        Log.d("fb:note:screen",ScreenName);
    }

    /**
     * Logs an ltn_screen_view event that carries only screen_name, without the from_* fields that
     * send_view adds.
     */
    public static void sendScreenName(Activity context,String ScreenName) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name",ScreenName);
        mFirebaseAnalytics.logEvent("ltn_screen_view",bundle);
    }

    /**
     * The click name joins page, area and action with colons, prefixed by channel when channel is
     * non-empty. For example, channel "news", page "home", area "top" and action "tap" give
     * news:home:top:tap, while an empty channel gives home:top:tap. channel must not be null,
     * since isEmpty is called on it.
     */
    public static void send_click(Context context, String channel,String page, String area, String action) {
        Bundle bundle = new Bundle();
        String  name = String.format("%s:%s:%s",page,area,action);
        if(!channel.isEmpty()) {
            bundle.putString("channel", channel);
            name = String.format("%s:%s:%s:%s",channel,page,area,action);
        }
        Log.d("send_click",name);
        bundle.putString("page", page);
        bundle.putString("area", area);
        bundle.putString("action", action);
        bundle.putString("click_name", name);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(
                "ltn_click",
                bundle);
    }

    /**
     * List screens pass type "list" with an empty category and action. The next overload passes
     * "other".
     */
    public static void send_view_list(Context context,String screen_name){
        send_view(context,screen_name,"","","list");
    }

    public static void send_view(Context context,String screen_name){
        send_view(context,screen_name,"","","other");
    }

    /**
     * Each argument becomes its own bundle field under the same ltn_screen_view event that the
     * Activity overload of sendScreenName uses.
     */
    public static void send_view(Context context,String screen_name,String Category,String action,String type) {
        Log.d("send_view",String.format("screen_name=%s type=%s Category=%s action=%s",
                screen_name,type,Category,action));
        Bundle bundle = new Bundle();
        bundle.putString("screen_name",screen_name);
        bundle.putString("from_type",type);
        bundle.putString("from_category",Category);
        bundle.putString("from_action",action);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(
                "ltn_screen_view",
                bundle);
    }

    /**
     * Sets four user properties. user_guid comes from the settings object, so this must not run
     * before onCreate.
     */
    public static  void set_member_info(Context context,String user_location,String user_sex,String user_age){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setUserProperty("user_age",user_age);
        mFirebaseAnalytics.setUserProperty("user_sex",user_sex);
        mFirebaseAnalytics.setUserProperty("user_location",user_location);
        mFirebaseAnalytics.setUserProperty("user_guid",setting().getGUID());
    }

    public static void sendBigData(String fValue,String gValue,String dValue)
    {
        // Fire and forget: the listener's onFinish discards the response.
        sendBigData(fValue,gValue, dValue, new weblistener() {
            @Override
            public void onFinish(String res) {

            }
        });
    }
    public static void sendBigData(String fValue,String gValue,String dValue,weblistener listener)
    {
        // Builds one webbigdata request from f and g, a fixed h value and dValue sent as the
        // ltn_device cookie, then starts it. The listener receives the response string.
        webbigdata mwebbigdata = new webbigdata();

        mwebbigdata.setParam("f",fValue);
        mwebbigdata.setParam("g",gValue);
        mwebbigdata.setParam("h","app.newsportal.example");
        mwebbigdata.setCookie("ltn_device",dValue);
        mwebbigdata.setFinish(listener);
        mwebbigdata.execute();
    }

    public static void sendBigData(String fValue,String gValue,weblistener listener){
        // The short overloads default the device cookie to "A".
        sendBigData(fValue,gValue,"A",listener);
    }
    public static void sendBigData(String fValue,String gValue){
        sendBigData(fValue,gValue,"A");
    }

    /**
     * Debug log only; nothing is sent.
     */
    public static void sendEvent(String Category,String Action,String Label)
    {
        Log.d("fb:note:event",String.format("%s, %s, %s",Category,Action,Label));
    }

    public static void sendEvent(Context context,String Category,String Action,String Label){
        Log.d("fb:note:event",String.format("%s, %s, %s",Category,Action,Label));
        // Maps category, action and label onto the view_item event's item_category, item_name and
        // item_id, and puts the settings GUID in location_id.
        Bundle bundle = new Bundle();
        bundle.putString("item_id",Label);
        bundle.putString("item_name",Action);
        bundle.putString("item_category",Category);
        bundle.putString("location_id",setting().getGUID());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("view_item",bundle);
    }

    public static void sendEvent(Context context,String Category,String Action,String type,String screen_name)
    {
        // Same event shape as send_view. The log line shows type where the other sendEvent shows
        // the label.
        Log.d("fb:note:event",String.format("%s, %s, %s",Category,Action,type));
        Bundle bundle = new Bundle();
        bundle.putString("screen_name",screen_name);
        bundle.putString("from_type",type);
        bundle.putString("from_category",Category);
        bundle.putString("from_action",Action);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("ltn_screen_view",bundle);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes the user database created in onCreate.
        db.close();
        Log.d("fb","Application.onTerminate");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded once the rest of startup begins.
        MultiDex.install(this);
    }

    /**
     * Keys here are the names that getURLs accepts as fallbacks. onCreate calls this first, so the
     * table is ready before any lookup.
     */
    void setURLInit(){
        urls.put("dfp", "https://app.newsportal.example/newsapi/v7/dfp");
        urls.put("weather", "https://app.newsportal.example/newsapi/v7/leftmenu_topbar");
        urls.put("leftmenu", "https://app.newsportal.example/newsapi/v7/leftmenu");
        urls.put("mynews", "https://app.newsportal.example/newsapi/v7/mynews");
        urls.put("mynewsmenu", "https://app.newsportal.example/newsapi/v7/mynewsmenu");
        urls.put("search","https://app.newsportal.example/newsapi/v7/search");
        urls.put("extra","https://app.newsportal.example/newsapi/v7/extra");
        urls.put("privacy","https://app.newsportal.example/newsapi/v7/privacy");
        urls.put("contactus","https://app.newsportal.example/newsapi/contactus");
        urls.put("fbcomments","https://app.newsportal.example/newsapi/v7/fbcomments");
        urls.put("hotkeywords","https://app.newsportal.example/newsapi/v7/hotkeywords");
        urls.put("exposed","https://app.newsportal.example/newsapi/v7/exposed");
        urls.put("opinion","https://203.0.113.10/appupload.php");
        urls.put("pns_register","https://app.newsportal.example/newsapi/program/pns_register");
        urls.put("device_enable","https://app.newsportal.example/newsapi/program/device_enable");
        urls.put("notificationregister","https://app.newsportal.example/newsapi/v7/program/pns_register");
        urls.put("notificationdeviceenable","https://app.newsportal.example/newsapi/v7/program/device_enable");
        urls.put("localmenu", "https://app.newsportal.example/newsapi/v7/localmenu");
        urls.put("teaching", "https://app.newsportal.example/newsapi/v7/teaching");
        urls.put("config", "https://app.newsportal.example/newsapi/v7/config");
        urls.put("ri_server", "https://pv.newsportal.example/RI_Server");
    }

    public static void config(String jsonString){
        // The raw JSON is saved to settings before parsing. If parsing throws, the exception
        // propagates, settings already hold the new text, and configs keeps its old map.
        setting().setConfig(jsonString);
        configs = json.g().fromJson(jsonString,new TypeToken<Map<String,String>>(){}.getType());
    }

    public  static String getConfig(String n){
        // Returns "" when the key is absent or configs is null.
        if(configs!=null&&configs.containsKey(n))
            return configs.get(n);
        return  "";
    }
    /**
     * Lookup order: for the listed keys the config value wins; "opinion" reads the exposed_upload
     * config key; darw_config and leftmenu return fixed URLs at once. If the result is still
     * empty, the built-in table entry is used, and a name found in neither place yields "". For
     * example, with no config loaded, getURLs("dfp") takes the config branch, gets "" and falls
     * back to the table's dfp entry.
     */
    public  static  String getURLs(String n){
        Log.d("fb", "webget:getURLs:"+n);
        String result = "";
        //Config 存在
        if(configs!=null){
            switch (n) {
                case "teaching":
                case "pad_leftmenu":
                case "exposed":
                case "hotkeywords":
                case "dfp":
                case "extra":
                case "version_fix_android":
                    String tmpurl = getConfig(n);
                    Log.d("asd","getConfig(n): "+tmpurl);
                    result = tmpurl;
                break;
                case "opinion":
                        result = getConfig("exposed_upload");
                break;
                case "darw_config":
                        return "https://draw.newsportal.example/ppapi/Config?v=1907011";
                case "leftmenu":
                        Log.d("asd","getConfig(n): "+getConfig(n));
                        return "https://app.newsportal.example/newsapi/v7/leftmenu?v=1907011";
            }
        }
        // pad_leftmenu and version_fix_android have no table entry, so they stay "" until the
        // config supplies them.
        if(urls.containsKey(n)&&result.isEmpty()) {
            result = urls.get(n);
            Log.d("fb", "webget:getURLs:NoConfig");
        }
        Log.d("fb", "webget:getURLs:"+result);
        return result;
    }

    // Screen width in dp, used as the adaptive banner width.
    public static AdSize getWindowWidthSizeInline(Activity content) {
        Display display = content.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixel width to dp by dividing by density and truncating. For example, 1080 px
        // at density 3.0 gives 360, and 1081 px also gives 360.
        int adWidth = (int) (widthPixels / density);
        Log.d("send_ads",String.format("width size=%s",adWidth));

        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(content, adWidth);
    }

    /**
     * Uses the same dp width as the inline variant, but asks for an anchored adaptive banner size.
     */
    public static AdSize getWindowWidthSizeAnchored(Activity content) {
        Display display = content.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        Log.d("send_ads",String.format("width size=%s",adWidth));

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(content, adWidth);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // On API 22 and below, asks Play services to update the security provider. Failures are
        // swallowed so that startup continues.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (Exception e) {
            }
        }

        // Endpoints and version are set before any library or store is created. The database, ad
        // store and settings objects then follow, and the static helpers rely on them.
        setURLInit();
        getVersionInfo();

        Log.d("fb","Application.onCreate");
        FacebookController.init(this);
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, status -> Log.d("MobileAds","init complete"));

        Taboola.init(new TBLPublisherInfo("YOUR_TABOOLA_PUBLISHER_ID"));

        db = new RoomUserDB(this);

        mInsideAd = new RoomInsideAd(this);

        mSetting = new settingItem(this);

        // options is static, so the null check builds it only once per process.
        if(options==null)
            options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheInMemory(true)		// default is false
                    .cacheOnDisk(true).build();

        // The loader is a singleton and is configured only once. It uses weak references for its
        // memory cache and a single loading thread.
        if(!imageLoader.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).memoryCache(new WeakMemoryCache())
                    .threadPoolSize(1)   //重要
                    .build();
            imageLoader.init(config);
        }

        SlotMachines.slotconfiginit();

    }
    //取得軟體版本資訊
    void getVersionInfo(){
        // On failure, versionName and versionCode keep their defaults of "" and 0.
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(),0);
            versionName = pi.versionName;           //版本名稱
            versionCode = pi.versionCode;           //版本號碼
        }catch (Exception e){
            Log.d("fb:tabview",e.getMessage());
        }
    }

    public static void insideadimpression(Context context,String[] title,String url){
        // The title array is keyed by its Arrays.toString form; for example, {"a","b"} becomes
        // "[a, b]".
        String  sTitle = Arrays.toString(title);
        Log.d("NewsApp",String.format("insideadimpression: %s, %s",sTitle,url));

        // A title of exactly {"clear"}, or the url "clear", wipes the record instead of reporting
        // anything.
        if(sTitle.equals("[clear]")||url.equals("clear")){
            mInsideAd.clear();
            return;
        }

        // A negative exists result is treated as a pair not yet seen. The pair is inserted before
        // the request starts, so a repeat call skips it even while the first request is still
        // running.
        if(mInsideAd.exists(sTitle,url)<0) {

            mInsideAd.insert(sTitle,url);

            webget.execute(url,new weblistener() {
                @Override
                public void onFinish(String res) {
                    Log.d("NewsApp",String.format("insideadimpression:onFinish: %s",res));
                }
            });
        }
    }

    public static void insideadimpressionX(Context context,String[] title,String url){
        // Broadcasts the title and url instead of requesting the url directly. setPackage limits
        // delivery to receivers in this app's package.
        Intent intent = new Intent("com.raltaza.tools.InsideadImpression");
        intent.setPackage("com.raltaza.news");
        String  sTitle = Arrays.toString(title);
        Log.d("fb:insidead:send",String.format("%s, %s",sTitle,url));

        intent.putExtra("title",sTitle);
        intent.putExtra("url",url);
        intent.addFlags(0x01000000);
        Log.e("asd", "insideadimpression: title  "+sTitle );
        Log.e("asd", "insideadimpression: url  "+url );
        context.sendBroadcast(intent);
    }

    //清除磁碟 Cache
    public static void clearCache(){
        // Clears only Universal Image Loader's disk cache. Its memory cache and Glide's caches are
        // left alone.
        imageLoader.clearDiskCache();
    }

    public static float getSize(int width,float density){
        // width/4 is integer division done before the multiply. For example, width 1080 and
        // density 480 give 270 * 3.0 = 810.0, and width 1083 gives the same result.
        return (width/4)*(density/160);
    }

    public static void  ImageLoader(final Context context,String photo_path,ImageView mImageView,RequestListener<Drawable> _imageLoadingListener){

        // Glide load that reports success or failure to the caller's listener.
        Glide.with(context).load(photo_path).listener(_imageLoadingListener).into(mImageView);
    }

    public static  void ImageLoader(final Context context,String photo_path,ImageView mImageView){
        // A string of digits only is treated as a drawable resource id; anything else goes to
        // Glide as a path or URL. A digit string too large for an int makes parseInt throw.
        if(photo_path.matches("^[0-9]+$")){
            int data = Integer.parseInt(photo_path);
            Log.d("TutorialAdapter",String.format("Drawable=%d",data));
            Glide.with(context).load(context.getResources().getDrawable(data,null))
                    .into(mImageView);
        }else {
            Log.d("TutorialAdapter", String.format("ImageLoader=%s", photo_path));
            Glide.with(context).load(photo_path)
                    .into(mImageView);
        }
    }

    public static void ImageLoader(String photo_path,ImageView mImageView){
        // Uses Universal Image Loader with the shared options and the no-op listener. Both are set
        // up in onCreate, so this must run after it.
        imageLoader.displayImage(photo_path,mImageView,options,imageLoadingListener);
    }

    public static String getTimeString(String viewtime){
        return TimeString.getTimeStringFull(viewtime);
    }

    public static String getTimeString2(String viewtime){
        return TimeString.getTimeStringToday(viewtime);
    }

    public static void teach(String jsonString){
        // Saves the JSON, then caches the parsed list that teachget reads first.
        setting().setTeaching(jsonString);
        teachlist = new teachingList(jsonString);
    }

    public static String[] teachget(String type){
        // On a cold cache, rebuilds from saved settings. With nothing saved it returns an empty
        // array and leaves teachlist null, so a later call tries again.
        if(teachlist==null) {
            String tmp = setting().getTeaching();
            if(tmp.isEmpty())
                return new String[0];
            else
                teachlist = new teachingList(tmp);
        }
        return teachlist.getItem(type);
    }

    public static void dfp(String jsonString){
        setting().setDFP(jsonString);
        dfplist = new dfpList(jsonString);
    }

    public static dfpItem dfp(String type,String item){
        // Same lazy rebuild as teachget. With nothing saved it returns a new default dfpItem.
        if(dfplist==null) {
            String tmp = setting().getDFP();
            if(tmp.isEmpty())
                return new dfpItem();
            else
                dfplist = new dfpList(tmp);
        }
        return dfplist.getItem(type, item);
    }

    public static void padmenu(String jsonString){
        // Unlike menu(String), the pad menu is kept only in memory, so the pad getters need this
        // to have run in the current process.
        pad_m = json.DeserializeObject(jsonString,initItem.class);
    }

    public static menuItem[] padmenu(){
        return pad_m.data;
    }

    public static menuItem padmenuget(int idx){
        // Indexes directly with no range fallback, unlike menuget.
        return pad_m.data[idx];
    }

    public static int padmenu(int idx){
        return pad_m.init[idx];
    }


    public static void menu(String jsonString){
        // Saves the JSON and also parses it into menuInit, which the getters fall back on.
        setting().setLeftMenu(jsonString);
        Log.d("asd", "jsonString: "+jsonString);
        menuInit = json.DeserializeObject(jsonString,initItem.class);
    }

    public static menuItem[] menu(){
        try {
            // The saved menu JSON is reparsed on every call and wins over menuInit. menuInit is
            // used only when nothing is saved or parsing throws.
            String tmp = setting().getLeftMenu();
            if(tmp.isEmpty())
                return menuInit.data;
            else
                return json.DeserializeObject(tmp, initItem.class).data;
        }catch (Exception e){
            Log.d("newsapp",String.format("newsapp.menu: %s",e.toString()));
            return menuInit.data;
        }
    }

    public static menuItem menuget(int idx){
        try {
            String tmp = setting().getLeftMenu();
            if (tmp.isEmpty())
                return menuInit.data[idx];
            else {
                initItem menuInit = json.DeserializeObject(tmp, initItem.class);
                // An idx past the end of the saved menu falls back to entry 0; for example, idx 7
                // on a 5-item menu returns item 0. The menuInit and exception paths index directly
                // with no fallback.
                if (idx >= menuInit.data.length)
                    return menuInit.data[0];
                else
                    return menuInit.data[idx];
            }
        }catch (Exception e){
            Log.d("newsapp",String.format("newsapp.menuget: %s",e.toString()));
            return menuInit.data[idx];
        }
    }

    public static int menu(int idx){
        try {
            String tmp = setting().getLeftMenu();
            if (tmp.isEmpty())
                return menuInit.init[idx];
            else {
                initItem menuInit = json.DeserializeObject(tmp, initItem.class);
                // Same range fallback as menuget, applied to the init array.
                if (idx >= menuInit.init.length)
                    return menuInit.init[0];
                else
                    return menuInit.init[idx];
            }
        }catch (Exception e){
            Log.d("newsapp",String.format("newsapp.menu: %s",e.toString()));
            return menuInit.init[idx];
        }
    }

    public static settingItem setting(){
        return mSetting;
    }

    public static void setWeather(String jsonString){
        try{
            // A parse failure is logged and leaves the previous weatherItem in place.
            weatherItem = json.DeserializeObject(jsonString,String[].class);
        }catch (Exception e){
            Log.d("newsapp",String.format("newsapp.setWeather: %s",e.toString()));
        }
    }

    public static String getWeather(boolean next){
        String data = "";
        try {
            // Returns the current entry. When next is true it then advances the shared index,
            // wrapping at the end, so with 3 entries repeated calls return items 0, 1, 2, 0. Any
            // failure, such as no weather loaded, yields a fixed fallback URL instead.
            data = weatherItem[weatherTime];
            if(next){
                weatherTime++;
                if(weatherTime>=weatherItem.length)
                    weatherTime = 0;
            }
        }catch (Exception e){
            Log.d("newsapp",String.format("newsapp.setWeather: %s",e.toString()));
            data = "http://app.newsportal.example/newsapi/program/weather";
        }
        return data;
    }

    public static String getAllData(){
        // Packs the menu, ad slots and weather into one webgetItem JSON string, the shape that
        // setAllData reads back. menuInit must already be set.
        webgetItem res = new webgetItem();

        res.init = menuInit.init;
        res.data = menuInit.data;
        res.dfp = dfplist;
        res.weather = weatherItem;

        return json.SerializeObject(res);
    }

    public static void setAllData(String jsonString){
        // Null or empty input is ignored, and a parse failure is logged and leaves the earlier
        // state. Nothing is written to settings, so menu() still prefers any saved left menu over
        // the restored menuInit.
        if(jsonString!=null&&!jsonString.isEmpty()){
            try {
                webgetItem webget = json.DeserializeObject(jsonString, webgetItem.class);

                menuInit = new initItem();

                menuInit.init = webget.init;
                menuInit.data = webget.data;

                dfplist = webget.dfp;
                weatherItem = webget.weather;
            }catch (Exception e){
                Log.d("newsapp",String.format("newsapp.setAllData: %s",e.toString()));
            }
        }
    }

    /**
     * Per-key call counters for getItemRom. They live only in memory.
     */
    static Map<Integer,Integer> list = new HashMap<Integer,Integer>();

    public static int getItemRom(int key,int rang){
        // The first call for a key stores 0 and returns 0. Later calls increment the counter and
        // return it modulo rang, so with rang 3 the sequence is 0, 1, 2, 0, 1. A rang of 0 makes
        // the modulo throw ArithmeticException from the second call on.
        if(!list.containsKey(key)){
            list.put(key,0);
            return 0;
        }
        int data = list.get(key);
        data++;
        list.put(key,data);
        return data%rang;
    }

    public static int getItemRom(int rang){
        // Shares the counter stored under key 0.
        return getItemRom(0,rang);
    }

    public static void echo(String res){
        Log.d("fb",res);
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Setting source and target density both to 1 stops the decoder from scaling the bitmap
        // for screen density.
        opts.inDensity = 1;
        opts.inTargetDensity = 1;
        opts.inSampleSize = 1;
        Bitmap bm = null;
        // keep trying to decode the resource while catching the OutOfMemoryError,
        // raising the sample size until it exceeds 32, then give up and return null.
        while (opts.inSampleSize <= 32) {
            try {
                bm = BitmapFactory.decodeResource(resources, id, opts);
                Log.d("fb", "Decoded successfully for sampleSize " + opts.inSampleSize);
                return bm;
            } catch (OutOfMemoryError outOfMemoryError) {
                Log.e("fb", "outOfMemoryError while reading file for sampleSize " +
                        opts.inSampleSize + " retrying with higher value");
            }catch (Exception e){
                Log.d("newsapp",String.format("newsapp.decodeResource: %s",e.toString()));
            }
            // The sample size grows by one per failed attempt, 1, 2, 3 and so on up to 32.
            // Ordinary exceptions also move on to the next size rather than returning at once.
            ++opts.inSampleSize;
        }
        return null;
    }
}
