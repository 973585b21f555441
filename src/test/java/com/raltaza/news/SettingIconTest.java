/*
 * Tests the settings screen and the editors its rows open, against the live news server.
 * openSettings walks the start-up chain to the channel page, taps the toolbar's settings action
 * and keeps the channel, the settings activity and its list in fields that every helper reads.
 * Rows are found by the type of their adapter item, then scrolled into view, because a ListView
 * only has child views for visible rows. tapRow clicks a row and starts whatever activity the
 * click asked for. Expected category and region lists are fetched from the server's URLs and
 * compared with what the editors show.
 */
package com.raltaza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.raltaza.data.cateItem;
import com.raltaza.data.mynewsmenuItem;
import com.raltaza.tools.json;
import com.woxthebox.draglistview.DragListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tools.SP;

/** The settings screen (A-J26) opened from the channel's toolbar, its rows and the editors they open (A-J24). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ShowScreen.PHONE)
public class SettingIconTest {
	private Activity channel;
	private SettingIcon settings;
	private ListView rows;

	/** Runs the start-up chain to the channel page and taps the toolbar's settings action. */
	private void openSettings() {
		Activity a = Drive.launch();
		Activity next;
		while (!(a instanceof ViewNews) && (next = Drive.follow(30000)) != null) a = next;
		assertTrue(Drive.untilListShown(a, 30000));
		while (Drive.nextStarted() != null) ;
		channel = a;
		// Settings opens from the channel, so the channel field is kept for the return trip in the
		// drag test.
		channel.findViewById(R.id.newstypeorder).performClick();
		settings = (SettingIcon) Drive.follow(5000);
		rows = settings.findViewById(R.id.listView);
		Drive.pump(200);
	}

	/** The row of the given type, scrolled into view. */
	private View row(String type) {
		return row(rows, position(type));
	}

	/**
	 * Searches the adapter in order; an unknown type fails the test with the type as the message.
	 */
	private int position(String type) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((SettingIcon.settingboxitem) rows.getAdapter().getItem(i)).type.equals(type)) return i;
		}
		throw new AssertionError(type);
	}

	/** Scrolls the list as a finger does (setSelection would draw the row selected) until row pos shows. */
	private static View row(ListView lv, int pos) {
		// Child views exist only for visible rows, so this scrolls toward pos until it is on
		// screen, then turns the position into a child index.
		Drive.pump(50);
		while (pos < lv.getFirstVisiblePosition() || pos > lv.getLastVisiblePosition()) {
			// Each step moves half a list height up or down; a 1000 px list moves 500 px per step.
			lv.scrollListBy(pos < lv.getFirstVisiblePosition() ? -lv.getHeight() / 2 : lv.getHeight() / 2);
			Drive.pump(50);
		}
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private Activity tapRow(String type) {
		int pos = position(type);
		rows.performItemClick(row(rows, pos), pos, pos);
		Intent it = Drive.nextStarted();
		// Rows that act in place, such as version and clear, start nothing, so this returns null.
		return it == null ? null : Drive.start(it);
	}

	private static List<String> texts(ListView lv) {
		List<String> out = new ArrayList<>();
		// Each row is scrolled into view before reading, so lists longer than the screen are read
		// whole; the row view itself must be a TextView.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(((TextView) row(lv, i)).getText().toString());
		return out;
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void layoutAndHomePageChoicesAreSaved() {
		openSettings();
		assertEquals("設定", ((TextView) settings.findViewById(R.id.toolbar_title)).getText().toString());
		// The right button stores the small layout, the left one the big layout.
		row("view_type").findViewById(R.id.right_type).performClick();
		assertEquals("small", new SP(settings).get_view_type());
		row("view_type").findViewById(R.id.left_type).performClick();
		assertEquals("big", new SP(settings).get_view_type());

		row("home1").findViewById(R.id.collectlistitemselector).performClick();
		assertEquals(1, NewsApp.setting().getDefaultPage(0));
		// Lets the list redraw, so the selected marks below reflect the new home page.
		Drive.pump(100);
		assertTrue(row("home1").findViewById(R.id.collectlistitemselector).isSelected());
		assertFalse(row("home0").findViewById(R.id.collectlistitemselector).isSelected());
		row("home0").findViewById(R.id.collectlistitemselector).performClick();
		assertEquals(0, NewsApp.setting().getDefaultPage(1));
	}

	@Test
	public void versionCacheContactAndPrivacyRows() throws Exception {
		openSettings();
		PackageInfo app = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0);
		assertEquals(app.versionName, ((TextView) row("version").findViewById(R.id.collectlistitemsubtext)).getText().toString());
		assertEquals(null, tapRow("version"));
		// The toast joins the version name and code: name 1.2 and code 7 give "1.2.7".
		assertEquals(app.versionName + "." + app.versionCode, ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		assertEquals(null, tapRow("clear"));
		Drive.pump(200);
		// Clearing the cache shows two toasts: one when it starts and one when it is done.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("內容快取清除中"));
		assertEquals("內容快取已清除", ShadowToast.getTextOfLatestToast());

		for (String[] page : new String[][]{{"contactus", "聯絡我們"}, {"privacy", "隱私權政策"}}) {
			Activity web = tapRow(page[0]);
			assertEquals(page[1], ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
			// The page's WebView must load the server URL for that row's type; the page is then
			// fetched to check its title.
			String url = shadowOf((WebView) web.findViewById(R.id.newsBody)).getLastLoadedUrl();
			assertEquals(NewsApp.getURLs(page[0]), url);
			assertTrue(get(url).contains("<title>" + page[1]));
		}
	}

	@Test
	public void realtimeCategoriesTakeTheDraggedOrder() {
		openSettings();
		Activity editor = tapRow("realtime");
		DragListView drag = editor.findViewById(R.id.drag_list_view);
		RecyclerView list = drag.getRecyclerView();
		Drive.pump(300);
		cateItem[] tabs = NewsApp.setting().getCaterolog();
		String grabText = editor.getString(R.string.pad_drag);
		// The editor's rows read as title, drag text, title, so the visible text interleaves them.
		assertTrue(Drive.visibleText(list).startsWith(tabs[0].title + "\n" + grabText + "\n" + tabs[1].title + "\n"));
		// drag the first row's handle down past three rows
		View first = list.getChildAt(0);
		View grab = first.findViewById(R.id.news_type_grab);
		int[] g = new int[2], d = new int[2];
		grab.getLocationInWindow(g);
		drag.getLocationInWindow(d);
		// The handle's centre in the drag view's own coordinates: its window position minus the
		// drag view's, plus half its size.
		float x = g[0] - d[0] + grab.getWidth() / 2f, y = g[1] - d[1] + grab.getHeight() / 2f;
		touch(drag, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			// Ten moves of a quarter row each carry the finger 2.5 rows down, far enough to pass
			// three rows.
			touch(drag, MotionEvent.ACTION_MOVE, x, y + i * first.getHeight() / 4f);
			Drive.pump(40);
		}
		touch(drag, MotionEvent.ACTION_UP, x, y + first.getHeight() * 2.5f);
		Drive.pump(500);
		// Dropping the first row after three others shifts rows 1 to 3 up one place.
		String[] order = {tabs[1].title, tabs[2].title, tabs[3].title, tabs[0].title};
		assertTrue(Drive.visibleText(list).startsWith(String.join("\n" + grabText + "\n", order)));

		shadowOf(editor).clickMenuItem(android.R.id.home);
		assertTrue(editor.isFinishing());
		// Under Robolectric, finishing does not run the pause step, so it is called by hand before
		// the stored order is read.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(editor);
		for (int i = 0; i < order.length; i++) assertEquals(order[i], NewsApp.setting().getCaterolog()[i].title);

		// back in the channel page (settings started for result 9), which reloads its tabs
		shadowOf(settings).clickMenuItem(android.R.id.home);
		// The channel gets RESULT_OK for its settings request, finishes, and starts a reloaded
		// copy.
		shadowOf(channel).receiveResult(new Intent(channel, SettingIcon.class), Activity.RESULT_OK, null);
		assertTrue(channel.isFinishing());
		Activity reloaded = Drive.follow(5000);
		assertTrue(Drive.untilListShown(reloaded, 15000));
		// The reloaded page's tabs must follow the new order.
		assertTrue(Drive.visibleText(reloaded.findViewById(R.id.sliding_tabs)).startsWith(String.join("\n", order) + "\n"));
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same; the event is recycled once dispatched, as
		// obtained events are pooled.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void myNewsCategoriesAreChosenFromTheServersMenu() throws Exception {
		openSettings();
		Activity menu = tapRow("mynews");
		assertEquals("選擇類別", ((TextView) menu.findViewById(R.id.toolbar_title)).getText().toString());
		ListView lv = menu.findViewById(R.id.listView);
		assertTrue(Drive.untilListShown(menu, 10000));
		mynewsmenuItem[] served = json.DeserializeObject(get(NewsApp.getURLs("mynewsmenu")), mynewsmenuItem[].class);
		List<String> names = new ArrayList<>(), ids = new ArrayList<>();
		for (mynewsmenuItem m : served) {
			names.add(m.locationname);
			ids.add(m.locationid);
		}
		// The list must show the server's categories in the server's order.
		assertEquals(names, texts(lv));
		// nothing chosen yet: every category is checked and stored
		assertEquals(String.join(",", ids), NewsApp.setting().getMyNewsMenu());

		// Tapping row 1 unchecks it and drops its id from the stored comma-joined list, keeping
		// the others in order.
		lv.performItemClick(row(lv, 1), 1, 1);
		ids.remove(1);
		assertEquals(String.join(",", ids), NewsApp.setting().getMyNewsMenu());

		Activity again = tapRow("mynews");
		ListView lv2 = again.findViewById(R.id.listView);
		assertTrue(Drive.untilListShown(again, 10000));
		// Reopening the editor must show the stored choice: row 1 unchecked, row 0 still checked.
		assertFalse(((CheckedTextView) row(lv2, 1)).isChecked());
		assertTrue(((CheckedTextView) row(lv2, 0)).isChecked());
		assertEquals(String.join(",", ids), NewsApp.setting().getMyNewsMenu());
	}

	@Test
	public void localRegionIsPickedFromTheServersRegions() throws Exception {
		openSettings();
		Activity picker = tapRow("local");
		assertEquals("選擇地區", ((TextView) picker.findViewById(R.id.toolbar_title)).getText().toString());
		ListView lv = picker.findViewById(R.id.listView);
		assertTrue(Drive.untilListShown(picker, 10000));
		mynewsmenuItem[] regions = json.DeserializeObject(get(NewsApp.getURLs("localmenu")), mynewsmenuItem[].class);
		List<String> names = new ArrayList<>();
		for (mynewsmenuItem m : regions) names.add(m.locationname);
		assertEquals(names, texts(lv));
		// none saved yet: the first region is checked and saved
		assertEquals(0, lv.getCheckedItemPosition());
		assertEquals(regions[0].locationid, NewsApp.setting().getLocalMenu());

		// Picking a region stores its id straight away, and the picker stays open.
		lv.performItemClick(row(lv, 2), 2, 2);
		assertEquals(regions[2].locationid, NewsApp.setting().getLocalMenu());
		assertFalse(picker.isFinishing());

		Activity again = tapRow("local");
		ListView lv2 = again.findViewById(R.id.listView);
		assertTrue(Drive.untilListShown(again, 10000));
		// The reopened picker checks the stored region.
		assertEquals(2, lv2.getCheckedItemPosition());
	}
}
