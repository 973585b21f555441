/*
 * Robolectric tests for the tablet channel page, its popups and the screens they open. `start`
 * follows Home's start-up chain through Drive.follow until a TabPage shows a tab with rows. The
 * other shared steps then find shown text, tap it as a finger would, and read the latest popup,
 * dialog or started intent. Those reads come from Robolectric's "latest" records, so each step
 * sees only what was shown or started last, and steps must run in the order the screen opens
 * things. NewsApp.setting() carries area, token and order choices between the pages a test opens.
 */
package com.raltaza.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.raltaza.add_Member_v7.Activity_ask_play_game_v7;
import com.raltaza.add_Member_v7.MainActivity_v7;
import com.raltaza.data.Itemlist;
import com.raltaza.news.Drive;
import com.raltaza.news.LocalMenu;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.news.RegistrationIntentService;
import com.raltaza.tools.json;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tablet channel page (TabPage) and its popups, reached as the launcher starts the app on a tablet (D-J1 to D-J17). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TabPageTest.TABLET)
public class TabPageTest {
	/**
	 * The smallest width of 800dp selects the tablet layout and the TabPage path in Home.
	 */
	static final String TABLET = "sw800dp-w800dp-h1280dp-mdpi";

	@Test
	public void launcherOpensTheTabletChannelPage() { // D-J1
		TabPage tp = start();
		assertEquals("即時新聞", tp.NowMenuItem.title); // the pad menu's init[0]
		String s = screen(tp);
		// Toolbar title, then the search and settings items, then the first tabs.
		assertTrue(s, s.startsWith("即時焦點\n搜尋\n設定\n焦點\n即時\n政治\n"));
		assertTrue(s, s.contains("颱風動態持續更新\n")); // the extra strip
		assertTrue(s, s.contains("明年度總預算審查啟動"));
	}

	@Test
	public void normalChannelShowsItsCategoryTabs() { // D-J2
		TabPage home = start();
		TabPage tp = channel(home, "報紙分類");
		// Picking a channel finishes the page it was picked on.
		assertTrue(home.isFinishing());
		String s = screen(tp);
		assertTrue(s, s.startsWith("政治新聞\n搜尋\n設定\n政治\n社會\n生活\n國際\n財經\n體育\n娛樂\n"));
		// A box's title comes before its news.
		assertTrue(s, s.contains("\n政治新聞\n明年度總預算審查啟動")); // the box's title, then its news
	}

	@Test
	public void realtimeTabsFollowTheOrderTheUserSets() { // D-J3
		TabPage tp = start();
		click(tp.toolbar, R.id.newstypeorder);
		PopupWindow settings = popup();
		tap(settings.getContentView(), "即時新聞類別");
		// The edit popup lists each category with a drag handle.
		assertTrue(text(popup()).startsWith("編輯類別\n關閉\n焦點\n拖曳\n即時\n拖曳\n政治\n拖曳\n社會\n"));
		// Moves item 3 (社會) to position 0, as a finished drag would.
		tp.mItemAdapter.changeItemPosition(3, 0); // the drag of 社會 to the top
		tap(popup().getContentView(), "關閉");
		// Closing settings after an order change finishes the page and starts a new one.
		tap(settings.getContentView(), "關閉"); // the page starts again
		assertTrue(tp.isFinishing());
		TabPage again = (TabPage) Drive.follow(5000);
		assertTrue(Drive.untilListShown(again, 20000));
		// 社會 now leads and the rest keep their order.
		assertTrue(screen(again).startsWith("即時焦點\n搜尋\n設定\n社會\n焦點\n即時\n政治\n生活\n"));
	}

	@Test
	public void localChannelAsksForAnAreaFirst() { // D-J4
		TabPage tp = channel(start(), "在地新聞");
		// With no area stored, the local channel starts LocalMenu for a result first.
		Intent pick = next();
		assertEquals(LocalMenu.class.getName(), pick.getComponent().getClassName());
		Activity areas = Drive.start(pick);
		assertTrue(Drive.untilListShown(areas, 10000));
		tap(areas.getWindow().getDecorView(), "臺中市");
		areas.onBackPressed();
		// Tapping 臺中市 already stored the area, so even a cancelled result opens that area's news.
		shadowOf(tp).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertTrue(Drive.untilListShown(tp, 20000));
		assertTrue(screen(tp).startsWith("臺中市要聞\n搜尋\n設定\n要聞\n生活\n"));
	}

	@Test
	public void backingOutOfTheAreaPageBeforeAnAreaShowsLeavesItClosed() {
		TabPage tp = channel(start(), "在地新聞");
		// Cancelled before any area was picked: the page starts nothing more.
		shadowOf(tp).receiveResult(next(), Activity.RESULT_CANCELED, null);
		Drive.pump(300);
		assertNull(Drive.nextStarted());
	}

	@Test
	public void historyChannelListsTheArticlesReadToday() { // D-J5
		TabPage tp = start();
		tapRow(list(tp), "明年度總預算審查啟動");
		// Opening and closing an article records it as read.
		Drive.follow(5000).finish();
		TabPage history = channel(tp, "閱讀紀錄");
		String s = screen(history);
		assertTrue(s, s.contains("\n明年度總預算審查啟動"));
		// The history channel has seven pages.
		assertEquals(7, history.page.getAdapter().getCount());
	}

	@Test
	public void liveChannelOpensWithoutTabs() { // D-J6
		TabPage tp = channel(start(), "直播");
		Drive.pump(1000);
		// The live channel never sets a pager adapter, so the only text on screen is the
		// toolbar's.
		assertNull(tp.page.getAdapter());
		assertEquals("搜尋\n設定\n", screen(tp));
	}

	@Test
	public void extraStripOpensTheTabletArticlePager() { // D-J7, on the local channel
		// Storing an area first keeps the channel from asking for one.
		NewsApp.setting().setLocalMenu("taipei");
		TabPage tp = channel(start(), "在地新聞");
		assertTrue(Drive.until(() -> tp.extraview.isShown(), 10000));
		tap(tp.extraview, "颱風動態持續更新");
		Activity article = Drive.follow(5000);
		assertTrue(article instanceof TabContent);
		assertTrue(Drive.until(() -> screen(article).contains("颱風外圍環流影響"), 10000));
	}

	@Test
	public void tappingTheShownTabScrollsUpAndAnotherTabSwitches() { // D-J8
		TabPage tp = start();
		RecyclerView rv = list(tp);
		rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
		Drive.pump(300);
		// Scrolled to the last row, the first visible row is past the top.
		assertTrue(first(rv) > 0);
		tap(tp.findViewById(R.id.sliding_tabs), "焦點");
		Drive.pump(300);
		// Tapping the tab already shown scrolls its list back to the top.
		assertEquals(0, first(rv));
		tap(tp.findViewById(R.id.sliding_tabs), "政治");
		assertTrue(untilTabShown(tp, 10000));
		// 政治 is tab 2, and its list shows its own news.
		assertEquals(2, tp.page.getCurrentItem());
		assertEquals("政治新聞", tp.ToolbarTitleView.getText().toString());
		assertTrue(Drive.visibleText(list(tp)).contains("地方選舉登記日程公布"));
	}

	@Test
	public void channelMenuMarksTheChannelAndRunsCommands() { // D-J9
		TabPage tp = start();
		nav(tp.toolbar).performClick();
		Drive.pump(200);
		PopupWindow menu = popup();
		assertEquals("即時新聞\n在地新聞\n報紙分類\n新聞專題\n直播\n閱讀紀錄\n我要爆料\n我的收藏\n集點活動\n設定\n", text(menu));
		RecyclerView rows = menu.getContentView().findViewById(R.id.recyclerView);
		// Row 0, the channel now shown, is marked.
		assertTrue(rows.getChildAt(0).isSelected());
		tap(menu.getContentView(), "即時新聞");
		Drive.pump(300);
		// Picking the channel already shown starts nothing.
		assertNull(Drive.nextStarted());
		tap(menu.getContentView(), "設定");
		Drive.pump(300);
		// 設定 closes the menu and opens the settings popup in its place.
		assertFalse(menu.isShowing());
		assertTrue(text(popup()).startsWith("設定\n關閉\n推播通知\n"));
	}

	@Test
	public void hotKeywordSearchOpensTheResults() { // D-J10
		TabPage tp = start();
		click(tp.toolbar, R.id.newssearch);
		// The search popup fills once its hot keywords arrive, so the wait polls for its title.
		assertTrue(Drive.until(() -> text(popup()).startsWith("新聞搜尋\n"), 10000));
		PopupWindow search = popup();
		assertTrue(text(search).contains("\n能源\n交通\n房市\n颱風\n"));
		tap(search.getContentView(), "颱風");
		Activity more = Drive.follow(5000);
		assertTrue(more instanceof TabMore);
		// Picking a keyword closes the popup and opens the results screen.
		assertFalse(search.isShowing());
		assertTrue(Drive.untilListShown(more, 10000));
		assertTrue(screen(more).startsWith("新聞搜尋\n「颱風」的搜尋結果\n颱風外圍環流影響"));
	}

	@Test
	public void voiceSearchSearchesForTheSpokenWords() { // D-J11
		TabPage tp = start();
		click(tp.toolbar, R.id.newssearch);
		assertTrue(Drive.until(() -> text(popup()).startsWith("新聞搜尋\n"), 10000));
		tap(popup().getContentView(), "語音");
		Drive.pump(200);
		Intent speech = next();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		// The recogniser answers with a list of guesses; only the first, 房市, becomes the search
		// word.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("房市", "坊市")));
		shadowOf(tp).receiveResult(speech, Activity.RESULT_OK, heard);
		Activity more = Drive.follow(5000);
		// The search word travels as the t2 extra.
		assertEquals("房市", more.getIntent().getStringExtra("t2"));
		assertTrue(Drive.untilListShown(more, 10000));
		assertTrue(screen(more).contains("「房市」的搜尋結果"));
	}

	@Test
	public void settingsPopupShowsVersionAndPrivacyAndTurnsPushOn() throws Exception { // D-J12
		TabPage tp = start();
		click(tp.toolbar, R.id.newstypeorder);
		PopupWindow settings = popup();
		assertEquals("設定\n關閉\n推播通知\n即時新聞類別\n自訂在地新聞\n操作指南\n版本\n隱私權\n", text(settings));
		tap(settings.getContentView(), "版本");
		Drive.pump(200);
		// The version toast joins versionName and versionCode with a dot.
		assertEquals(NewsApp.versionName + "." + NewsApp.versionCode, ShadowToast.getTextOfLatestToast());
		tap(settings.getContentView(), "隱私權");
		WebView privacy = popup().getContentView().findViewById(R.id.newsBody);
		assertEquals(NewsApp.getURLs("privacy"), shadowOf(privacy).getLastLoadedUrl());
		Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer"); // kept from earlier tests' app
		enqueuers.setAccessible(true);
		((Map<?, ?>) enqueuers.get(null)).clear();
		tap(settings.getContentView(), "推播通知");
		JobScheduler jobs = (JobScheduler) tp.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Turning push on queues job 1001 with the JobScheduler.
		assertNotNull(jobs.getPendingJob(1001)); // the registration work, run here as the host would
		Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
		work.setAccessible(true);
		// onHandleWork is protected, so it is called through reflection with status 1, as if the
		// queued job ran.
		work.invoke(Robolectric.buildService(RegistrationIntentService.class).create().get(), new Intent().putExtra("status", 1));
		Drive.pump(300);
		// The sent-token flag at key 0 becomes 1, and row 0 (推播通知) then shows as on.
		assertEquals(1, NewsApp.setting().getSentToken(0));
		RecyclerView rows = settings.getContentView().findViewById(R.id.recyclerView);
		assertTrue(rows.getChildAt(0).findViewById(R.id.pad_fontsize_radio).isSelected());
	}

	@Test
	public void tutorialShowsOnTheFirstRunOnly() { // D-J13
		NewsApp.teach("{}"); // none seen: Home fetches them
		TabPage tp = start();
		PopupWindow guide = popup();
		assertTrue(guide.isShowing());
		// A non-null token means the popup is shown on the page's window.
		assertNotNull(((WindowManager.LayoutParams) guide.getContentView().getRootView().getLayoutParams()).token); // on the page's window
		assertEquals("操作指南\n關閉\n", text(guide));
		ViewPager pictures = guide.getContentView().findViewById(R.id.subviewpager);
		// Three pictures plus two wrap-around copies give five pages; page 1 is the first real
		// picture.
		assertEquals(3 + 2, pictures.getAdapter().getCount()); // pic_first, wrapped
		assertEquals(1, pictures.getCurrentItem());
		leave(tp);
		TabPage again = start();
		// The same latest popup means the second start showed no new guide.
		assertSame(guide, popup());
		click(again.toolbar, R.id.newstypeorder);
		tap(popup().getContentView(), "操作指南");
		pictures = popup().getContentView().findViewById(R.id.subviewpager);
		// The guide from settings uses the pic_detail list: four pictures, five plus wrap is six
		// pages.
		assertEquals(4 + 2, pictures.getAdapter().getCount()); // pic_detail
	}

	@Test
	public void guideWithoutPicturesOpensEmpty() {
		NewsApp.teach("{\"pic_first\":[\"guide-first-1\"]}"); // an older teaching list, without pic_detail
		TabPage tp = start();
		click(tp.toolbar, R.id.newstypeorder);
		tap(popup().getContentView(), "操作指南");
		ViewPager pictures = popup().getContentView().findViewById(R.id.subviewpager);
		// With no pic_detail list, the pager has no pages and no wrap-around copies.
		assertEquals(0, pictures.getAdapter().getCount());
	}

	@Test
	public void newsTipIsSentWithAPhoto() throws Exception { // D-J14
		TabPage tp = start();
		menu(tp, "我要爆料");
		PopupWindow form = popup();
		// The nanoTime suffix makes the text unique, so this test's upload can be told from
		// earlier ones.
		String tip = "flooded crossing " + System.nanoTime();
		((EditText) form.getContentView().findViewById(R.id.opinion_content)).setText(tip);
		pickFile(tp, form, R.id.opinion_photo, "tip.png", 2048);
		assertEquals("tip.png", ((TextView) form.getContentView().findViewById(R.id.opinion_file)).getText().toString());
		tap(form.getContentView(), "送出");
		assertTrue(Drive.until(() -> "爆料已送出，感謝您的提供".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(form.isShowing());
		// After sending, a fresh, empty form replaces the old one.
		assertNotSame(form, popup()); // a fresh form
		assertTrue(popup().isShowing());
		File stored = null;
		// The news server keeps each upload in its own folder with a fields.json of the form
		// fields; the folder comes from a system property, with a default.
		for (File f : new File(System.getProperty("newsserver.uploads", "/tmp/newsserver-uploads")).listFiles()) {
			File fields = new File(f, "fields.json");
			if (fields.exists() && new String(Files.readAllBytes(fields.toPath()), "UTF-8").contains(tip)) stored = f;
		}
		// The file arrives whole: 2048 bytes sent, 2048 stored.
		assertEquals(2048, new File(stored, "tip.png").length());
	}

	@Test
	public void newsTipRefusesFilesOverTwentyFiveMegabytes() throws Exception {
		TabPage tp = start();
		menu(tp, "我要爆料");
		PopupWindow form = popup();
		// 26 × 1024 × 1024 = 27,262,976 bytes, above the 25 MB limit.
		pickFile(tp, form, R.id.opinion_video, "big.mp4", 26L * 1024 * 1024);
		assertEquals("僅接受25M的檔案", ShadowToast.getTextOfLatestToast());
		// A refused file leaves the file label empty.
		assertEquals("", ((TextView) form.getContentView().findViewById(R.id.opinion_file)).getText().toString());
	}

	@Test
	public void slotGameInvitesOnTheRealtimeChannelAndOpensFromTheMenu() { // D-J16
		leave(start()); // the first run shows the tutorial instead
		TabPage tp = start();
		// From the second start on, the realtime channel invites the user to the game.
		assertEquals(Activity_ask_play_game_v7.class.getName(), next().getComponent().getClassName());
		menu(tp, "集點活動");
		assertEquals(MainActivity_v7.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void backAsksBeforeLeavingAndAFailedListOffersRetry() { // D-J17
		TabPage home = start();
		TabPage tp = channel(home, "報紙分類");
		leave(tp);
		assertTrue(home.isFinishing() && tp.isFinishing());
		// Leaving both pages sets the app's path back to NOT_OPEN.
		assertEquals("NOT_OPEN", NewsApp.NowPath);
		NewsApp.setting().setLocalMenu("atlantis"); // an area the server no longer has
		TabPage local = channel(start(), "在地新聞");
		Dialog retry = dialog("網路無法存取，是否再嘗試連線網路?");
		tap(retry.getWindow().getDecorView(), "重試");
		// Retrying asks for the stored area's news again, fails again and shows a new dialog.
		Dialog again = dialog("網路無法存取，是否再嘗試連線網路?"); // the area's list again, not the area list
		assertNotSame(retry, again);
		tap(again.getWindow().getDecorView(), "離開");
		// 離開 closes the local channel.
		assertTrue(local.isFinishing());
	}

	@Test
	public void boxListShowsTitledBoxesAndOpensTheirItems() { // D-J24
		TabPage tp = channel(start(), "新聞專題");
		String s = Drive.visibleText(list(tp));
		assertTrue(s, s.startsWith("台股早盤上漲百點"));
		assertTrue(s, s.contains("\n能源\nMore\n再生能源條例修正草案"));
		// Boxes with no news are skipped, so their titles never appear.
		assertFalse(s, s.contains("匯率")); // a box without news gets no row
		ImageView picture = list(tp).getChildAt(0).findViewById(R.id.newsImage);
		// The row first shows the news_notphoto placeholder; the wait holds until another picture
		// replaces it.
		assertTrue(Drive.until(() -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.news_notphoto, 10000)); // the server's picture
		tapRow(list(tp), "再生能源條例修正草案");
		Intent article = next();
		assertEquals(TabContent.class.getName(), article.getComponent().getClassName());
		// The tapped article is the first of its box.
		assertEquals(0, article.getIntExtra("ContentNo", -1));
		// The list sent holds the box's four articles; its More entry is not one of them.
		assertEquals(4, json.DeserializeObject(article.getStringExtra("ContentList"), Itemlist.class).items.length); // the 能源 box's articles, not its More
		tap(list(tp), "More");
		Activity more = Drive.follow(5000);
		assertTrue(more instanceof TabMore);
		assertTrue(Drive.untilListShown(more, 10000));
		assertTrue(screen(more).contains("智慧電表普及率提高"));
	}

	// ---- shared steps

	/** Home's start-up chain, as the launcher starts it, up to the tablet channel page it opens. */
	static TabPage start() {
		Activity a = Drive.launch();
		while (!(a instanceof TabPage)) assertNotNull(a = Drive.follow(30000));
		// The page counts as ready only when the shown tab's list has rows.
		assertTrue(untilTabShown((TabPage) a, 30000));
		return (TabPage) a;
	}

	/** Picks a channel in the menu and follows to its page. */
	static TabPage channel(TabPage tp, String title) {
		menu(tp, title);
		Activity a = Drive.follow(5000);
		// The live channel has no tabs and the local one first asks for an area, so neither is
		// waited on.
		if (!title.equals("直播") && !title.equals("在地新聞")) assertTrue(untilTabShown((TabPage) a, 20000));
		return (TabPage) a;
	}

	/** Pumps until the list of the tab now shown has rows; the pager's next tab may fill first. */
	static boolean untilTabShown(TabPage tp, long timeoutMs) {
		// list() is null until the shown tab's fragment exists, so both checks are polled.
		return Drive.until(() -> list(tp) != null && list(tp).getChildCount() > 0, timeoutMs);
	}

	static void menu(TabPage tp, String row) {
		nav(tp.toolbar).performClick();
		Drive.pump(200);
		// The row is found in the popup the nav button just opened.
		tap(popup().getContentView(), row);
	}

	/** Back, and "離開" in the dialog it asks. */
	static void leave(TabPage tp) {
		tp.onBackPressed();
		// 離開 in the exit dialog is the button that closes the page.
		tap(dialog("是否確定離開範例新聞APP?").getWindow().getDecorView(), "離開");
	}

	static Dialog dialog(String message) {
		assertTrue(Drive.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Drive.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message), 10000));
		return ShadowDialog.getLatestDialog();
	}

	/** Picks a file of this size in the news-tip form, as the system picker answers. */
	static void pickFile(TabPage tp, PopupWindow form, int button, String name, long size) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// setLength gives the file its size with no data written.
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(size); }
		form.getContentView().findViewById(button).performClick();
		Intent picker = next();
		// The picker intent is answered with the file's URI, as the system picker would.
		shadowOf(tp).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Drive.pump(300);
	}

	static Intent next() {
		Intent[] next = new Intent[1];
		// Takes any started intent, implicit ones included.
		assertTrue(Drive.until(() -> (next[0] = Drive.nextStarted()) != null, 10000));
		return next[0];
	}

	static PopupWindow popup() {
		// The app's most recent popup, even one already dismissed.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static RecyclerView rows(PopupWindow p) {
		return p.getContentView().findViewById(R.id.recyclerView);
	}

	static String text(PopupWindow p) {
		return Drive.visibleText(p.getContentView());
	}

	static String screen(Activity a) {
		return Drive.visibleText(a.getWindow().getDecorView());
	}

	static View nav(Toolbar t) {
		// The navigation button is the toolbar's first ImageButton child; null if it has none.
		for (int i = 0; i < t.getChildCount(); i++) if (t.getChildAt(i) instanceof ImageButton) return t.getChildAt(i);
		return null;
	}

	static void click(Toolbar t, int item) {
		// The pump lets the item's popup or screen appear before the next step.
		t.findViewById(item).performClick();
		Drive.pump(200);
	}

	/** The list of the tab now shown. */
	static RecyclerView list(TabPage tp) {
		for (Fragment f : tp.getSupportFragmentManager().getFragments())
			if (f instanceof TabView && ((TabView) f).CateItemNo == tp.page.getCurrentItem()) return ((TabView) f).mRecyclerView;
		return null;
	}

	static int first(RecyclerView rv) {
		return ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
	}

	/** Taps the row whose title starts so, scrolling the list to it. */
	static void tapRow(RecyclerView rv, String title) {
		// Scrolls in steps of three positions until the row shows: with 10 items it tries 0, 3, 6
		// and 9, and stops early once the title is found.
		for (int i = 0; find(rv, title, true) == null && i < rv.getAdapter().getItemCount(); i += 3) {
			rv.scrollToPosition(i);
			Drive.pump(100);
		}
		// If the row never showed, find gives null and tap fails its assertion.
		tap(find(rv, title, true));
	}

	static void tap(View root, String text) {
		tap(find(root, text, false));
	}

	/** Taps a shown text as a finger does: its row in a list, or the nearest view that takes clicks. */
	static void tap(View v) {
		assertNotNull(v);
		// Walks from the view up through its ancestors, stopping at the first that can take the
		// tap.
		for (; v.getParent() instanceof View; v = (View) v.getParent()) {
			// A row inside an AdapterView is tapped as an item click with its position and id, not
			// as a view click.
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> l = (AdapterView<?>) v.getParent();
				int pos = l.getPositionForView(v);
				l.performItemClick(v, pos, l.getItemIdAtPosition(pos));
				Drive.pump(200);
				return;
			}
			// Otherwise the first view with a click listener is clicked.
			if (v.hasOnClickListeners()) {
				v.performClick();
				Drive.pump(200);
				return;
			}
		}
		// Reached when no view on the way up takes a tap.
		throw new AssertionError("nothing to tap");
	}

	static View find(View v, String text, boolean prefix) {
		// A hidden view hides its whole subtree, so no hidden text is ever matched.
		if (!v.isShown()) return null;
		if (v instanceof TextView) {
			// Text is trimmed, then matched exactly, or by its start when prefix is true.
			String t = ((TextView) v).getText().toString().trim();
			if (prefix ? t.startsWith(text) : t.equals(text)) return v;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, prefix);
				if (f != null) return f;
			}
		return null;
	}
}
