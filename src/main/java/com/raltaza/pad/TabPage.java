/*
 * Shows one news channel as a row of swipeable category tabs, with an optional auto-playing strip
 * of extra items above them and a set of popup dialogs. onCreate picks the channel from the
 * ChannelNo extra, then either builds a week of date tabs locally, asks for a stored area first,
 * or fetches the tab list with webget; each of these paths ends in setCatePageAdapter, which
 * creates one fragment per category. Toolbar buttons and broadcast actions, received by mBroadcast
 * only between onStart and onStop, open popups, start searches, switch channels and change
 * settings. The reorder and area popups set flags that the settings popup reads on dismiss to
 * restart the activity with its own intent.
 */
package com.raltaza.pad;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.raltaza.data.ExtraAdapter;
import com.raltaza.data.ItemAdapter;
import com.raltaza.data.Itemlist;
import com.raltaza.data.TutorialAdapter;
import com.raltaza.data.URLList;
import com.raltaza.data.cateItem;
import com.raltaza.data.listItem;
import com.raltaza.data.menuItem;
import com.raltaza.data.mynewsmenuItem;
import com.raltaza.data.pageItem;
import com.raltaza.news.LocalMenu;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.tools.FlipViewIndicator;
import com.raltaza.tools.MagicFileChooser;
import com.raltaza.tools.NetworkRetry;
import com.raltaza.tools.OpinionProgress;
import com.raltaza.tools.SlidingTabLayout;
import com.raltaza.tools.SlotMachines;
import com.raltaza.tools.ToastUtil;
import com.raltaza.tools.UplodaStats;
import com.raltaza.tools.VerticalViewPager;
import com.raltaza.tools.json;
import com.raltaza.tools.webget;
import com.raltaza.tools.weblistener;
import com.woxthebox.draglistview.DragListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TabPage extends PadBaseActivity {
	/**
	 * tabIndex is the position of the selected tab, so reselecting it can be told apart from a
	 * change; ChannelNo is the index given to NewsApp.padmenuget and compared with "item"
	 * broadcasts so that switching to the channel already shown is skipped.
	 */
	int                   tabIndex = 0, ChannelNo;
	/**
	 * Set only by the dismiss listeners of the reorder and area popups. The settings popup's
	 * dismiss listener reads both flags and restarts the page when either is true.
	 */
	boolean               changrealtime = false;
	boolean               changarea = false;
	boolean               IsLiveNews = false;
	CatePageAdapter       ada;
	ViewPager             page;
	SlidingTabLayout      mSlidingTabLayout;
	TabPage               mTabPage;
	Toolbar               toolbar;
	TextView              ToolbarTitleView;
	VerticalViewPager     extrapage;
	/**
	 * The channel this page shows; its typeid picks the loading path in onCreate, the tab flags in
	 * getItem and what a retry reloads.
	 */
	menuItem              NowMenuItem;
	LeftMenuAdapter       mLeftMenuAdapter;
	/**
	 * Kept so later broadcasts can dismiss an open left menu, search or opinion popup before
	 * acting; each field is replaced whenever its popup is opened again.
	 */
	PopupMenu             Opinionpop, LeftMenupop, popSearch;
	SettingApdapter       mSettingApdapter;
	LocalAreaAdapter      mLocalAreaAdapter;
	ViewPager             mViewPager;
	TutorialAdapter       mTutorialAdapter;
	ItemAdapter           mItemAdapter;
	LinearLayout          mLinearLayout;
	SearchAdapter         mSearchAdapter;
	OpinionProgress       mOpinionProgress;
	/**
	 * Area id read when the area popup opened, compared with the stored one on dismiss.
	 */
	String                locationid;
	WebView               mWebView;
	NetworkRetry mLeftApp, mNetworkRetry;
	View                  extraview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_panel);
		mTabPage = this;
		// setNowMenuItem must run first, since setExtraview and every later branch read
		// NowMenuItem, and it also finds mLinearLayout, which the popups are shown against.
		setNowMenuItem();
		setToolbar();
		setExtraview();
		// Set before any fetch starts, because listener reads it to decide whether the fetched
		// tabs go through the stored catalogue.
		IsLiveNews = NowMenuItem.typeid.equals("realtime");
		// page must be found before showHistory, which builds the adapter right away without a
		// fetch.
		page = findViewById(R.id.pager);
		if (NowMenuItem.typeid.equals("live")) {
		} else if (NowMenuItem.typeid.equals("local")) {
			// The local channel needs an area before its list can be requested; showLocalMenuPage
			// either fetches with the stored area or first asks for one.
			showLocalMenuPage();
		} else if (NowMenuItem.typeid.equals("history")) {
			showHistory();
		} else {
			// Other channels fetch their tab list and the extra strip from NowMenuItem.url at
			// once; listener and extralistener handle the replies.
			webget.execute(NowMenuItem.url, listener);
			extrapage.loadData(extralistener);
			// The slot machine greeting for the realtime channel is shown only when no first-run
			// tutorial popped up this time.
			if (ShowTutorial() == false) {
				if (IsLiveNews) {
					showMachines(new SlotMachines.Callback() {
						@Override
						public void doThing(String state) {
						}
					});
				}
			}
		}
	}
	
	void showHistory() {
		setCatePageAdapter(getHistoryCateItems());
	}
	
	/**
	 * Builds seven tabs, today first and then each earlier day, each labelled month.day with a
	 * weekday name on a second line; each tab's url and typeid carry the day as a yyyyMMdd string
	 * for the fragment to load.
	 */
	cateItem[] getHistoryCateItems() {
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the array is indexed
		// by it directly and slot 0 is never read.
		String[] weekdayNames = new String[]{"", "日", "一", "二", "三", "四", "五", "六"};
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();

		ArrayList<cateItem> temp_array = new ArrayList<>();
		int cyear = calendar.get(Calendar.YEAR);
		int cmonth = calendar.get(Calendar.MONTH);
		int cday = calendar.get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < 7; i++) {
			Calendar tmp = Calendar.getInstance();
			// Calendar is lenient by default, so a day below 1 rolls into the previous month: on
			// day 2 with i = 3 the day becomes -1, which resolves to the second-to-last day of the
			// previous month.
			tmp.set(cyear, cmonth, cday - i);
			String datestr = f.format(tmp.getTime());
			int weekday = tmp.get(Calendar.DAY_OF_WEEK);
			Log.d("fb:tabview", String.format("%d = %d", weekday, i));
			cateItem item = new cateItem();
			// Calendar.MONTH is zero-based, hence the + 1; month and day are read back from tmp
			// after normalizing, so a rolled-back day shows its real month.
			item.title = String.format(Locale.getDefault(), "%d.%d\n(%s)", tmp.get(Calendar.MONTH) + 1, tmp.get(Calendar.DAY_OF_MONTH), weekdayNames[weekday]);
			item.type = "history";
			item.alias = NowMenuItem.title;
			item.theme = "3c";
			item.url = datestr;
			item.editable = "off";
			item.typeid = datestr;
			temp_array.add(item);
		}
		return temp_array.toArray(new cateItem[temp_array.size()]);
	}
	
	/**
	 * Opens the area picker with request code 2; onActivityResult reloads the page only if an area
	 * was stored by then.
	 */
	void showLocalSelectPage() {
		Intent intent = new Intent(this, LocalMenu.class);
		intent.putExtra("ChannelName", "選擇地區");
		intent.putExtra("dataurl", NowMenuItem.url);
		startActivityForResult(intent, 2);
	}
	
	void showLocalMenuPage() {
		String localid = NewsApp.setting().getLocalMenu();
		// An empty stored id means no area has been chosen yet.
		if ("".equals(localid)) {
			showLocalSelectPage();
		} else {
			// Adds the area as a loc query parameter to the channel URL, so a query of ?a=1 with
			// area 5 becomes ?a=1&loc=5; the extra strip still loads without it.
			Uri mUrl = Uri.parse(NowMenuItem.url).buildUpon().appendQueryParameter("loc", localid).build();
			String url = mUrl.toString();
			Log.d("fb", url);
			webget.execute(url, listener);
			extrapage.loadData(extralistener);
		}
	}
	
	void setNowMenuItem() {
		Intent intentbefore = getIntent();
		// With no ChannelNo extra, the default index comes from NewsApp.padmenu(0).
		ChannelNo = intentbefore.getIntExtra("ChannelNo", NewsApp.padmenu(0));
		NowMenuItem = NewsApp.padmenuget(ChannelNo);
		mLinearLayout = (LinearLayout) findViewById(R.id.page_layout); // 整個背景
	}
	
	void setToolbar() {
		toolbar = findViewById(R.id.toolbar);
		ToolbarTitleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbar.inflateMenu(R.menu.padpage);  // 主要menu
		toolbar.setNavigationIcon(R.drawable.ic_menu_24dp);
		// The navigation icon opens the channel list as a drop-down under the toolbar.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("fb", "menu");
				popshowLeftMenu();
			}
		});
		
		// Only the sort and search items are handled here; both end in a popup.
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int itemid = item.getItemId();
				if (itemid == R.id.newstypeorder) {
					Log.d("fb", "newstypeorder");
					popshowSetting();
				} else if (itemid == R.id.newssearch) {
					Log.d("fb", "newssearch");
					// Search first fetches the hot keywords as a JSON string array and opens the
					// search popup only on a non-empty reply without the ERR prefix; other replies
					// are dropped without notice.
					webget.execute(NewsApp.getURLs("hotkeywords"), new weblistener() {
						@Override
						public void onFinish(String res) {
							if (!(res.startsWith("ERR"))) {
								if (!res.equals("")) {
									String[] resitems = json.DeserializeObject(res, String[].class);
									popshowSearch(resitems);
								}
							}
						}
					});
				} else {
					// Returning false leaves every other menu item unhandled.
					return false;
				}
				return true;
			}
		});
	}
	
	/**
	 * Opens the centred opinion popup and wires an OpinionProgress to its root view with file
	 * chooser, media controller and upload stats helpers; Init runs only after all three are set.
	 */
	void popshowOpinion() {
		PopupMenu pop = new PopupMenu(mTabPage, R.layout.pad_popuwindow_opinion);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setTitle("爆料");
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		// Values of left at 600 or more and top at 800 or more cap the layout at 600 and 800;
		// smaller values leave the layout as inflated.
		if (pop.left >= 600) pop.setLayoutWidth(600);
		if (pop.top >= 800) pop.setLayoutHeight(800);
		// Dims the whole window to half opacity; the dismiss listener restores full opacity.
		setBackBound(0.5f);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackBound(1f);
				// Once this is cleared, file chooser results that arrive after the popup closed
				// are no longer forwarded by onActivityResult.
				mOpinionProgress = null;
			}
		});
		mOpinionProgress = new OpinionProgress(this, pop.rootView);
		mOpinionProgress.setMagicFileChooser(new MagicFileChooser(this));
		mOpinionProgress.setMediaController(new MediaController(this));
		mOpinionProgress.setUplodaStats(new UplodaStats(this));
		mOpinionProgress.Init();
		pop.showAtLocation(mLinearLayout, Gravity.CENTER, 0, 0);
		// Kept so the "opinionupload" command can close this popup before opening a fresh one.
		Opinionpop = pop;
	}
	
	/**
	 * Shows the page from NewsApp.getURLs("privacy") in a WebView inside a centred popup, with
	 * JavaScript enabled and plain WebView and Chrome clients, so navigation stays inside the same
	 * view.
	 */
	void popshowPrivacy() {
		PopupMenu pop = new PopupMenu(mTabPage, R.layout.pad_popuwindow_webview);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setTitle("隱私權");
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setLayoutWidth(400);
		if (pop.top >= 800) pop.setLayoutHeight(800);
		setBackBound(0.5f);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			
			}
		});
		
		mWebView = (WebView) pop.getLayoutId(R.id.newsBody);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		
		Uri mUrl = Uri.parse(NewsApp.getURLs("privacy"));
		String uri = mUrl.toString();
		mWebView.loadUrl(uri);
		pop.showAtLocation(mLinearLayout, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Opens a drag-and-drop list of the stored realtime categories for reordering; rows can be
	 * dragged only vertically.
	 */
	void popshowRealTime() {
		// Reset on each opening, so only a change made while this popup is open can trigger a
		// restart.
		changrealtime = false;
		PopupMenu pop = new PopupMenu(mTabPage, R.layout.pad_popuwindow_dragdrop);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setTitle("編輯類別");
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setLayoutWidth(400);

		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (NowMenuItem.typeid.equals("realtime")) {
					cateItem[] olds = mItemAdapter.getlist();
					cateItem[] news = NewsApp.setting().getCaterolog();
					// Compares the reordered list with the stored one through their JSON text, so
					// only a real change in order or content is saved and flags a restart.
					if (json.SerializeObject(olds).equals(json.SerializeObject(news)) == false) {
						NewsApp.setting().setCaterolog(olds, true);
						changrealtime = true;
					}
				}
			}
		});
		DragListView dragListView = (DragListView) pop.getLayoutId(R.id.drag_list_view);
		dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
		dragListView.setDragListListener(new DragListView.DragListListener() {
			@Override
			public void onItemDragStarted(int position) {
			}
			
			@Override
			public void onItemDragEnded(int fromPosition, int toPosition) {
			}
			
			@Override
			public void onItemDragging(int itemPosition, float x, float y) {
			}
		});
		dragListView.setLayoutManager(new LinearLayoutManager(this));

		// The adapter gets the stored catalogue, and mItemAdapter is kept because the dismiss
		// listener reads its reordered list.
		mItemAdapter = new ItemAdapter(NewsApp.setting().getCaterolog());
		dragListView.setAdapter(mItemAdapter, true);
		dragListView.setCanDragHorizontally(false);
		dragListView.setCustomDragItem(new ItemAdapter.MyDragItem(this, R.layout.news_type_btn));

		pop.showAtLocation(mLinearLayout, Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows the area list from the localmenu fetch, scrolled to the stored area; the "localarea"
	 * broadcast handler stores a new id and updates this adapter while the popup is open.
	 */
	void popshowLocalArea(mynewsmenuItem[] items) {
		changarea = false;
		locationid = NewsApp.setting().getLocalMenu();
		PopupMenu pop = new PopupMenu(mTabPage);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setTitle("選擇地區");
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setLayoutWidth(400);
		if (pop.top >= 800) pop.setLayoutHeight(800);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Only the local channel flags a restart, since no other channel uses the area.
				if (NowMenuItem.typeid.equals("local")) {
					String  new_locationid = NewsApp.setting().getLocalMenu();
					if (locationid.equals(new_locationid)==false) {
						changarea = true;
					}
				}
			}
		});

		// The adapter is created once and reused, with its items and current id set again on each
		// opening.
		if (mLocalAreaAdapter == null) mLocalAreaAdapter = new LocalAreaAdapter(mTabPage);
		mLocalAreaAdapter.setItems(items);
		mLocalAreaAdapter.setLocationid(locationid);
		RecyclerView recyclerView = (RecyclerView) pop.getLayoutId(R.id.recyclerView);
		recyclerView.setAdapter(mLocalAreaAdapter);
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mTabPage);
		recyclerView.setLayoutManager(mLinearLayoutManager);
		// getScrollTo maps the stored id to a row so the list opens at the current area.
		mLinearLayoutManager.scrollToPosition(mLocalAreaAdapter.getScrollTo(locationid));
		pop.showAtLocation(mLinearLayout, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Opens the tutorial slides named by showname in a paged popup with a flip indicator.
	 */
	void popshowTutorial(String showname) {
		PopupMenu pop = new PopupMenu(mTabPage, R.layout.pad_popuwindow_viewpage);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setTitle("操作指南");
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setLayoutWidth(400);
		if (pop.top >= 800) pop.setLayoutHeight(800);
		
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			
			}
		});
		// The popup is shown before its views are looked up and the pager is filled.
		pop.showAtLocation(mLinearLayout, Gravity.CENTER, 0, 0);
		FlipViewIndicator flipIndicator = (FlipViewIndicator) pop.getLayoutId(R.id.flipindicator);
		
		mViewPager = (ViewPager) pop.getLayoutId(R.id.subviewpager);
		mTutorialAdapter = new TutorialAdapter(this, new URLList(NewsApp.teachget(showname)));

		// The indicator counts getRealCount instead of the pager's own count and follows the
		// pager's current item.
		flipIndicator.setViewPager(new FlipViewIndicator.ViewPagerLike() {
			@Override
			public int getCount() {
				return mTutorialAdapter.getRealCount();
			}
			@Override
			public int getCurrentItem() {
				return mViewPager.getCurrentItem();
			}
		});

		mTutorialAdapter.setViewPager(mViewPager);
		// Keeps up to five pages on each side of the current one built.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setAdapter(mTutorialAdapter);
		mViewPager.addOnPageChangeListener(mTutorialAdapter);
		// The tutorial starts at pager index 1 instead of 0.
		mViewPager.setCurrentItem(1);
		mTutorialAdapter.setFlipViewIndicator(flipIndicator);
		
	}
	
	/**
	 * Sets the alpha of the whole activity window; 0.5 is used while a popup is open and 1
	 * restores it.
	 */
	void setBackBound(float bgAlpha) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = bgAlpha;
		window.setAttributes(params);
	}
	
	/**
	 * Opens the settings list; the reorder and area popups, opened through the "setting"
	 * broadcast, set the flags this dismiss listener reads.
	 */
	void popshowSetting() {
		PopupMenu pop = new PopupMenu(mTabPage);
		pop.setAnimationStyle(R.style.PopupAnimation);
		pop.setTitle("設定");
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setLayoutWidth(400);
		
		setBackBound(0.5f);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackBound(1f);
				// A changed category order or area restarts the activity with its own intent, so
				// the channel is built again from the new settings.
				if (changrealtime||changarea) {
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				}
			}
		});
		
		RecyclerView recyclerView = (RecyclerView) pop.getLayoutId(R.id.recyclerView);
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mTabPage);
		recyclerView.setLayoutManager(mLinearLayoutManager);
		// The adapter and its items are built only on the first opening and reused afterwards.
		if (mSettingApdapter == null) {
			mSettingApdapter = new SettingApdapter(mTabPage);
			mSettingApdapter.setItems();
		}
		recyclerView.setAdapter(mSettingApdapter);
		pop.showAtLocation(mLinearLayout, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Opens the channel list as a drop-down under the toolbar with ChannelNo marked; the items are
	 * reloaded from NewsApp.padmenu() on each opening.
	 */
	void popshowLeftMenu() {
		PopupMenu pop = new PopupMenu(mTabPage);
		pop.DisableTitle(true);
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background with outside touch enabled lets a tap outside the popup close
		// it.
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		pop.setLayoutWidth(250);
		
		RecyclerView recyclerView = (RecyclerView) pop.getLayoutId(R.id.recyclerView);
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mTabPage);
		recyclerView.setLayoutManager(mLinearLayoutManager);

		if (mLeftMenuAdapter == null) mLeftMenuAdapter = new LeftMenuAdapter(mTabPage);
		mLeftMenuAdapter.setItems(NewsApp.padmenu());
		mLeftMenuAdapter.setIndex(ChannelNo);
		recyclerView.setAdapter(mLeftMenuAdapter);
		LeftMenupop = pop;
		pop.showAsDropDown(toolbar);
	}
	
	/**
	 * Shows the hot keywords in a popup without a close button, dropped down from the toolbar near
	 * the right edge of the screen.
	 */
	void popshowSearch(String[] items) {
		PopupMenu pop = new PopupMenu(mTabPage);
		pop.setTitle("新聞搜尋");
		pop.HideClose();
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		pop.setLayoutWidth(250);
		// The x offset is the screen width minus the same 250 given as the layout width, so on a
		// 1280 pixel wide screen it is 1030.
		int   pop_x = mTabPage.getResources().getDisplayMetrics().widthPixels - 250;
		int   pop_y = 0;
		RecyclerView recyclerView = (RecyclerView) pop.getLayoutId(R.id.recyclerView);
		recyclerView.setPadding(10, 10, 10, 45);
		pop.showAsDropDown(toolbar, pop_x, pop_y);
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mTabPage);
		recyclerView.setLayoutManager(mLinearLayoutManager);
		if (mSearchAdapter == null) mSearchAdapter = new SearchAdapter(mTabPage);
		mSearchAdapter.setItems(items);
		recyclerView.setAdapter(mSearchAdapter);
		popSearch = pop;
	}
	
	// 補充頁面設定，主要新增補充頁面到主畫面
	void setExtraview() {
		// Starts the extra strip hidden and unselected; extralistener shows it only once there are
		// items for it.
		extraview = findViewById(R.id.extra_panel_line);
		extraview.setVisibility(View.GONE);
		extraview.setSelected(false);
		extrapage = (VerticalViewPager) extraview.findViewById(R.id.verticalpager);
		extrapage.setDatasetting(extraview, NowMenuItem.title, null);
	}
	
	weblistener    extralistener = new weblistener() {
		@Override
		public void onFinish(String res) {
			// An ERR reply leaves the strip as it is, hidden since setExtraview.
			if (!(res.startsWith("ERR"))) {
				if (res.equals("")) {
					Log.d("fb", res);
					extraview.setVisibility(View.GONE);
				} else {
					try {
						pageItem item = json.DeserializeObject(res, pageItem.class);
						// Only the first box is used, and only when it has at least one item.
						if (item.boxs.length != 0 && item.boxs[0].items.length > 0) {
							ExtraAdapter adapter = new ExtraAdapter(TabPage.this, new Itemlist(item.boxs[0].items), NowMenuItem.title, null);
							adapter.setPageName("首頁");
							adapter.setPad();
							extraview.setVisibility(View.VISIBLE);
							extrapage.setAdapter(adapter);
							extrapage.setCurrentItem(0, false);
							extraview.setSelected(true);
							// Auto-play starts only when there are two or more items to cycle.
							if (item.boxs[0].items.length > 1) extrapage.startplay();
						}
					} catch (Exception ex) {
						// Any failure while parsing or building the adapter hides the strip.
						extraview.setVisibility(View.GONE);
					}
				}
			}
		}
	};
	
	// 主畫面設定
	weblistener    listener = new weblistener() {
		@Override
		public void onFinish(String res) {
			// An ERR reply and an empty body both offer the retry dialog instead of tabs.
			if (res.startsWith("ERR")) {
				Log.d("fb", res);
				ShowNetworkRetry();
			} else if (res.equals("")) {
				Log.d("fb", res);
				ShowNetworkRetry();
			} else {
				Log.d("fb", "選單值：" + res);
				cateItem[] items = json.DeserializeObject(res, cateItem[].class);
				// For the realtime channel the fetched list is passed to setCaterolog, and the
				// tabs use what getCaterolog returns, which is the same stored list the reorder
				// popup edits.
				if (IsLiveNews) {
					NewsApp.setting().setCaterolog(items, false);
					items = NewsApp.setting().getCaterolog();
				}
				setCatePageAdapter(items);
			}
		}
	};
	/**
	 * Selecting the tab already recorded in tabIndex sends a "ScrollToTop" broadcast, limited to
	 * the app package, with that position; selecting any other tab records it and reports the
	 * screen name.
	 */
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			if (tabIndex == position) {
				Intent intent = new Intent("ScrollToTop");
				intent.setPackage("com.raltaza.news");
				intent.putExtra("CateItemNo", position);
				sendBroadcast(intent);
			} else {
				tabIndex = position;
				sendScreenName(position);
			}
			// The slot machine point check runs on every selection, with a callback that does
			// nothing.
			showMachinesPoint(new SlotMachines.Callback() {
				@Override
				public void doThing(String state) {

				}
			});
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	// 依據參數代換值來決定要執行的動作 廣播控制
    BroadcastReceiver      mBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			// The action picks the handler, and most handlers read their argument from the "arge"
			// extra.
			Log.d("fb:tabview", mIntent.toString());
			String action = mIntent.getAction();
			switch (action) {
				case "item": {
					int pos = mIntent.getIntExtra("pos", NewsApp.padmenu(0));
					// A request for the channel already shown is ignored; otherwise the page
					// restarts with the new ChannelNo and this instance finishes.
					if (ChannelNo == pos) break;
					Intent intent = getIntent();
					intent.setClass(mContext, TabPage.class);
					intent.putExtra("ChannelNo", pos);
					mTabPage.startActivity(intent);
					finish();
				}
					break;
				// Each command closes the left menu first when it is open.
				case "command":
					String cmd = mIntent.getStringExtra("arge");
					switch (cmd) {
						case "opinion": {// 我要爆料
							if (LeftMenupop != null) LeftMenupop.dismiss();
							popshowOpinion();
						}
						break;
						// Closing the old opinion popup first makes the new one replace it instead
						// of stacking on top.
						case "opinionupload": {// 我要爆料 上傳
							if (Opinionpop != null) Opinionpop.dismiss();
							if (LeftMenupop != null) LeftMenupop.dismiss();
							popshowOpinion();
						}
						break;
						case "opinionuploadbig": {// 我要爆料 data is over 25mb
							ToastUtil.showToast(TabPage.this, "僅接受25M的檔案", Toast.LENGTH_LONG);
						}
						break;
						case "collect": {// 收藏文章
							if (LeftMenupop != null) LeftMenupop.dismiss();
							Intent intent_collect = new Intent(mContext, TabCollect.class);
							intent_collect.putExtra("PageTitle", "收藏文章");
							startActivity(intent_collect);
						}
						break;
						case "setting": {// 設定
							if (LeftMenupop != null) LeftMenupop.dismiss();
							popshowSetting();
						}
						break;
						case "slot":// slot機台
							if (LeftMenupop != null) LeftMenupop.dismiss();
							showMachinesHome();
							break;
					}
					break;
				case "keyword": {
					String keywordargs = mIntent.getStringExtra("arge");
					// The keyword becomes a k query parameter on the search URL, which reaches
					// TabMore inside a serialized listItem whose content is that URL.
					Uri mUrl = Uri.parse(NewsApp.getURLs("search")).buildUpon().appendQueryParameter("k", keywordargs).build();
					String uri = mUrl.toString();
					listItem item = new listItem();
					item.setTitle("新聞搜尋");
					item.content = uri;
					Intent intent = new Intent(mContext, TabMore.class);
					intent.putExtra("CateItem", json.SerializeObject(item));
					intent.putExtra("ChannelName", item.getTitle());
					intent.putExtra("PageTitle", item.getTitle());
					intent.putExtra("t1", item.getTitle());
					intent.putExtra("t2", keywordargs);
					startActivity(intent);
					Log.d("fb:tabview", String.format("keyword=%s", keywordargs));
					// The search popup is closed only after the results page has been started.
					if (popSearch != null) popSearch.dismiss();
				}
				break;
				case "speech": {//語音辨識
					try {
						Intent speechrecognition = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						speechrecognition.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);//開啟語音辨識並show pop window
						speechrecognition.putExtra(RecognizerIntent.EXTRA_PROMPT, "請說");
						// Request code 3: onActivityResult searches for the recognised words.
						startActivityForResult(speechrecognition, 3);
					} catch (Exception a) {
						// startActivityForResult throws ActivityNotFoundException when no speech
						// recognizer is available; that case lands here, shows a toast and closes
						// the search popup.
						ToastUtil.showToast(TabPage.this, "無法使用語音輸入", Toast.LENGTH_LONG);
						if (popSearch != null) popSearch.dismiss();
					}
				}
				break;
				case "setting": {
					String type = mIntent.getStringExtra("arge");
					Log.d("fb:tabview", String.format("settingtype=%s", type));
					switch (type) {
						case "version":
						    try {
						    	// The version toast joins versionName and versionCode with a dot.
						    	String info = String.format(Locale.getDefault(), "%s.%d", NewsApp.versionName, NewsApp.versionCode);
							    ToastUtil.showToast(TabPage.this, info);
							    Log.d("fb:tabview", info);
						    } catch (Exception ex) {
							    Log.d("fb:tabview", ex.getMessage());
						    }
							break;
						case "privacy":
							popshowPrivacy();
							break;
						case "local":
							// The area list is fetched first; an ERR or empty reply opens no
							// popup.
							webget.execute(NewsApp.getURLs("localmenu"), new weblistener() {
								@Override
								public void onFinish(String res) {
									if (res.startsWith("ERR")) return;
									if (res.equals("")) return;
									mynewsmenuItem[] items = json.DeserializeObject(res, mynewsmenuItem[].class);
									popshowLocalArea(items);
								}
							});
							break;
						case "realtime":
							popshowRealTime();
							break;
						case "tutorial":
							popshowTutorial("pic_detail");
							break;
						case "gcm":
							// Sends status 2 when the stored token flag is 1, and 1 otherwise. The
							// registration service gets it as queued work.
							int status = (NewsApp.setting().getSentToken(0) == 1) ? 2 : 1;
							Log.d("fb:setting:gcm", String.format("status=%d", status));
							Intent intent = new Intent();
							intent.setComponent(new ComponentName("com.raltaza.news", "com.raltaza.news.RegistrationIntentService"));
							Bundle bundle = new Bundle();
							bundle.putInt("status", status);
							intent.putExtras(bundle);
							com.raltaza.news.RegistrationIntentService.enqueueWork(TabPage.this, intent);
							break;
					}
				}
				break;
				case "registrationComplete": {
					Log.d("fb:tabview", "REGISTRATION_COMPLETE=1");
					// Refreshes the settings list so its rows reflect the finished registration.
					if (mSettingApdapter != null) mSettingApdapter.notifyDataSetChanged();
				}
				break;
				case "localarea": {
					String   locationid = mIntent.getStringExtra("arge");
					// The chosen area is stored at once, before the area popup's dismiss listener
					// compares it with the id it started with.
					NewsApp.setting().setLocalMenu(locationid);
					if (mLocalAreaAdapter != null) {
						mLocalAreaAdapter.setLocationid(locationid);
						mLocalAreaAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};

    
    /**
     * Replaces the adapter with one built from items, selects the tab whose typeid matches the
     * channel's typeid or else the first tab, and wires the sliding tabs to the pager.
     */
    void setCatePageAdapter(cateItem[] items) {
    	ada = new CatePageAdapter(getSupportFragmentManager(), items);
	    tabIndex = ada.FindItemIndex(NowMenuItem.typeid);
	    page.setAdapter(ada);
	    mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
	    mSlidingTabLayout.setOnPageChangeListener(mOnPageChangeListener);
	    mSlidingTabLayout.setCustomTabView(R.layout.tab_btn, android.R.id.text1);
	    mSlidingTabLayout.setViewPager(page);
	    mSlidingTabLayout.setFittingChildren();
	    // Jumps straight to tabIndex without a scroll animation.
	    page.setCurrentItem(tabIndex, false);
		ToolbarTitleView.setText(ada.getAliasTitle(tabIndex));
	    // onPageSelected sees the shown tab as already current, so its screen name is sent here.
	    sendScreenName(tabIndex);
    }
    /**
     * Sets the toolbar title to the tab's alias and reports "channel title:tab title", so a tab
     * titled Sports in a channel titled News gives "News:Sports", to both NewsApp reporting calls.
     */
    void sendScreenName(int index) {
    	String keyword = (String) ada.getPageTitle(index);
	    ToolbarTitleView.setText(ada.getAliasTitle(index));
	    String name = String.format("%s:%s", NowMenuItem.title, keyword);
	    NewsApp.send_view_list(TabPage.this, name);
	    NewsApp.sendBigData(NowMenuItem.url, name, "AP");
    }
    /**
     * Returns true only when the tutorial has not been read yet; the read flag is saved before the
     * popup is posted, so the tutorial appears at most once.
     */
    public boolean ShowTutorial() {
    	boolean showed = false;
	    if (NewsApp.setting().ReadTutorial() == false) {
		    showed = true;
		    NewsApp.setting().setReadTutorial(true);
		    // Shown once the page is on its window, since a popup needs the window's token.
		    mLinearLayout.post(new Runnable() {
			    @Override
			    public void run() {
				    popshowTutorial("pic_first");
			    }
		    });
	    }
		return showed;
    }
	
	/**
	 * Builds one fragment per category item, TabViewWeb for webview items and TabView for the
	 * rest, with arguments telling each which item, channel and titles to show.
	 */
	private class CatePageAdapter extends FragmentPagerAdapter {
		cateItem[]             items;
		
		public CatePageAdapter(FragmentManager manager, cateItem[] _items) {
			super(manager);
			items = _items;
		}
		/**
		 * Returns the position of the first item with the given typeid, or 0 when none matches;
		 * history tabs carry dates as typeids, so a "history" channel always opens on index 0,
		 * today.
		 */
		public int FindItemIndex(String typeid) {
			int index = 0;
			int i = 0;
			for (cateItem item : items) {
				if (item.typeid.equals(typeid)) {
					index = i;
					break;
				}
				i++;
			}
			return index;
		}
		
		public void updateItems(cateItem[] _items) {
			items = _items;
			notifyDataSetChanged();
		}
		
		@Override
		public Fragment getItem(int position) {
			// The item reaches the fragment as JSON together with its position.
			cateItem item = items[position];
			Log.d("fb", item.url);
			Fragment fragment;
			Bundle args = new Bundle();
			args.putInt("CateItemNo", position);
			args.putString("CateItem", json.SerializeObject(item));
			args.putString("ChannelName", NowMenuItem.title);
			// The page title is the alias, or the title when the alias is empty.
			String title = item.alias;
			if (title.equals("")) title = item.title;
			
			args.putString("t1", NowMenuItem.alias);
			args.putString("t2", item.title);
			args.putString("PageTitle", title);
			if (item.type.equals("webview")) {
				fragment = new TabViewWeb();
			} else {
				// Only non-webview fragments get hide flags, chosen by the channel's typeid.
				switch (NowMenuItem.typeid) {
					case "realtime":
					case "local":
						args.putInt("hideTitle", 1);
						break;
					// History tabs replace both titles, with the channel title and the tab's
					// yyyyMMdd date string.
					case "history":
						args.putString("t1", NowMenuItem.title);
						args.putString("t2", item.url);
						// 繼續往下套用隱藏區塊標題的設定
					case "papertypes":
					case "newsevents":
						args.putInt("hideTitle", 0);
						args.putInt("hideboxTitle", 1);
						break;
					default:
						args.putInt("hideTitle", 0);
						break;
				}
				fragment = new TabView();
			}
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public int getCount() {
			return items.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return items[position].title;
		}
		/**
		 * Same fallback as in getItem: the alias unless it is empty.
		 */
		public CharSequence getAliasTitle(int position) {
			String title = items[position].title;
			if (!(items[position].alias.equals("")))
				title = items[position].alias;
			return title;
		}
	}

    /**
     * The receiver is registered here and unregistered in onStop, so broadcasts arrive only while
     * the page is visible; the not-exported flag keeps other apps' broadcasts out.
     */
    @Override protected void onStart() {
        super.onStart();
        IntentFilter intf = new IntentFilter();
        intf.addAction("item");
        intf.addAction("command");
        intf.addAction("keyword");
        intf.addAction("speech");
        intf.addAction("setting");
        intf.addAction("localarea");
        intf.addAction("registrationComplete");
        ContextCompat.registerReceiver(this, mBroadcast, intf, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @Override protected void onResume() {
	    super.onResume();
	    // NowPath records that this page is open; onDestroy and the exit dialog set it back to
	    // "NOT_OPEN".
	    NewsApp.NowPath = "TABPAGE";
    }
    @Override protected void onStop() {
        super.onStop();
        unregisterReceiver(mBroadcast);
    }
    @Override protected void onDestroy() {
	    super.onDestroy();
        NewsApp.NowPath = "NOT_OPEN";
    }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MagicFileChooser.ACTIVITY_FILE_CHOOSER:
                // File chooser results go to the opinion popup only while its OpinionProgress
                // exists.
                if (mOpinionProgress != null) mOpinionProgress.onActivityResult(requestCode, resultCode, data);
                break;
	        case 2:
		        // Re-reads the stored area. If it is still empty, the user backed out without one,
		        // so the page stays without tabs instead of opening the selection page again.
		        if (!"".equals(NewsApp.setting().getLocalMenu())) showLocalMenuPage();
		        break;
	        case 3:
		        // The first recognised phrase is sent as a "keyword" broadcast, reusing the search
		        // path in mBroadcast.
		        if (resultCode == RESULT_OK) {
			        Intent keyword = new Intent("keyword");
			        keyword.setPackage("com.raltaza.news");
			        keyword.putExtra("arge", data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
			        sendBroadcast(keyword);
		        }
		        break;
	        default:
		        break;
        }
        // super.onActivityResult runs for every request code, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing the page directly.
		ShowLeftApp();
	}
	public void ShowLeftApp() {
		// The yes callback only closes the dialog; the no callback also resets NowPath and
		// finishes the page.
		mLeftApp = new NetworkRetry(TabPage.this, "範例新聞", "是否確定離開範例新聞APP?", "繼續", "離開", new NetworkRetry.NetworkRetryListener() {
			@Override
			public void onDialogYes(boolean BackPressed) {
				mLeftApp.dismiss();
			}
			
			@Override
			public void onDialogNo() {
				mLeftApp.dismiss();
				NewsApp.NowPath = "NOT_OPEN";
				finish();
			}
		});
		mLeftApp.show();
	}
	private void ShowNetworkRetry() {
		mNetworkRetry = new NetworkRetry(TabPage.this, "範例新聞", "網路無法存取，是否再嘗試連線網路?", "重試", "離開", new NetworkRetry.NetworkRetryListener() {
			@Override
			public void onDialogYes(boolean BackPressed) {
				mNetworkRetry.dismiss();
				// Retry requests the channel's list again, the local channel's with its area.
				if (NowMenuItem.typeid.equals("local")) showLocalMenuPage();
				else webget.execute(NowMenuItem.url, listener);
			}
			
			@Override
			public void onDialogNo() {
				// Declining closes the dialog and finishes the page.
				mNetworkRetry.dismiss();
				mTabPage.finish();
			}
		});
		mNetworkRetry.show();
	}
}
