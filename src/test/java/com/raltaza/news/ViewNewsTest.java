/*
 * Robolectric tests for the phone channel screen, reached the way the app reaches it. Drive.launch
 * starts Home, `next` pumps until the app asks to start ViewNews, and the test then builds that
 * activity from the captured intent, because a started activity is only recorded, not created. The
 * stored answers set by promptsAnswered, and the menu and region in NewsApp.setting(), are shared
 * state that each test sets before building the screen. waitTabs must come before any tab, page or
 * title check, since those exist only once the channel's categories have arrived.
 */
package com.raltaza.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.function.BooleanSupplier;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.raltaza.add_Member_v7.Activity_add_member_main_v7;
import com.raltaza.add_Member_v7.Activity_ask_continue_game_v7;
import com.raltaza.add_Member_v7.Activity_ask_like_view_type;
import com.raltaza.add_Member_v7.Activity_ask_play_game_v7;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import tools.SP;

/** The channel screen (ViewNews through ChannelBase), reached through Home's start-up chain. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewNewsTest {

	/**
	 * Uses only the channel that openChannel reaches, with no drawer or menu change.
	 */
	@Test
	public void tabsShowTheChannelsCategoriesEachAsItsPage() {
		ViewNews vn = openChannel().get();
		assertEquals("即時焦點", title(vn));
		assertEquals("焦點\n即時\n政治\n社會\n生活\n國際\n財經\n體育\n娛樂\n3C\n影音\n圖輯\n網頁\n", Drive.visibleText(vn.findViewById(R.id.sliding_tabs)));
		// The pager opens at 13 tabs × 20 = 260, so tab k sits at page 260 + k. That is why 即時 (k
		// = 1) is page 261, 圖輯 (k = 11) is 271 and 網頁 (k = 12) is 272.
		assertEquals(13 * 20, vn.page.getCurrentItem());
		// page() finds the fragment by the tag the pager adapter gives it, so a page is found only
		// once the pager has created it.
		assertTrue(page(vn, 260) instanceof BoxListPage);
		tapTab(vn, "即時");
		assertTrue(page(vn, 261) instanceof CatePage);
		tapTab(vn, "圖輯");
		assertTrue(page(vn, 271) instanceof BoxGridPage);
		tapTab(vn, "網頁");
		// The 網頁 tab's fragment view is a WebView, so its Robolectric shadow records the URL it
		// loaded.
		assertEquals("https://app.example/special", shadowOf((WebView) page(vn, 272).getView()).getLastLoadedUrl());
	}

	@Test
	public void failedChannelRequestOffersRetryAndLeave() {
		promptsAnswered();
		Drive.launch();
		// The intent is captured before the menu is changed, so the activity built from it reads
		// the altered menu when it requests the channel.
		Intent it = next(ViewNews.class);
		// the stored menu names a channel the server does not know
		NewsApp.menu(NewsApp.setting().getLeftMenu().replace("/channel/realtime", "/channel/nosuch"));
		ViewNews vn = Robolectric.buildActivity(ViewNews.class, it).setup().get();
		// The first channel request fails, and the screen answers with the retry dialog.
		assertTrue(Drive.until(() -> ShadowDialog.getLatestDialog() != null, 20000));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("每日新聞\n網路無法存取，是否再嘗試連線網路?\n離開\n重試\n", Drive.visibleText(d.getWindow().getDecorView()));
		// dialogYes is the retry button; the menu still names the unknown channel, so the retry
		// fails again and a new dialog replaces this one.
		d.findViewById(R.id.dialogYes).performClick();
		assertTrue(Drive.until(() -> ShadowDialog.getLatestDialog() != d, 20000));
		assertFalse(d.isShowing());
		// dialogNo on the second dialog leaves the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogNo).performClick();
		assertTrue(vn.isFinishing());
		// No categories ever arrived, so the tab adapter was never set.
		assertNull(vn.ada);
	}

	@Test
	public void liveChannelIsOneGridPage() {
		// Drawer row 5 opens the live channel.
		ViewNews vn = drawerTo(openChannel().get(), 5).get();
		assertEquals("直播", title(vn));
		assertTrue(page(vn, 0) instanceof BoxGridPage);
		// A single grid page at position 0 and an empty tab strip mean the channel has no category
		// tabs.
		assertEquals("", Drive.visibleText(vn.findViewById(R.id.sliding_tabs)));
		// No banner view is added to the ad container on this channel.
		assertEquals(0, ((ViewGroup) vn.findViewById(R.id.ad_rl)).getChildCount());
	}

	@Test
	public void localChannelAsksForARegionThenShowsItsNews() {
		ViewNews vn = openChannel().get();
		openDrawer(vn);
		// Drawer row 4 opens a new ViewNews, which in turn starts LocalMenu for a result.
		tapRow(vn.mDrawerList, 4);
		ActivityController<ViewNews> local = Robolectric.buildActivity(ViewNews.class, next(ViewNews.class)).setup();
		Intent pick = next(LocalMenu.class);
		assertEquals("https://app.newsportal.example/newsapi/v7/channel/local", pick.getStringExtra("dataurl"));
		// left before the regions arrived: the channel stays and does not ask again
		shadowOf(local.get()).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertFalse(local.get().isFinishing());
		// A null here means cancelling the region pick started no screen, not even LocalMenu
		// again.
		assertNull(nextScreen());
		LocalMenu lm = Robolectric.buildActivity(LocalMenu.class, pick).setup().get();
		assertTrue(Drive.untilListShown(lm, 20000));
		assertEquals("選擇地區\n說明\n臺北市\n新北市\n臺中市\n臺南市\n高雄市\n花蓮縣\n", Drive.visibleText(lm.getWindow().getDecorView()));
		// Once the list shows, the stored region reads taipei; tapping row 2, the third region
		// 臺中市, stores taichung.
		assertEquals("taipei", NewsApp.setting().getLocalMenu());
		tapRow(lm.listView, 2);
		assertEquals("taichung", NewsApp.setting().getLocalMenu());
		shadowOf(lm).clickMenuItem(R.id.newshelp);
		// The help item opens the tutorial with showtype 4.
		assertEquals(4, next(Tutorial.class).getIntExtra("showtype", -1));
		shadowOf(lm).clickMenuItem(android.R.id.home);
		assertTrue(lm.isFinishing());
		// LocalMenu's own result code is passed back to the waiting channel, which then finishes
		// and starts itself again.
		shadowOf(local.get()).receiveResult(pick, shadowOf(lm).getResultCode(), null);
		assertTrue(local.get().isFinishing());
		ViewNews again = waitTabs(Robolectric.buildActivity(ViewNews.class, next(ViewNews.class)).setup()).get();
		assertEquals("臺中市要聞", title(again));
		assertEquals("要聞\n生活\n", Drive.visibleText(again.findViewById(R.id.sliding_tabs)));
		assertTrue(Drive.until(() -> Drive.visibleText(again.page).contains("臺中捷運延伸線動工"), 20000)); // the next tab may fill first
		// a stored region the server does not answer: the retry asks again for the stored region
		NewsApp.setting().setLocalMenu("nosuch");
		ViewNews failed = Robolectric.buildActivity(ViewNews.class, again.getIntent()).setup().get();
		assertTrue(Drive.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
		// The region is restored after the failure but before the retry, so the retry's success
		// shows that it reads the stored region at the time of the retry.
		NewsApp.setting().setLocalMenu("taichung");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogYes).performClick();
		// ada is set only when the retried request succeeds.
		assertTrue(Drive.until(() -> failed.ada != null, 20000));
		assertEquals("臺中市要聞", title(failed));
	}

	@Test
	public void tabChangeRetitlesAndReloadsBannerExtraAndFullPageAd() {
		ViewNews vn = openChannel().get();
		// The banner view and the extra panel's adapter are captured before the tab change, so the
		// asserts can tell they were replaced.
		View banner = ((ViewGroup) vn.findViewById(R.id.ad_rl)).getChildAt(0);
		Object extra = vn.extrapage.eda;
		tapTab(vn, "政治");
		assertEquals(262, vn.page.getCurrentItem());
		// tabIndex follows the pager position: 政治 is tab 2, at 260 + 2.
		assertEquals(262, vn.tabIndex);
		assertEquals("政治新聞", title(vn));
		assertTrue(find(vn.findViewById(R.id.sliding_tabs), "政治").isSelected());
		assertNotSame(banner, ((ViewGroup) vn.findViewById(R.id.ad_rl)).getChildAt(0));
		assertTrue(Drive.until(() -> vn.extrapage.eda != null && vn.extrapage.eda != extra, 10000));
		// mDialog, the full-page ad by the test's name, is set only after the change, so the wait
		// polls for it.
		assertTrue(Drive.until(() -> vn.mDialog != null, 10000));
	}

	@Test
	public void extraPanelShowsTheServersLinksInTurnAndOpensThem() {
		ViewNews vn = openChannel().get();
		View panel = vn.findViewById(R.id.extra_panel_line);
		assertTrue(Drive.until(() -> panel.isShown() && vn.extrapage.eda != null, 10000));
		// The extra panel holds three pages.
		assertEquals(3, vn.extrapage.getAdapter().getCount());
		// With no touch, the panel moves on to page 1 by itself.
		assertTrue(Drive.until(() -> vn.extrapage.getCurrentItem() == 1, 10000));
		tap(find(vn.extrapage, "季後賽戰況"));
		Intent it = nextScreen();
		assertEquals(ContentPage.class.getName(), it.getComponent().getClassName());
		// The article opens at index 1 of the list it is sent, and that list carries the tapped
		// title.
		assertEquals(1, it.getIntExtra("ContentNo", -1));
		assertTrue(it.getStringExtra("ContentList").contains("季後賽戰況"));
	}

	@Test
	public void toolbarOpensSearchAndSettingsAndRestartsOnReturn() {
		ActivityController<ViewNews> vc = openChannel();
		ViewNews vn = vc.get();
		find(vn.mToolbar, "搜尋").performClick();
		assertEquals(SearchPage.class.getName(), nextScreen().getComponent().getClassName());
		find(vn.mToolbar, "類別設定").performClick();
		Intent set = nextScreen();
		assertEquals(SettingIcon.class.getName(), set.getComponent().getClassName());
		assertEquals("設定", set.getStringExtra("ChannelName"));
		// A RESULT_OK from settings makes the channel finish and start itself again.
		shadowOf(vn).receiveResult(set, Activity.RESULT_OK, null);
		assertTrue(vn.isFinishing());
		Intent again = nextScreen();
		assertEquals(vn.getIntent().getComponent(), again.getComponent());
		// The restart names the same activity and carries ChannelNo 2.
		assertEquals(2, again.getIntExtra("ChannelNo", -1));
	}

	@Test
	public void bottomBannerIsRequestedAndStaysHiddenWithoutAd() {
		ViewNews vn = openChannel().get();
		ViewGroup ad = vn.findViewById(R.id.ad_rl);
		assertEquals(1, ad.getChildCount());
		// The banner is an AdManagerAdView added as the container's only child.
		assertTrue(ad.getChildAt(0) instanceof AdManagerAdView);
		// No ad is served here, so the flag stays false and the banner row and its close button
		// stay GONE.
		assertFalse(vn.AdViewShow);
		assertEquals(View.GONE, vn.findViewById(R.id.ad_r33).getVisibility());
		assertEquals(View.GONE, vn.findViewById(R.id.iv_clear).getVisibility());
	}

	@Test
	public void promptsOnResumeComeOneAtATimeInOrder() {
		// each prompt's answer is stored as its screen (issue 8's) stores it; here an install that asked to join
		// the game before the continue-game prompt existed
		SP sp = new SP(RuntimeEnvironment.getApplication());
		// Stored before launch, so the join-game prompt is already answered when the channel first
		// resumes.
		sp.set_last_ask_join_game();
		Drive.launch();
		ActivityController<ViewNews> vc = Robolectric.buildActivity(ViewNews.class, next(ViewNews.class)).setup();
		// Reading the tutorial has not been recorded yet, so the tutorial comes first.
		assertEquals(Tutorial.class.getName(), nextName());
		NewsApp.setting().setReadTutorial(true);
		// Each resume starts at most one prompt: the first whose answer is not yet stored.
		assertEquals(Activity_ask_continue_game_v7.class.getName(), resume(vc));
		// The prompt just shown is answered, so the next resume moves on to the next prompt.
		sp.ask_continue_game(0);
		// a day later, the join-game prompt may come again
		RuntimeEnvironment.getApplication().getSharedPreferences("global", 0).edit().putLong("ask_join_game", 1).commit();
		assertEquals(Activity_ask_play_game_v7.class.getName(), resume(vc));
		sp.set_last_ask_join_game();
		assertEquals(Activity_add_member_main_v7.class.getName(), resume(vc));
		sp.set_last_ask_join_member();
		assertEquals(Activity_ask_like_view_type.class.getName(), resume(vc));
		sp.set_view_type("big");
		// mBKDialog stays null while any prompt is still due.
		assertNull(vc.get().mBKDialog);
		// With every prompt answered, the resume starts no screen and nextName gives null after
		// its 5 s wait; mBKDialog is set instead.
		assertNull(resume(vc));
		assertNotNull(vc.get().mBKDialog);
	}

	@Test
	public void backAsksBeforeLeaving() {
		ViewNews vn = openChannel().get();
		vn.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("晨光新聞\n是否確定離開晨光新聞APP?\n離開\n繼續\n", Drive.visibleText(d.getWindow().getDecorView()));
		// dialogYes continues: the dialog closes and the screen stays.
		d.findViewById(R.id.dialogYes).performClick();
		assertFalse(d.isShowing());
		assertFalse(vn.isFinishing());
		vn.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogNo).performClick();
		assertTrue(vn.isFinishing());
	}

	// ---- helpers, also used by ChannelDrawerTest and CatePageTest ----

	/** The prompts on resume answered before, so that the channel opens with none. */
	static void promptsAnswered() {
		// Marks every prompt that onResume checks as read or answered, so the channel opens with
		// none.
		NewsApp.setting().setReadTutorial(true);
		SP sp = new SP(RuntimeEnvironment.getApplication());
		sp.set_last_ask_join_game();
		sp.ask_continue_game(0);
		sp.set_last_ask_join_member();
		sp.set_view_type("small");
	}

	/** Home's start-up chain up to the channel page it opens, with its tabs loaded. */
	static ActivityController<ViewNews> openChannel() {
		promptsAnswered();
		Drive.launch();
		// promptsAnswered runs before launch so that no prompt is started ahead of the channel.
		return waitTabs(Robolectric.buildActivity(ViewNews.class, next(ViewNews.class)).setup());
	}

	static ActivityController<ViewNews> waitTabs(ActivityController<ViewNews> c) {
		// ada is set once the channel's categories arrive.
		assertTrue(Drive.until(() -> c.get().ada != null, 20000));
		// The short pump lets the pager lay out and create its pages.
		Drive.pump(300);
		return c;
	}

	/** Pumps until the app starts cls; the intent, for the host to start it. */
	static Intent next(Class<? extends Activity> cls) {
		Intent[] it = new Intent[1];
		// nextScreen drains the started intents one by one, and starts of other classes are
		// dropped; the assert message names the class that never came.
		assertTrue(cls.getSimpleName(), Drive.until(() -> (it[0] = nextScreen()) != null && it[0].getComponent().getClassName().equals(cls.getName()), 30000));
		return it[0];
	}

	/** The next screen of the app started, passing over pages opened in the browser. */
	static Intent nextScreen() {
		Intent it;
		while ((it = Drive.nextStarted()) != null && it.getComponent() == null) ;
		// Null once no started intent is left.
		return it;
	}

	static String nextName() {
		Intent[] it = new Intent[1];
		// Waits up to 5 s; a null result means nothing was started in that time.
		Drive.until(() -> (it[0] = nextScreen()) != null, 5000);
		return it[0] == null ? null : it[0].getComponent().getClassName();
	}

	static String resume(ActivityController<ViewNews> vc) {
		// Pausing first makes resume() go through onResume again, where the prompts are checked.
		vc.pause().resume();
		return nextName();
	}

	/** The channel the drawer's row pos opens, with its tabs loaded. */
	static ActivityController<ViewNews> drawerTo(ChannelBase from, int pos) {
		openDrawer(from);
		tapRow(from.mDrawerList, pos);
		return waitTabs(Robolectric.buildActivity(ViewNews.class, next(ViewNews.class)).setup());
	}

	/** Taps the hamburger; the drawer slides in as frames are drawn. */
	static void openDrawer(ChannelBase a) {
		// The hamburger is the toolbar's ImageButton, so every ImageButton child is clicked.
		for (int i = 0; i < a.mToolbar.getChildCount(); i++) {
			if (a.mToolbar.getChildAt(i) instanceof ImageButton) a.mToolbar.getChildAt(i).performClick();
		}
		assertTrue(frames(a, () -> a.mDrawerLayout.isDrawerOpen(a.mDrawerList)));
	}

	/** Pumps and draws frames (which run scrolls and view animations) until cond holds; false after 10 s. */
	static boolean frames(Activity a, BooleanSupplier cond) {
		View d = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the activity must be set up before
		// this runs.
		Canvas c = new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888));
		return Drive.until(() -> {
			// a frame's drawing time, which the host's window sets before it draws
			ReflectionHelpers.setField(ReflectionHelpers.getField(d, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			// Drawing a frame is what advances scrolls and view animations under Robolectric.
			d.draw(c);
			return cond.getAsBoolean();
		}, 10000);
	}

	/** A tap on v, taken by v or the first of its parents that takes clicks. */
	static void tap(View v) {
		while (!v.isClickable()) v = (View) v.getParent();
		v.performClick();
		Drive.pump(100);
	}

	static View row(ListView list, int pos) {
		list.setSelection(pos);
		Drive.pump(100);
		// Visible rows are indexed from the first visible position: with pos 4 and first visible
		// 2, this is child 2.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static void tapRow(ListView list, int pos) {
		// The position is also passed as the item id.
		list.performItemClick(row(list, pos), pos, pos);
		Drive.pump(100);
	}

	static String title(ChannelBase a) {
		return a.ToolbarTitleView.getText().toString();
	}

	static Fragment page(ChannelBase vn, int pos) {
		// The tag has the form android:switcher:<pager id>:<position>.
		return vn.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos);
	}

	static void tapTab(ChannelBase a, String name) {
		// -1 means no scroll began, as when the tab's page is already shown, so the wait ends at
		// once.
		int[] state = {-1};
		ViewPager.OnPageChangeListener l = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int s) {
				state[0] = s;
			}
		};
		a.page.addOnPageChangeListener(l);
		find(a.findViewById(R.id.sliding_tabs), name).performClick();
		// the pager slides to the tab's page as frames are drawn
		assertTrue(frames(a, () -> state[0] == -1 || state[0] == ViewPager.SCROLL_STATE_IDLE));
		// Removed so the listener does not stay on the pager for later taps.
		a.page.removeOnPageChangeListener(l);
	}

	/** The shown TextView with this text. */
	static TextView find(View v, String text) {
		// A depth-first search in child order over shown views only; the first match wins.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}
}
