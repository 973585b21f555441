package com.raltaza.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays the host's part for the tests and the start command: starts the activities the app starts and pumps
 *  the main looper while the app's requests to the news server run on their threads. */
public final class Drive {
	private Drive() {}

	/** The manifest's launcher activity, started as the launcher starts it. */
	public static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper for about ms milliseconds of clock and real time. */
	public static void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Pumps until cond holds; false after timeoutMs. */
	public static boolean until(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			pump(40);
		}
		return true;
	}

	/** Pumps until the app starts one of its activities, then starts it; null after timeoutMs. Intents that
	 *  another app would answer (a browser's ACTION_VIEW) are passed over. */
	public static Activity follow(long timeoutMs) {
		Intent[] next = new Intent[1];
		if (!until(() -> (next[0] = nextStarted()) != null && next[0].getComponent() != null, timeoutMs)) return null;
		return start(next[0]);
	}

	/** Pumps until a list in the activity shows rows. */
	public static boolean untilListShown(Activity a, long timeoutMs) {
		return until(() -> countRows(a.getWindow().getDecorView()) > 0, timeoutMs);
	}

	static int countRows(View v) {
		if (v.getVisibility() != View.VISIBLE || !v.isShown()) return 0;
		if ((v instanceof AdapterView || v instanceof RecyclerView) && ((ViewGroup) v).getChildCount() > 0) return ((ViewGroup) v).getChildCount();
		int n = 0;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) n += countRows(g.getChildAt(i));
		}
		return n;
	}

	/** The text a user sees: every shown TextView, top to bottom as laid out. */
	public static String visibleText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
