/*
 * Runs the splash screen: it blinks the logo, asks for notification permission, then walks a chain
 * of web requests that load config, version rules, menus, ad settings and tutorial data into
 * NewsApp before it opens the first news page. Each request goes through webget with a webcallback
 * whose type number tells weblistener_callback which step just ended and which request to send
 * next. The version dialogs report back through broadcast actions, which the receiver handles only
 * between onResume and onPause. onResume starts the chain once, and a full-page ad, or its
 * failure, finally calls IntoPage, which finishes this activity.
 */
package com.raltaza.news;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import tools.GlobalVar;
import com.raltaza.tools.BaseActivityInterface;
import com.raltaza.tools.BaseActivityInterfaceController;
import com.raltaza.tools.DFPFullPage;
import com.raltaza.tools.LTNGuidStorage;
import com.raltaza.tools.NetworkRetry;
import com.raltaza.tools.SlotMachines;
import com.raltaza.tools.StringDateRangCompare;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;
import com.squareup.picasso.Callback;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Home extends BaseActivity {
	HashMap<String,weblistener> runlist = new HashMap<String,weblistener>();
	NetworkRetry mUpdate;
	NetworkRetry mNetworkRetry;
	ShowBackgroudController sbg;
	DFPFullPage mDialog;
	ImageView mHomeBack;
	ImageView mImageView;
	Context mContext;
	Home mHome;
	class versioninfo
	{
		public int version;
	}
	/**
	 * Carries the step number into the shared handler, so one listener class serves every request
	 * in the chain.
	 */
	class webcallback implements weblistener
	{
		int type;
		/**
		 * When true, a response starting with "ERR" is still passed to the switch instead of
		 * opening the retry dialog; the darw_config step (6) uses this so a failed slot config
		 * does not block start-up.
		 */
		boolean error_igone;
		public webcallback(int _type, boolean _error_igone)
		{
			type= _type;
			error_igone = _error_igone;
			Log.d("fb", String.format("type=%d",_type));
		}
		public webcallback(int _type)
		{
			this(_type, false);
		}
		public void onFinish(String res) {
			Home.this.weblistener_callback(res, type, error_igone); 
		}	
	}
	/**
	 * Central step handler for the startup chain. Each response names the next request, so the
	 * order is config(0) → version check(4) → leftmenu(1) → dfp(2) → teaching(3, only when unseen)
	 * → pad_leftmenu(5, tablet only) → darw_config(6) → full-page ad → IntoPage. Any step can
	 * restart from config through the retry dialog.
	 */
	void weblistener_callback(String res, int type, boolean error_igone)
	{
		//如果無法存取網路，且不是忽略網路錯誤
		if(res.startsWith("ERR") && !error_igone)
		{
			Log.d("fb", res);
			ShowNetworkRetry();
		}
		else{
			switch(type)
			{
			case 0:
				Log.d("asd", "res:   " + res);
				NewsApp.config(res);

				Log.d("home", "job: 下載首頁背景");
				// A config with an empty backgroud_photo skips the custom background entirely.
				final String backgroud_photo = NewsApp.getConfig("backgroud_photo");
				if (!backgroud_photo.isEmpty()) {

					//確認有效期限
					if(StringDateRangCompare.check_backgroud_photo())
					{
						// The file name is keyed on backgroud_photo_sday, so a background with a
						// new start day is stored under a new name and is downloaded again. For
						// example, an sday of 0301 gives backgroud_photo_0301.png.
						final String backgroud_photo_file_name = String.format("backgroud_photo_%s.png", NewsApp.getConfig("backgroud_photo_sday"));
						final String backgroud_photo_file_path = Home.this.getFilesDir().getAbsolutePath();
						final File file = new File(backgroud_photo_file_path, backgroud_photo_file_name);
						Log.d("asd", "file.exists()" + file.exists());
						Log.d("asd", "file.getPath()" + file.getPath());
						// On the launch that downloads the file, nothing is shown yet; only a
						// later launch that finds the file loads it into home_back.
						if (!file.exists()) {
							// Downloads run off the main thread; an IOException is only printed
							// and the chain goes on.
							new Thread(new Runnable() {
								public void run() {
									try {
										Log.d("asd", "start: ");
										GlobalVar.downloadFile(backgroud_photo, backgroud_photo_file_path, backgroud_photo_file_name);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}).start();

						} else {
							ImageView home_back = (ImageView) Home.this.findViewById(R.id.home_back);

							Glide.with(this).load(file).into(home_back);
						}
					}
				}


				Log.d("home", "job: 下載插頁廣告墊檔圖");
				new Thread(new Runnable() {
					public void run() {
						try {
							Log.d("asd", "start: ");
							// The interstitial fallback image is requested on every config
							// response and saved as background.png in the app files directory.
							GlobalVar.downloadFile(NewsApp.getConfig("page_x_backgroud_photo"), Home.this.getFilesDir() + "", "background.png");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();

				//大數據
				Log.d("home", "job: 大數據取得guid");
				// With no stored GUID, the version request waits until the big-data call answers,
				// so the GUID is saved and push registration runs before the chain moves on.
				if(NewsApp.setting().getGUID().isEmpty())
				{
					NewsApp.sendBigData("http://app.news.example", "首頁",
							new weblistener() {
								public void onFinish(String res) {
									LTNGuidStorage.getInstance(Home.this.getActivity()).setguid(NewsApp.setting().getGUID());
									// Any exception from push registration is only logged, so it
									// cannot stop the version request that follows.
									try
									{
										Home.this.GcmSetOn();
									}catch(Exception e)
									{
										Log.d("fb", e.toString());
									}

									Log.d("home", "job: 取得version_fix_android");
									// The version request sends the installed versionCode and the
									// OS release, and its answer comes back as step 4.
									webget.execute(NewsApp.getURLs("version_fix_android") + "&version=" + NewsApp.versionCode + "&osVer=" + Build.VERSION.RELEASE,new webcallback(4));
								}
							}
					);
				}
				else
				{
					Log.d("home", "job: 取得version_fix_android");
					webget.execute(NewsApp.getURLs("version_fix_android") + "&version="+NewsApp.versionCode+"&osVer="+Build.VERSION.RELEASE,new webcallback(4)); 
				}
				break;
			case 1:
				Log.d("asd", "res: menu" + res);
				NewsApp.menu(res);
				Log.d("home", "job: 取得dfp");
				webget.execute(NewsApp.getURLs("dfp"),new webcallback(2));
				break;
			case 2:
				Log.d("asd", ".dfp(res);: " + res);
				NewsApp.dfp(res);
				Log.d("home", "job: 取得teaching");
				//檢查是否已讀過教學
				if(NewsApp.teachget("pic_first").length>0)
				{
					Log.d("home", "job: 取得darw_config");
					if (NewsApp.setting().IsTablet()) webget.execute(NewsApp.getURLs("pad_leftmenu"),new webcallback(5));
					else webget.execute(NewsApp.getURLs("darw_config"),new webcallback(6, true));
				}
				else
				{
					webget.execute(NewsApp.getURLs("teaching"),new webcallback(3));
				}
				break;
			case 3:
				NewsApp.teach(res);
				Log.d("home", "job: 取得darw_config");
				if (NewsApp.setting().IsTablet()) webget.execute(NewsApp.getURLs("pad_leftmenu"),new webcallback(5));
				else webget.execute(NewsApp.getURLs("darw_config"),new webcallback(6, true));
				break;
			case 4:
				Log.d("home", "job: 檢查版本");
				try {
					// The answer is parsed as an int array: index 0 is the deprecated threshold
					// and index 1 is the update threshold.
					int[] res_info = json.DeserializeObject(res, int[].class);
					int deprecated = res_info[0];
					int update = res_info[1];
					
					Log.d("fb:tabview", String.format(
							"%d, %d, %d",
							NewsApp.versionCode,
							deprecated,
							update
							));
					
					//強勢更新
					if(NewsApp.versionCode < deprecated && deprecated > 0)
					{
						//淘汰版本
						showGotoDeprecated();
						return;
					}
					else if(NewsApp.versionCode < update && update > 0)
					{
						//更新版本
						showGotoUpdate();
						return;
					}
				} catch (Exception e) {}
				Log.d("home", "job: 取得leftmenu");
				webget.execute(NewsApp.getURLs("leftmenu"),new webcallback(1));
				break;
			case 5:
				NewsApp.padmenu(res);
				Log.d("home", "job: 取得darw_config");
				webget.execute(NewsApp.getURLs("darw_config"),new webcallback(6, true));
				break;
			case 6:
				Log.d("slot", res);
				// The result is stored even when it is an error string, because step 6 is created
				// with error_igone set.
				SlotMachines.getInstance(this).setconfig(res);
				Log.d("home", "job: 查詢蓋台廣告");
				addAdView();
				break;
			}
		}
	}
	
	
	
	Handler mHandler;
	boolean chainStarted = false;
	/**
	 * Posted with a delay after a code-1 ad failure; onPause removes it and onResume posts it
	 * again.
	 */
	Runnable mRunnable = new Runnable() {   
	    @Override
	    public void run() {
	    	IntoPage();
	    }
	};
	
	void IntoPage()
	{
        this.IntoPageA();
	}
	//Set page
	void IntoPageA()
	{
        Log.d("home", "job: 取得user group del");
        int defaultPage = NewsApp.setting().getDefaultPage(0);

        Intent intent;
        if (NewsApp.setting().IsTablet()) {
            intent = new Intent(this, com.raltaza.pad.TabPage.class);
            intent.putExtra("ChannelNo", NewsApp.padmenu(0));
        } else if (defaultPage > NewsApp.menu().length || defaultPage != 1) {
            intent = new Intent(this, ViewNews.class);
            intent.putExtra("ChannelNo", NewsApp.menu(0));
        } else {
            intent = new Intent(this, FlipboardViewpager.class);
            intent.putExtra("ChannelNo", NewsApp.menu(1));
        }
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The open-web-page setting is reset to 0 before the first content page starts.
		NewsApp.setting().setOpenWebPage(0);

    	Log.d("home", "job: into page");
		startActivity(intent);
		// Finishing here takes the splash screen out of the back stack; the transition override
		// has to follow startActivity to apply to this switch.
		finish();
		overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d("home", "job: onCreate");
        // A window feature has to be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        
        
        //取得螢幕尺寸(尺吋)
        tools.GlobalVar.getViewDP(this);
        
        // IsGCM is set only when it is still null, so only the first Home creation records the
        // current time in seconds and whether the launch intent carried an IsGCM extra.
        if(GlobalVar.IsGCM == null){
        	
        	tools.GlobalVar.timezone = (new Date().getTime() / 1000);
        	
        	Intent nowintent = getIntent();
        	String isgcm = nowintent.getStringExtra("IsGCM");
        	if(isgcm != null)
        		GlobalVar.set_IsGCM("home_onCreate", "true");
        	else
        		GlobalVar.set_IsGCM("home_onCreate", "false");
        	
        }

        Log.d("home", "job: logo閃爍");
        sbg = new ShowBackgroudController(this);
        sbg.init();

        Log.d("home", "job: 清除內廣曝光記錄");
        clearInsideadImpressionDatabase();

		mContext = this;
		mHome = this;

		Log.d("home", "job: 詢問是否允許推播");
		// Registering the permission launcher here, inside onCreate, keeps it before the activity
		// starts, as the AndroidX result API needs.
		checkNotification();

    }
    void showGotoDeprecated() {
    	mUpdate = new NetworkRetry(
    			this, 
    			NewsApp.getConfig("deprecated_title"),
    			NewsApp.getConfig("deprecated_desc"),
    			NewsApp.getConfig("deprecated_ok"),
    			NewsApp.getConfig("deprecated_cancel"),
    			new NetworkRetry.NetworkRetryListener() {
					
					public void onDialogYes(boolean BackPressed) {
						if(!BackPressed){
							mUpdate.dismiss();
							Intent intent = new Intent("homegotoupdate");
						    sendBroadcast(intent);
						}
						else
						{
							onDialogNo();
						}
					}

					public void onDialogNo() {
						mUpdate.dismiss();
					    Intent intent = new Intent("homegotoclose");
					    sendBroadcast(intent);
					}
				});
    	mUpdate.show();
    }
    void showGotoUpdate() {
    	mUpdate = new NetworkRetry(
    			this, 
    			NewsApp.getConfig("update_title"),
    			NewsApp.getConfig("update_desc"),
    			NewsApp.getConfig("update_ok"),
    			NewsApp.getConfig("update_cancel"),
    			new NetworkRetry.NetworkRetryListener() {
					
					public void onDialogYes(boolean BackPressed) {
						if(!BackPressed){
							mUpdate.dismiss();
							Intent intent = new Intent("homegotoupdate");
						    sendBroadcast(intent);
						}
						else
						{
							onDialogNo();
						}
					}

					public void onDialogNo() {
						mUpdate.dismiss();
					    Intent intent = new Intent("homegotoigone");
					    sendBroadcast(intent);
					}
				});
    	mUpdate.show();
    }
	/**
	 * Registered in onResume and unregistered in onPause, so a dialog broadcast that arrives while
	 * the activity is paused is not handled.
	 */
	BroadcastReceiver mBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent mIntent) {
			String action = mIntent.getAction();
			switch (action) {
                    case "homegotoupdate":
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens the store listing for the app and finishes the splash screen so it
                        // does not stay behind it.
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.raltaza.news"));
                        startActivity(intent);
                        finish();
                        break;
                    case "homegotoclose":
                        finish();
                        break;
                    case "homegotoigone":
                        // Resumes the chain at the leftmenu step, the same step a passed version
                        // check would send.
                        webget.execute(NewsApp.getURLs("leftmenu"), new webcallback(1));
                        break;
                }
		}
		
	};
	
	

    
    private void ShowNetworkRetry(){
    	mNetworkRetry = new NetworkRetry(
    			this, 
    			"每日新聞",
    			"網路無法存取，是否再嘗試連線網路?",
    			"重試",
    			"離開",
    			new NetworkRetry.NetworkRetryListener() {
					
					// Retry restarts the whole chain from the config request, whichever step had
					// failed.
					public void onDialogYes(boolean BackPressed) {
						mNetworkRetry.dismiss();
						webget.execute(NewsApp.getURLs("config"), new webcallback(0));
					}
					

					public void onDialogNo() {
						mNetworkRetry.dismiss();
						mHome.finish();
					}
				});
    	mNetworkRetry.show();
    }

    private void addAdView() {
    	// The full-page ad is shown only when the home/H1 slot has onoff equal to 1; otherwise the
    	// next page opens at once.
    	if(NewsApp.dfp("home","H1").onoff==1)
    	{
    		mDialog = new DFPFullPage(this, "home", "H1",
	            new AdListener(){
	            	@Override
	                public void onAdFailedToLoad(LoadAdError error) {
	                	// Error code 1 waits 3000 ms before entering. Any other failure enters at
	                	// once. A loaded ad enters when it is closed.
	                	if(error.getCode() != 1)
	            		{
	                		IntoPage();
	            		}
	                	else
	                	{
	                        mHandler = new Handler();   
	                        mHandler.postDelayed(mRunnable, 3000);
	                	}
	            	}
	            	@Override
	                public void onAdClosed() {
	                	IntoPage();
	            	}
        		});
    	}
    	else
    	{
    		IntoPage();
    	}
    }

	@Override
	public void onPause() {  
	    
		Log.d("guid:get", "onPause");
		if(sbg != null)
			sbg.pause();	    
	    // Pairs with the registerReceiver in onResume; each pause must follow a resume that
	    // registered the receiver.
	    unregisterReceiver(mBroadcast);
	    if(mDialog != null)
	    	mDialog.pause();	
	    if(mHandler != null)
	    	mHandler.removeCallbacks(mRunnable);
	    super.onPause();
	}

	@Override
	public void onResume() {  
	    super.onResume();
		Log.d("guid:get", "onResume");
	    
	    if(sbg != null)
	    	sbg.resume();
	    
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("homegotoupdate");
	    filter.addAction("homegotoigone");
	    filter.addAction("homegotoclose");
	    registerReceiver(mBroadcast, filter);
	    if(mDialog != null)
	    	mDialog.resume();
	    
	    
	    // The start-up chain runs once. A later resume (back from the notification prompt or from the
	    // background) only posts again the delayed IntoPage that onPause dropped.
	    if (chainStarted) {
	    	if (mHandler != null)
	    		mHandler.postDelayed(mRunnable, 3000);
	    	return;
	    }
	    chainStarted = true;
	    //檢查是否有網路
	    if(IsNetWork())
		{
			try {
	                // Any exception from GUID setup is swallowed so that the config request is
	                // still sent.
	                LTNGuidStorage.getInstance(this).InitGuid();
				}catch (Exception e)
	                {
	                }
			//取得Config
			Log.d("home", "job: 取得config");
			webget.execute(NewsApp.getURLs("config"), new webcallback(0));
		}
	    else
	    {
	    	ShowNetworkRetry();
	    }

	}
	
	/**
	 * Holds the background and logo views of the splash layout and runs the blink animation on the
	 * logo.
	 */
	class ShowBackgroudController {
		
	    ImageView back;
	    ImageView logo;
	    BaseActivityInterfaceController controller;
	    RelativeLayout.LayoutParams params;
	    Animation blink;
	    
		/**
		 * Only logs the load result.
		 */
		Callback callback= new Callback(){
            @Override
            public void onSuccess() {
            	Log.d("bg", "onSuccess");
            }
            @Override
            public void onError(Exception e) {
            	Log.d("bg", "onError");
            }
	    };
	    
	    
		public ShowBackgroudController(BaseActivityInterface base){
			controller = new BaseActivityInterfaceController(base);
	        back = controller.getImageView(R.id.home_back);
	        logo = controller .getImageView(R.id.logo);
		}
		
		public void init() {
	        params = (RelativeLayout.LayoutParams) logo.getLayoutParams();
            // The blink animation starts as soon as init runs, from onCreate, so the logo blinks
            // while the request chain is running.
            blink = AnimationUtils.loadAnimation(back.getContext(), R.anim.blink);
            logo.startAnimation(blink);
		}

		
		
		
		
		void loadbg() {

			try {
				String res = NewsApp.setting().getBackgroudPhoto();

				if (res == null || res.equals(""))
					return;
			} catch (Exception e) {
			}
		}
		
		public void resume() {
			loadbg();
		}

		public void pause() {
			logo.animate().cancel();
		}
		
	}
	
    private void checkNotification() {

		try {
			NotificationManagerCompat manager = NotificationManagerCompat.from(this);
			boolean status = manager.areNotificationsEnabled();
			boolean status2 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);
			if (status) {
				Log.d("fb", "推播啟用");
				return;
			}

			// The rationale flag only changes the log; the permission request below runs either
			// way when notifications are disabled.
			if (status2) {
				Log.d("fb", "推播同意再詢問");
			}

			Log.d("fb", "推播未啟用");

			// The result callback only logs whether the user allowed notifications; the start-up
			// chain does not wait for it.
			ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
				Log.d("fb", "推播結果");
				if (isGranted) {
					Log.d("fb", "推播同意");
				} else {
					Log.d("fb", "推播不同意");
				}
			});

			Log.d("fb", "推播詢問");
			requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
		} catch (Exception e) {
			Log.d("fb", e.getMessage());
		}
	}

	private void addShortcut(){
    	// Runs only while the stored shortcut flag is 0 and checkShortCut finds a launcher row
    	// titled with the app name, then sets the flag to 1 so it runs at most once.
    	if(NewsApp.setting().getShortcut()!=0) return;
    	if(!checkShortCut() ) return;
    	NewsApp.setting().setShortcut(1);
		//Adding shortcut for Home
		//on Home screen
		Intent shortcutIntent = new Intent(getApplicationContext(),
				Home.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent addIntent = new Intent();
		addIntent
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(
						getApplicationContext(), R.drawable.ltn_icon));
		// The duplicate extra asks the launcher not to add a second shortcut with the same name.
		addIntent.putExtra("duplicate", false);  //就是不讓新增相同快速鍵
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
    }

    public boolean checkShortCut() {
        final ContentResolver cr = getContentResolver();
        final String AUTHORITY =this.getAuthorityFromPermission("com.android.launcher.permission.READ_SETTINGS");
        Log.i("fb", "AUTHORITY=" + AUTHORITY);
        // Queries the favorites table of the launcher provider found by its read permission,
        // matching rows on the app name as title.
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/favorites");    
        Cursor c = cr.query(CONTENT_URI, new String[] {
                "title", "iconResource" }, "title=?",
                new String[] { getString(R.string.app_name) }, null);
        // A null cursor, such as one for a provider that cannot be found, counts as no shortcut;
        // the cursor is closed on both paths.
        if (c != null && c.getCount() > 0) {
            Log.i("fb", "INSTALL_SHORTCUT");
            c.close();
            return true;
        } else {
            Log.i("fb", "NOT_INSTALL_SHORTCUT");
            if (c != null) c.close();
            return false;
        }

    }

	public boolean GcmSetOn() {
		// A stored token flag of 1, also the default passed in, sends status 1 to the registration
		// service; any other value sends status 2.
		boolean newgcmstatus = NewsApp.setting().getSentToken(1) == 1;
		Bundle args = new Bundle();
		if (newgcmstatus) {
			args.putInt("status", 1);
		} else {
			args.putInt("status", 2);
		}
		Intent intent = new Intent();
		intent.putExtras(args);
		Log.d("RegIntentService", "Home.GcmSetOn");
		RegistrationIntentService.enqueueWork(this, intent);
		return true;
	}

    /**
     * Returns the authority of the first installed content provider whose read permission matches;
     * an empty permission, a null package list, an exception or no match all fall back to the
     * fixed launcher2 authority.
     */
    public String getAuthorityFromPermission(final String permission) {
		if (TextUtils.isEmpty(permission)) {
			return "com.android.launcher2.settings";
		}
		try {
			List<PackageInfo> packInfos = getPackageManager()
					.getInstalledPackages(PackageManager.GET_PROVIDERS);
			if (packInfos == null) {
				return "com.android.launcher2.settings";
			}
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {						
	               	  Log.d("fb", provider.authority+"="+provider.readPermission);
						if (permission.equals(provider.readPermission)) {
							return provider.authority;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "com.android.launcher2.settings";
	}

    public boolean IsNetWork() {
    	ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);       
    	NetworkInfo info = manager.getActiveNetworkInfo();       
    	// Counts as online only when an active network exists and reports itself available; no
    	// active network returns false.
    	if(info != null && info.isAvailable()){           
    	    return true;       
    	} else{           
    	    return false;       
    	}  
    }

    @Override
	public void onDestroy() {
		// The ad object is released only when one was created, which happens only when the ad slot
		// was on.
		if(mDialog != null)
			mDialog.destroy();
		super.onDestroy();
	}
    
    public void clearInsideadImpressionDatabase()
    {
    	// Clears the stored inside-ad impression records on each onCreate, so impression counts
    	// start from zero.
    	NewsApp.insideadimpression(this, new String[]{"clear"}, "clear");
    }
    
}
