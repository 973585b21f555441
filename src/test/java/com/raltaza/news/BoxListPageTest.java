/*
 * Robolectric tests of the box tabs: the rows BoxListItemAdapter draws, the banner, the flip
 * carousel, the video strip, and what a tap starts. open follows the app from launch to ViewNews
 * and waits for the "index" page. shown, row and tap work on the current pager page's list in lv.
 * started, find, all and text are static and package-visible so that BoxGridPageTest can use them
 * too. Sizes are checked in pixels for the configured 360dp-wide xhdpi screen (720 px wide), and
 * private fields of FlipView and SwipeRefreshLayout are reached by reflection to drive timers and
 * animations that Robolectric does not run on its own.
 */
package com.raltaza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltaza.Video.List_Activity;
import com.raltaza.Video.RecyclerViewBanner2;
import com.raltaza.data.BoxListItemAdapter;
import com.raltaza.data.Itemlist;
import com.raltaza.tools.json;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.emilsjolander.flipview.FlipView;

/** The box tabs (BoxListPage, BoxListItemAdapter's rows), reached through Home's start-up chain to ViewNews. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BoxListPageTest {
	/**
	 * The first headline, which opens both the realtime box in row 3 and the banner's first page.
	 */
	static final String BUDGET = "明年度總預算審查啟動　朝野協商聚焦社福與交通";
	ViewNews vn;
	ListView lv;

	@Test
	public void featureAndVideoTabsShowTheirBoxes() {
		open();
		assertNotNull(find(row(0), RecyclerViewBanner2.class));
		assertNotNull(find(row(1), FlipView.class));
		assertEquals("即時要聞", text(row(2)));
		// The row's text starts with the title and a newline, followed by other lines.
		assertEquals(BUDGET + "\n", text(row(3)).substring(0, BUDGET.length() + 1));
		// The first 14 characters are "新聞影音", a newline, "5部......" (8 characters) and a newline.
		assertEquals("新聞影音\n5部......\n", text(row(lv.getCount() - 1)).substring(0, 14));
		tab("影音");
		shown("video");
		assertEquals("新聞影音", text(row(1)).split("\n")[0]);
		assertEquals("娛樂影音", text(row(2)).split("\n")[0]);
		assertEquals("最新影音", text(row(4)));
		assertEquals("總預算審查首日　朝野攻防重點一次看", text(row(5)).split("\n")[0]);
	}

	@Test
	public void tappedRowOpensItsArticleInItsBox() {
		open();
		tap(4); // an empty box stands before this one
		Intent it = started(ContentPage.class.getName());
		Itemlist l = json.DeserializeObject(it.getStringExtra("ContentList"), Itemlist.class);
		// The intent carries the whole box, all 8 items, and ContentNo picks the tapped one.
		assertEquals(8, l.items.length);
		assertEquals(1, it.getIntExtra("ContentNo", -1));
		assertEquals("連假首日國道車流量大　高乘載管制今晚實施", l.items[1].title);
		assertEquals("即時要聞", it.getStringExtra("t3"));
		assertEquals("焦點", it.getStringExtra("t2"));
		assertEquals("realtime", it.getStringExtra("typeid"));
		// Row 10 is "更多即時要聞", which opens MorePage for the full list.
		tap(10);
		it = started(MorePage.class.getName());
		assertTrue(it.getStringExtra("CateItem").contains("/newsapi/v7/list/all"));
	}

	@Test
	public void boxTitleRowsShowTheTitleOnTheThemesBackground() {
		open();
		TextView t = (TextView) row(2);
		// Backgrounds are compared by the drawable resource they were created from, through the
		// shadow.
		assertEquals(R.drawable.boxpage_backgound, shadowOf(t.getBackground()).getCreatedFromResId());
		// getTextSize is in pixels: 36 px is 18 at this screen's density of 2.
		assertEquals(36f, t.getTextSize(), 0.1f);
		t = (TextView) row(11);
		assertEquals("財經", t.getText().toString());
		assertEquals(R.drawable.boxpage_backgound_business, shadowOf(t.getBackground()).getCreatedFromResId());
		// Queued intents are dropped first, so the check below sees only what the tap on the title
		// row starts.
		drain();
		tap(11);
		Drive.pump(1000);
		assertNull(Drive.nextStarted());
	}

	@Test
	public void bannerTurnsByItselfAndOpensTheShownArticle() {
		open();
		RecyclerViewBanner2 b = find(row(0), RecyclerViewBanner2.class);
		// One indicator dot per banner page.
		assertEquals(5, ((LinearLayout) row(0).findViewById(R.id.indicator)).getChildCount());
		assertEquals(BUDGET, text(page(b)));
		// The banner turns to its second page by itself within 8 s.
		assertTrue(Drive.until(() -> text(page(b)).equals("職棒季後賽首戰　主場球隊九局再見勝"), 8000));
		page(b).performClick();
		Intent it = started(ContentPage.class.getName());
		assertEquals(1, it.getIntExtra("ContentNo", -1));
		// The banner opens its article with bigPic set.
		assertTrue(it.getBooleanExtra("bigPic", false));
		assertEquals("頭條", it.getStringExtra("t3"));
	}

	@Test
	public void videoStripOpensAVideoAndItsHeaderTheVideoList() {
		open();
		View strip = row(lv.getCount() - 1);
		RecyclerView cards = find(strip, RecyclerView.class);
		// The strip shows 5 cards, while the intent's ContentList holds 4 items.
		assertEquals(5, cards.getAdapter().getItemCount());
		cards.getChildAt(1).performClick();
		Intent it = started(ContentPage.class.getName());
		Itemlist l = json.DeserializeObject(it.getStringExtra("ContentList"), Itemlist.class);
		assertEquals(4, l.items.length);
		assertEquals("颱風動態最新說明　北部山區防豪雨", l.items[it.getIntExtra("ContentNo", -1)].title);
		assertEquals("新聞影音", it.getStringExtra("t3"));
		// The strip's header opens the video list for the news category.
		strip.findViewById(R.id.Scroll_layout).performClick();
		it = started(List_Activity.class.getName());
		assertEquals("http://app.videonews.example/videoapi/list/news", it.getStringExtra("targetURL"));
		assertEquals("新聞影音", it.getStringExtra("t3"));
	}

	@Test
	public void flipCarouselFlipsByItselfAndOpensTheShownArticle() {
		open();
		FlipView f = find(row(1), FlipView.class);
		// The carousel starts on page 1.
		assertEquals(1, f.getCurrentPage());
		assertEquals("職棒季後賽首戰　主場球隊九局再見勝", text(f));
		assertTrue(Drive.until(() -> f.getCurrentPage() == 2, 8000));
		// The pause lets the flip finish before its text is read.
		Drive.pump(500);
		assertEquals("國片週末票房開紅盤　導演感謝觀眾支持", text(f));
		f.getChildAt(0).performClick();
		Intent it = started(ContentPage.class.getName());
		assertEquals(1, it.getIntExtra("ContentNo", -1));
		assertEquals("焦點圖片", it.getStringExtra("t3"));
		assertEquals("realtime", it.getStringExtra("typeid"));
	}

	@Test
	public void flipCarouselStopsWhenTheScreenCloses() throws Exception {
		open();
		FlipView f = find(row(1), FlipView.class);
		// The carousel's timer runnable and its handler are private, so they are read by
		// reflection from the classes that declare them.
		Runnable turn = (Runnable) field(f, FlipView.class, "mFlipViewEvent");
		Handler h = (Handler) field(turn, turn.getClass(), "theHandler");
		assertTrue(h.hasCallbacks(turn));
		vn.getWindowManager().removeViewImmediate(vn.getWindow().getDecorView()); // the host's step when the screen closes
		// Once the window is removed, the carousel no longer has its turn scheduled.
		assertFalse(h.hasCallbacks(turn));
	}

	@Test
	public void articleRowsTakeTheLayoutOfTheirShowtype() {
		open();
		// Screen width in pixels for 360dp at xhdpi.
		int w = 720;
		View r = row(3); // showtype 9, small: a picture 35 % wide
		// 720 * 35 / 100 = 252 px.
		assertEquals(w * 35 / 100, r.findViewById(R.id.newsImage).getLayoutParams().width);
		r = row(17); // 6
		assertEquals("職棒季後賽首戰　主場球隊九局再見勝", ((TextView) r.findViewById(R.id.newsTitle)).getText().toString());
		assertTrue(r.findViewById(R.id.newsTime).isShown());
		r = row(21); // 5: a video row, full width at the photo's ratio
		assertTrue(r.findViewById(R.id.newsPlay).isShown());
		// 720 * 400 / 640 = 450 px tall.
		assertEquals(w * 400 / 640, r.findViewById(R.id.newsImage).getLayoutParams().height);
		r = row(25); // 13: the big picture
		assertEquals(w, r.findViewById(R.id.newsImage).getLayoutParams().width);
		assertEquals("新款摺疊手機開賣　電池續航成賣點", ((TextView) r.findViewById(R.id.newsTitle)).getText().toString());
		assertEquals("更多即時要聞", text(row(10)));
	}

	@Test
	public void backgroundWebPageOpensOnce() {
		open();
		// The pull refresh reloads the page, and the background web page must open once across the
		// start and the reload.
		pull();
		Drive.pump(1000);
		int views = 0;
		Intent i;
		// Only ACTION_VIEW intents are counted; every other started intent is dropped.
		while ((i = Drive.nextStarted()) != null) if (Intent.ACTION_VIEW.equals(i.getAction())) {
			views++;
			assertEquals("https://app.example/event/welcome", i.getDataString());
		}
		assertEquals(1, views);
		assertTrue(NewsApp.setting().getOpenWebPage());
	}

	@Test
	public void vmfiveRowDrawsNothing() {
		open();
		tab("影音");
		shown("video");
		// The row at position 8 takes no height, and the next row is a normal video row.
		assertEquals(0, row(8).getHeight());
		assertEquals("國片首映會直擊　主創團隊分享幕後", text(row(9)).split("\n")[0]);
	}

	// ---- helpers ----

	/** Home's start-up chain up to the channel screen, until its first tab shows its boxes. */
	private void open() {
		Activity a = Drive.launch();
		Activity next;
		while (!(a instanceof ViewNews) && (next = Drive.follow(30000)) != null) a = next;
		vn = (ViewNews) a;
		shown("index");
	}

	/** Pumps until the current tab's list shows the box page of that type. */
	private void shown(String type) {
		assertTrue(type, Drive.until(() -> (lv = current()) != null && lv.getChildCount() > 0
				&& ((BoxListItemAdapter) lv.getAdapter()).P.type.equals(type), 30000));
		Drive.pump(300);
	}

	private ListView current() {
		Fragment f = vn.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + vn.page.getCurrentItem());
		ListView l = f == null || f.getView() == null ? null : find(f.getView(), ListView.class);
		return l != null && l.getAdapter() instanceof BoxListItemAdapter ? l : null;
	}

	private void tab(String title) {
		View t = vn.findViewById(R.id.sliding_tabs);
		for (TextView tv : all(t, TextView.class)) if (tv.getText().toString().equals(title)) {
			View v = tv;
			while (!v.hasOnClickListeners()) v = (View) v.getParent();
			v.performClick();
			return;
		}
		throw new AssertionError("no tab " + title);
	}

	/** Row pos of the list on screen, scrolled to the top. */
	private View row(int pos) {
		lv.setSelection(pos);
		Drive.pump(300);
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private void tap(int pos) {
		lv.performItemClick(row(pos), pos, pos);
	}

	/** The banner page on screen. */
	private static View page(RecyclerViewBanner2 b) {
		RecyclerView rv = find(b, RecyclerView.class);
		// The page whose left edge is at 0 is the one on screen, or null if none is.
		for (int i = 0; i < rv.getChildCount(); i++) if (rv.getChildAt(i).getLeft() == 0) return rv.getChildAt(i);
		return null;
	}

	private void pull() {
		// The list's direct parent must be the SwipeRefreshLayout.
		SwipeRefreshLayout s = (SwipeRefreshLayout) lv.getParent();
		long t = android.os.SystemClock.uptimeMillis();
		// Down at y 100, fourteen moves from 120 to 900 in steps of 60, then up at 900, far enough
		// to trigger a refresh.
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		for (int y = 120; y <= 900; y += 60) s.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 300, y, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 300, 900, 0));
		assertTrue(s.isRefreshing());
		// the end of the spinner's move-in animation (it runs only as frames are drawn, which Robolectric does not do here)
		try {
			((Animation.AnimationListener) field(s, SwipeRefreshLayout.class, "mRefreshListener")).onAnimationEnd(null);
		} catch (ReflectiveOperationException e) {
			// A reflection failure fails the test.
			throw new AssertionError(e);
		}
		// The refresh must finish on its own within 10 s.
		assertTrue(Drive.until(() -> !s.isRefreshing(), 10000));
	}

	private static Object field(Object o, Class<?> c, String name) throws ReflectiveOperationException {
		// getDeclaredField finds only fields declared on c itself, so the caller passes the
		// declaring class.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Pumps until the app starts an activity of that class (others it starts meanwhile are passed over). */
	static Intent started(String cls) {
		Intent[] it = new Intent[1];
		// Each poll empties the queue: intents of other classes are dropped, and the first one of
		// cls is kept. After 10 s the assertion fails with cls as its message.
		assertTrue(cls, Drive.until(() -> {
			Intent i;
			while ((i = Drive.nextStarted()) != null) if (i.getComponent() != null && i.getComponent().getClassName().equals(cls)) return (it[0] = i) != null;
			return false;
		}, 10000));
		return it[0];
	}

	private static void drain() {
		// Lets pending starts arrive, then discards them all.
		Drive.pump(500);
		while (Drive.nextStarted() != null) ;
	}

	static String text(View v) {
		return Drive.visibleText(v).trim();
	}

	/**
	 * The first match in depth-first pre-order, which is v itself if it matches; null if there is
	 * none.
	 */
	static <T extends View> T find(View v, Class<T> c) {
		java.util.List<T> l = all(v, c);
		return l.isEmpty() ? null : l.get(0);
	}

	static <T extends View> java.util.List<T> all(View v, Class<T> c) {
		java.util.List<T> l = new java.util.ArrayList<>();
		if (c.isInstance(v)) l.add(c.cast(v));
		// Recurses through every child, so nested groups are searched fully.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(all(((ViewGroup) v).getChildAt(i), c));
		return l;
	}
}
