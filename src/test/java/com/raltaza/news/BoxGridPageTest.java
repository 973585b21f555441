/*
 * Robolectric tests of the grid tabs: the realtime channel's photo tab and the live channel. open
 * launches and follows start-up to ViewNews and waits for its adapter. tab and the drawer switch
 * pages, shown waits until the current pager page's list holds a BoxListItemAdapter of the given
 * type, and row scrolls to a position and returns its view. Intents are taken from Drive's queue
 * through BoxListPageTest's shared helpers, and cell sizes are checked in pixels for a 360dp-wide
 * xhdpi screen, which is 720 px.
 */
package com.raltaza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltaza.data.BoxListItemAdapter;
import com.raltaza.data.Itemlist;
import com.raltaza.tools.json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The grid tabs (BoxGridPage): the realtime channel's photo tab and the live channel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BoxGridPageTest {
	/**
	 * Set by open and by the drawer step; lv is set by each call to shown.
	 */
	ViewNews vn;
	ListView lv;

	@Test
	public void gridTabShowsEachBoxAsCellsAndRows() {
		open();
		tab("圖輯");
		shown("photo");
		assertEquals("新聞圖輯", text(row(0)));
		assertEquals("河濱花海盛開　五公頃花田美景", title(row(1), R.id.grid_video1));
		assertEquals("季後賽首戰　再見安打瞬間", title(row(2), R.id.grid_video1));
		assertEquals("颱風來襲前　各地防颱整備", title(row(2), R.id.grid_video2));
		assertEquals("圖輯新聞", text(row(4)));
		assertEquals("颱風外圍環流影響　北部山區防豪雨", ((TextView) row(5).findViewById(R.id.newsTitle)).getText().toString());
	}

	@Test
	public void cellsAreSquaresWithTheLiveBadgeOfTheirShowtype() {
		open();
		int pos = 0;
		while (!NewsApp.menuget(pos).title.equals("直播")) pos++;
		vn.mDrawerList.performItemClick(vn.mDrawerList.getChildAt(pos), pos, pos);
		// The drawer item starts a new channel screen, which replaces vn.
		vn = (ViewNews) follow(ViewNews.class);
		shown("live");
		View r = row(1); // showtype 2: one cell the full width, live
		// Full width at xhdpi is 720 px, and a height of 720 makes the cell square.
		assertEquals(720, r.findViewById(R.id.newsImage).getLayoutParams().height);
		assertTrue(r.findViewById(R.id.newsLive).isShown());
		assertEquals(View.GONE, r.findViewById(R.id.grid_video2).getVisibility());
		r = row(2); // 4 and 4: two half-width cells
		// Two cells share the 720 px, so each is 360 px wide.
		assertEquals(360, r.findViewById(R.id.grid_video2).findViewById(R.id.newsImage).getLayoutParams().width);
		assertTrue(r.findViewById(R.id.grid_video2).findViewById(R.id.newsLive).isShown());
		r = row(4); // 1: not live
		assertEquals("總預算審查記者會", title(r, R.id.grid_video1));
		assertTrue(!r.findViewById(R.id.newsLive).isShown());
		r = row(5); // a 3 without a partner: the second cell blank
		assertEquals("季後賽賽後記者會", title(r, R.id.grid_video1));
		assertEquals("", title(r, R.id.grid_video2));
		assertTrue(!r.findViewById(R.id.grid_video2).findViewById(R.id.newsPlay).isShown());
		r = row(7); // a 3 before a plain item: a row of its own
		assertEquals("總預算審查記者會", title(r, R.id.grid_video1));
	}

	@Test
	public void cellOpensItsPageAndRowItsArticle() {
		open();
		tab("圖輯");
		shown("photo");
		row(1).findViewById(R.id.grid_video1).performClick();
		Intent it = started(ContentWebview.class);
		assertEquals("https://app.newsportal.example/newsapi/v7/gallery/G3001", it.getStringExtra("targetURL"));
		assertEquals("新聞圖輯", it.getStringExtra("t3"));
		lv.performItemClick(row(6), 6, 6);
		it = started(ContentPage.class);
		Itemlist l = json.DeserializeObject(it.getStringExtra("ContentList"), Itemlist.class);
		assertEquals("國際氣候會議閉幕　各國同意擴大減碳資金", l.items[it.getIntExtra("ContentNo", -1)].title);
		assertEquals("photo", it.getStringExtra("typeid"));
		assertEquals("圖輯", it.getStringExtra("t2"));
	}

	// ---- helpers ----

	private void open() {
		Activity a = Drive.launch();
		Activity next;
		while (!(a instanceof ViewNews) && (next = Drive.follow(30000)) != null) a = next;
		vn = (ViewNews) a;
		// Waits up to 20 s for the channel screen's adapter.
		assertTrue(Drive.until(() -> vn.ada != null, 20000));
	}

	/** Pumps until the app starts cls, then starts it as the host does. */
	private static Activity follow(Class<?> cls) {
		return Drive.start(started(cls));
	}

	/** Pumps until the current tab's list shows the box page of that type. */
	private void shown(String type) {
		// lv is assigned inside the condition, so on success it holds the list that matched; the
		// page type comes from the adapter's P.
		assertTrue(type, Drive.until(() -> (lv = current()) != null && lv.getChildCount() > 0
				&& ((BoxListItemAdapter) lv.getAdapter()).P.type.equals(type), 30000));
		// The extra 300 ms lets the rows lay out.
		Drive.pump(300);
	}

	private ListView current() {
		// The ViewPager's fragment adapter tags each page "android:switcher:<pager
		// id>:<position>".
		Fragment f = vn.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + vn.page.getCurrentItem());
		ListView l = f == null || f.getView() == null ? null : BoxListPageTest.find(f.getView(), ListView.class);
		return l != null && l.getAdapter() instanceof BoxListItemAdapter ? l : null;
	}

	private void tab(String title) {
		for (TextView tv : BoxListPageTest.all(vn.findViewById(R.id.sliding_tabs), TextView.class)) if (tv.getText().toString().equals(title)) {
			View v = tv;
			while (!v.hasOnClickListeners()) v = (View) v.getParent();
			v.performClick();
			return;
		}
		throw new AssertionError("no tab " + title);
	}

	private View row(int pos) {
		lv.setSelection(pos);
		Drive.pump(300);
		// Children are indexed from the first visible row: if pos 5 is first visible, its view is
		// child 0.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static String title(View row, int cell) {
		// Trimmed, so a blank cell gives "".
		return ((TextView) row.findViewById(cell).findViewById(R.id.newsTitle)).getText().toString().trim();
	}

	private static Intent started(Class<?> cls) {
		return BoxListPageTest.started(cls.getName());
	}

	private static String text(View v) {
		return Drive.visibleText(v).trim();
	}
}
