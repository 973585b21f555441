/*
 * Robolectric tests that launch the app, follow its start-up to the channel screen (ViewNews), and
 * then drive the slot campaign's hub, its prompt screens, the profile and sign-up forms, the
 * confirmation page and the SMS step. Each step is checked through the visible text, the intents
 * the app starts, and what SP and UserDataManager store afterwards. The helper channel presets the
 * prompt timestamps so that only the wanted prompt shows at launch. The helpers next and follow
 * take intents off Drive's queue of started intents and start the matching activities. SMS codes
 * and beacon lines are read back from the news server's log file.
 */
package com.raltaza.add_Member_v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.raltaza.data.menuItem;
import com.raltaza.news.ContentPage;
import com.raltaza.news.Drive;
import com.raltaza.news.NewsApp;
import com.raltaza.news.R;
import com.raltaza.news.ViewNews;
import com.raltaza.tools.SlotMachines;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import tools.SP;
import tw.com.rensavan.ltn.MainNoticeActivity;
import tw.com.rensavan.ltn.obj.MemberInfo;
import tw.com.rensavan.ltn.util.UserDataManager;

/** The slot campaign's hub, its prompts and the member sign-up, driven from the channel page against the news server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SlotMemberTest {
	/**
	 * The rules page both the hub's activity button and the play prompt's rules button must open:
	 * the hub puts it in the data string of the intent, the prompt in a targetURL extra.
	 */
	private static final String RULES = "https://draw.newsportal.example/ppapi/rules";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Ten digits: nextInt(90000000) gives 0..89999999, so the suffix is 10000000..99999999; for
	 * example 2345678 gives "0912345678". Being random per instance, it lets smsCodes pick this
	 * run's lines out of a server log that other runs also write.
	 */
	private final String phone = "09" + (10000000 + new Random().nextInt(90000000));

	@Test
	public void hubFromTheDrawerShowsItsTextsOpensTheRulesAndItsSwitchStartsSignUp() {
		// "game member view" marks all three prompts answered, so the channel page opens with no
		// prompt in the way and the drawer item with url "slotV8" opens the hub.
		Activity hub = tapDrawer(channel("game member view"), "slotV8");
		// text joins every visible text, each followed by a newline, so the four labels appear in
		// screen order.
		assertEquals("集點大放送\n活動辦法\n資料填寫\n參加活動\n", text(hub));
		Switch join = hub.findViewById(R.id.switchActivity);
		assertFalse(join.isChecked());
		hub.findViewById(R.id.llActivityButton).performClick();
		next(i -> RULES.equals(i.getDataString()));
		join.performClick();
		// For a user who is not a member, switching on opens the sign-up form (type "yes") and
		// closes the hub.
		assertEquals("yes", follow().getIntent().getStringExtra("type"));
		assertTrue(hub.isFinishing());
		// Opening the form straight from the hub's static entry gives the sign-up variant, whose
		// phone row shows, unlike the profile form of type "no".
		Activity_add_member_main_v7.show(hub);
		assertTrue(follow().findViewById(R.id.Phonell).isShown());
	}

	@Test
	public void hubShowsAMemberJoinedAndItsSwitchLeavesAndRejoinsTheCampaign() {
		ViewNews news = channel("game member view");
		// Runs the whole sign-up so the user is logged in and joined before the hub opens, which
		// is why the switch starts checked.
		signUp(news);
		Activity hub = tapDrawer(news, "slotV8");
		Switch join = hub.findViewById(R.id.switchActivity);
		assertTrue(join.isChecked());
		hub.findViewById(R.id.llMemberButton).performClick();
		// The member button's dialog comes only after a server reply, hence the wait of up to
		// 10000 ms.
		assertTrue(Drive.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
		assertEquals("您已經參加集點活動囉！看新聞就能累積點數。\n確定\n", tapDialog());
		join.performClick();
		// Switching off clears the joined flag at once, while switching back on only takes effect
		// once the server answers, so that step is awaited.
		assertFalse(UserDataManager.getIsJoinActivitiesV7(app));
		join.performClick();
		assertTrue(Drive.until(() -> UserDataManager.getIsJoinActivitiesV7(app), 10000));
		join.performClick();
		hub.findViewById(R.id.llMemberButton).performClick(); // the member button finds the member: joined again, the switch still off
		assertTrue(Drive.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
		tapDialog();
		// The count of "send_click" log lines before the pause and resume must not grow: resuming
		// re-reads the joined state into the switch without sending another click.
		int clicks = ShadowLog.getLogsForTag("send_click").size();
		new Instrumentation().callActivityOnPause(hub);
		new Instrumentation().callActivityOnResume(hub);
		assertTrue(join.isChecked());
		assertEquals(clicks, ShadowLog.getLogsForTag("send_click").size());
	}

	@Test
	public void continuePromptComesOnceAfterAnUpdateAndItsJoinOpensSignUp() {
		// With the join prompt stamped as asked, launch shows the continue prompt instead of the
		// play prompt.
		new SP(app).set_last_ask_join_game();
		channel("");
		Activity prompt = follow();
		assertTrue(prompt instanceof Activity_ask_continue_game_v7);
		assertTrue(new SP(app).ask_continue_game());
		prompt.findViewById(R.id.iv_add).performClick();
		assertEquals("yes", follow().getIntent().getStringExtra("type"));
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void playPromptNoOpensTheProfileFormAndJoinOpensSignUp() {
		// With nothing answered, the first screen after launch is the play prompt.
		channel("");
		Activity prompt = follow();
		assertEquals("不用了\n立即參加\n活動辦法\n", text(prompt));
		prompt.findViewById(R.id.iv_msg).performClick();
		// Unlike the hub, the prompt opens the rules inside the app, so only explicit intents are
		// taken here.
		Intent rules = next(i -> i.getComponent() != null);
		assertEquals("com.raltaza.news.WebViewActivity", rules.getComponent().getClassName());
		assertEquals(RULES, rules.getStringExtra("targetURL"));
		// "No" opens the profile form (type "no"), closes the prompt, and stamps the join prompt
		// so that it is no longer due.
		prompt.findViewById(R.id.iv_cancel).performClick();
		assertEquals("no", follow().getIntent().getStringExtra("type"));
		assertTrue(prompt.isFinishing());
		assertFalse(new SP(app).ask_join_game());
		// Because the prompt is no longer due at launch, it is started directly to check its join
		// button.
		prompt = Drive.start(new Intent(app, Activity_ask_play_game_v7.class));
		prompt.findViewById(R.id.iv_add).performClick();
		assertEquals("yes", follow().getIntent().getStringExtra("type"));
	}

	@Test
	public void profileFormChecksEachMissingFieldInAFullScreenDialogThenRegistersTheDevice() {
		channel("");
		// The play prompt's cancel button leads to the profile form.
		follow().findViewById(R.id.iv_cancel).performClick();
		Activity form = follow();
		// The profile form hides the phone row and the terms row that the sign-up form shows.
		assertFalse(form.findViewById(R.id.Phonell).isShown() || form.findViewById(R.id.check_ll).isShown());
		assertTrue(text(form).startsWith("會員資料\n填寫基本資料，讓我們為您推薦更貼近您的新聞。\n性別\n"));
		form.findViewById(R.id.btnOK).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The validation dialog spans the whole screen height and cannot be cancelled.
		assertEquals(form.getResources().getDisplayMetrics().heightPixels, d.getWindow().getAttributes().height);
		assertFalse(shadowOf(d).isCancelable());
		// Fields are checked in the order gender, age, area; each submit reports only the first
		// missing one.
		assertEquals("資料填寫不完整\n請選擇性別。\n確定\n", tapDialog());
		form.findViewById(R.id.rbFemale).performClick();
		form.findViewById(R.id.btnOK).performClick();
		assertEquals("資料填寫不完整\n請選擇年齡。\n確定\n", tapDialog());
		((Spinner) form.findViewById(R.id.spAgeRange)).setSelection(4);
		form.findViewById(R.id.btnOK).performClick();
		assertEquals("資料填寫不完整\n請選擇居住地區。\n確定\n", tapDialog());
		((Spinner) form.findViewById(R.id.spAddressArea)).setSelection(2);
		form.findViewById(R.id.btnOK).performClick();
		// A complete form starts an activity carrying FLAG_ACTIVITY_CLEAR_TOP that is already
		// finishing when followed, and the device is stored as logged in.
		Activity closing = follow();
		assertTrue(closing.isFinishing());
		// Masking with the flag checks only the CLEAR_TOP bit, whatever other flags are set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, closing.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(UserDataManager.getIsLogin(app));
		MemberInfo info = UserDataManager.getUserInfo(app);
		assertEquals("女 35-44歲 臺北市", info.getGender() + " " + info.getAgeRange() + " " + info.getAddress());
	}

	@Test
	public void signUpFormChecksThePhoneAndTheTermsAndVerifiesTheReferralCode() {
		Activity form = signUpForm(channel("game member view"));
		TextView terms = form.findViewById(R.id.tvNotice);
		assertEquals("我已閱讀並同意活動辦法及隱私權政策", terms.getText().toString());
		((Spanned) terms.getText()).getSpans(0, 2 + 4 + 2, ClickableSpan.class)[0].onClick(terms);
		assertEquals(RULES, next(i -> i.getComponent() != null).getStringExtra("targetURL"));
		// With the phone empty, the phone format error comes before any other check.
		form.findViewById(R.id.btnOK).performClick();
		assertEquals("資料填寫不完整\n手機號碼格式有誤，請重新輸入。\n確定\n", tapDialog());
		// Everything filled but the terms unticked, so the terms error comes next.
		fill(form, false);
		assertEquals("資料填寫不完整\n請閱讀並勾選同意活動辦法。\n確定\n", tapDialog());
		form.findViewById(R.id.ckAgreeTerms).performClick();
		((EditText) form.findViewById(R.id.et_recommend)).setText("0911111111");
		form.findViewById(R.id.btnOK).performClick();
		assertTrue(Drive.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
		assertEquals("提醒\n推薦碼不存在，請確認後再輸入\n確認\n", tapDialog());
		((EditText) form.findViewById(R.id.et_recommend)).setText("NEWS2024");
		form.findViewById(R.id.btnOK).performClick();
		// An accepted code travels on to the confirmation page as share_code in the jsonstring
		// extra.
		assertTrue(follow().getIntent().getStringExtra("jsonstring").contains("\"share_code\":\"NEWS2024\""));
	}

	@Test
	public void confirmationShowsTheDataModifyGoesBackAndSendOpensTheSmsStep() {
		Activity form = signUpForm(channel("game member view"));
		fill(form, true);
		Activity check = follow();
		// fill chose male, age position 2 ("18-24歲") and area position 3 ("新北市"); the phone is
		// this instance's random number.
		assertEquals("請確認您的資料\n手機號碼\n" + phone + "\n性別\n男\n年齡\n18-24歲\n居住地區\n新北市\n修改\n送出\n", text(check));
		// Modify only finishes the confirmation page, so the form beneath is still live and can
		// submit again.
		check.findViewById(R.id.btnModify).performClick();
		assertTrue(check.isFinishing());
		form.findViewById(R.id.btnOK).performClick();
		check = follow();
		check.findViewById(R.id.btnSend).performClick();
		Activity sms = follow();
		assertTrue(sms instanceof Activity_add_member_sms_v7);
		// The SMS step receives the same jsonstring the confirmation page was given.
		assertEquals(check.getIntent().getStringExtra("jsonstring"), sms.getIntent().getStringExtra("jsonstring"));
	}

	@Test
	public void smsStepSendsResendsRejectsWrongCodesAndTheRightCodeLogsTheMemberIn() {
		Activity sms = toSms(signUpForm(channel("game member view")));
		// Resend disables its button until the server's reply dialog; by then the log holds two
		// codes for this phone.
		sms.findViewById(R.id.btnResendVerify).performClick();
		assertFalse(sms.findViewById(R.id.btnResendVerify).isClickable());
		assertTrue(Drive.until(() -> smsCodes().size() == 2 && ShadowDialog.getLatestDialog() != null, 10000));
		assertEquals("通知\n發送成功\n確認\n", tapDialog());
		assertTrue(sms.findViewById(R.id.btnResendVerify).isClickable());
		// Only the latest code, the second one, is used from here on.
		String code = smsCodes().get(1);
		// Three digits leave the fourth box empty (for example "4821" becomes "821"). This is
		// rejected locally with "驗證碼有誤", without waiting for the server.
		typeCode(sms, code.substring(1));
		assertEquals("通知\n驗證碼有誤\n確認\n", tapDialog());
		// Only the first digit changes, by one modulo 10: "4821" becomes "5821" and "9821" becomes
		// "0821". The server rejects it and the boxes are cleared.
		typeCode(sms, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
		assertTrue(Drive.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
		assertEquals("通知\n驗證碼錯誤，請重新輸入\n確認\n", tapDialog());
		assertEquals("", ((EditText) sms.findViewById(R.id.editText)).getText().toString());
		typeCode(sms, code);
		Activity notice = follow();
		assertTrue(notice instanceof MainNoticeActivity);
		assertEquals("通知\n註冊完成，已成功參加活動！\n確定\n", text(notice));
		assertTrue(UserDataManager.getIsLogin(app) && UserDataManager.getIsJoinActivitiesV7(app));
		assertEquals(phone, UserDataManager.getUserInfo(app).getCellphone());
		// After the right code, the stored user token is 32 characters long.
		assertEquals(32, UserDataManager.getUserToken(app).length());
		notice.findViewById(R.id.btnAccept).performClick();
		// The notice's result is handed back to the SMS step as the host would do; the step then
		// starts an activity that is already finishing.
		shadowOf(sms).receiveResult(notice.getIntent(), shadowOf(notice).getResultCode(), null);
		assertTrue(follow().isFinishing());
	}

	@Test
	public void viewTypePromptSavesTheChosenLayoutAndReportsIt() {
		// "game member" leaves the layout prompt unanswered, so the channel page starts it. It is
		// built with a controller so that it can also be paused, stopped and destroyed below.
		channel("game member");
		Intent it = next(i -> i.getComponent() != null);
		ActivityController<Activity_ask_like_view_type> c = Robolectric.buildActivity(Activity_ask_like_view_type.class, it).setup();
		SP sp = new SP(app);
		// Before any choice, the stored layout is already one of the two values.
		assertTrue(sp.get_view_type().matches("big|small"));
		c.get().findViewById(R.id.left_type).performClick();
		assertEquals("big", sp.get_view_type());
		c.get().findViewById(R.id.right_type).performClick();
		c.get().findViewById(R.id.ok).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// The beacon is matched by this run's GUID; destroying the prompt after choosing the
		// right-hand layout must report area 小圖.
		String beacon = "beacon guid=" + NewsApp.setting().getGUID() + " g=首次 h=app.news.example";
		assertTrue(Drive.until(() -> log().stream().anyMatch(l -> l.contains(beacon) && l.contains("ltn_page=photo_type") && l.contains("ltn_area=小圖")), 10000));
	}

	@Test
	public void memberCheckOnResumeOpensTheProfileFormUntilTheUserPutsItOff() {
		// "game view" leaves the member prompt due, so the check on resume opens the profile form
		// (type "no"); putting it off clears ask_join_member.
		channel("game view");
		Activity form = follow();
		assertEquals("no", form.getIntent().getStringExtra("type"));
		form.findViewById(R.id.btnCancel).performClick();
		assertTrue(form.isFinishing());
		assertFalse(new SP(app).ask_join_member());
	}

	@Test
	public void promptsFollowTheCampaignsAskInterval() {
		// Fetching the campaign config stores the ask interval, awaited here as "86400", one day
		// in seconds.
		SlotMachines.getInstance(app).getConfig(state -> { });
		assertTrue(Drive.until(() -> tw.com.rensavan.ltn.util.Config.getconfig("slot_ask_join_date").equals("86400"), 10000));
		SP sp = new SP(app);
		assertTrue(sp.ask_continue_game() && sp.ask_join_game() && sp.ask_join_member());
		sp.set_last_ask_join_game();
		sp.set_last_ask_join_member();
		assertTrue(sp.ask_continue_game());
		assertFalse(sp.ask_join_game() || sp.ask_join_member());
		// 86401000 ms is one day plus one second ago, just past the interval.
		long dayAgo = System.currentTimeMillis() - 86401000L;
		// Backdates both prompt timestamps directly in the "global" preferences and removes the
		// continue key. After that the two prompts are due again, while ask_continue_game reports
		// false.
		app.getSharedPreferences("global", 0).edit().putLong("ask_join_game", dayAgo).putLong("ask_join_member", dayAgo).remove("ask_continue_game").commit();
		assertTrue(sp.ask_join_game() && sp.ask_join_member());
		assertFalse(sp.ask_continue_game());
	}

	@Test
	public void aMemberWinsPointsForReadingAnArticleAndTheCoinOpensThePointsPage() {
		ViewNews news = channel("game member view");
		// Only a signed-up member earns points, so the full sign-up comes first.
		signUp(news);
		Activity page = openArticle(news);
		TextView points = page.findViewById(R.id.point_tv);
		// Points can take up to 40 seconds to appear after the article opens.
		assertTrue(Drive.until(() -> points.length() > 0, 40000));
		assertTrue(points.getText().toString().matches("1|2|3|5|10"));
		// The server logs the award under this user's token.
		assertTrue(Drive.until(() -> log().stream().anyMatch(l -> l.contains("slot log 999 user=" + UserDataManager.getUserToken(app))), 10000));
		page.findViewById(R.id.box_rl).performClick();
		// The points page URL appends phone, token and GUID after vkey= with no separators.
		assertEquals("https://draw.newsportal.example/ppapi/points?vkey=" + phone + UserDataManager.getUserToken(app) + NewsApp.setting().getGUID(),
				follow().getIntent().getStringExtra("targetURL"));
	}

	/** The sign-up form (type "yes") as the hub's member button opens it for a new user. */
	private static Activity signUpForm(ViewNews news) {
		// For a user who is not a member, the hub's member button opens the sign-up form.
		tapDrawer(news, "slotV8").findViewById(R.id.llMemberButton).performClick();
		return follow();
	}

	/**
	 * Fills the sign-up form with this instance's phone, male, age position 2 and area position 3,
	 * optionally ticks the terms, then submits.
	 */
	private void fill(Activity form, boolean terms) {
		((EditText) form.findViewById(R.id.etPhone)).setText(phone);
		form.findViewById(R.id.rbMale).performClick();
		((Spinner) form.findViewById(R.id.spAgeRange)).setSelection(2);
		((Spinner) form.findViewById(R.id.spAddressArea)).setSelection(3);
		if (terms) form.findViewById(R.id.ckAgreeTerms).performClick();
		form.findViewById(R.id.btnOK).performClick();
	}

	/** The SMS step, once the news server has logged its first code. */
	private Activity toSms(Activity form) {
		// Waiting for the first logged code lets callers read smsCodes().get(0) safely.
		fill(form, true);
		follow().findViewById(R.id.btnSend).performClick();
		Activity sms = follow();
		assertTrue(Drive.until(() -> smsCodes().size() == 1, 10000));
		return sms;
	}

	/**
	 * Ends with the notice accepted, leaving the user logged in and joined.
	 */
	private void signUp(ViewNews news) {
		Activity sms = toSms(signUpForm(news));
		typeCode(sms, smsCodes().get(0));
		follow().findViewById(R.id.btnAccept).performClick();
	}

	/** Taps the first row of the channel page that opens an article. */
	private static Activity openArticle(ViewNews news) {
		// Only the list that is shown is used, since the channel page may hold more than one view
		// with this id.
		ListView list = (ListView) shown(news.getWindow().getDecorView(), R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.performItemClick(null, i, i);
			// Each row click may start several intents; all are taken off the queue, and only a
			// ContentPage intent stops the search.
			for (Intent it; (it = Drive.nextStarted()) != null; ) {
				if (it.getComponent() != null && it.getComponent().getClassName().equals(ContentPage.class.getName())) return Drive.start(it);
			}
		}
		throw new AssertionError("no article row");
	}

	private static View shown(View v, int id) {
		// Depth-first: the first shown view with the id wins, and null means none is shown.
		if (v.getId() == id && v.isShown()) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shown(((ViewGroup) v).getChildAt(i), id);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The next intent the app starts that p accepts, passing over others (the channel page opens a web page in a browser). */
	private static Intent next(Predicate<Intent> p) {
		// A one-element array lets the lambda keep the intent it took. Each poll removes one
		// intent, so rejected ones are lost.
		Intent[] it = new Intent[1];
		assertTrue(Drive.until(() -> (it[0] = Drive.nextStarted()) != null && p.test(it[0]), 10000));
		return it[0];
	}

	/** Follows the next activity of the app it starts. */
	private static Activity follow() {
		// Explicit intents only, so browser intents with no component are passed over.
		return Drive.start(next(i -> i.getComponent() != null));
	}

	private static void typeCode(Activity sms, String code) {
		// Resetting first means a later getLatestDialog sees only the dialog from this attempt.
		ShadowDialog.reset();
		int[] boxes = {R.id.editText, R.id.editText2, R.id.editText3, R.id.editText4};
		// One character per box, and missing ones are emptied: "821" fills "8", "2", "1" and "".
		for (int i = 0; i < 4; i++) ((EditText) sms.findViewById(boxes[i])).setText(i < code.length() ? code.substring(i, i + 1) : "");
		sms.findViewById(R.id.btnOK).performClick();
	}

	/** The codes the news server logged for this test's cellphone, oldest first. */
	private List<String> smsCodes() {
		List<String> codes = new ArrayList<>();
		for (String l : log()) {
			// The code is the text after the last space of a line for this phone; lines for other
			// phones are skipped.
			if (l.contains("SMS code for " + phone + ": ")) codes.add(l.substring(l.lastIndexOf(' ') + 1));
		}
		return codes;
	}

	/** The news server's log (shared with other runs: read only lines of this test's cellphone or GUID). */
	private static List<String> log() {
		try {
			// The path comes from the system property newsserver.log, else /tmp/newsserver.log,
			// and the whole file is read on every call.
			return Files.readAllLines(Paths.get(System.getProperty("newsserver.log", "/tmp/newsserver.log")));
		} catch (java.io.IOException e) {
			// A read failure ends the test as an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/** The text of the dialog on screen; taps its button. */
	private static String tapDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		String t = Drive.visibleText(d.getWindow().getDecorView());
		// The dialog must have a btnAccept and must close when it is tapped.
		d.findViewById(R.id.btnAccept).performClick();
		assertFalse(d.isShowing());
		// Resetting makes the next getLatestDialog return null until a new dialog shows.
		ShadowDialog.reset();
		return t;
	}

	private static String text(Activity a) {
		return Drive.visibleText(a.getWindow().getDecorView());
	}

	/** The first channel page for a user who has read the tutorial and answered the prompts named: game, member, view. */
	private ViewNews channel(String answered) {
		// With the tutorial marked read, launch goes on toward the channel page.
		NewsApp.setting().setReadTutorial(true);
		SP sp = new SP(app);
		// answered is matched by substring, so "game member view" presets all three prompts and ""
		// presets none.
		if (answered.contains("game")) {
			sp.set_last_ask_join_game();
			sp.ask_continue_game(0);
		}
		if (answered.contains("member")) sp.set_last_ask_join_member();
		if (answered.contains("view")) sp.set_view_type("big");
		// Follows each started activity, waiting up to 30 s each, until the channel screen is
		// reached.
		Activity a = Drive.launch();
		while (!(a instanceof ViewNews)) a = Drive.follow(30000);
		return (ViewNews) a;
	}

	private static Activity tapDrawer(ViewNews news, String url) {
		// Lets pending starts arrive, then drops them, so the follow below sees only what the
		// drawer item starts.
		Drive.pump(300);
		while (Drive.nextStarted() != null) ;
		ListView list = news.findViewById(R.id.left_drawer);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row whose url matches is clicked, not just the first.
			if (url.equals(((menuItem) list.getAdapter().getItem(i)).url)) list.performItemClick(null, i, i);
		}
		return follow();
	}
}
