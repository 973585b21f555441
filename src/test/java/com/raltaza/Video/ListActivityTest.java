/*
 * Robolectric tests of the video list screen, reached as a user would: open() follows the start-up
 * activities to ViewNews, finds the box list whose last row is the video strip, taps its header
 * and starts List_Activity from the captured intent into the shared field la. Each test then
 * checks rows, the intents they start, ad log lines, the channel spinner or pull-to-refresh. row()
 * scrolls a position into view before reading it, since only visible rows exist as children.
 */
package com.raltaza.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.raltaza.data.Itemlist;
import com.raltaza.news.ContentPage;
import com.raltaza.news.Drive;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.news.ViewNews;
import com.raltaza.tools.json;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The video list screen, opened from the header of the first tab's video strip as the app opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListActivityTest {
	/**
	 * The title the first row of the opened list is expected to show.
	 */
	static final String BUDGET = "總預算審查首日　朝野攻防重點一次看";
	List_Activity la;

	@Test
	public void listShowsTheBoxsVideosUnderItsChannelName() {
		open();
		assertEquals("即時焦點", ((TextView) la.findViewById(R.id.toolbar_title)).getText().toString());
		// Rows 0 to 6: videos, ad rows at 1 and 5, and the closing more row at 6.
		assertEquals(7, la.inside_listview.getCount());
		assertEquals(BUDGET, ((TextView) row(0).findViewById(R.id.more_title)).getText().toString());
		assertTrue(row(0).findViewById(R.id.more_time).isShown());
		assertEquals("更多影音", text(row(6)));
	}

	@Test
	public void rowOpensTheArticlePagerOnTheList() {
		open();
		row(2).findViewById(R.id.more_imageview).performClick();
		Intent it = started(ContentPage.class);
		Itemlist l = json.DeserializeObject(it.getStringExtra("ContentList"), Itemlist.class);
		assertEquals(7, l.items.length);
		// ContentNo indexes the list sent as ContentList, so this reads the tapped row 2's title
		// through it.
		assertEquals("颱風動態最新說明　北部山區防豪雨", l.items[it.getIntExtra("ContentNo", -1)].title);
		assertEquals("新聞影音", it.getStringExtra("t3"));
		assertEquals("MORE", it.getStringExtra("t4"));
	}

	@Test
	public void moreRowShowsTheNextPageInTheSameList() {
		open();
		// Kept before the tap so the check below shows the next page fills the same adapter
		// instead of a new one.
		List_Adapter a = la.adapter;
		row(6).findViewById(R.id.newsTitle).performClick();
		assertTrue(Drive.until(() -> la.inside_listview.getCount() == 1, 10000));
		Drive.pump(300);
		assertTrue(a == la.inside_listview.getAdapter());
		assertEquals("假投資詐騙手法解析　警方教你三招防範", ((TextView) row(0).findViewById(R.id.more_title)).getText().toString());
	}

	@Test
	public void adRowAsksForTheSlotsUnitAndFoldsWithoutAnAd() {
		open();
		// Counted before row 5 is bound, so the check below expects exactly one more no-fill line
		// for that unit.
		int asked = logged("Ads", "no fill: /6499/example/app_sub_BX");
		View ad = row(5).findViewById(R.id.ad_casepage);
		assertTrue(((ViewGroup) ad).getChildAt(0) instanceof AdManagerAdView);
		assertTrue(Drive.until(() -> ad.getVisibility() == View.GONE, 5000));
		assertEquals(asked + 1, logged("Ads", "no fill: /6499/example/app_sub_BX"));
	}

	@Test
	public void youtubeAdRowShowsTheAdvertiserAndCountsOneExposure() {
		open();
		assertEquals("智慧家庭生活館", ((TextView) row(1).findViewById(R.id.more_time)).getText().toString());
		// Rebinding row 1 by a refresh and a scroll away to row 6 and back must still leave a
		// single exposure log line.
		la.adapter.notifyDataSetChanged();
		row(6);
		row(1);
		assertEquals(1, logged("fb:note:event", "D:影音廣告, 智慧家庭影音廣告, 6:曝光"));
	}

	@Test
	public void spinnerSwitchesToAnotherChannel() {
		open();
		Spinner s = la.findViewById(R.id.spinner);
		// The spinner shows once the channel list has come in with its 4 channels.
		assertTrue(Drive.until(() -> s.isShown() && s.getCount() == 4, 10000));
		assertEquals("新聞影音", s.getSelectedItem());
		s.setSelection(1);
		assertTrue(Drive.until(() -> la.inside_listview.getCount() == 2, 10000));
		Drive.pump(300);
		assertEquals("國片首映會直擊　主創團隊分享幕後", ((TextView) row(0).findViewById(R.id.more_title)).getText().toString());
		assertEquals("娛樂影音", la.t3);
	}

	@Test
	public void pullReloadsAndTheSpinnerStopsAlsoWhenTheListsFail() {
		open();
		Object a = la.inside_listview.getAdapter();
		pull();
		// A new adapter, not only a stopped spinner, shows the reload really replaced the list.
		assertTrue(Drive.until(() -> !la.mSwipeRefreshLayout.isRefreshing() && la.inside_listview.getAdapter() != a, 10000));
		// the same screen on a list and a channel list the server does not have
		NewsApp.configs.put("video_channellist", "http://app.videonews.example/videoapi/channellist/none");
		Intent it = new Intent(la.getIntent()).putExtra("targetURL", "http://app.videonews.example/videoapi/list/none");
		la = (List_Activity) Drive.start(it);
		assertTrue(Drive.until(() -> !la.mSwipeRefreshLayout.isRefreshing(), 10000));
		Drive.pump(1000);
		// With both requests failing the list gets no adapter and the spinner stays hidden.
		assertEquals(null, la.inside_listview.getAdapter());
		assertEquals(View.GONE, la.findViewById(R.id.spinner).getVisibility());
	}

	// ---- helpers ----

	/** Home's start-up chain to the channel screen, then a tap on the video strip's header of its first tab. */
	private void open() {
		Activity a = Drive.launch();
		Activity next;
		while (!(a instanceof ViewNews) && (next = Drive.follow(30000)) != null) a = next;
		Activity vn = a;
		// One-element arrays let the lambdas hand their results out.
		ListView[] lv = new ListView[1];
		assertTrue(Drive.until(() -> (lv[0] = strip(vn.getWindow().getDecorView())) != null, 30000));
		View[] header = new View[1];
		// the list lays out its last row as frames come, later under load
		assertTrue(Drive.until(() -> {
			lv[0].setSelection(lv[0].getCount() - 1);
			// Scroll_layout inside the last visible row is the video strip's header.
			return lv[0].getChildCount() > 0 && (header[0] = lv[0].getChildAt(lv[0].getChildCount() - 1).findViewById(R.id.Scroll_layout)) != null;
		}, 10000));
		header[0].performClick();
		la = (List_Activity) Drive.start(started(List_Activity.class));
		assertTrue(Drive.until(() -> la.inside_listview.getChildCount() > 0, 20000));
		Drive.pump(300);
	}

	/** The box list whose last row is a video strip. */
	private static ListView strip(View v) {
		// View type 13 marks the video strip row; the search is depth-first and returns the first
		// such list.
		if (v instanceof ListView && ((ListView) v).getCount() > 0 && ((ListView) v).getAdapter().getItemViewType(((ListView) v).getCount() - 1) == 13)
			return (ListView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = strip(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	private View row(int pos) {
		ListView lv = la.inside_listview;
		lv.setSelection(pos);
		Drive.pump(300);
		// Child index is position minus the first visible one, because ListView keeps only visible
		// rows as children.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private void pull() {
		SwipeRefreshLayout s = la.mSwipeRefreshLayout;
		long t = android.os.SystemClock.uptimeMillis();
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		// A drag from y 100 down to 900 in 60-pixel steps, well past the distance that starts a
		// refresh.
		for (int y = 120; y <= 900; y += 60) s.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 300, y, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 300, 900, 0));
		assertTrue(la.mSwipeRefreshLayout.isRefreshing());
		// the end of the spinner's move-in animation (it runs only as frames are drawn, which Robolectric does not do here)
		try {
			// The private field name inside SwipeRefreshLayout, read by reflection; a missing
			// field fails the test.
			Field f = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
			f.setAccessible(true);
			((Animation.AnimationListener) f.get(s)).onAnimationEnd(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static int logged(String tag, String msg) {
		int n = 0;
		// Counts only log lines of that tag whose message matches exactly.
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) if (i.msg.equals(msg)) n++;
		return n;
	}

	private static Intent started(Class<?> cls) {
		Intent[] it = new Intent[1];
		assertTrue(cls.getName(), Drive.until(() -> {
			Intent i;
			while ((i = Drive.nextStarted()) != null) if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return (it[0] = i) != null;
			return false;
		}, 10000));
		return it[0];
	}

	private static String text(View v) {
		// Trimmed so layout padding in the visible text does not break equality checks.
		return Drive.visibleText(v).trim();
	}
}
