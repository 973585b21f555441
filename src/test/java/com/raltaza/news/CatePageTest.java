/*
 * Drives the channel screen under Robolectric to one category tab's news list, then checks that
 * list's rows, taps, pull-to-refresh, reload on resume, preloading of the next tab and ad rows.
 * Each test starts through openTab, which opens the channel, taps a tab by its title and waits
 * until the CatePage at the given pager position has data in da and drawn rows. The fields vc and
 * vn keep that activity so later steps can pause, resume or receive results on the same instance.
 * Row access, taps and started intents go through the shared helpers of ViewNewsTest, and waiting
 * goes through Drive.until and Drive.pump. The impression test reads counts from the news server
 * over HTTP, so it needs that server up.
 */
package com.raltaza.news;

import static com.raltaza.news.ViewNewsTest.drawerTo;
import static com.raltaza.news.ViewNewsTest.nextScreen;
import static com.raltaza.news.ViewNewsTest.openChannel;
import static com.raltaza.news.ViewNewsTest.page;
import static com.raltaza.news.ViewNewsTest.row;
import static com.raltaza.news.ViewNewsTest.tapRow;
import static com.raltaza.news.ViewNewsTest.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.io.InputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The plain news list of a category tab (CatePage with ListItemAdapter) inside the channel screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CatePageTest {
	/**
	 * Kept so a test can replay lifecycle steps (pause, resume) on the very activity whose list it
	 * checks; set by openTab and by the impression test.
	 */
	ActivityController<ViewNews> vc;
	ViewNews vn;

	@Test
	public void listShowsTheCategorysNews() {
		CatePage cp = openTab("即時", 261);
		// Twelve rows, where the last one, index 11, is the "more" row rather than an article.
		assertEquals(12, cp.listView.getCount());
		String first = Drive.visibleText(row(cp.listView, 0));
		assertTrue(first, first.startsWith("明年度總預算審查啟動　朝野協商聚焦社福與交通\n"));
		assertEquals(View.VISIBLE, row(cp.listView, 0).findViewById(R.id.newsTime).getVisibility());
		assertEquals("更多新聞\n", Drive.visibleText(row(cp.listView, 11)));
		assertFalse(srl(cp).isRefreshing());
	}

	@Test
	public void rowsTakeTheLayoutOfTheirShowtype() {
		CatePage cp = openTab("政治", 262);
		View bar = row(cp.listView, 0);
		ViewGroup.LayoutParams big = bar.findViewById(R.id.newsImage).getLayoutParams();
		assertEquals(720, big.width);
		// A 360dp screen at xhdpi (scale 2) is 720 px wide; the image keeps a 681:425 ratio, so
		// 720 * 425 / 681 = 306000 / 681 = 449 in integer division.
		assertEquals(720 * 425 / 681, big.height);
		assertEquals("明年度總預算審查啟動　朝野協商聚焦社福與交通", ((TextView) bar.findViewById(R.id.newsTitle)).getText().toString());
		View small = row(cp.listView, 1);
		// The small layout's image is 252 px, 126dp at this density.
		assertEquals(252, small.findViewById(R.id.newsImage).getLayoutParams().width);
		assertTrue(Drive.visibleText(small).startsWith("再生能源條例修正草案"));
	}

	@Test
	public void tappedRowsOpenTheArticlePagerOrTheMoreList() {
		CatePage cp = openTab("即時", 261);
		tapRow(cp.listView, 2);
		Intent it = nextScreen();
		assertEquals(ContentPage.class.getName(), it.getComponent().getClassName());
		// ContentNo carries the tapped row's position, here 2.
		assertEquals(2, it.getIntExtra("ContentNo", -1));
		// Five extras are joined with "|" so one assertion checks them all in order.
		assertEquals("即時新聞|即時新聞|即時|即時新聞|即時新聞", it.getStringExtra("CateName") + "|" + it.getStringExtra("t1") + "|"
				+ it.getStringExtra("t2") + "|" + it.getStringExtra("PageTitle") + "|" + it.getStringExtra("ChannelName"));
		assertTrue(it.getStringExtra("ContentList").contains("明年度總預算審查啟動"));
		// The last row is the "more" row; it opens MorePage with the list's next-page address
		// instead of the article pager.
		tapRow(cp.listView, 11);
		Intent more = nextScreen();
		assertEquals(MorePage.class.getName(), more.getComponent().getClassName());
		assertTrue(more.getStringExtra("CateItem").contains("/newsapi/v7/list/all?page"));
	}

	@Test
	public void readArticleShowsGreyOnReturn() {
		CatePage cp = openTab("即時", 261);
		int normal = ((TextView) row(cp.listView, 1).findViewById(R.id.newsTitle)).getCurrentTextColor();
		tapRow(cp.listView, 1);
		Intent it = nextScreen();
		ActivityController<ContentPage> read = Robolectric.buildActivity(ContentPage.class, it).setup();
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The history is keyed by the day as yyyyMMdd; polls up to 20 s until the article page has
		// recorded the read.
		assertTrue(Drive.until(() -> NewsApp.getLocalDB().history_list(today).length > 0, 20000));
		read.get().finish();
		// Robolectric does not pass an activity result back by itself, so the result is handed to
		// vn, which lets the list repaint the read row.
		shadowOf(vn).receiveResult(it, shadowOf(read.get()).getResultCode(), null);
		Drive.pump(300);
		assertEquals(Color.parseColor("#999999"), ((TextView) row(cp.listView, 1).findViewById(R.id.newsTitle)).getCurrentTextColor());
		assertEquals(normal, ((TextView) row(cp.listView, 0).findViewById(R.id.newsTitle)).getCurrentTextColor());
	}

	@Test
	public void pullingDownReloadsTheList() {
		CatePage cp = openTab("即時", 261);
		// Reference identity of da marks a reload: a reload puts a new object there, so comparing
		// with before detects it.
		Object before = cp.da;
		long t = SystemClock.uptimeMillis();
		View srl = srl(cp);
		// A downward drag: down at y 100, moves every 20 px from 110 to 890 (40 events) with
		// rising timestamps, then up at 900, far enough to trigger the refresh spinner.
		srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		for (int y = 110; y <= 900; y += 20) srl.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 300, y, 0));
		srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 300, 900, 0));
		// The first wait accepts either the spinner being on or a reload already finished, since
		// the reload may complete before a frame shows the spinner.
		assertTrue(ViewNewsTest.frames(vn, () -> srl(cp).isRefreshing() || cp.da != before));
		assertTrue(ViewNewsTest.frames(vn, () -> cp.da != before && !srl(cp).isRefreshing()));
		assertEquals(12, cp.listView.getCount());
	}

	@Test
	public void resumeReloadsOnlyDataOlderThanThreeMinutes() {
		CatePage cp = openTab("即時", 261);
		Object loaded = cp.da;
		// Resuming right after the load must keep the same data object.
		vc.pause().resume();
		Drive.pump(1000);
		assertSame(loaded, cp.da);
		// the list was loaded more than three minutes ago
		cp.dataTime = new Timestamp(System.currentTimeMillis() - 181000);
		vc.pause().resume();
		assertTrue(Drive.until(() -> cp.da != loaded, 20000));
	}

	@Test
	public void tappingTheCurrentTabAgainScrollsItsListToTheTop() {
		CatePage cp = openTab("即時", 261);
		cp.listView.setSelection(9);
		Drive.pump(300);
		assertTrue(cp.listView.getFirstVisiblePosition() > 0);
		// Tapping the tab that is already selected must not change the page, only scroll its list.
		tapTab(vn, "即時");
		assertTrue(Drive.until(() -> cp.listView.getFirstVisiblePosition() == 0, 10000));
		assertEquals(261, vn.page.getCurrentItem());
	}

	@Test
	public void swipingPastAThirdLoadsTheNextTabBeforeItShows() {
		CatePage cp = openTab("即時", 261);
		CatePage next = (CatePage) page(vn, 262);
		// The neighbouring tab at 262 has no data before the swipe begins.
		assertTrue(next.da == null);
		vn.page.beginFakeDrag();
		// Each drag step is 20% of the pager width; one step stays under a third, two steps (40%)
		// pass it.
		vn.page.fakeDragBy(-0.2f * vn.page.getWidth());
		Drive.pump(1000);
		assertTrue(next.da == null);
		vn.page.fakeDragBy(-0.2f * vn.page.getWidth());
		assertTrue(Drive.until(() -> next.da != null, 20000));
		// The drag has not ended, so the pager still reports 261 while the next tab already holds
		// data.
		assertEquals(261, vn.page.getCurrentItem());
		vn.page.endFakeDrag();
	}

	@Test
	public void adRowsHoldABannerOrNothing() {
		CatePage cp = openTab("即時", 261);
		ViewGroup box = row(cp.listView, 4).findViewById(R.id.ad_listview_box);
		// The ad row holds a banner view; with no ad served, the box turns GONE within 5 s.
		assertTrue(box.getChildAt(0) instanceof AdManagerAdView);
		assertTrue(Drive.until(() -> box.getVisibility() == View.GONE, 5000));
		// a vmfive row (an ad network that is gone) shows nothing
		vn = drawerTo(vn, 7).get();
		tapTab(vn, "評論");
		CatePage op = (CatePage) page(vn, vn.page.getCurrentItem());
		assertTrue(Drive.until(() -> op.da != null, 20000));
		assertEquals(3, op.listView.getCount());
		// The row at index 1 shows no text at all.
		assertEquals("", Drive.visibleText(row(op.listView, 1)));
	}

	@Test
	public void adImpressionsAreSentOncePerAd() throws Exception {
		int before = impressions("I401");
		vc = openChannel();
		// the first tab of the realtime channel holds the in-house ad rows
		ListView box = (ListView) ((ViewGroup) page(vc.get(), 260).getView()).findViewById(R.id.listView);
		int at = rowWith(box, "【廣告】節能家電換購補助");
		// row() renders a row, which is what triggers the impression; row 0 and the found ad row
		// are each bound once.
		row(box, 0);
		row(box, at);
		assertEquals(before + 2, impressions("I401"));
		int market = impressions("M501");
		// Tapping the shopping row opens the article pager and adds two impressions for M501.
		tapRow(box, rowWith(box, "【好物推薦】露營季必備"));
		assertEquals(ContentPage.class.getName(), nextScreen().getComponent().getClassName());
		assertEquals(market + 2, impressions("M501"));
	}

	// ---- helpers ----

	CatePage openTab(String name, int pos) {
		vc = openChannel();
		vn = vc.get();
		tapTab(vn, name);
		CatePage cp = (CatePage) page(vn, pos);
		// Waits for laid-out children too, since row() reads the ListView's child views.
		assertTrue(Drive.until(() -> cp.da != null && cp.listView.getChildCount() > 0, 20000));
		return cp;
	}

	static SwipeRefreshLayout srl(CatePage cp) {
		return cp.getView().findViewById(R.id.swiperefresh);
	}

	/**
	 * Returns the first row whose visible text contains text, rendering each row on the way; -1
	 * when none does.
	 */
	static int rowWith(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (Drive.visibleText(row(list, i)).contains(text)) return i;
		}
		return -1;
	}

	/** The server's impression count of the ad, read through its API (which counts this read too). */
	static int impressions(String ad) throws Exception {
		// Gives the app a second to send its pending impression requests before the count is read.
		Drive.pump(1000);
		try (InputStream in = new URL("https://app.newsportal.example/newsapi/v7/impression?ad=" + ad).openStream()) {
			// The delimiter \A matches only at the input's start, so next() returns the whole body
			// as one token.
			String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			// Replaces the whole body with the digits after "count":; a body without that key is
			// left as is and parseInt throws.
			return Integer.parseInt(json.replaceAll(".*\"count\":\\s*(\\d+).*", "$1"));
		}
	}
}
