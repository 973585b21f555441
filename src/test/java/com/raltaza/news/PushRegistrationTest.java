package com.raltaza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/** Push on/off at the news server (A-J10): from the first launch and from the settings row. Robolectric's job
 *  scheduler drops the enqueued work; the shadow below keeps it so the test can hand it to the service as the
 *  system would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ShowScreen.PHONE, shadows = PushRegistrationTest.WorkKeepingJobScheduler.class)
public class PushRegistrationTest {

	@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
	public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
		static final List<Intent> work = new ArrayList<>();

		@Implementation
		@Override
		public int enqueue(JobInfo job, JobWorkItem item) {
			work.add(item.getIntent());
			return super.enqueue(job, item);
		}
	}

	@Test
	public void firstLaunchTurnsPushOn() {
		WorkKeepingJobScheduler.work.clear();
		firstLaunch();
		assertEquals(1, runWork());
		assertEquals(1, NewsApp.setting().getSentToken(0)); // stored only on the server's success
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "registrationComplete".equals(i.getAction())));
	}

	@Test
	public void settingsRowTurnsPushOnAndOff() {
		firstLaunch();
		WorkKeepingJobScheduler.work.clear();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingIcon.class).putExtra("ChannelName", "設定"); // as ViewNews opens it
		ListView list = Drive.start(i).findViewById(R.id.listView);
		assertFalse(pushRowChecked(list));
		tapPushRow(list);
		assertEquals(1, runWork());
		assertTrue(pushRowChecked(list));
		tapPushRow(list);
		assertEquals(2, runWork());
		assertFalse(pushRowChecked(list));
		assertEquals(2, NewsApp.setting().getSentToken(0));
	}

	/** Home's chain up to the first page: the device gets its GUID and Home asks for push. */
	private static void firstLaunch() {
		Drive.launch();
		assertTrue(Drive.until(() -> Drive.nextStarted() != null, 30000));
	}

	/** Runs the one enqueued registration as the system would; returns the status it carried. */
	private static int runWork() {
		assertEquals(1, WorkKeepingJobScheduler.work.size());
		Intent work = WorkKeepingJobScheduler.work.remove(0);
		Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(work);
		Drive.pump(200);
		return work.getIntExtra("status", 0);
	}

	private static View pushRow(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.collectlistitemtext);
			if (t != null && t.getText().toString().equals("推播通知")) return list.getChildAt(i);
		}
		return null;
	}

	private static boolean pushRowChecked(ListView list) {
		View row = pushRow(list);
		assertNotNull("no push row", row);
		return row.findViewById(R.id.collectlistitemselector).isSelected();
	}

	private static void tapPushRow(ListView list) {
		View row = pushRow(list);
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, pos);
	}
}
