/*
 * Tests the search screen against the live news server. openSearch reaches the channel page once
 * per test, keeps it in channel, then each call taps the toolbar's search and stores the new
 * SearchPage and its SearchForm dialog in page and form. search and results use those fields, so
 * openSearch must run first. Expected keywords and results are fetched straight from the server's
 * URLs, so the tests compare the screen with what the server serves.
 */
package com.raltaza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltaza.data.listItem;
import com.raltaza.data.pageItem;
import com.raltaza.tools.json;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The search screen (B-S1..S5): opened from the channel's toolbar, its search form, results and exits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ShowScreen.PHONE)
public class SearchPageTest {
	private Activity channel;
	private SearchPage page;
	private Dialog form;

	/** Runs the start-up chain to the channel page, taps the toolbar's search and waits for the search form. */
	private void openSearch() {
		// The channel page is reused when openSearch runs again in the same test, so only the
		// first call walks the start-up chain.
		if (channel == null) {
			Activity a = Drive.launch();
			Activity next;
			while (!(a instanceof ViewNews) && (next = Drive.follow(30000)) != null) a = next;
			assertTrue(Drive.untilListShown(a, 30000));
			while (Drive.nextStarted() != null) ;
			channel = a;
		}
		channel.findViewById(R.id.newssearch).performClick();
		page = (SearchPage) Drive.follow(5000);
		// The latest dialog may still be an older one, so this waits until it is a SearchForm and
		// is showing.
		assertTrue(Drive.until(() -> ShadowDialog.getLatestDialog() instanceof SearchPage.SearchForm && ShadowDialog.getLatestDialog().isShowing(), 10000));
		form = ShadowDialog.getLatestDialog();
	}

	private void search(String keyword) {
		((EditText) form.findViewById(R.id.dialogMessage)).setText(keyword);
		form.findViewById(R.id.dialogYes).performClick();
	}

	private ListView results() {
		ListView lv = page.findViewById(R.id.listView);
		// Results load asynchronously; this waits up to 10 s for the first row to exist.
		assertTrue(Drive.until(() -> lv.getChildCount() > 0, 10000));
		return lv;
	}

	private static String get(String url) throws Exception {
		// Reads the whole response as UTF-8; its text is the expected value the screen is checked
		// against.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void searchFormShowsTheServersHotKeywords() throws Exception {
		openSearch();
		assertTrue(form.isShowing());
		String text = Drive.visibleText(form.getWindow().getDecorView());
		// The dialog's title must be the first visible line.
		assertTrue(text, text.startsWith("新聞搜尋\n"));
		assertEquals("輸入新聞關鍵字", ((EditText) form.findViewById(R.id.dialogMessage)).getHint().toString());
		ListView keywords = form.findViewById(R.id.boxList);
		assertTrue(form.findViewById(R.id.keywordpanel).isShown());
		String[] hot = json.DeserializeObject(get(NewsApp.getURLs("hotkeywords")), String[].class);
		assertTrue(hot.length > 0);
		String[] shown = new String[keywords.getAdapter().getCount()];
		for (int i = 0; i < shown.length; i++) shown[i] = keywords.getAdapter().getItem(i).toString();
		// The form must list the server's hot keywords in the same order.
		assertEquals(Arrays.asList(hot), Arrays.asList(shown));
		assertTrue(text.contains(hot[0] + "\n"));
	}

	@Test
	public void searchingAKeywordListsItsNewsOrSaysNothingMatched() throws Exception {
		openSearch();
		ListView keywords = form.findViewById(R.id.boxList);
		String keyword = keywords.getAdapter().getItem(0).toString();
		// Tapping a hot keyword searches at once: the form closes and the results load.
		keywords.performItemClick(keywords.getChildAt(0), 0, 0);
		assertFalse(form.isShowing());
		ListView lv = results();
		listItem first = (listItem) lv.getAdapter().getItem(0);
		assertTrue(Drive.visibleText(lv).contains(first.title));
		// The keyword is URL-encoded for the query string; the list must match the first box of
		// the server's reply, in count and in first title.
		pageItem served = json.DeserializeObject(get(NewsApp.getURLs("search") + "?k=" + URLEncoder.encode(keyword, "UTF-8")), pageItem.class);
		assertEquals(served.boxs[0].items.length, lv.getAdapter().getCount());
		assertEquals(served.boxs[0].items[0].title, first.title);
		assertFalse(page.findViewById(R.id.no_data).isShown());

		openSearch();
		search("無此關鍵字");
		TextView none = page.findViewById(R.id.no_data);
		// A search with no match shows the no_data text instead of rows.
		assertTrue(Drive.until(none::isShown, 10000));
		assertEquals("很抱歉，我們目前沒有任何符合「無此關鍵字」的搜尋結果，請嘗試搜尋其他關鍵字。", none.getText().toString());
	}

	@Test
	public void voiceInputPutsTheRecognisedWordsInTheForm() {
		openSearch();
		EditText field = form.findViewById(R.id.dialogMessage);
		field.setText("颱");
		form.findViewById(R.id.dialogVoice).performClick();
		IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		assertEquals("請說", asked.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		// A cancelled recognition leaves the typed text as it was.
		shadowOf(page).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertEquals("颱", field.getText().toString());

		form.findViewById(R.id.dialogVoice).performClick();
		asked = shadowOf(page).getNextStartedActivityForResult();
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("颱風", "台風")));
		shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, heard);
		// Of several recognised phrases, only the first is put in the field.
		assertEquals("颱風", field.getText().toString());
		assertEquals("輸入新聞關鍵字", field.getHint().toString());
		assertTrue(form.isShowing());
		form.findViewById(R.id.dialogYes).performClick();
		assertTrue(results().getAdapter().getCount() > 0);
	}

	@Test
	public void tappingAResultOpensTheArticle() {
		openSearch();
		search("颱風");
		ListView lv = results();
		listItem first = (listItem) lv.getAdapter().getItem(0);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The search screen starts the article for a result and passes the keyword in the t2
		// extra.
		Intent opened = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(ContentPage.class.getName(), opened.getComponent().getClassName());
		assertEquals("颱風", opened.getStringExtra("t2"));
		Activity article = Drive.start(opened);
		assertTrue(Drive.until(() -> Drive.visibleText(article.getWindow().getDecorView()).contains(first.title), 15000));
	}

	@Test
	public void cancelOrBackOrHomeLeavesTheSearch() {
		openSearch();
		form.findViewById(R.id.dialogNo).performClick();
		assertFalse(form.isShowing());
		assertTrue(page.isFinishing());

		openSearch();
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(form.isShowing());
		assertTrue(page.isFinishing());

		// back before the hot keywords arrived: no form opens over the closed screen
		SearchPage left = Robolectric.buildActivity(SearchPage.class).create().get();
		left.onBackPressed();
		// A non-null keywordList means the keyword load has finished; no form may be showing after
		// it.
		assertTrue(Drive.until(() -> left.keywordList != null, 10000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		openSearch();
		search("颱風");
		results();
		// The toolbar's home action finishes the screen with RESULT_OK.
		shadowOf(page).clickMenuItem(android.R.id.home);
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}
}
