package com.raltaza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The teaching pictures: the first-run tutorial over the first channel page, and the guide from settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ShowScreen.PHONE)
public class TutorialTest {

	@Test
	public void firstChannelPageShowsTheFirstRunTutorialOnce() {
		NewsApp.teach("{}"); // first run: the chain fetches the pictures
		Intent channel = chain();
		Drive.start(channel); // it also opens the promo web page
		Activity tutorial = Drive.start(untilStarted(Tutorial.class, 5000));
		assertEquals(1, tutorial.getIntent().getIntExtra("showtype", -1));
		assertShows(tutorial, 3);
		tutorial.findViewById(R.id.tutorial_close).performClick();
		assertTrue(tutorial.isFinishing());
		Drive.start(channel);
		assertNull(untilStarted(Tutorial.class, 500)); // read once: not again
	}

	@Test
	public void settingsGuideShowsTheDetailPictures() {
		chain();
		ListView list = Drive.start(new Intent(RuntimeEnvironment.getApplication(), SettingIcon.class)
				.putExtra("ChannelName", "設定")).findViewById(R.id.listView); // as ViewNews opens it
		View row = row(list, "操作指南");
		list.performItemClick(row, list.getPositionForView(row), 0);
		Activity tutorial = Drive.follow(10000);
		assertEquals(0, tutorial.getIntent().getIntExtra("showtype", -1));
		assertShows(tutorial, 4);
	}

	/** Home's start-up chain; returns the first page it opens. */
	private static Intent chain() {
		Drive.launch();
		Intent[] next = new Intent[1];
		Drive.until(() -> (next[0] = Drive.nextStarted()) != null, 30000);
		assertNotNull(next[0]);
		return next[0];
	}

	/** The app's next start of cls (other starts pass by), or null after ms. */
	private static Intent untilStarted(Class<?> cls, long ms) {
		Intent[] hit = new Intent[1];
		Drive.until(() -> {
			for (Intent i; hit[0] == null && (i = Drive.nextStarted()) != null; )
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) hit[0] = i;
			return hit[0] != null;
		}, ms);
		return hit[0];
	}

	/** The pager holds the pictures (plus the two wrap-around copies) and the first one is drawn. */
	private static void assertShows(Activity tutorial, int pictures) {
		ViewPager pager = tutorial.findViewById(R.id.subviewpager);
		assertEquals(pictures + 2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue("no picture drawn", Drive.until(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (((ImageView) pager.getChildAt(i)).getDrawable() != null) return true;
			return false;
		}, 10000));
	}

	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (!((SettingIcon.settingboxitem) list.getAdapter().getItem(i)).title.equals(title)) continue;
			list.setSelection(i);
			Drive.pump(200);
			for (int c = 0; c < list.getChildCount(); c++) {
				TextView t = list.getChildAt(c).findViewById(R.id.collectlistitemtext);
				if (t != null && t.getText().toString().equals(title)) return list.getChildAt(c);
			}
		}
		throw new AssertionError("no row " + title);
	}
}
