package newsserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import newsserver.NewsServer.Req;
import newsserver.NewsServer.Res;

import static newsserver.Store.enc;
import static newsserver.Store.list;
import static newsserver.Store.map;
import static newsserver.Store.n;
import static newsserver.Store.obj;
import static newsserver.Store.s;

/**
 * The news API (app.newsportal.example), the video API (app.videonews.example), the public web site
 * (app.example, app.news.example), the image host (img.example) and the ad test host
 * (iservice.example).
 */
final class AppApi {
	private final Store st;
	/** Push state per device GUID (device_token): push token, os, enable ("1" on, "0" off). */
	private final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>();
	private final Map<String, AtomicInteger> impressions = new ConcurrentHashMap<>();
	private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
	private final AtomicInteger uploads = new AtomicInteger();

	AppApi(Store st) {
		this.st = st;
	}

	// ---------------------------------------------------------------- app.newsportal.example

	Res newsApi(Req r) throws IOException {
		String p = r.path;
		if (p.startsWith("/newsapi/v7/program/")) p = "/newsapi/program/" + p.substring("/newsapi/v7/program/".length());
		String[] seg = p.split("/");
		// seg: "", "newsapi", "v7", name, [id]
		if (p.startsWith("/newsapi/program/") && seg.length == 4) {
			switch (seg[3]) {
				case "pns_register": return pushRegister(r);
				case "device_enable": return deviceEnable(r);
				case "weather": return weather(r);
			}
			return Res.notFound();
		}
		if (p.equals("/newsapi/contactus")) return textPage("contactus", "聯絡我們");
		if (!p.startsWith("/newsapi/v7/") || seg.length < 4) return Res.notFound();
		String name = seg[3];
		String id = seg.length > 4 ? seg[4] : null;
		if (seg.length > 5) return Res.notFound();
		if (id == null) {
			switch (name) {
				case "config": return config();
				case "version_fix": return versionFix(r);
				case "leftmenu": return Res.json(menu("phone"));
				case "pad_leftmenu": return Res.json(menu("pad"));
				case "dfp": return dfp();
				case "teaching": return teaching();
				case "extra": return extra();
				case "leftmenu_topbar": return weatherList();
				case "mynewsmenu": return myNewsMenu();
				case "mynews": return myNews(r);
				case "localmenu": return Res.json(regions());
				case "hotkeywords": return hotKeywords();
				case "search": return search(r);
				case "impression": return impression(r);
				case "fbcomments": return comments(r);
				case "privacy": return textPage("privacy", "隱私權政策");
				case "exposed": return textPage("exposed", "我要爆料");
				case "appupload": return upload(r);
			}
			return Res.notFound();
		}
		switch (name) {
			case "channel": return channel(id, r);
			case "list": return categoryList(id, r);
			case "tag": return tagList(id, r);
			case "box":
			case "grid":
				return st.boxes.containsKey(id) ? Res.json(st.boxPage(id)) : Res.notFound();
			case "news": return article(id);
			case "voice": return voice(id);
			case "gallery": return gallery(id);
			case "adpage": return adPage(id);
		}
		return Res.notFound();
	}

	private Res config() {
		Map<String, Object> m = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : st.config.entrySet()) m.put(e.getKey(), Store.url(e.getValue().toString()));
		return Res.json(m);
	}

	/** [deprecated, update]: the minimum or latest versionCode when the app's is below it, else 0. */
	private Res versionFix(Req r) {
		String v = r.param("version");
		if (!v.matches("[0-9]+")) return Res.badRequest("version must be the app's versionCode");
		long code = Long.parseLong(v);
		Map<String, Object> ver = map(st.site.get("version"));
		long min = n(ver, "minimum"), latest = n(ver, "latest");
		return Res.json(Arrays.asList(code < min ? min : 0, code < latest ? latest : 0));
	}

	private Map<String, Object> menu(String which) {
		Map<String, Object> m = map(st.menus.get(which));
		List<Object> data = new ArrayList<>();
		for (Object o : list(m.get("data"))) {
			Map<String, Object> item = new LinkedHashMap<>(map(o));
			item.put("url", Store.url(s(item, "url")));
			data.add(item);
		}
		return obj("init", m.get("init"), "data", data);
	}

	/** The ad slots by page type. An article page's type is its article's type, and each gets the in-article slots ("news"). */
	private Res dfp() {
		Map<String, Object> m = new LinkedHashMap<>(map(st.dfp));
		for (Map<String, Object> a : st.articles) m.putIfAbsent(a.containsKey("cate") ? s(a, "cate") : "market", m.get("news"));
		return Res.json(m);
	}

	private Res teaching() {
		Map<String, Object> m = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : st.teaching.entrySet()) {
			List<Object> urls = new ArrayList<>();
			for (Object name : list(e.getValue())) urls.add(Store.photo("guide", name.toString(), 720, 1280));
			m.put(e.getKey(), urls);
		}
		return Res.json(m);
	}

	/** The promo strip: one box whose items open an article or a web page. */
	private Res extra() {
		List<Object> items = new ArrayList<>();
		for (Object o : st.extra) {
			Map<String, Object> e = map(o);
			Map<String, Object> item;
			if (e.containsKey("article")) {
				item = st.articleItem(st.byId.get(s(e, "article")), 3);
			} else {
				item = Store.moreItem(s(e, "title"), s(e, "page"));
				item.put("type", "webview");
				item.put("showtype", 3);
				item.put("photo_b", Store.photo("extra", s(e, "title").hashCode() + "", 640, 200));
				item.put("photo_s", item.get("photo_b"));
				item.put("fbshared", s(e, "page"));
			}
			item.put("title", s(e, "title"));
			items.add(item);
		}
		List<Object> boxs = new ArrayList<>();
		boxs.add(obj("type", "list", "title", "", "theme", "empty", "numberCount", items.size(), "items", items));
		return Res.json(obj("type", "extra", "theme", "", "boxs", boxs));
	}

	private Res weatherList() {
		List<Object> urls = new ArrayList<>();
		for (Object o : list(st.site.get("weather"))) urls.add("http://app.newsportal.example/newsapi/program/weather?city=" + s(map(o), "city"));
		return Res.json(urls);
	}

	private Res weather(Req r) {
		String city = r.param("city");
		StringBuilder b = new StringBuilder();
		for (Object o : list(st.site.get("weather"))) {
			Map<String, Object> w = map(o);
			if (!city.isEmpty() && !city.equals(s(w, "city"))) continue;
			b.append("<div class=\"w\"><b>").append(esc(s(w, "name"))).append("</b> ").append(esc(s(w, "sky")))
					.append(" ").append(n(w, "low")).append("–").append(n(w, "high")).append("°C 降雨機率 ")
					.append(n(w, "rain")).append("%</div>");
		}
		if (b.length() == 0) return Res.html(404, html("天氣", "<p>查無此地區的天氣資料。</p>"));
		return Res.html(200, html("天氣", b.toString()));
	}

	/** The categories a reader may add to "my news", as {locationid, locationname}. */
	private Res myNewsMenu() {
		List<Object> out = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> e : st.categories.entrySet()) {
			if (Boolean.TRUE.equals(e.getValue().get("mynews"))) out.add(obj("locationid", e.getKey(), "locationname", s(e.getValue(), "title")));
		}
		return Res.json(out);
	}

	/** The tabs of "my news": the categories in ids=a,b,c (the default set without ids). */
	private Res myNews(Req r) {
		List<Object> ids = new ArrayList<>();
		if (r.param("ids").isEmpty()) ids.addAll(list(st.site.get("mynewsDefault")));
		else ids.addAll(Arrays.asList(r.param("ids").split(",")));
		List<Object> out = new ArrayList<>();
		for (Object id : ids) {
			Map<String, Object> c = st.categories.get(id.toString().trim());
			if (c != null && Boolean.TRUE.equals(c.get("mynews"))) out.add(st.cateItem(id.toString().trim(), null));
		}
		if (out.isEmpty()) return Res.badRequest("ids names no my-news category");
		return Res.json(out);
	}

	private List<Object> regions() {
		List<Object> out = new ArrayList<>();
		for (Object o : list(st.site.get("regions"))) out.add(obj("locationid", s(map(o), "id"), "locationname", s(map(o), "name")));
		return out;
	}

	/** The most used tags of the stored articles and videos, newest first on a tie. */
	private Res hotKeywords() {
		Map<String, Integer> count = new LinkedHashMap<>();
		List<Map<String, Object>> all = new ArrayList<>(st.articles);
		all.addAll(st.videos);
		all.sort((a, b) -> Long.compare(n(a, "age"), n(b, "age")));
		for (Map<String, Object> a : all) {
			for (Object t : list(a.get("tags"))) {
				if (!t.equals("評論")) count.merge(t.toString(), 1, Integer::sum);
			}
		}
		List<String> tags = new ArrayList<>(count.keySet());
		tags.sort((x, y) -> count.get(y) - count.get(x));
		return Res.json(new ArrayList<>(tags.subList(0, Math.min(tags.size(), st.intSetting("hotkeywordCount")))));
	}

	/** Articles and videos whose title, summary, body, author or tags hold every word of k. */
	private Res search(Req r) {
		if (!r.query.containsKey("k")) return Res.badRequest("k (the keyword) is missing");
		String k = r.param("k").trim();
		int page = page(r);
		if (page < 1) return Res.badRequest("page must be a number from 1");
		List<Map<String, Object>> hits = new ArrayList<>();
		if (!k.isEmpty()) {
			List<Map<String, Object>> all = new ArrayList<>(st.articles);
			all.addAll(st.videos);
			all.sort((a, b) -> Long.compare(n(a, "age"), n(b, "age")));
			for (Map<String, Object> a : all) {
				String text = (s(a, "title") + " " + s(a, "summary") + " " + s(a, "author") + " " + list(a.get("body")) + " " + list(a.get("tags"))).toLowerCase();
				boolean hasAll = true;
				for (String w : k.toLowerCase().split("\\s+")) if (!text.contains(w)) hasAll = false;
				if (hasAll) hits.add(a);
			}
		}
		if (hits.isEmpty()) return Res.json(obj("type", "search", "theme", "", "boxs", new ArrayList<>()));
		String next = NewsServer.APP + "/newsapi/v7/search?k=" + enc(k) + "&page=" + (page + 1);
		return Res.json(st.listPage("search", "「" + k + "」的搜尋結果", "", hits, Collections.singletonList(0), page, st.intSetting("pageSize"), next, "更多搜尋結果"));
	}

	private static int page(Req r) {
		String p = r.param("page");
		if (p.isEmpty()) return 1;
		return p.matches("[0-9]{1,6}") ? Integer.parseInt(p) : -1;
	}

	/** A channel's tabs (cateItem[]); the local channel gives its regions without loc. */
	private Res channel(String id, Req r) {
		List<Object> cates = list(st.channels.get(id));
		if (cates.isEmpty()) return Res.notFound();
		Map<String, Object> region = null;
		if (id.equals("local")) {
			String loc = r.param("loc");
			if (loc.isEmpty()) return Res.json(regions());
			region = st.region(loc);
			if (region == null) return Res.json(404, Res.error("no region " + loc));
		}
		List<Object> out = new ArrayList<>();
		for (Object c : cates) out.add(st.cateItem(c.toString(), region));
		return Res.json(out);
	}

	/** A category's news (or a video category's videos), page by page, one box. */
	private Res categoryList(String id, Req r) {
		Map<String, Object> c = st.categories.get(id);
		if (c == null || !s(c, "type").equals("list")) return Res.notFound();
		int page = page(r);
		if (page < 1) return Res.badRequest("page must be a number from 1");
		String loc = r.param("loc");
		if (!loc.isEmpty() && st.region(loc) == null) return Res.json(404, Res.error("no region " + loc));
		List<Map<String, Object>> rows;
		int size = st.intSetting("pageSize");
		String more = "更多新聞";
		if (c.containsKey("videos")) {
			rows = st.videosOf(s(c, "videos"));
			size = st.intSetting("videoPageSize");
			more = "更多影音";
		} else {
			rows = st.articlesOf(id, Boolean.TRUE.equals(c.get("regional")) ? loc : "");
		}
		String next = NewsServer.APP + "/newsapi/v7/list/" + id + "?page=" + (page + 1) + (loc.isEmpty() ? "" : "&loc=" + loc);
		List<Object> rowsDef = c.containsKey("rows") ? list(c.get("rows")) : Collections.singletonList(0);
		return Res.json(st.listPage(s(c, "typeid"), s(c, "alias"), s(c, "theme"), rows, rowsDef, page, size, next, more));
	}

	private Res tagList(String tag, Req r) {
		List<Map<String, Object>> rows = st.tagged(tag);
		if (rows.isEmpty()) return Res.notFound();
		int page = page(r);
		if (page < 1) return Res.badRequest("page must be a number from 1");
		String next = NewsServer.APP + "/newsapi/v7/tag/" + enc(tag) + "?page=" + (page + 1);
		return Res.json(st.listPage("tag", "#" + tag, "", rows, Collections.singletonList(9), page, st.intSetting("pageSize"), next, "更多新聞"));
	}

	// ---- article (com.raltaza.data.contentItem, plus "voice") ----

	private Res article(String id) {
		Map<String, Object> a = st.byId.get(id);
		if (a == null) return Res.notFound();
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("main_key", Store.key(a));
		m.put("type", a.containsKey("cate") ? s(a, "cate") : "market");
		m.put("title", s(a, "title"));
		m.put("viewtime", a.containsKey("age") ? st.viewtime(a) : "");
		m.put("share_link", Store.WEB + "/news/" + id);
		m.put("body", html(s(a, "title"), articleBody(a, id)));
		m.put("boxs", related(a, id));
		m.put("voice", NewsServer.APP + "/newsapi/v7/voice/" + id);
		return Res.json(m);
	}

	/** The paragraphs with the photos between them; a photo links to its large version. */
	private String articleBody(Map<String, Object> a, String id) {
		StringBuilder b = new StringBuilder();
		List<Object> body = list(a.get("body"));
		long photos = n(a, "photos");
		String pkind = st.ads.containsKey(id) ? "ad" : "photo";
		for (int i = 0; i < body.size(); i++) {
			if (i < photos) {
				String key = pkind.equals("ad") ? id : id + "-" + (i + 1);
				b.append("<figure><a href=\"").append(Store.photo(pkind, key, 1280, 800)).append("\"><img src=\"")
						.append(Store.photo(pkind, key, 640, 400)).append("\" width=\"100%\"></a><figcaption>")
						.append(esc(s(a, "title"))).append("（示意圖）</figcaption></figure>");
			}
			b.append("<p>").append(esc(body.get(i).toString())).append("</p>");
		}
		b.append("<p class=\"by\">").append(esc(s(a, "author"))).append("</p>");
		if (!list(a.get("tags")).isEmpty()) {
			b.append("<p class=\"tags\">");
			for (Object t : list(a.get("tags"))) b.append("#").append(esc(t.toString())).append(" ");
			b.append("</p>");
		}
		return b.toString();
	}

	/** Up to three boxes: the same tags, the same category, the latest news; none repeats. */
	private List<Object> related(Map<String, Object> a, String id) {
		Set<String> used = new LinkedHashSet<>();
		used.add(id);
		List<Object> boxs = new ArrayList<>();
		List<Map<String, Object>> byTag = new ArrayList<>();
		for (Map<String, Object> o : st.articles) {
			for (Object t : list(a.get("tags"))) {
				if (list(o.get("tags")).contains(t) && !byTag.contains(o)) byTag.add(o);
			}
		}
		addBox(boxs, "相關新聞", byTag, used);
		if (a.containsKey("cate")) {
			String ct = s(st.categories.get(s(a, "cate")), "title");
			addBox(boxs, ct + "新聞", st.articlesOf(s(a, "cate"), ""), used);
		}
		addBox(boxs, "最新新聞", st.articles, used);
		return boxs;
	}

	private void addBox(List<Object> boxs, String title, List<Map<String, Object>> src, Set<String> used) {
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> o : src) {
			if (items.size() == 4) break;
			if (used.add(s(o, "id"))) items.add(st.articleItem(o, 0));
		}
		if (!items.isEmpty()) boxs.add(obj("type", "list", "title", title, "theme", "", "numberCount", items.size(), "items", items));
	}

	/** The text to read aloud (com.raltaza.data.voiceItem): title and paragraphs. */
	private Res voice(String id) {
		Map<String, Object> a = st.byId.get(id);
		if (a == null) return Res.notFound();
		StringBuilder b = new StringBuilder(s(a, "title")).append("。");
		for (Object p : list(a.get("body"))) b.append(p);
		return Res.json(obj("voice", b.toString()));
	}

	private Res gallery(String id) {
		Map<String, Object> g = st.find("galleries", id);
		if (g == null) return Res.html(404, html("圖輯", "<p>找不到這個圖輯。</p>"));
		StringBuilder b = new StringBuilder("<h1>").append(esc(s(g, "title"))).append("</h1><p class=\"by\">")
				.append(st.viewtime(g)).append("</p>");
		for (int i = 1; i <= n(g, "photos"); i++) {
			b.append("<figure><a href=\"").append(Store.photo("gallery", id + "-" + i, 1200, 1200)).append("\"><img src=\"")
					.append(Store.photo("gallery", id + "-" + i, 600, 600)).append("\" width=\"100%\"></a><figcaption>")
					.append(i).append(" / ").append(n(g, "photos")).append("</figcaption></figure>");
		}
		return Res.html(200, html(s(g, "title"), b.toString()));
	}

	private Res adPage(String id) {
		Map<String, Object> ad = st.ads.get(id);
		if (ad == null || !s(ad, "kind").equals("insidead")) return Res.html(404, html("廣告", "<p>找不到這則廣告。</p>"));
		return Res.html(200, html(s(ad, "title"), "<h1>" + esc(s(ad, "title")) + "</h1><img src=\"" + Store.photo("ad", id, 640, 400)
				+ "\" width=\"100%\"><p>" + esc(s(ad, "summary")) + "</p><p class=\"by\">" + esc(s(ad, "advertiser")) + "</p>"));
	}

	/** Counts one impression of an ad; the app only logs the reply. */
	private Res impression(Req r) {
		String ad = r.param("ad");
		if (!st.ads.containsKey(ad)) return Res.notFound();
		int c = impressions.computeIfAbsent(ad, k -> new AtomicInteger()).incrementAndGet();
		return Res.json(obj("success", "1", "ad", ad, "count", c));
	}

	/** The comments page of the article whose public link is url. */
	private Res comments(Req r) {
		String url = r.param("url");
		if (url.isEmpty()) return Res.html(400, html("留言", "<p>缺少新聞網址。</p>"));
		String id = url.replaceAll("[?#].*$", "");
		id = id.substring(id.lastIndexOf('/') + 1);
		Map<String, Object> a = url.startsWith(Store.WEB + "/news/") ? st.byId.get(id) : null;
		if (a == null) return Res.html(404, html("留言", "<p>找不到這篇新聞。</p>"));
		List<Object> cs = list(st.comments.get(id));
		StringBuilder b = new StringBuilder("<h1>").append(esc(s(a, "title"))).append("</h1><p class=\"by\">")
				.append(cs.size()).append(" 則留言</p>");
		if (cs.isEmpty()) b.append("<p>目前還沒有留言，歡迎留下您的看法。</p>");
		for (Object o : cs) {
			List<Object> c = list(o);
			Map<String, Object> t = obj("age", c.get(2));
			b.append("<div class=\"c\"><b>").append(esc(c.get(0).toString())).append("</b> <span class=\"by\">")
					.append(st.viewtime(t)).append("</span><p>").append(esc(c.get(1).toString())).append("</p></div>");
		}
		return Res.html(200, html("留言", b.toString()));
	}

	private Res textPage(String name, String title) {
		String body = st.page(name);
		return body == null ? Res.notFound() : Res.html(200, html(title, body));
	}

	// ---- push (pns_register / device_enable): per-device state ----

	/** Registers a device (device_token = its GUID; an optional push token and os) with push on. */
	private Res pushRegister(Req r) {
		String g = r.param("device_token");
		if (g.isEmpty()) return Res.json(400, obj("success", "0", "message", "缺少裝置識別碼"));
		Map<String, Object> d = devices.computeIfAbsent(g, k -> new ConcurrentHashMap<>());
		if (!r.param("token").isEmpty()) d.put("token", r.param("token"));
		d.put("os", r.param("os").isEmpty() ? "android" : r.param("os"));
		d.put("enable", "1");
		return Res.json(obj("success", "1", "device_token", g, "enable", "1"));
	}

	/** Turns push on (enable=1) or off (enable=0) for a device. */
	private Res deviceEnable(Req r) {
		String g = r.param("device_token");
		String enable = r.param("enable");
		if (g.isEmpty()) return Res.json(400, obj("success", "0", "message", "缺少裝置識別碼"));
		if (!enable.equals("1") && !enable.equals("0")) return Res.json(400, obj("success", "0", "message", "enable 須為 1 或 0"));
		devices.computeIfAbsent(g, k -> new ConcurrentHashMap<>()).put("enable", enable);
		return Res.json(obj("success", "1", "device_token", g, "enable", enable));
	}

	// ---- news-tip upload (multipart POST to exposed_upload) ----

	private Res upload(Req r) throws IOException {
		if (!r.method.equals("POST")) return Res.json(405, obj("success", "0", "message", "請以 POST 上傳"));
		int b = r.contentType.indexOf("boundary=");
		if (!r.contentType.startsWith("multipart/form-data") || b < 0) return Res.json(400, obj("success", "0", "message", "請以 multipart/form-data 上傳"));
		if (r.body.length > n(st.site, "uploadMaxBytes")) return Res.json(413, obj("success", "0", "message", "僅接受25M的檔案"));
		String boundary = r.contentType.substring(b + 9).replaceAll(";.*$", "").replace("\"", "").trim();
		String tipId = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "-" + uploads.incrementAndGet();
		File folder = new File(System.getProperty("newsserver.uploads", "/tmp/newsserver-uploads"), tipId);
		Map<String, Object> fields = new LinkedHashMap<>();
		List<Object> files = new ArrayList<>();
		for (Part part : Part.parse(r.body, boundary)) {
			if (part.filename == null) {
				fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
			} else {
				String fn = part.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.\\-]", "_");
				if (fn.isEmpty() || fn.startsWith(".")) fn = "file" + files.size() + fn;
				folder.mkdirs();
				Files.write(new File(folder, fn).toPath(), part.data);
				files.add(obj("field", part.name, "name", fn, "size", part.data.length, "type", part.type));
			}
		}
		if (fields.getOrDefault("content", "").toString().trim().isEmpty()) return Res.json(400, obj("success", "0", "message", "請填寫爆料內容"));
		folder.mkdirs();
		Files.write(new File(folder, "fields.json").toPath(), Json.write(obj("fields", fields, "files", files)).getBytes(StandardCharsets.UTF_8));
		NewsServer.log("news tip " + tipId + " stored in " + folder + ": " + files.size() + " file(s), fields " + fields.keySet());
		return Res.json(obj("success", "1", "message", "上傳成功，感謝您的爆料！", "id", tipId, "files", files.size()));
	}

	/** One part of a multipart/form-data body. */
	static final class Part {
		String name = "";
		String filename;
		String type = "";
		byte[] data;

		static List<Part> parse(byte[] body, String boundary) {
			List<Part> parts = new ArrayList<>();
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				start += 2; // CRLF after the delimiter
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = indexOf(body, delim, start);
				if (headEnd < 0 || next < 0) break;
				Part p = new Part();
				for (String h : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
					String lower = h.toLowerCase();
					if (lower.startsWith("content-disposition:")) {
						p.name = attr(h, "name");
						p.filename = h.contains("filename=") ? attr(h, "filename") : null;
					} else if (lower.startsWith("content-type:")) {
						p.type = h.substring(13).trim();
					}
				}
				int dataEnd = next - 2; // CRLF before the next delimiter
				p.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
				parts.add(p);
				pos = next;
			}
			return parts;
		}

		private static String attr(String header, String name) {
			int i = header.indexOf(" " + name + "=");
			if (i < 0) i = header.indexOf(";" + name + "=");
			if (i < 0) return "";
			int v = i + name.length() + 2;
			if (v < header.length() && header.charAt(v) == '"') {
				int e = header.indexOf('"', v + 1);
				return header.substring(v + 1, e < 0 ? header.length() : e);
			}
			int e = header.indexOf(';', v);
			return header.substring(v, e < 0 ? header.length() : e).trim();
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer:
			for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
				return i;
			}
			return -1;
		}
	}

	// ---------------------------------------------------------------- app.videonews.example

	Res videoApi(Req r) {
		String[] seg = r.path.split("/");
		if (seg.length < 3 || !seg[1].equals("videoapi")) return Res.notFound();
		if (seg.length == 3 && seg[2].equals("channellist")) {
			List<Object> boxs = new ArrayList<>();
			for (Object o : list(st.media.get("channels"))) {
				Map<String, Object> c = map(o);
				boxs.add(obj("title", s(c, "title"), "content", Store.VIDEO + "/videoapi/list/" + s(c, "id")));
			}
			return Res.json(obj("boxs", boxs));
		}
		if (seg.length != 4) return Res.notFound();
		String id = seg[3];
		switch (seg[2]) {
			case "list": {
				Map<String, Object> ch = st.videoChannel(id);
				if (ch == null) return Res.notFound();
				int page = page(r);
				if (page < 1) return Res.badRequest("page must be a number from 1");
				String next = Store.VIDEO + "/videoapi/list/" + id + "?page=" + (page + 1);
				Map<String, Object> pg = st.listPage("video", s(ch, "title"), "", st.videosOf(id), Collections.singletonList(12), page,
						st.intSetting("videoPageSize"), next, "更多影音");
				// the channel's own ads (a video ad row) go into its first page
				List<Object> items = list(map(list(pg.get("boxs")).get(0)).get("items"));
				for (Object o : page == 1 ? list(ch.get("ads")) : Collections.emptyList()) {
					Map<String, Object> ad = map(o);
					items.add(Math.min((int) n(ad, "at"), items.size()), st.adItem(s(ad, "ad"), 12));
				}
				return Res.json(pg);
			}
			case "video":
				return videoPage(id);
			case "file": {
				String vid = id.replaceAll("\\.mp4$", "");
				Map<String, Object> v = st.video(vid);
				if (!id.endsWith(".mp4") || (v == null && st.find("lives", vid) == null)) return Res.notFound();
				String len = v == null ? "" : s(v, "length");
				int secs = len.matches("\\d+:\\d+") ? Integer.parseInt(len.split(":")[0]) * 60 + Integer.parseInt(len.split(":")[1]) : 60;
				return new Res(200, "video/mp4", Media.mp4(secs));
			}
		}
		return Res.notFound();
	}

	/** A video's page: the contentItem shape, related videos as boxes. */
	private Res videoPage(String id) {
		Map<String, Object> v = st.video(id);
		if (v == null) return Res.notFound();
		Map<String, Object> item = st.videoItem(v, 12);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("main_key", item.get("main_key"));
		m.put("type", item.get("type"));
		m.put("title", s(v, "title"));
		m.put("viewtime", st.viewtime(v));
		m.put("share_link", Store.WEB + "/video/" + id);
		// The video page shows the body as text under the video (Html.fromHtml), so it gets the fragment, not a page.
		m.put("body", "<p><img src=\"" + Store.photo("video", id + "-1", 640, 360) + "\"></p><p>" + esc(s(v, "summary"))
				+ "</p><p class=\"by\">片長 " + esc(s(v, "length")) + "</p>");
		m.put("content2", item.get("content2"));
		m.put("photo_s", item.get("photo_s"));
		List<Object> boxs = new ArrayList<>();
		List<Object> same = new ArrayList<>(), latest = new ArrayList<>();
		for (Map<String, Object> o : st.videos) {
			if (o == v) continue;
			if (s(o, "channel").equals(s(v, "channel"))) same.add(st.videoItem(o, 11));
			else if (latest.size() < 4) latest.add(st.videoItem(o, 11));
		}
		// the list ads of the site go among the recommended videos, as in a list
		for (Object o : list(st.site.get("listAds"))) {
			Map<String, Object> ad = st.adItem(s(map(o), "ad"), 11);
			if (ad != null && !same.isEmpty()) same.add(Math.min((int) n(map(o), "at"), same.size()), ad);
		}
		if (!same.isEmpty()) boxs.add(obj("type", "list", "title", "推薦影音", "theme", "", "numberCount", same.size(), "items", same));
		if (!latest.isEmpty()) boxs.add(obj("type", "list", "title", "最新影音", "theme", "", "numberCount", latest.size(), "items", latest));
		m.put("boxs", boxs);
		m.put("voice", "");
		return Res.json(m);
	}

	// ---------------------------------------------------------------- app.example, app.news.example

	/** The public web site: the front page and the pages the share links point to. */
	Res website(Req r) {
		String[] seg = r.path.split("/");
		if (r.path.equals("/")) {
			StringBuilder b = new StringBuilder("<h1>").append(esc(s(st.site, "name"))).append("</h1><ul>");
			for (int i = 0; i < Math.min(10, st.articles.size()); i++) {
				Map<String, Object> a = st.articles.get(i);
				b.append("<li><a href=\"/news/").append(s(a, "id")).append("\">").append(esc(s(a, "title"))).append("</a> <span class=\"by\">")
						.append(st.viewtime(a)).append("</span></li>");
			}
			return Res.html(200, html(s(st.site, "name"), b.append("</ul>").toString()));
		}
		if (r.path.equals("/special")) return textPage("special", "專題網頁");
		if (r.path.equals("/event/welcome")) return textPage("welcome", "歡迎");
		if (seg.length == 3) {
			switch (seg[1]) {
				case "news": {
					Map<String, Object> a = st.byId.get(seg[2]);
					if (a == null) break;
					return Res.html(200, html(s(a, "title"), "<h1>" + esc(s(a, "title")) + "</h1>"
							+ (a.containsKey("age") ? "<p class=\"by\">" + st.viewtime(a) + "</p>" : "") + articleBody(a, seg[2])));
				}
				case "video": {
					Map<String, Object> v = st.video(seg[2]);
					if (v == null) break;
					return Res.html(200, html(s(v, "title"), "<h1>" + esc(s(v, "title")) + "</h1><img src=\"" + Store.photo("video", seg[2], 640, 360)
							+ "\" width=\"100%\"><p>" + esc(s(v, "summary")) + "</p>"));
				}
				case "live": {
					Map<String, Object> l = st.find("lives", seg[2]);
					if (l == null) break;
					return Res.html(200, html(s(l, "title"), "<h1>" + esc(s(l, "title")) + "</h1><p>" + esc(s(l, "summary")) + "</p>"));
				}
			}
		}
		return Res.html(404, html("找不到網頁", "<p>找不到這個網頁。</p>"));
	}

	// ---------------------------------------------------------------- img.example

	/** Any /<kind>/<id>.png?w=&h= is a placeholder picture of that id. */
	Res images(Req r) {
		if (!r.path.endsWith(".png") || r.path.length() < 6) return Res.notFound();
		int w = size(r.param("w"), 640), h = size(r.param("h"), 400);
		String key = r.path.substring(1, r.path.length() - 4);
		byte[] png = pngs.computeIfAbsent(key + "@" + w + "x" + h, k -> Media.png(key, w, h));
		return new Res(200, "image/png", png).header("Cache-Control", "max-age=86400");
	}

	private static int size(String v, int def) {
		if (!v.matches("[0-9]{1,4}")) return def;
		return Math.max(8, Math.min(1600, Integer.parseInt(v)));
	}

	// ---------------------------------------------------------------- iservice.example

	Res iservice(Req r) {
		if (r.path.equals("/adtest/estate_youtube_test.json")) return Res.json(st.boxPage("estate"));
		return Res.notFound();
	}

	// ---------------------------------------------------------------- HTML

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A page with the font-size functions the app's article view calls (showBig/showMid/showSmall). */
	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
				+ "<style>body{font-family:sans-serif;margin:12px;line-height:1.6;font-size:18px;color:#222}"
				+ "figure{margin:12px 0}figcaption,.by{color:#777;font-size:.8em}.tags{color:#2b4f80}"
				+ ".c{border-bottom:1px solid #ddd;padding:6px 0}.w{padding:6px 0}</style>"
				+ "<script>function size(p){document.body.style.fontSize=p+'px';}"
				+ "function showBig(){size(22);}function showMid(){size(18);}function showSmall(){size(15);}</script>"
				+ "</head><body>" + body + "</body></html>";
	}
}
