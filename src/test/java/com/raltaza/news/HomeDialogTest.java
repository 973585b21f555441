/*
 * Drives the splash screen from the launcher into each of its dialogs and checks the dialog's
 * title, its button labels and where each button leads: an outside view intent, the first channel
 * page, or the splash finishing. Each test first sets the state the splash reads
 * (NewsApp.versionCode, the active network, the config address), then waits for the dialog with
 * untilDialog, presses with tap and reads the next started intent with untilStarted. The network
 * test puts the network back before pressing retry, and the config test restores the address in a
 * finally block.
 */
package com.raltaza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The splash's dialogs: the forced and the optional update (A-J8) and the network retry (A-J9). The server's
 *  version check answers [1, 2]: versionCode 0 is below the minimum, 1 below the latest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ShowScreen.PHONE)
public class HomeDialogTest {

	@Test
	public void forcedUpdateOpensTheStore() {
		NewsApp.versionCode = 0;
		Activity home = Drive.launch();
		Dialog d = untilDialog("版本停止支援");
		tap(d, R.id.dialogYes, "前往更新");
		// The store link has no component, so Drive.follow would pass it over; untilStarted takes
		// any started intent.
		Intent store = untilStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.raltaza.news", store.getDataString());
		assertTrue(home.isFinishing());
	}

	@Test
	public void optionalUpdateLaterGoesOnToTheFirstPage() {
		NewsApp.versionCode = 1;
		Drive.launch();
		Dialog d = untilDialog("新版本推出");
		tap(d, R.id.dialogNo, "稍後再說");
		assertEquals(ViewNews.class.getName(), untilStarted().getComponent().getClassName());
	}

	@Test
	public void backOnTheForcedUpdateClosesTheApp() {
		NewsApp.versionCode = 0;
		Activity home = Drive.launch();
		untilDialog("版本停止支援").onBackPressed();
		// Finishing is polled for up to 5 s rather than checked at once, and the null start shows
		// that closing opened nothing.
		assertTrue(Drive.until(home::isFinishing, 5000));
		assertNull(Drive.nextStarted());
	}

	@Test
	public void noNetworkAsksToRetryAndRetryRunsTheChain() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The old network info is kept so it can be restored; a null active network is what makes
		// the splash offer a retry.
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Drive.launch();
		Dialog d = untilDialog("每日新聞");
		assertEquals("網路無法存取，是否再嘗試連線網路?", ((TextView) d.findViewById(R.id.dialogMessage)).getText().toString());
		// Restored before the retry, so the rerun chain can reach the server and end at ViewNews.
		shadowOf(cm).setActiveNetworkInfo(net);
		tap(d, R.id.dialogYes, "重試");
		assertEquals(ViewNews.class.getName(), untilStarted().getComponent().getClassName());
	}

	@Test
	public void failedReplyAsksToRetryAndLeaveClosesTheApp() {
		String config = NewsApp.urls.get("config");
		// NewsApp.urls is shared by every later test in this JVM, hence the restore in finally.
		NewsApp.urls.put("config", "https://app.newsportal.example/newsapi/v7/no-such-config"); // the server answers 404
		try {
			Activity home = Drive.launch();
			tap(untilDialog("每日新聞"), R.id.dialogNo, "離開");
			assertTrue(home.isFinishing());
		} finally {
			NewsApp.urls.put("config", config);
		}
	}

	private static Dialog untilDialog(String title) {
		// The result of until is not checked; the assertions below report a timeout instead, as a
		// null dialog or a wrong title.
		Drive.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000);
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		assertEquals(title, ((TextView) d.findViewById(R.id.dialogTitle)).getText().toString());
		return d;
	}

	private static void tap(Dialog d, int id, String label) {
		TextView button = d.findViewById(id);
		// The label is checked before the click so a wrong id fails on its text; the 100 ms pump
		// lets posted click work run.
		assertEquals(label, button.getText().toString());
		button.performClick();
		Drive.pump(100);
	}

	private static Intent untilStarted() {
		Intent[] next = new Intent[1];
		// The lambda stores each polled intent in the array because it cannot assign a local, and
		// nextStarted removes the intent it returns, so this is its only copy.
		Drive.until(() -> (next[0] = Drive.nextStarted()) != null, 30000);
		assertNotNull("nothing started", next[0]);
		return next[0];
	}
}
