/*
 * Walks from the launcher through the first channel page and a search to the "more" page, then
 * checks that page's list, its pull to refresh and the article it opens; a second test opens the
 * page directly with an extra it cannot read as an item. Helpers wait for rows (shownList), scroll
 * a row into view (row), send raw touches (touch) and end the refresh spinner's animation by
 * reflection (spinnerSettles). All of it runs on the main looper pumped by Drive while the
 * server's replies arrive on their own threads.
 */
package com.raltaza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltaza.data.listItem;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The "more" list (A-J25), reached from the "more" row that ends a long search result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ShowScreen.PHONE)
public class MorePageTest {

	/**
	 * Waits up to 10 s for child views and asserts rather than returning false.
	 */
	private static ListView shownList(Activity a) {
		ListView lv = a.findViewById(R.id.listView);
		assertTrue(Drive.until(() -> lv.getChildCount() > 0, 10000));
		return lv;
	}

	/**
	 * After the pump the row's child index is pos minus the first visible position: pos 25 with
	 * row 20 first shown is child 5.
	 */
	private static View row(ListView lv, int pos) {
		lv.setSelection(pos);
		Drive.pump(100);
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and event time are the same uptime; x is the view's middle, y as given, meta state
		// 0.
		MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The host calls View.onAnimationEnd when a view's animation ends, Robolectric does not: the spinner's
	 *  settling animation ending is what starts the refresh. */
	private static void spinnerSettles(View spinner) throws Exception {
		// The callback is only invoked once the animation is gone, the point where the host would
		// call it.
		assertTrue(Drive.until(() -> spinner.getAnimation() == null, 3000));
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		end.invoke(spinner);
	}

	@Test
	public void moreRowOpensTheNextPageWhichRefreshesAndOpensItsNews() throws Exception {
		Activity a = Drive.launch();
		Activity next;
		while (!(a instanceof ViewNews) && (next = Drive.follow(30000)) != null) a = next;
		assertTrue(Drive.untilListShown(a, 30000));
		while (Drive.nextStarted() != null) ;
		a.findViewById(R.id.newssearch).performClick();
		Activity search = Drive.follow(5000);
		assertTrue(Drive.until(() -> ShadowDialog.getLatestDialog() instanceof SearchPage.SearchForm, 10000));
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.dialogMessage)).setText("記者");
		form.findViewById(R.id.dialogYes).performClick();
		ListView results = shownList(search);
		// The last adapter item is the "more" row; row scrolls it into view because
		// performItemClick is given its view.
		int last = results.getAdapter().getCount() - 1;
		listItem more = (listItem) results.getAdapter().getItem(last);
		assertEquals("more", more.type);
		View moreRow = row(results, last);
		assertTrue(Drive.visibleText(moreRow).contains(more.title));
		results.performItemClick(moreRow, last, last);

		MorePage page = (MorePage) Drive.follow(5000);
		ListView lv = shownList(page);
		assertEquals("新聞搜尋", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
		listItem first = (listItem) lv.getAdapter().getItem(0);
		assertTrue(Drive.visibleText(lv).contains(first.title));
		// A different first title shows the page holds further results rather than repeating the
		// search's.
		assertTrue(!first.title.equals(((listItem) results.getAdapter().getItem(0)).title));

		// pull to refresh: drag the list down from its top
		SwipeRefreshLayout swipe = page.findViewById(R.id.swiperefresh);
		// Kept so the refresh can be detected by the adapter being replaced.
		ListAdapter before = lv.getAdapter();
		Drive.pump(300);
		touch(swipe, MotionEvent.ACTION_DOWN, 10);
		// Nine moves, y = 60, 140, … 700, dragging down from the top.
		for (int y = 60; y <= 700; y += 80) touch(swipe, MotionEvent.ACTION_MOVE, y);
		touch(swipe, MotionEvent.ACTION_UP, 700);
		assertTrue(swipe.isRefreshing());
		spinnerSettles(swipe.getChildAt(1));
		// Done only when refreshing is off, a new adapter is set and it has rows.
		assertTrue(Drive.until(() -> !swipe.isRefreshing() && lv.getAdapter() != before && lv.getChildCount() > 0, 10000));
		assertNotSame(before, lv.getAdapter());
		assertEquals(first.title, ((listItem) lv.getAdapter().getItem(0)).title);

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Read without pumping: the item click starts the article at once.
		Intent opened = Drive.nextStarted();
		assertEquals(ContentPage.class.getName(), opened.getComponent().getClassName());
		// The extras carry the page kind and the word typed into the search form.
		assertEquals("MORE", opened.getStringExtra("t4"));
		assertEquals("記者", opened.getStringExtra("t2"));
		Activity article = Drive.start(opened);
		assertTrue(Drive.until(() -> Drive.visibleText(article.getWindow().getDecorView()).contains(first.title), 15000));
	}

	@Test
	public void pageWithAnUnreadableItemOpensEmpty() {
		// CateItem gets the search address string instead of an item; the page must stay open and
		// set no adapter.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MorePage.class).putExtra("CateItem", NewsApp.getURLs("search"));
		MorePage page = Robolectric.buildActivity(MorePage.class, it).setup().get();
		assertFalse(page.isFinishing());
		assertNull(((ListView) page.findViewById(R.id.listView)).getAdapter());
	}
}
