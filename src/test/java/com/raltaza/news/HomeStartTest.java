package com.raltaza.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The splash chain from the launcher to the first channel page (A-J7) and the notification prompt (A-J11). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ShowScreen.PHONE)
public class HomeStartTest {

	@Test
	public void launcherRunsTheChainToTheFirstChannelPage() {
		NewsApp.teach("{}"); // no tutorial pictures known yet
		Activity home = Drive.launch();
		Intent next = nextStart(home);
		assertEquals(ViewNews.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("ChannelNo", -1)); // the server menu's init[0]
		assertTrue(home.isFinishing());
		// each step's reply is kept: config, leftmenu, dfp, teaching, draw config
		assertEquals("版本停止支援", NewsApp.getConfig("deprecated_title"));
		assertEquals("即時新聞", NewsApp.menuget(2).title);
		assertEquals(1, NewsApp.dfp("home", "H1").onoff);
		assertEquals(3, NewsApp.teachget("pic_first").length);
		assertEquals("V9", tw.com.rensavan.ltn.util.Config.getconfig("slot_version"));
		assertTrue(Drive.untilListShown(Drive.start(next), 30000));
	}

	@Test
	public void laterLaunchShowsTheSeasonalBackgroundSkipsSeenTeachingAndOpensTheDefaultPage() {
		nextStart(Drive.launch()); // the first launch downloads the season's background
		File background = new File(RuntimeEnvironment.getApplication().getFilesDir(), "backgroud_photo_20240101.png");
		assertTrue(Drive.until(background::exists, 10000));
		NewsApp.teach("{\"pic_first\":[\"seen\"]}");
		NewsApp.setting().setDefaultPage(1);
		Activity home = Drive.launch();
		Intent next = nextStart(home);
		assertEquals(FlipboardViewpager.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("ChannelNo", -1)); // init[1]
		assertArrayEquals(new String[]{"seen"}, NewsApp.teachget("pic_first"));
		ImageView back = home.findViewById(R.id.home_back);
		assertTrue(Drive.until(() -> back.getDrawable() != null, 5000));
	}

	@Test
	public void notificationPermissionIsAskedOnlyWhileNotificationsAreOff() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(nm).setNotificationsEnabled(false);
		ActivityController<Home> hc = Robolectric.buildActivity(Home.class).setup();
		Activity home = hc.get();
		assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
		hc.pause().resume(); // the prompt answered while the chain runs
		ViewNewsTest.next(ViewNews.class);
		assertFalse("the first page started twice", Drive.until(() -> Drive.nextStarted() != null, 5000));
		shadowOf(nm).setNotificationsEnabled(true);
		home = Drive.launch();
		assertNull(shadowOf(home).getLastRequestedPermission());
		nextStart(home);
	}

	/** The tutorial cache outlives the test in this JVM: leave it unknown, as a new process finds it. */
	@After
	public void forgetTeaching() {
		NewsApp.teach("{}");
	}

	/** Pumps until Home starts its next screen (the chain's end). */
	private static Intent nextStart(Activity home) {
		Intent[] next = new Intent[1];
		Drive.until(() -> (next[0] = Drive.nextStarted()) != null, 30000);
		assertNotNull("Home started nothing", next[0]);
		return next[0];
	}
}
