/*
 * Drives the app under Robolectric from launch to the tip form, fills it in, attaches a photo by
 * answering the system picker, sends it, and checks what the news server stored on disk.
 * openTipForm walks the start-up chain to the channel page and drains the intents already started,
 * so the next started intent is the one the drawer click makes. attach needs a form that is
 * already open; it feeds the picked file back as the picker's result. The first test follows a tip
 * through to the server's upload folder and the form's restart; the second checks the two
 * refusals: empty content and a file too large.
 */
package com.raltaza.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.raltaza.data.menuItem;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The news tip ("我要爆料") that the drawer opens: write a tip, attach a photo and upload it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ShowScreen.PHONE)
public class OpinionTest {
	/** Runs the start-up chain to the channel page, opens the drawer and taps 我要爆料. */
	private Opinion openTipForm() {
		// Follows each activity the chain starts until a ViewNews appears, or until follow returns
		// null after waiting up to 30 s.
		Activity a = Drive.launch();
		Activity next;
		while (!(a instanceof ViewNews) && (next = Drive.follow(30000)) != null) a = next;
		assertTrue(Drive.untilListShown(a, 30000));
		while (Drive.nextStarted() != null) ;
		((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
		// Lets the drawer's open animation finish before the list is read.
		Drive.pump(300);
		ListView menu = a.findViewById(R.id.left_drawer);
		// The entry's adapter position is its index in NewsApp.menu(); if no title matches, pos
		// ends equal to the menu's size.
		int pos = 0;
		for (menuItem m : NewsApp.menu()) {
			if (m.title.equals("我要爆料")) break;
			pos++;
		}
		// Scrolling the entry into view is needed because a ListView only has child views for
		// visible rows.
		menu.setSelection(pos);
		Drive.pump(100);
		// The child index is the adapter position minus the first visible one: position 7 with row
		// 3 first visible is child 4.
		menu.performItemClick(menu.getChildAt(pos - menu.getFirstVisiblePosition()), pos, pos);
		// The drawer click only records the intent; Drive.start builds the activity from it.
		Intent opened = Drive.nextStarted();
		Opinion form = (Opinion) Drive.start(opened);
		while (shadowOf(form).getNextStartedActivityForResult() != null) ;
		return form;
	}

	/** Taps 選擇照片 and answers the system picker with the file, as the picker does. */
	private static void attach(Activity form, File f) {
		form.findViewById(R.id.opinion_photo).performClick();
		IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
		// The form wraps its request in a chooser, so the GET_CONTENT request is read from the
		// chooser's EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
		Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// Gives the form time to read the file and update its name and preview.
		Drive.pump(100);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tipWithAPhotoIsUploadedToTheServer() throws Exception {
		Opinion form = openTipForm();
		assertEquals("我要爆料", text(form, R.id.toolbar_title));
		// The nanoTime suffix makes the content unique, so the folder search below finds this
		// run's tip and not one left by an earlier run.
		String content = "中正路口積水及膝 " + System.nanoTime();
		((EditText) form.findViewById(R.id.opinion_name)).setText("王小明");
		((EditText) form.findViewById(R.id.opinion_tel)).setText("0912345678");
		((EditText) form.findViewById(R.id.opinion_content)).setText(content);
		File photo = new File(form.getCacheDir(), "flood.png");
		// Real PNG bytes make the server record image/png, and they are compared byte for byte
		// with the stored copy.
		byte[] bytes = Files.readAllBytes(new File("src/main/res/drawable/ltn_icon.png").toPath());
		Files.write(photo.toPath(), bytes);
		attach(form, photo);
		assertEquals("flood.png", text(form, R.id.opinion_file));
		assertTrue(form.findViewById(R.id.opinion_preview_image).isShown());

		form.findViewById(R.id.opinion_send).performClick();
		// The upload runs asynchronously, so this waits up to 15 s for any toast before reading
		// its text.
		assertTrue(Drive.until(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
		assertEquals("爆料已送出，感謝您的提供", ShadowToast.getTextOfLatestToast());

		File stored = null;
		// Each subfolder of the upload directory holds one tip; the directory comes from the
		// newsserver.uploads property, with the default shown.
		for (File d : new File(System.getProperty("newsserver.uploads", "/tmp/newsserver-uploads")).listFiles()) {
			File fields = new File(d, "fields.json");
			// If several folders match, the last one listed is kept.
			if (fields.exists() && new String(Files.readAllBytes(fields.toPath()), StandardCharsets.UTF_8).contains(content)) stored = d;
		}
		assertNotNull("the server stored the tip", stored);
		String fields = new String(Files.readAllBytes(new File(stored, "fields.json").toPath()), StandardCharsets.UTF_8);
		// The whole fields text is the failure message, so a failing run shows what the server
		// stored.
		assertTrue(fields, fields.contains("\"name\":\"王小明\"") && fields.contains("\"tel\":\"0912345678\"") && fields.contains("\"type\":\"image/png\""));
		assertArrayEquals(bytes, Files.readAllBytes(new File(stored, "flood.png").toPath()));

		// a sent tip gives a fresh form
		assertTrue(form.isFinishing());
		// The form finishes and starts a new copy of itself; follow waits up to 5 s for it.
		Activity fresh = Drive.follow(5000);
		assertTrue(fresh instanceof Opinion);
		assertEquals("", text(fresh, R.id.opinion_content));
		assertEquals("", text(fresh, R.id.opinion_file));
	}

	@Test
	public void anEmptyTipOrAFileOver25MBIsRefused() throws Exception {
		Opinion form = openTipForm();
		// Sending with no content must stop before upload: a toast, and no progress dialog.
		form.findViewById(R.id.opinion_send).performClick();
		assertEquals("請填寫爆料內容", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		File big = new File(form.getCacheDir(), "big.png");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// 25 × 1024 × 1024 + 1 = 26,214,401 bytes, one byte over the limit; setLength sizes
			// the file without writing data.
			f.setLength(25L * 1024 * 1024 + 1);
		}
		attach(form, big);
		Drive.pump(200);
		assertEquals("僅接受25M的檔案", ShadowToast.getTextOfLatestToast());
		// A refused file leaves no name and no preview.
		assertEquals("", text(form, R.id.opinion_file));
		assertFalse(form.findViewById(R.id.opinion_preview_image).isShown());
	}
}
