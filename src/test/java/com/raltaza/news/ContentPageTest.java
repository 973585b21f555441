/*
 * Each test walks the app's start-up chain (Drive.launch, the started ViewNews, a tab's list),
 * taps a row and then drives the ContentPage that opens, through drags, menu taps and lifecycle
 * steps, checking what it shows against JSON fetched straight from the news server. The test's
 * state lives in instance fields: vn, list and rows for the tapped list, row for the tapped
 * position, cp and cpc for the pager now open, and opened for the intents started while it opened;
 * tapRow, tapBoxRow and some tests replace cp when a new pager starts. Content_Memory.ContentNum,
 * the stack of lists opened, is cleared in openList so every test counts from zero. Waiting relies
 * on Drive.until polling and on frames() drawing the window so the pager's pages settle. Some
 * tests also call the member server's form API and read its log file for an SMS code.
 */
package com.raltaza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.widget.NestedScrollView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.raltaza.tools.ScaleImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import tw.com.rensavan.ltn.obj.MemberInfo;
import tw.com.rensavan.ltn.util.UserDataManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltaza.Video.VideoContentItem;
import com.raltaza.Video.inside_data;
import com.raltaza.data.ListItemAdapter;
import com.raltaza.data.listItem;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import tools.GlobalVar;
import tools.SP;

/** The article pager (ContentPage with ContentItem pages), opened from a channel's list as a reader does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentPageTest {
	/**
	 * The channel screen the list belongs to; openList replaces it when it moves to a drawer
	 * channel.
	 */
	ViewNews vn;
	ListItemAdapter rows;
	ListView list;
	/**
	 * Position of the tapped article; openArticle picks it so that the next row is an article too.
	 */
	int row;
	/**
	 * Intents with a component started while the pager opened, gathered by tapRow.
	 */
	List<Intent> opened = new ArrayList<>();
	/**
	 * Kept to replay lifecycle steps on the open pager.
	 */
	ActivityController<ContentPage> cpc;
	ContentPage cp;

	@Test
	public void opensAtTheTappedArticleAndSwipesToTheNext() {
		openArticle("即時");
		assertEquals("即時新聞", cp.ToolbarTitleView.getText().toString());
		assertEquals(rows.getItem(row).getTitle(), shown().newsTitle.getText().toString());
		int at = cp.page.getCurrentItem();
		swipe(0.7f);
		assertEquals(at + 1, cp.page.getCurrentItem());
		assertEquals(rows.getItem(row + 1).getTitle(), shown().newsTitle.getText().toString());
		// The toast is 1-based: after one swipe the index is at + 1, shown as at + 2, e.g. at 5
		// gives "7 / " and the page count.
		assertEquals((at + 2) + " / " + cp.pa.getCount(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void articlePageShowsTheServersArticleAndDraggingLoadsTheNext() throws Exception {
		openArticle("即時");
		// A row's content field is the article's JSON address.
		JSONObject article = get(rows.getItem(row).content);
		ContentItem page = shown();
		ShadowWebView.LoadDataWithBaseURL body = shadowOf(page.newsBody).getLastLoadDataWithBaseURL();
		// The body HTML is loaded with the share link as its base URL.
		assertEquals(article.getString("share_link"), body.baseUrl);
		assertEquals(article.getString("body"), body.data);
		assertEquals(NewsApp.getTimeString(article.getString("viewtime")), page.newsTime.getText().toString());
		ContentItem next = page(cp.page.getCurrentItem() + 1);
		// A neighbouring page builds no body view before it is dragged toward.
		assertNull(next.newsBody);
		// A 0.4 drag is under half, so the pager falls back, but the drag alone makes the next
		// page load its article.
		swipe(0.4f);
		assertTrue(Drive.until(() -> next.bodyitem != null, 10000));
		assertEquals(rows.getItem(row + 1).getTitle(), next.bodyitem.title);
		assertEquals(page, shown());
	}

	@Test
	public void backAndHomeStepThroughTheListsOpened() {
		openArticle("即時");
		String first = shown().newsTitle.getText().toString();
		// Opening a related box pushes a second list onto ContentNum.
		tapBoxRow(R.id.boxlist1, 0);
		assertEquals(2, Content_Memory.ContentNum.size());
		// Back finishes this pager and restarts the previous list's pager with dontAdd, so that
		// list is not pushed again and the stack drops to one.
		cp.onBackPressed();
		assertTrue(cp.isFinishing());
		Intent again = started(ContentPage.class);
		assertTrue(again.getBooleanExtra("dontAdd", false));
		cp = Robolectric.buildActivity(ContentPage.class, again).setup().get();
		waitShown();
		assertEquals(first, shown().newsTitle.getText().toString());
		assertEquals(1, Content_Memory.ContentNum.size());
		// Home leaves the articles altogether and empties the stack.
		shadowOf(cp).clickMenuItem(android.R.id.home);
		assertTrue(cp.isFinishing());
		assertEquals(0, Content_Memory.ContentNum.size());
	}

	@Test
	public void relatedBoxesListTheServersBoxesAndOpenTheirArticle() throws Exception {
		openArticle("即時");
		JSONObject box = get(rows.getItem(row).content).getJSONArray("boxs").getJSONObject(0);
		View boxView = shown().rootView.findViewById(R.id.boxlist1);
		assertEquals(box.getString("title"), ((TextView) boxView.findViewById(R.id.boxTitle)).getText().toString());
		ListView list = boxView.findViewById(R.id.boxList);
		assertEquals(box.getJSONArray("items").length(), list.getAdapter().getCount());
		tapBoxRow(R.id.boxlist1, 0);
		// A pager opened from a related box is one step deep and labelled as coming from an
		// article page.
		assertEquals(1, cp.PageStep);
		assertEquals("內容頁", cp.t1);
		assertEquals(box.getJSONArray("items").getJSONObject(0).getString("title"), shown().newsTitle.getText().toString());
	}

	@Test
	public void sharesThroughTheChooserAndToFacebookLineTwitter() {
		openArticle("即時");
		listItem item = cp.pa.getDataItem(cp.page.getCurrentItem());
		tapMenu(R.id.menu_share);
		Intent chooser = Drive.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent, whose text is the article's share link.
		assertEquals(item.fbshared, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// back from the share sheet
		cpc.pause().stop().restart().start().resume();
		shown().rootView.findViewById(R.id.tab_share_fb_top).performClick();
		Drive.pump(200);
		Intent fb = Drive.nextStarted();
		// The share link with its tracking query is URI-encoded into the share page address.
		assertEquals("https://www.facebook.com/share.php?u=" + android.net.Uri.encode(item.fbshared + "?utm_source=FACEBOOK&utm_medium=APP&utm_campaign=SHARE"), fb.getDataString());
		// Each tap must start exactly one screen.
		assertNull("one share a tap", Drive.nextStarted());
		shown().rootView.findViewById(R.id.tab_share_twitter).performClick();
		Drive.pump(200);
		assertTrue(Drive.nextStarted().getDataString().startsWith("https://twitter.com/login?redirect_after_login="));
		// With that package installed from the store, the share goes straight to it.
		installed("jp.naver.line.android");
		shown().rootView.findViewById(R.id.tab_share_line_top).performClick();
		Drive.pump(200);
		Intent line = Drive.nextStarted();
		assertEquals("jp.naver.line.android", line.getPackage());
		// The text is the title, a blank line, then the share link with its own tracking query.
		assertEquals(item.getTitle() + "\n\n" + item.fbshared + "?utm_source=LINE&utm_medium=APP&utm_campaign=SHARE", line.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void commentsButtonOpensTheArticlesCommentPage() throws Exception {
		openArticle("即時");
		shown().fbTalk.performClick();
		ContentWebview comments = Robolectric.buildActivity(ContentWebview.class, started(ContentWebview.class)).setup().get();
		String url = shadowOf(comments.mWebView).getLastLoadedUrl();
		// The comment page's address carries the encoded share link of the tapped row.
		assertEquals("https://app.newsportal.example/newsapi/v7/fbcomments?url=" + android.net.Uri.encode(rows.getItem(row).fbshared), url);
		// Fetches the same address from the server to see that it serves a comment page.
		assertTrue(read(url).contains("則留言"));
	}

	@Test
	public void logoLeadsToTheChannelsAndForgetsTheLists() {
		openArticle("即時");
		cp.getToolbarLogoView(cp.mToolbar).performClick();
		Intent it = started(ViewNews.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, it.getFlags());
		// The logo goes to channel 0 and clears the stack of opened lists.
		assertEquals(0, it.getIntExtra("ChannelNo", -1));
		assertEquals(0, Content_Memory.ContentNum.size());
	}

	@Test
	public void fontSizePanelResizesTheLoadedArticles() {
		openArticle("即時");
		tapMenu(R.id.menu_fontsize);
		// The panel is a PopupWindow, fetched from the application's shadow as the latest one
		// shown.
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = panel.getContentView();
		assertEquals("文字縮放", ((TextView) v.findViewById(R.id.tvTitle)).getText().toString());
		assertTrue(v.findViewById(R.id.tab_fontsize_mid).isSelected());
		v.findViewById(R.id.tab_fontsize_big).performClick();
		Drive.pump(200);
		assertFalse(panel.isShowing());
		// The stored setting is the id of the chosen button; the argument is the default when none
		// is stored.
		assertEquals(R.id.tab_fontsize_big, NewsApp.setting().getFontSize(R.id.tab_fontsize_mid));
		// Pages already loaded are resized by a JavaScript call rather than a reload.
		assertEquals("javascript:showBig();", shadowOf(shown().newsBody).getLastLoadedUrl());
	}

	@Test
	public void bookmarkIsListedInTheBookmarksAndComesOff() {
		openArticle("即時");
		String title = shown().newsTitle.getText().toString();
		tapMenu(R.id.menu_collection);
		// The menu starts CollectSet, which performs the toggle and shows the toast.
		Robolectric.buildActivity(CollectSet.class, started(CollectSet.class)).setup();
		assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
		cp.onBackPressed();
		ActivityController<Collect> cc = Robolectric.buildActivity(Collect.class, drawerIntent("我的收藏", Collect.class)).setup();
		list = cc.get().listView;
		Drive.pump(300);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(title, ((listItem) list.getAdapter().getItem(0)).getTitle());
		// Opens the pager from the bookmarks list.
		tapRow(0);
		assertEquals(title, shown().newsTitle.getText().toString());
		cp.getToolbarLogoView(cp.mToolbar).performClick();
		// A pager opened from the bookmarks leads back to them.
		started(Collect.class); // the logo leads back to the bookmarks
		tapMenu(R.id.menu_collection);
		Robolectric.buildActivity(CollectSet.class, started(CollectSet.class)).setup();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		// The bookmarks screen refreshes on resume, now empty, with the no_data view shown.
		cc.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(cc.get().findViewById(R.id.no_data).isShown());
	}

	@Test
	public void readArticlesAreListedInTheHistory() {
		openArticle("即時");
		swipe(0.7f);
		cp.onBackPressed();
		History history = Robolectric.buildActivity(History.class, drawerIntent("閱讀紀錄", History.class)).setup().get();
		list = history.listView;
		Drive.pump(300);
		// History lists the latest read first: row + 1 was read after row.
		assertEquals(rows.getItem(row + 1).getTitle(), ((listItem) list.getAdapter().getItem(0)).getTitle());
		assertEquals(rows.getItem(row).getTitle(), ((listItem) list.getAdapter().getItem(1)).getTitle());
		tapRow(1);
		assertEquals(rows.getItem(row).getTitle(), shown().newsTitle.getText().toString());
		cp.getToolbarLogoView(cp.mToolbar).performClick();
		started(History.class);
	}

	@Test
	public void readsTheArticleOnScreenAloud() {
		openArticle("即時");
		swipe(0.4f); // the next article loads meanwhile
		// The speak button appears in the toolbar only once the page is ready.
		assertTrue(Drive.until(() -> cp.mToolbar.findViewById(R.id.speech_start) != null, 10000));
		tapMenu(R.id.speech_start);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow engine never calls back by itself, so the ready callback is given by hand.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the device's speech engine is ready
		// Speech begins with the title followed by a full stop.
		assertEquals(shown().newsTitle.getText() + "。", shadowOf(tts).getSpokenTextList().get(0));
		assertNotNull(cp.mToolbar.findViewById(R.id.speech_stop));
		tapMenu(R.id.speech_stop);
		assertTrue(shadowOf(tts).isStopped());
		assertNotNull(cp.mToolbar.findViewById(R.id.speech_start));
	}

	@Test
	public void readingFarDownEarnsAMembersCoin() throws Exception {
		member();
		openArticle("即時");
		// the system ended the app in the background, the reader comes back to the article: a new process
		cpc.pause().stop().destroy();
		GlobalVar.IsGCM = null;
		cpc = Robolectric.buildActivity(ContentPage.class, cp.getIntent()).setup();
		cp = cpc.get();
		waitShown();
		NestedScrollView panel = shown().newsPanel;
		// Scrolled well down, then a short upward drag from y 500 to 300 to trigger the reading
		// check.
		panel.scrollTo(0, 2000);
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
		TextView points = cp.findViewById(R.id.point_tv);
		assertTrue(Drive.until(() -> points.getText().length() > 0, 10000)); // the coin falls, the box shows the points won
		assertEquals(View.VISIBLE, cp.findViewById(R.id.coin_iv).getVisibility());
		cp.findViewById(R.id.box_rl).performClick();
		// The points box opens the points page with the device's key.
		String page = started(WebViewActivity.class).getStringExtra("targetURL");
		assertTrue(page, page.startsWith("https://draw.newsportal.example/ppapi/points?vkey="));
		// The server's own page shows the same points the box shows.
		assertTrue(read(page).contains("目前點數：<b>" + points.getText() + "</b>"));
	}

	@Test
	public void resumingAsksTheDuePromptFirst() throws Exception {
		openArticle("即時");
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putLong("ask_join_game", 1).commit(); // a day later
		cpc.pause().resume();
		started(com.raltaza.add_Member_v7.Activity_ask_play_game_v7.class);
		// Marks the game prompt as just asked, so the next resume moves on to the member prompt.
		new SP(app).set_last_ask_join_game();
		// this device has a profile on the member server, the app does not know it yet
		JSONObject check = post("U008", "device_token", NewsApp.setting().getGUID());
		post("U009", "device_token", NewsApp.setting().getGUID(), "auth_key", check.getString("auth_key"), "auth_data", nonce(check),
				"sex", "1", "user_age_group", "30-39", "user_location", "臺北市");
		app.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putLong("ask_join_member", 1).commit();
		cpc.pause().resume();
		// On resume the app finds the server profile for this device and logs in.
		assertTrue(Drive.until(() -> UserDataManager.getIsLogin(app), 10000));
		assertEquals("30-39", UserDataManager.getUserInfo(app).getAgeRange());
		assertFalse(cp.isFinishing());
	}

	@Test
	public void extraPanelShowsTheServersStrip() throws Exception {
		openArticle("即時");
		// The extra strip's items come from the extra address's first box.
		JSONArray items = get(NewsApp.getURLs("extra")).getJSONArray("boxs").getJSONObject(0).getJSONArray("items");
		swipe(0.7f);
		assertTrue(Drive.until(() -> cp.findViewById(R.id.extra_panel_line).isShown(), 10000));
		assertEquals(items.length(), cp.extrapage.eda.getCount());
		assertNotNull(findText(cp.extrapage, items.getJSONObject(0).getString("title")));
	}

	@Test
	public void adPagesAndSlotsAskTheAdServiceAndStayEmptyWithoutAnAd() {
		openArticle("即時");
		int at = cp.page.getCurrentItem();
		// Pages of showtype 100 sit three before and three after the tapped article.
		assertEquals(100, cp.pa.getDataItem(at - 3).showtype); // X1 two articles before
		assertEquals(100, cp.pa.getDataItem(at + 3).showtype); // X1 after two more articles
		LinearLayout b1 = shown().rootView.findViewById(R.id.ad_page_B1), b3 = shown().rootView.findViewById(R.id.ad_page_B3);
		assertTrue(b1.getChildAt(0) instanceof AdManagerAdView);
		assertFalse(b1.isShown());
		// The B3 slot holds one ad view however many times the page was bound.
		assertEquals(1, b3.getChildCount()); // however often the page was shown
		assertEquals(1, ((ViewGroup) shown().rootView.findViewById(R.id.taboola_view)).getChildCount()); // the recommendations unit
		assertTrue(cp.findViewById(R.id.ad_rl) instanceof LinearLayout && ((LinearLayout) cp.findViewById(R.id.ad_rl)).getChildAt(0) instanceof AdManagerAdView);
		assertFalse(cp.findViewById(R.id.ad_r33).isShown());
		// Three full swipes reach at + 3, the ad page.
		for (int i = 0; i < 3; i++) swipe(0.7f);
		assertEquals(at + 3, cp.page.getCurrentItem());
		assertTrue(page(at + 3) instanceof ADitem);
		LinearLayout x = page(at + 3).getView().findViewById(R.id.ad_page_X);
		assertTrue(x.getChildAt(0) instanceof AdManagerAdView);
		// With no ad served, both the page slot and the bottom ad view stay GONE.
		assertEquals(View.GONE, x.getVisibility());
		assertEquals(View.GONE, cp.findViewById(R.id.ad_view).getVisibility());
	}

	@Test
	public void videoPageShowsTheVideoItsTextAndRelatedVideos() throws Exception {
		openList("影音", "新聞影音");
		tapRow(1);
		listItem item = rows.getItem(1);
		// The first intent the pager started carries the video's content2 as targetURL.
		assertEquals(item.content2, opened.get(0).getStringExtra("targetURL")); // the first time it is reached
		View main = videoRows().getChildAt(0);
		assertEquals(item.getTitle(), ((TextView) main.findViewById(R.id.conten_title)).getText().toString());
		String body = ((TextView) main.findViewById(R.id.conten_body)).getText().toString();
		assertTrue(body, body.contains(item.summary) && body.contains("片長 " + item.auther)); // the text of the server's body
		assertFalse(body, body.contains("showBig"));
		main.findViewById(R.id.youtube_image).performClick();
		VideoFullPage player = Robolectric.buildActivity(VideoFullPage.class, started(VideoFullPage.class)).setup().get();
		assertEquals(item.content2, shadowOf(player.mVideoView).getVideoURIString());
		main.findViewById(R.id.conten_fb).performClick();
		Drive.pump(200);
		assertTrue(Drive.nextStarted().getDataString().startsWith("https://www.facebook.com/share.php?u=" + android.net.Uri.encode(item.fbshared)));
		int ad = 0;
		while (((inside_data) videoRows().getAdapter().getItem(ad)).show_type != 8) ad++;
		videoRows().setSelection(ad); // scrolled down to an ad row among the related videos: no ad, so it stays empty
		Drive.pump(300);
		// After setSelection the selected row is the ListView's first child.
		LinearLayout slot = videoRows().getChildAt(0).findViewById(R.id.ad_casepage);
		assertTrue(slot.getChildAt(0) instanceof AdManagerAdView);
		assertEquals(View.GONE, slot.getVisibility());
		videoRows().setSelection(1); // and up to the first related video
		Drive.pump(300);
		View related = videoRows().getChildAt(0);
		assertEquals("推薦影音", ((TextView) related.findViewById(R.id.other_textView)).getText().toString());
		String other = ((TextView) related.findViewById(R.id.more_title)).getText().toString();
		related.findViewById(R.id.more_imageview).performClick(); // the pager turns to the related videos, at that one
		assertTrue(Drive.until(() -> video() != null && videoRows().getChildCount() > 0
				&& other.equals(((TextView) videoRows().getChildAt(0).findViewById(R.id.conten_title)).getText().toString()), 10000));
		// The related videos open as a second list in the stack.
		assertEquals(2, Content_Memory.ContentNum.size());
	}

	@Test
	public void videoPagesPicturesAreDeletedWithThePager() {
		openList("影音", "新聞影音");
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		List<String> before = Arrays.asList(dir.list());
		tapRow(1);
		// Waits for at least three new files in the app's files directory.
		assertTrue(Drive.until(() -> dir.list().length >= before.size() + 3, 10000)); // the three video pages' pictures
		cp.onBackPressed();
		cpc.destroy();
		// Destroying the pager leaves the directory exactly as before.
		assertEquals(before.toString(), Arrays.asList(dir.list()).toString());
	}

	@Test
	public void articlePhotoOpensZoomable() {
		openArticle("即時");
		WebView body = shown().newsBody;
		String data = shadowOf(body).getLastLoadDataWithBaseURL().data;
		// Takes the first linked photo's href: 9 skips the `<a href="` prefix, and &amp; is turned
		// back into & as the page would request it.
		String photo = data.substring(data.indexOf("<a href=\"") + 9, data.indexOf("\"><img")).replace("&amp;", "&");
		// The WebViewClient handles the photo link itself (returns true) and opens the zoom
		// dialog.
		assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, photo));
		Dialog zoom = ShadowDialog.getLatestDialog();
		assertTrue(zoom instanceof ScaleImage && zoom.isShowing());
		ImageView image = zoom.findViewById(R.id.scaleImageView);
		assertTrue(Drive.until(() -> image.getDrawable() != null, 10000));
		View panel = zoom.findViewById(R.id.scaleImagePanel);
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart at the same point make a double tap, which zooms to twice the
		// size.
		for (int i = 0; i < 2; i++) {
			panel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
			panel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 30, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		assertEquals(2f, image.getScaleX(), 0.01f);
		zoom.findViewById(R.id.scaleImageClose).performClick();
		assertFalse(zoom.isShowing());
	}

	// ---- helpers ----

	/** The start-up chain to the channel page, the tab's list, then a tap on an article row: the pager at that article. */
	void openArticle(String tab) {
		openList(null, tab);
		row = 3;
		while (!article(rows.getItem(row)) || !article(rows.getItem(row + 1))) row++;
		tapRow(row);
	}

	/** The start-up chain to the channel page (or to the drawer's channel), then the tab's list. */
	void openList(String channel, String tab) {
		Content_Memory.ContentNum.clear(); // the app starts anew
		// Answers the start-up prompts beforehand so they do not interrupt the chain.
		ViewNewsTest.promptsAnswered();
		Drive.launch();
		vn = Robolectric.buildActivity(ViewNews.class, started(ViewNews.class)).setup().get();
		// vn.ada is set once the channel's tabs are loaded.
		assertTrue(Drive.until(() -> vn.ada != null, 20000));
		if (channel != null) {
			vn = Robolectric.buildActivity(ViewNews.class, drawerIntent(channel, ViewNews.class)).setup().get();
			assertTrue(Drive.until(() -> vn.ada != null, 20000));
		}
		tapText(vn.findViewById(R.id.sliding_tabs), tab);
		ListView[] lv = new ListView[1];
		// The pager names each page fragment "android:switcher:<pager id>:<position>"; the
		// one-slot array carries the found list out of the lambda.
		assertTrue(Drive.until(() -> (lv[0] = list(vn.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + vn.page.getCurrentItem()).getView())) != null, 20000));
		rows = (ListItemAdapter) lv[0].getAdapter();
		list = lv[0];
	}

	void tapRow(int pos) {
		// A ListView has children only for visible rows, so the child index is pos minus the first
		// visible position.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		cpc = Robolectric.buildActivity(ContentPage.class, started(ContentPage.class)).setup();
		cp = cpc.get();
		waitShown();
		opened.clear();
		// Drains every started intent, keeping only those naming a component.
		for (Intent it; (it = Drive.nextStarted()) != null; ) // what the pager opened (and the start-up chain meanwhile)
			if (it.getComponent() != null) opened.add(it);
	}

	static boolean article(listItem item) {
		// Types 8 and 7 are not articles, nor is a row whose address lacks /news/.
		return item.showtype != 8 && item.showtype != 7 && item.content.contains("/news/");
	}

	void waitShown() {
		// Ready when the shown page is an article with its body item, or a video page with more
		// than one row.
		assertTrue(Drive.until(() -> cp.pa != null && (shown() != null && shown().bodyitem != null || video() != null && videoRows().getCount() > 1), 20000));
		frames();
	}

	/** Taps row pos of an article's related box: the pager of that box (cp becomes it). */
	void tapBoxRow(int box, int pos) {
		ListView list = shown().rootView.findViewById(box).findViewById(R.id.boxList);
		list.performItemClick(list.getChildAt(pos), pos, pos);
		cpc = Robolectric.buildActivity(ContentPage.class, started(ContentPage.class)).setup();
		cp = cpc.get();
		waitShown();
	}

	/** The article page on screen. */
	ContentItem shown() {
		// Null before the pager's adapter is set or when the shown page is not an article.
		Fragment f = cp.pa == null ? null : page(cp.page.getCurrentItem());
		return f instanceof ContentItem ? (ContentItem) f : null;
	}

	ListView videoRows() {
		return video().getView().findViewById(R.id.video_content_list);
	}

	/** The video page on screen. */
	VideoContentItem video() {
		Fragment f = cp.pa == null ? null : page(cp.page.getCurrentItem());
		return f instanceof VideoContentItem ? (VideoContentItem) f : null;
	}

	@SuppressWarnings("unchecked")
	<T extends Fragment> T page(int pos) {
		// Finds the page by its ContentNo argument; null when that page's fragment does not exist
		// yet.
		for (Fragment f : cp.getSupportFragmentManager().getFragments()) {
			if (f.getArguments() != null && f.getArguments().getInt("ContentNo", -1) == pos) return (T) f;
		}
		return null;
	}

	/** A drag of the pager by part of its width to the left, then the finger lifted. */
	void swipe(float part) {
		cp.page.beginFakeDrag();
		for (int i = 1; i <= 10; i++) {
			// Ten equal steps, 20 ms apart; for a 720 px pager, a 0.7 drag moves 50.4 px a step,
			// 504 px in all.
			cp.page.fakeDragBy(-cp.page.getWidth() * part / 10);
			Drive.pump(20);
		}
		cp.page.endFakeDrag();
		frames();
	}

	/** The screen draws its frames for a second, as the pager's page settles. */
	void frames() {
		View screen = cp.getWindow().getDecorView();
		// Draws the whole window into a bitmap of its size, which runs the pager's scroll
		// animation.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// Fifty draws 20 ms apart make about one second.
		for (int i = 0; i < 50; i++) {
			Drive.pump(20);
			screen.draw(canvas);
		}
	}

	/** A menu item: the action view in the toolbar when it shows there, else as the overflow menu picks it. */
	void tapMenu(int id) {
		// The view exists in the toolbar only when the item shows as an action.
		View v = cp.mToolbar.findViewById(id);
		if (v != null) v.performClick();
		else shadowOf(cp).clickMenuItem(id);
		Drive.pump(200);
	}

	/** Pumps until the app starts cls (skipping other screens it starts), and returns that intent. */
	static Intent started(Class<?> cls) {
		Intent[] it = new Intent[1];
		// Other intents started meanwhile are taken and dropped; the assertion message names the
		// class waited for.
		assertTrue(cls.getSimpleName(), Drive.until(() -> (it[0] = Drive.nextStarted()) != null && it[0].getComponent() != null
				&& it[0].getComponent().getClassName().equals(cls.getName()), 30000));
		return it[0];
	}

	static void tapText(View root, String text) {
		findText(root, text).performClick();
		Drive.pump(300);
	}

	static View findText(View v, String text) {
		// Depth-first; the first view whose whole text equals text wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	static ListView list(View v) {
		// Only a ListView with a ListItemAdapter and drawn rows counts, so the search fails until
		// the list has loaded.
		if (v instanceof ListView && ((ListView) v).getAdapter() instanceof ListItemAdapter && ((ListView) v).getChildCount() > 0) return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}

	/** An app installed from a store. */
	static void installed(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		// The store's package as installer, so the app sees the app as store-installed.
		RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(pkg, "com.android.vending");
	}

	/** The drawer's row title tapped on the channel page: the intent of the screen it opens. */
	Intent drawerIntent(String title, Class<?> cls) {
		int pos = 0;
		while (!NewsApp.menuget(pos).title.equals(title)) pos++;
		vn.mDrawerList.performItemClick(null, pos, pos);
		return started(cls);
	}

	/** A member of the points game (signed up on the member server with an SMS code), as the sign-up leaves the app. */
	static void member() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// 10000000 plus a value below 89999999 always gives eight digits, a ten-digit number
		// starting 09.
		String phone = "09" + (10000000 + new java.util.Random().nextInt(89999999));
		// U010 with an empty user token opens a session and returns an auth_key.
		JSONObject user = post("U010", "user_token", "");
		post("U003", "auth_key", user.getString("auth_key"), "auth_data", nonce(user), "cellphone", phone);
		String code = null;
		// The server logs the SMS code; the log path comes from the newsserver.log property, the
		// last matching line wins and the code is the text after its last space.
		for (String l : Files.readAllLines(Paths.get(System.getProperty("newsserver.log", "/tmp/newsserver.log"))))
			if (l.contains("SMS code for " + phone + ": ")) code = l.substring(l.lastIndexOf(' ') + 1);
		JSONObject sms = post("U004", "auth_key", user.getString("auth_key"), "auth_data", nonce(user), "cellphone", phone, "code", code);
		JSONObject login = post("U002", "auth_key", sms.getString("auth_key"), "auth_data", nonce(sms), "cellphone", phone, "sex", "0",
				"user_age_group", "30-39", "user_location", "臺北市", "device_token", NewsApp.setting().getGUID());
		// Stores what a finished sign-up leaves in the app: the profile, token and logged-in and
		// joined flags.
		UserDataManager.saveUserInfo(app, new MemberInfo(phone, "男", "30-39", "臺北市", ""), phone);
		UserDataManager.saveUserToken(app, login.getJSONObject("result").getString("user_token"));
		UserDataManager.saveIsLogin(app, true);
		UserDataManager.saveJoinActivitiesV7(app, true);
	}

	static String nonce(JSONObject reply) throws Exception {
		// auth_data is the auth_key decoded from Base64 as UTF-8 text.
		return new String(Base64.getDecoder().decode(reply.getString("auth_key")), StandardCharsets.UTF_8);
	}

	/** A form POST to the member server's API. */
	static JSONObject post(String api, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://member.newsportal.example/api/" + api).openConnection();
		c.setDoOutput(true);
		// Every form starts with token=test; kv holds key and value in turn, values are
		// URL-encoded and keys are not.
		StringBuilder form = new StringBuilder("token=test");
		for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static JSONObject get(String url) throws Exception {
		return new JSONObject(read(url));
	}

	@Test
	public void videoBodysPictureCutOffInTransferIsNotKeptAsSaved() throws Exception {
		openList("影音", "新聞影音");
		tapRow(1);
		// Port 0 picks a free port; backlog 1, bound to loopback only.
		try (ServerSocket pictures = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// accept() gives up after 10 s instead of hanging the test.
			pictures.setSoTimeout(10000);
			((inside_data) videoRows().getAdapter().getItem(0)).body = "<img src=\"http://img.example:" + pictures.getLocalPort() + "/video/cut.png\">";
			((BaseAdapter) videoRows().getAdapter()).notifyDataSetChanged();
			// The app names the saved picture cut.pngjpg.
			assertTrue(Drive.until(() -> cp.loadsSet.contains("cut.pngjpg"), 10000));
			try (Socket s = pictures.accept()) { // a picture server whose connection ends within the picture
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				while (!in.readLine().isEmpty()) ;
				// Announces a chunk of 0x3e8 (1000) bytes, sends only 100 and then closes the
				// connection.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\n".getBytes());
				s.getOutputStream().write(new byte[100]);
			}
		}
		Drive.pump(1000);
		// The cut-off picture must not remain as a saved file.
		assertFalse(new File(cp.getFilesDir(), "cut.pngjpg").exists());
	}
}
