/*
 * Robolectric tests for the tablet article pager and the screens it opens, built on TabPageTest's
 * shared steps. TabPageTest.start reaches the tablet channel page, `open` taps a row in the shown
 * tab and follows to the TabContent it starts, then waits until the shown page has its article
 * data. `page` picks the shown page among the pager's fragments by matching ContentNo to the
 * pager's current item. Bookmark, font-size and share actions are driven through toolbar items and
 * the popups they open, and checked against NewsApp's local DB and settings.
 */
package com.raltaza.pad;

import static com.raltaza.pad.TabPageTest.click;
import static com.raltaza.pad.TabPageTest.list;
import static com.raltaza.pad.TabPageTest.menu;
import static com.raltaza.pad.TabPageTest.nav;
import static com.raltaza.pad.TabPageTest.next;
import static com.raltaza.pad.TabPageTest.popup;
import static com.raltaza.pad.TabPageTest.rows;
import static com.raltaza.pad.TabPageTest.screen;
import static com.raltaza.pad.TabPageTest.start;
import static com.raltaza.pad.TabPageTest.tap;
import static com.raltaza.pad.TabPageTest.tapRow;
import static com.raltaza.pad.TabPageTest.text;
import static com.raltaza.pad.TabPageTest.untilTabShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.raltaza.news.Drive;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The tablet article pager (TabContent) and its pages, opened from the channel page's list (D-J15, D-J18 to D-J23). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TabPageTest.TABLET)
public class TabContentTest {
	/**
	 * The link of the article 明年度總預算審查啟動, as the bookmark, share and comment checks expect it.
	 */
	static final String N1001 = "https://app.example/news/N1001";

	@Test
	public void pagerOpensOnTheTappedArticleAndHasNoAdPages() { // D-J18
		TabPage tp = start();
		tap(tp.findViewById(R.id.sliding_tabs), "即時");
		assertTrue(untilTabShown(tp, 10000));
		TabContent tc = open(tp, "臺北市公車新路線上路"); // the row after the list's ad
		// The toast counts from 1: the tapped row is the pager's page index 4, shown as 5 of 10.
		assertEquals("5 / 10", ShadowToast.getTextOfLatestToast()); // ten articles: the list's "more" entry is no page
		assertTrue(screen(tc).startsWith("即時新聞\n"));
		tc.page.setCurrentItem(5, true); // a swipe to the next one
		// Moving to index 5 shows 6 / 10 the same way.
		assertEquals("6 / 10", ShadowToast.getTextOfLatestToast());
		// Waits until page 5 has its data and its title has been filled in.
		assertTrue(Drive.until(() -> loaded(tc) && page(tc).newsTitle.getText().toString().startsWith("颱風外圍環流影響"), 10000));
	}

	@Test
	public void articleShowsItsBodyAndRelatedNewsAndOpensLinks() { // D-J19
		TabContentView v = page(open(start(), "明年度總預算審查啟動"));
		// The body is loaded with loadDataWithBaseURL, not loaded from a URL, so the HTML itself
		// is checked.
		assertTrue(shadowOf(v.mWebView).getLastLoadDataWithBaseURL().data.contains("正式展開明年度中央政府總預算審查"));
		assertTrue(Drive.visibleText(v.mRecyclerView).startsWith("相關新聞\n再生能源條例修正草案"));
		// Calling the client directly stands for a tap on a link inside the body, which opens a
		// new page with that link.
		v.mWebView.getWebViewClient().shouldOverrideUrlLoading(v.mWebView, "https://app.example/news/N1002"); // a link in the body
		assertEquals("https://app.example/news/N1002", next().getStringExtra("targetURL"));
		v.fbTalk.performClick();
		TabWebView comments = (TabWebView) Drive.follow(5000);
		// The comments page loads the fbcomments address with the article link, URL-encoded, as
		// its url parameter.
		assertEquals(NewsApp.getURLs("fbcomments") + "?url=" + Uri.encode(N1001), shadowOf(comments.mWebView).getLastLoadedUrl());
	}

	@Test
	public void fontSizeIsStoredAndAppliedToTheArticle() { // D-J20
		TabContent tc = open(start(), "明年度總預算審查啟動");
		click(tc.toolbar, R.id.newsfontsize);
		assertEquals("文字縮放\n大字\n中字\n小字\n", text(popup()));
		// Before any choice, row 1 (中字) is the one marked.
		assertTrue(rows(popup()).getChildAt(1).findViewById(R.id.pad_fontsize_radio).isSelected());
		tap(rows(popup()), "大字");
		// The choice is stored under key 0 and applied at once through a JavaScript call on the
		// body.
		assertEquals(R.id.tab_fontsize_big, NewsApp.setting().getFontSize(0));
		assertEquals("javascript:showBig();", shadowOf(page(tc).mWebView).getLastLoadedUrl());
	}

	@Test
	public void bookmarkAddsAndRemovesTheArticle() { // D-J21
		TabContent tc = open(start(), "明年度總預算審查啟動");
		click(tc.toolbar, R.id.newscollect);
		tap(rows(popup()), "收藏文章");
		assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(NewsApp.getLocalDB().collect_exists(N1001));
		// After adding, row 0 (收藏文章) shows as marked, which shows the popup reads the DB again.
		assertTrue(rows(popup()).getChildAt(0).findViewById(R.id.pad_fontsize_radio).isSelected());
		// A second tap on the same row removes the bookmark.
		tap(rows(popup()), "收藏文章");
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(NewsApp.getLocalDB().collect_exists(N1001));
	}

	@Test
	public void shareCopiesTheLinkOrOpensTheWebShare() { // D-J22
		TabContent tc = open(start(), "明年度總預算審查啟動");
		click(tc.toolbar, R.id.newsshare);
		PopupWindow share = popup();
		assertEquals("分享文章\n複製連結\nFacebook\nLINE\nGoogle+\nPlurk\nTwitter\n", text(share));
		tap(rows(share), "複製連結");
		// Copying the link closes the share popup.
		assertFalse(share.isShowing());
		assertEquals("已存入剪貼簿內", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) tc.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link carries utm parameters naming COPY as its source.
		assertEquals(N1001 + "?utm_source=COPY&utm_medium=APP&utm_campaign=SHARE", clip.getPrimaryClip().getItemAt(0).getText().toString());
		click(tc.toolbar, R.id.newsshare);
		// Facebook is not installed here, so the share goes to the web share page, with FACEBOOK
		// as its utm source.
		tap(rows(popup()), "Facebook"); // the app is not installed: its web share
		Intent web = next();
		assertEquals(TabWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.facebook.com/share.php?u=" + Uri.encode(N1001 + "?utm_source=FACEBOOK&utm_medium=APP&utm_campaign=SHARE"),
				web.getStringExtra("targetURL"));
		// back from the web share, the next share opens one page, not one more for each return
		Instrumentation back = InstrumentationRegistry.getInstrumentation();
		// Stop, restart and start stand for coming back from the web share page.
		back.callActivityOnStop(tc);
		back.callActivityOnRestart(tc);
		back.callActivityOnStart(tc);
		click(tc.toolbar, R.id.newsshare);
		tap(rows(popup()), "Facebook");
		assertEquals(TabWebView.class.getName(), next().getComponent().getClassName());
		// Exactly one start means the return did not add a second share handler.
		assertNull(Drive.nextStarted());
	}

	@Test
	public void backClosesOneArticlePageAndBackToListClosesThemAll() { // D-J23
		TabContent tc = open(start(), "明年度總預算審查啟動");
		TabContent related = openRelated(tc);
		// A page opened from related news is one step deep.
		assertEquals(1, related.PageStep);
		nav(related.toolbar).performClick();
		assertTrue(related.isFinishing() && !tc.isFinishing());
		// The nav button closes only the related page and gives its opener RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(related).getResultCode());
		related = openRelated(tc);
		click(related.toolbar, R.id.newhome);
		// newhome closes both pages at once.
		assertTrue(related.isFinishing() && tc.isFinishing());
	}

	@Test
	public void savedArticlesScreenOpensAndDeletesBookmarks() { // D-J15
		TabPage tp = start();
		TabContent tc = open(tp, "明年度總預算審查啟動");
		click(tc.toolbar, R.id.newscollect);
		tap(rows(popup()), "收藏文章");
		// Closing the article returns to the channel page, whose menu opens the saved list.
		tc.finish();
		menu(tp, "我的收藏");
		TabCollect saved = (TabCollect) Drive.follow(5000);
		assertTrue(Drive.untilListShown(saved, 5000));
		assertTrue(screen(saved).startsWith("收藏文章\n編輯\n明年度總預算審查啟動"));
		tapRow(saved.mRecyclerView, "明年度總預算審查啟動");
		assertEquals(TabContent.class.getName(), next().getComponent().getClassName());
		click(saved.toolbar, R.id.collect_edit);
		// In edit mode each row shows a tick box; ticking row 0 enables delete.
		saved.mRecyclerView.getChildAt(0).findViewById(R.id.pad_fontsize_radio).performClick();
		Drive.pump(200);
		assertTrue(saved.toolbar.getMenu().findItem(R.id.collect_delete).isEnabled());
		click(saved.toolbar, R.id.collect_delete);
		// Once the only bookmark is deleted, the list shows its empty-list text.
		assertEquals("收藏文章\n編輯\n尚無收藏文章\n", screen(saved));
		assertFalse(NewsApp.getLocalDB().collect_exists(N1001));
	}

	/** Taps a row of the shown tab and follows to the article pager it opens, its page loaded. */
	static TabContent open(TabPage tp, String title) {
		tapRow(list(tp), title);
		TabContent tc = (TabContent) Drive.follow(5000);
		// A TabContent opens before its article data arrives, so the wait checks loaded().
		assertTrue(Drive.until(() -> loaded(tc), 10000));
		return tc;
	}

	static TabContent openRelated(TabContent tc) {
		// Taps the first related-news row of the shown page and follows to the new pager it
		// starts.
		tapRow(page(tc).mRecyclerView, "再生能源條例修正草案");
		TabContent related = (TabContent) Drive.follow(5000);
		assertTrue(Drive.until(() -> loaded(related), 10000));
		return related;
	}

	/** The page now shown. */
	static TabContentView page(TabContent tc) {
		for (Fragment f : tc.getSupportFragmentManager().getFragments())
			if (f instanceof TabContentView && ((TabContentView) f).ContentNo == tc.page.getCurrentItem()) return (TabContentView) f;
		return null;
	}

	static boolean loaded(TabContent tc) {
		// bodyitem is set once the page's article data has arrived.
		return page(tc) != null && page(tc).bodyitem != null;
	}
}
