/*
 * Opens the channel screen under Robolectric, pulls out its left drawer and checks how each menu
 * row is drawn and which screen a tap on it starts. Every test builds its own ViewNews through
 * openChannel, so no state is shared between tests. The drawer list is read as vn.mDrawerList and
 * started intents through nextScreen and next from ViewNewsTest; reselecting the current channel
 * is fed back with ActivityController.newIntent to check the same activity handles it.
 */
package com.raltaza.news;

import static com.raltaza.news.ViewNewsTest.find;
import static com.raltaza.news.ViewNewsTest.next;
import static com.raltaza.news.ViewNewsTest.nextScreen;
import static com.raltaza.news.ViewNewsTest.openChannel;
import static com.raltaza.news.ViewNewsTest.openDrawer;
import static com.raltaza.news.ViewNewsTest.row;
import static com.raltaza.news.ViewNewsTest.tapRow;
import static com.raltaza.news.ViewNewsTest.tapTab;
import static com.raltaza.news.ViewNewsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The left drawer of the channel screens (ChannelBase): its rows and where each one leads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChannelDrawerTest {

	@Test
	public void drawerShowsTheMenuRowsByType() {
		ViewNews vn = openChannel().get();
		openDrawer(vn);
		ListView list = vn.mDrawerList;
		// Row 0 is a WebView, checked through the last URL its shadow loaded.
		assertEquals("http://app.newsportal.example/newsapi/program/weather", shadowOf((WebView) row(list, 0)).getLastLoadedUrl());
		assertEquals("新聞頻道\n", Drive.visibleText(row(list, 1)));
		TextView home = row(list, 2).findViewById(R.id.drawer_list_title);
		TextView flip = row(list, 3).findViewById(R.id.drawer_list_title);
		assertEquals("即時新聞", home.getText().toString());
		assertEquals("我的新聞台", flip.getText().toString());
		// getTextSize returns pixels: at xhdpi, 36 px is 18sp for the channel row and 32 px is
		// 16sp for the other.
		assertEquals(36, home.getTextSize(), 0);
		assertEquals(32, flip.getTextSize(), 0);
		ImageView icon = row(list, 3).findViewById(R.id.drawer_list_icon);
		assertEquals(R.drawable.side_btn02, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Row 2, the channel now shown, is the checked item.
		assertTrue(list.isItemChecked(2));
	}

	@Test
	public void drawerRowsOpenTheirScreens() {
		ViewNews vn = openChannel().get();
		openDrawer(vn);
		StringBuilder opened = new StringBuilder();
		// Taps every row in turn and logs what it started; nextScreen gives null when a row starts
		// nothing, written as "-".
		for (int pos = 0; pos < vn.mDrawerList.getCount(); pos++) {
			tapRow(vn.mDrawerList, pos);
			Intent it = nextScreen();
			opened.append(pos).append(it == null ? " -" : " " + it.getComponent().getShortClassName() + " " + it.getIntExtra("ChannelNo", -1)).append('\n');
		}
		// Channel rows pass their own row position as ChannelNo; rows that set none show -1, and
		// rows 0, 1 and 9 start nothing.
		assertEquals("0 -\n1 -\n2 .ViewNews 2\n3 .FlipboardViewpager 3\n4 .ViewNews 4\n5 .ViewNews 5\n6 .ViewNews 6\n7 .ViewNews 7\n"
				+ "8 .ContentWebview -1\n9 -\n10 .History 10\n11 .Collect 11\n12 .Opinion 12\n"
				+ "13 com.raltaza.add_Member_v7.MainActivity_v7 -1\n14 .WebViewActivity -1\n15 .SettingIcon -1\n", opened.toString());
		// Moving to another channel finishes the current ViewNews.
		assertTrue(vn.isFinishing());
		// One of the rows started its screen for a result, with request code 9.
		assertEquals(9, shadowOf(vn).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void flipAndWebRowsShowTheirPages() {
		ViewNews vn = openChannel().get();
		openDrawer(vn);
		tapRow(vn.mDrawerList, 3);
		FlipboardViewpager fv = Robolectric.buildActivity(FlipboardViewpager.class, next(FlipboardViewpager.class)).setup().get();
		assertTrue(Drive.untilListShown(fv, 20000));
		assertEquals("政治新聞", title(fv));
		assertEquals("政治\n財經\n體育\n", Drive.visibleText(fv.findViewById(R.id.sliding_tabs)));
		// Polls for the text because a neighbouring tab may fill its list before the visible one.
		assertTrue(Drive.until(() -> Drive.visibleText(fv.page).contains("明年度總預算審查啟動"), 20000)); // the next tab may fill first
		tapTab(fv, "體育");
		assertEquals("體育新聞", title(fv));
		openDrawer(fv);
		tapRow(fv.mDrawerList, 8);
		ContentWebview weather = Robolectric.buildActivity(ContentWebview.class, next(ContentWebview.class)).setup().get();
		assertEquals("氣象", weather.ToolbarTitleView.getText().toString());
		assertEquals("https://app.newsportal.example/newsapi/program/weather", shadowOf(weather.mWebView).getLastLoadedUrl());
		tapRow(fv.mDrawerList, 14);
		WebViewActivity points = Robolectric.buildActivity(WebViewActivity.class, next(WebViewActivity.class)).setup().get();
		assertEquals("我的點數", points.ToolbarTitleView.getText().toString());
		// The points page is keyed by the device's GUID as vkey.
		assertEquals("https://draw.newsportal.example/ppapi/points?vkey=" + NewsApp.setting().getGUID(), shadowOf(points.mWebView).getLastLoadedUrl());
	}

	@Test
	public void reselectingRealtimeReturnsToTheFirstTab() {
		ActivityController<ViewNews> vc = openChannel();
		ViewNews vn = vc.get();
		tapTab(vn, "政治");
		assertEquals(262, vn.page.getCurrentItem());
		openDrawer(vn);
		tapRow(vn.mDrawerList, 2);
		Intent it = nextScreen();
		// Reselecting the channel now shown sends tomain=ok with CLEAR_TOP and SINGLE_TOP, so it
		// reaches the existing activity through onNewIntent instead of a new one.
		assertEquals("ok", it.getStringExtra("tomain"));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, it.getFlags());
		// Delivers that intent to the same ViewNews, as the system would for a single-top
		// activity.
		vc.newIntent(it);
		Drive.pump(300);
		// 260 is the first tab; the title and tab strip follow it.
		assertEquals(260, vn.page.getCurrentItem());
		assertEquals("即時焦點", title(vn));
		assertTrue(find(vn.findViewById(R.id.sliding_tabs), "焦點").isSelected());
		assertFalse(vn.isFinishing());
	}
}
