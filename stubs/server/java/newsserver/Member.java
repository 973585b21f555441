package newsserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import newsserver.NewsServer.Req;
import newsserver.NewsServer.Res;

import static newsserver.AppApi.esc;
import static newsserver.AppApi.html;
import static newsserver.Store.list;
import static newsserver.Store.map;
import static newsserver.Store.n;
import static newsserver.Store.obj;
import static newsserver.Store.s;

/**
 * The sign-in and game services: the member sign-up API (member.newsportal.example), the slot game's
 * server (draw.newsportal.example) and the big-data beacon that hands out device GUIDs
 * (pv.newsportal.example). Plain stand-ins: members live in memory, no SMS is sent (the code is
 * written to the server's log).
 */
final class Member {
	private final Store st;
	private final SecureRandom random = new SecureRandom();
	/** auth_key -> the step that issued it and its subject (device GUID, user_token or cellphone). */
	private final Map<String, String[]> keys = new HashMap<>();
	/** Profile per device GUID: sex (男/女), age group, location. */
	private final Map<String, String[]> devices = new HashMap<>();
	private final Map<String, User> byPhone = new HashMap<>();
	private final Map<String, User> byToken = new HashMap<>();
	/** cellphone -> SMS code, time sent, wrong tries. */
	private final Map<String, Object[]> sms = new HashMap<>();

	private static final class User {
		String cellphone, token, shareCode, referredBy = "", sex, age, location;
		boolean joined;
		long points;
		final Set<String> rewarded = new LinkedHashSet<>();
	}

	Member(Store st) {
		this.st = st;
	}

	// ---------------------------------------------------------------- pv.newsportal.example

	/** The big-data beacon: logs the hit and answers {"guid"} with the cookie ltn_guid. */
	Res beacon(Req r) {
		if (!r.path.equals("/RI_Server")) return Res.notFound();
		String guid = r.cookies.getOrDefault("ltn_guid", r.param("guid"));
		if (guid.isEmpty()) guid = UUID.randomUUID().toString().toUpperCase();
		StringBuilder b = new StringBuilder("beacon guid=" + guid);
		for (String k : new String[]{"f", "g", "h", "i", "j", "k"}) if (!r.param(k).isEmpty()) b.append(" ").append(k).append("=").append(r.param(k));
		for (Map.Entry<String, String> c : r.cookies.entrySet()) {
			if (!c.getKey().equals("ltn_guid")) b.append(" cookie ").append(c.getKey()).append("=").append(Req.decode(c.getValue()));
		}
		NewsServer.log(b.toString());
		return Res.json(obj("guid", guid)).header("Set-Cookie", "ltn_guid=" + guid + "; Path=/; Max-Age=315360000");
	}

	// ---------------------------------------------------------------- draw.newsportal.example

	synchronized Res draw(Req r) {
		switch (r.path) {
			case "/ppapi/Config": {
				Map<String, Object> m = new java.util.LinkedHashMap<>();
				for (Map.Entry<String, Object> e : map(st.draw.get("config")).entrySet()) m.put(e.getKey(), e.getValue().toString());
				return Res.json(m);
			}
			case "/ppapi/rules": {
				String body = st.page("rules");
				return body == null ? Res.notFound() : Res.html(200, html("活動辦法", body));
			}
			case "/ppapi/points":
				return points(r.param("vkey"));
		}
		return Res.notFound();
	}

	/** The points page; vkey is cellphone + user_token + device GUID. */
	private Res points(String vkey) {
		User u = null;
		for (User x : byToken.values()) if (vkey.startsWith(x.cellphone + x.token)) u = x;
		if (u == null) {
			return Res.html(200, html("我的點數", "<h1>我的點數</h1><p>您尚未參加看新聞集點活動。完成會員資料與手機驗證後，閱讀新聞即可累積點數。</p>"
					+ "<p><a href=\"/ppapi/rules\">活動辦法</a></p>"));
		}
		return Res.html(200, html("我的點數", "<h1>我的點數</h1><p>目前點數：<b>" + u.points + "</b> 點</p><p>已集點新聞：" + u.rewarded.size()
				+ " 篇</p><p>您的推薦碼：" + esc(u.shareCode) + "</p><p>活動狀態：" + (u.joined ? "參加中" : "未參加") + "</p>"
				+ "<p><a href=\"/ppapi/rules\">活動辦法</a></p>"));
	}

	// ---------------------------------------------------------------- member.newsportal.example

	synchronized Res api(Req r) {
		if (!r.path.startsWith("/api/") || r.path.length() != 9) return Res.notFound();
		String name = r.path.substring(5);
		if (!java.util.Arrays.asList("U002", "U003", "U004", "U008", "U009", "U010", "U012", "A004", "A010", "A011", "A012").contains(name)) return Res.notFound();
		if (!r.method.equals("POST")) return Res.json(405, fail("9002", "請以 POST 呼叫"));
		if (r.form.get("token") == null || r.form.get("token").isEmpty()) return Res.json(fail("9001", "token 錯誤"));
		switch (name) {
			case "U008": return Res.json(checkDevice(r));
			case "U009": return Res.json(insertDevice(r));
			case "U010": return Res.json(checkUser(r));
			case "U012": return Res.json(shareCode(r));
			case "U003": return Res.json(sendSms(r));
			case "U004": return Res.json(verifySms(r));
			case "U002": return Res.json(login(r));
			case "A004": return Res.json(reward(r));
			case "A010":
				NewsServer.log("slot log " + r.form.get("log_type") + " user=" + r.form.get("user_token") + " slot=" + r.form.get("slot_id")
						+ " type=" + r.form.get("slot_type") + " message=" + r.form.get("message"));
				return Res.json(obj("success", "1"));
			case "A011": return Res.json(join(r));
			default:
				NewsServer.log("opened from a notification: user=" + f(r, "user_token") + " group_no=" + f(r, "group_no"));
				return Res.json(obj("success", "1"));
		}
	}

	private static String f(Req r, String name) {
		String v = r.form.get(name);
		return v == null ? "" : v.trim();
	}

	private static Map<String, Object> fail(String code, String message) {
		return obj("success", code, "message", message);
	}

	private String issue(String step, String subject) {
		StringBuilder nonce = new StringBuilder();
		String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
		for (int i = 0; i < 24; i++) nonce.append(abc.charAt(random.nextInt(abc.length())));
		String key = Base64.getEncoder().encodeToString(nonce.toString().getBytes(StandardCharsets.UTF_8));
		keys.put(key, new String[]{step, subject});
		return key;
	}

	/** auth_key must be one this step issued (for this subject, when given) and auth_data its decoded nonce. */
	private boolean authorized(Req r, String step, String subject) {
		String key = f(r, "auth_key");
		String[] k = keys.get(key);
		if (k == null || !k[0].equals(step) || (subject != null && !k[1].equals(subject))) return false;
		return new String(Base64.getDecoder().decode(key), StandardCharsets.UTF_8).equals(f(r, "auth_data"));
	}

	private static String sexName(String code) {
		return code.equals("0") ? "男" : "女";
	}

	/** U008: a device with a profile gets it back; otherwise result "0" and a key for U009. */
	private Map<String, Object> checkDevice(Req r) {
		String guid = f(r, "device_token");
		if (guid.isEmpty()) return fail("1002", "缺少裝置識別碼");
		String[] p = devices.get(guid);
		if (p != null) return obj("success", "1", "result", obj("user_sex", p[0], "user_age_group", p[1], "user_location", p[2]));
		return obj("success", "1", "result", "0", "auth_key", issue("U008", guid));
	}

	/** U009: stores the profile of a device that has no cellphone. */
	private Map<String, Object> insertDevice(Req r) {
		String guid = f(r, "device_token");
		if (!authorized(r, "U008", guid)) return fail("1003", "驗證失敗，請重新操作");
		String sex = f(r, "sex");
		if (!sex.equals("0") && !sex.equals("1")) return fail("1004", "請選擇性別");
		if (f(r, "user_age_group").isEmpty() || f(r, "user_location").isEmpty()) return fail("1005", "資料不完整");
		devices.put(guid, new String[]{sexName(sex), f(r, "user_age_group"), f(r, "user_location")});
		return obj("success", "1", "message", "資料已儲存");
	}

	/** U010: result "1" for a member's user_token; otherwise result "0" and a key for U003/U004. */
	private Map<String, Object> checkUser(Req r) {
		String token = f(r, "user_token");
		if (byToken.containsKey(token)) return obj("success", "1", "result", "1");
		return obj("success", "1", "result", "0", "auth_key", issue("U010", token));
	}

	/** U012: a campaign code or another member's share code. */
	private Map<String, Object> shareCode(Req r) {
		String code = f(r, "share_code");
		if (list(st.draw.get("shareCodes")).contains(code)) return obj("success", "1", "message", "推薦碼可以使用");
		for (User u : byPhone.values()) {
			if (u.shareCode.equalsIgnoreCase(code) && !u.cellphone.equals(f(r, "cellphone"))) return obj("success", "1", "message", "推薦碼可以使用");
		}
		return fail("1021", "推薦碼不存在，請確認後再輸入");
	}

	/** U003: makes an SMS code for the cellphone; nothing is sent, the code goes to the log. */
	private Map<String, Object> sendSms(Req r) {
		if (!authorized(r, "U010", null)) return fail("1003", "驗證失敗，請重新操作");
		String phone = f(r, "cellphone");
		if (!phone.matches("09[0-9]{8}")) return fail("1001", "手機號碼格式錯誤");
		Map<String, Object> conf = map(st.site.get("sms"));
		int digits = (int) n(conf, "digits");
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < digits; i++) code.append(random.nextInt(10));
		sms.put(phone, new Object[]{code.toString(), System.currentTimeMillis(), 0});
		NewsServer.log("SMS code for " + phone + ": " + code);
		return obj("success", "1", "message", "驗證碼已發送");
	}

	/** U004: checks the code; success gives the key for U002. */
	private Map<String, Object> verifySms(Req r) {
		if (!authorized(r, "U010", null)) return fail("1003", "驗證失敗，請重新操作");
		String phone = f(r, "cellphone");
		Map<String, Object> conf = map(st.site.get("sms"));
		Object[] s = sms.get(phone);
		if (s == null || System.currentTimeMillis() - (Long) s[1] > n(conf, "validSeconds") * 1000) {
			sms.remove(phone);
			return fail("1013", "驗證碼已失效，請重新發送");
		}
		if (!s[0].equals(f(r, "code"))) {
			s[2] = (Integer) s[2] + 1;
			if ((Integer) s[2] >= n(conf, "maxTries")) {
				sms.remove(phone);
				return fail("1013", "驗證碼錯誤次數過多，請重新發送");
			}
			return fail("1011", "驗證碼錯誤，請重新輸入");
		}
		sms.remove(phone);
		if (list(st.draw.get("blockedCellphones")).contains(phone)) return fail("1012", "此手機號碼無法參加活動，請洽客服");
		return obj("success", "1", "message", "驗證成功", "auth_key", issue("U004", phone));
	}

	/** U002: the verified cellphone becomes (or is again) a member who joins the campaign. */
	private Map<String, Object> login(Req r) {
		String phone = f(r, "cellphone");
		if (!authorized(r, "U004", phone)) return fail("1003", "驗證失敗，請重新操作");
		String sex = f(r, "sex");
		if (!sex.equals("0") && !sex.equals("1")) return fail("1004", "請選擇性別");
		User u = byPhone.get(phone);
		if (u == null) {
			u = new User();
			u.cellphone = phone;
			u.token = UUID.randomUUID().toString().replace("-", "");
			String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
			StringBuilder c = new StringBuilder();
			for (int i = 0; i < 6; i++) c.append(abc.charAt(random.nextInt(abc.length())));
			u.shareCode = c.toString();
			u.referredBy = f(r, "share_code");
			byPhone.put(phone, u);
			byToken.put(u.token, u);
		}
		u.sex = sexName(sex);
		u.age = f(r, "user_age_group");
		u.location = f(r, "user_location");
		u.joined = true;
		if (!f(r, "device_token").isEmpty()) devices.put(f(r, "device_token"), new String[]{u.sex, u.age, u.location});
		return obj("success", "1", "result", obj("user_token", u.token, "share_code", u.shareCode));
	}

	/** A004: the points for reading one article (group_no), once per article and member. */
	private Map<String, Object> reward(Req r) {
		User u = byToken.get(f(r, "user_token"));
		if (u == null) return fail("2001", "尚未參加活動");
		if (!u.joined) return fail("2002", "您已退出活動");
		String group = f(r, "group_no");
		if (group.isEmpty()) return fail("2003", "缺少新聞編號");
		if (!u.rewarded.add(group)) return fail("2004", "這篇新聞已經領過點數囉");
		List<Object> wins = list(st.draw.get("wins"));
		long win = ((Number) wins.get(random.nextInt(wins.size()))).longValue();
		u.points += win;
		return obj("success", "1", "result", obj("win", String.valueOf(win), "total", String.valueOf(u.points)));
	}

	/** A011: the member joins ("1") or leaves ("0") the campaign. */
	private Map<String, Object> join(Req r) {
		User u = byToken.get(f(r, "user_token"));
		if (u == null) return fail("2001", "尚未參加活動");
		String j = f(r, "join");
		if (!j.equals("1") && !j.equals("0")) return fail("2005", "join 須為 1 或 0");
		u.joined = j.equals("1");
		return obj("success", "1", "result", obj("join", j));
	}
}
