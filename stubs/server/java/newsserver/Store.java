/*
 * Reads the data folder's JSON files once, in the constructor, and fails with an
 * IllegalStateException if one cannot be read. Articles and videos are sorted by age, youngest
 * first. Every ad gets its own key as "id", and both articles and market ads are indexed by id in
 * byId. The builder methods turn these entries into list-item maps that share one set of fields,
 * and into category tabs and pages. listPage cuts one page from a row list and, on page 1, inserts
 * ad rows at their configured positions. boxPage builds each box from its "from" query. rowType
 * picks a row type by index and repeats the last one past the end of the list. Shown times are the
 * server's start time minus the entry's age in minutes. A page file that cannot be read yields
 * null.
 */
package newsserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data store (JSON files in the data folder) and the shapes built from it: list items,
 * category tabs, boxes and pages, in the field names the app's data classes read.
 */
final class Store {
	static final String IMG = "https://img.example";
	static final String VIDEO = "http://app.videonews.example";
	static final String WEB = "https://app.example";

	final File dir;
	final Map<String, Object> site;
	final Map<String, Object> config;
	final Map<String, Object> menus;
	final Map<String, Map<String, Object>> categories;
	final Map<String, Object> channels;
	final Map<String, Object> boxes;
	final List<Map<String, Object>> articles;
	final Map<String, Map<String, Object>> byId = new LinkedHashMap<>();
	final Map<String, Object> media;
	final List<Map<String, Object>> videos;
	final Map<String, Map<String, Object>> ads;
	final List<Object> extra;
	final Object dfp;
	final Map<String, Object> teaching;
	final Map<String, Object> comments;
	final Map<String, Object> draw;
	/** Article times are counted back from the moment the server started. */
	final long now = System.currentTimeMillis();

	@SuppressWarnings("unchecked")
	Store(File dir) {
		this.dir = dir;
		site = (Map<String, Object>) read("site.json");
		config = (Map<String, Object>) read("config.json");
		menus = (Map<String, Object>) read("menus.json");
		Map<String, Object> c = (Map<String, Object>) read("categories.json");
		categories = (Map<String, Map<String, Object>>) (Map<?, ?>) c.get("categories");
		channels = (Map<String, Object>) c.get("channels");
		boxes = (Map<String, Object>) read("boxes.json");
		articles = sorted((List<Map<String, Object>>) read("articles.json"));
		media = (Map<String, Object>) read("media.json");
		videos = sorted((List<Map<String, Object>>) media.get("videos"));
		Map<String, Object> a = (Map<String, Object>) read("ads.json");
		ads = (Map<String, Map<String, Object>>) (Map<?, ?>) a.get("ads");
		extra = (List<Object>) a.get("extra");
		dfp = read("dfp.json");
		teaching = (Map<String, Object>) read("teaching.json");
		comments = (Map<String, Object>) read("comments.json");
		draw = (Map<String, Object>) read("draw.json");
		for (Map<String, Object> m : articles) byId.put(s(m, "id"), m);
		for (Map.Entry<String, Map<String, Object>> e : ads.entrySet()) {
			e.getValue().put("id", e.getKey());
			if ("market".equals(e.getValue().get("kind"))) byId.put(e.getKey(), e.getValue());
		}
	}

	private Object read(String name) {
		try {
			return Json.parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("newsserver: cannot read " + new File(dir, name), e);
		}
	}

	String page(String name) {
		try {
			String t = new String(Files.readAllBytes(new File(dir, "pages/" + name + ".html").toPath()), StandardCharsets.UTF_8);
			return t.replace("{{site}}", s(site, "name"));
		} catch (IOException e) {
			return null;
		}
	}

	private static List<Map<String, Object>> sorted(List<Map<String, Object>> l) {
		List<Map<String, Object>> r = new ArrayList<>(l);
		r.sort(Comparator.comparingLong(m -> n(m, "age")));
		return r;
	}

	static String s(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : v.toString();
	}

	static long n(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : Collections.emptyList();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : null;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** A path of the data store ("/newsapi/...") becomes a URL on the app host; full URLs stay. */
	static String url(String u) {
		return u.startsWith("/") ? NewsServer.APP + u : u;
	}

	int intSetting(String key) {
		return (int) n(site, key);
	}

	/** "yyyy-MM-dd HH:mm", the age in minutes counted back from the server's start. */
	String viewtime(Map<String, Object> m) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now - n(m, "age") * 60000L));
	}

	static String photo(String kind, String key, int w, int h) {
		return IMG + "/" + kind + "/" + key + ".png?w=" + w + "&h=" + h;
	}

	static String enc(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	// ---- list items (com.raltaza.data.listItem) ----

	/** An article's main_key, "<category>_<id>": the app reads its parts as the group numbers. */
	static String key(Map<String, Object> a) {
		return (a.containsKey("cate") ? s(a, "cate") : "market") + "_" + s(a, "id");
	}

	private static Map<String, Object> plus(int w, int h) {
		return obj("width", w, "height", h);
	}

	Map<String, Object> articleItem(Map<String, Object> a, int showtype) {
		String id = s(a, "id");
		boolean photo = n(a, "photos") > 0;
		// a photo row without a photo would show an empty frame: such articles take the type-9 row
		if (!photo && showtype != 0 && showtype != 7 && showtype != 9) showtype = 9;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("type", a.containsKey("cate") ? s(a, "cate") : "market");
		m.put("showtype", showtype);
		m.put("title", s(a, "title"));
		m.put("content", NewsServer.APP + "/newsapi/v7/news/" + id);
		m.put("content2", "");
		m.put("photo_b", photo ? photo("photo", id + "-1", 640, 400) : "");
		m.put("photo_s", photo ? photo("photo", id + "-1", 320, 200) : "");
		m.put("viewtime", viewtime(a));
		m.put("auther", s(a, "author"));
		m.put("fbshared", WEB + "/news/" + id);
		m.put("summary", s(a, "summary"));
		m.put("main_key", key(a));
		m.put("showVideo", false);
		m.put("plus", plus(640, 400));
		return m;
	}

	Map<String, Object> videoItem(Map<String, Object> v, int showtype) {
		String id = s(v, "id");
		boolean yt = "youtube".equals(s(v, "kind"));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("type", yt ? "youtube" : "video");
		m.put("showtype", showtype);
		m.put("title", s(v, "title"));
		m.put("content", VIDEO + "/videoapi/video/" + id);
		m.put("content2", yt ? s(v, "youtube") : VIDEO + "/videoapi/file/" + id + ".mp4");
		m.put("photo_b", photo("video", id, 640, 360));
		m.put("photo_s", photo("video", id, 320, 180));
		m.put("viewtime", viewtime(v));
		m.put("auther", s(v, "length"));
		m.put("fbshared", WEB + "/video/" + id);
		m.put("summary", s(v, "summary"));
		m.put("main_key", "video_" + id);
		m.put("showVideo", !yt);
		m.put("plus", plus(640, 360));
		return m;
	}

	Map<String, Object> galleryItem(Map<String, Object> g, int showtype) {
		String id = s(g, "id");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("type", "webview");
		m.put("showtype", showtype);
		m.put("title", s(g, "title"));
		m.put("content", NewsServer.APP + "/newsapi/v7/gallery/" + id);
		m.put("content2", "");
		m.put("photo_b", photo("gallery", id + "-1", 600, 600));
		m.put("photo_s", photo("gallery", id + "-1", 300, 300));
		m.put("viewtime", viewtime(g));
		m.put("auther", n(g, "photos") + "張");
		m.put("fbshared", NewsServer.APP + "/newsapi/v7/gallery/" + id);
		m.put("summary", s(g, "title"));
		m.put("main_key", "gallery_" + id);
		m.put("showVideo", false);
		m.put("plus", plus(600, 600));
		return m;
	}

	Map<String, Object> liveItem(Map<String, Object> l, int showtype) {
		String id = s(l, "id");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("type", "mp4");
		m.put("showtype", showtype);
		m.put("title", s(l, "title"));
		m.put("content", VIDEO + "/videoapi/file/" + id + ".mp4");
		m.put("content2", VIDEO + "/videoapi/file/" + id + ".mp4");
		m.put("photo_b", photo("live", id, 600, 600));
		m.put("photo_s", photo("live", id, 300, 300));
		m.put("viewtime", viewtime(l));
		m.put("auther", "live".equals(s(l, "state")) ? "直播中" : "重播");
		m.put("fbshared", WEB + "/live/" + id);
		m.put("summary", s(l, "summary"));
		m.put("main_key", "live_" + id);
		m.put("showVideo", true);
		m.put("plus", plus(600, 600));
		return m;
	}

	/** An ad row of the kind the ad entry names; showtype is the row type of its neighbours. */
	Map<String, Object> adItem(String adId, int showtype) {
		Map<String, Object> ad = ads.get(adId);
		if (ad == null) return null;
		String kind = s(ad, "kind");
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("type", kind);
		m.put("title", s(ad, "title"));
		m.put("content2", "");
		m.put("photo_b", "");
		m.put("photo_s", "");
		m.put("viewtime", ad.containsKey("age") ? viewtime(ad) : "");
		m.put("summary", s(ad, "summary"));
		m.put("main_key", kind.equals("market") ? key(ad) : "ad_" + adId);
		m.put("showVideo", false);
		String impression = NewsServer.APP + "/newsapi/v7/impression?ad=" + adId;
		switch (kind) {
			case "dfp":
				// an Ad Manager row: content is the slot, auther "<page type>-<slot>"
				m.put("showtype", 8);
				m.put("content", s(ad, "page") + "-" + s(ad, "slot"));
				m.put("auther", s(ad, "page") + "-" + s(ad, "slot"));
				m.put("fbshared", "");
				m.put("plus", plus(300, 250));
				break;
			case "insidead":
				// content is the landing page, fbshared the impression URL counted on display
				m.put("showtype", showtype);
				m.put("content", NewsServer.APP + "/newsapi/v7/adpage/" + adId);
				m.put("photo_b", photo("ad", adId, 640, 400));
				m.put("photo_s", photo("ad", adId, 320, 200));
				m.put("auther", s(ad, "advertiser"));
				m.put("fbshared", impression);
				m.put("plus", plus(640, 400));
				break;
			case "market":
				// a sponsored article: content is its article JSON, auther the impression URL
				m.put("showtype", showtype);
				m.put("content", NewsServer.APP + "/newsapi/v7/news/" + adId);
				m.put("photo_b", photo("ad", adId, 640, 400));
				m.put("photo_s", photo("ad", adId, 320, 200));
				m.put("auther", impression);
				m.put("fbshared", WEB + "/news/" + adId);
				m.put("plus", plus(640, 400));
				break;
			case "vmfive":
				// a vmfive ad row (showtype 8): the app loads nothing for it
				m.put("showtype", 8);
				m.put("content", "");
				m.put("auther", "");
				m.put("fbshared", "");
				m.put("plus", plus(0, 0));
				break;
			default:
				// youtubead: a video row that shows the advertiser; summary names the ad in the exposure event
				m.put("showtype", showtype >= 10 && showtype <= 12 ? showtype : 12);
				m.put("content", s(ad, "youtube"));
				m.put("content2", s(ad, "youtube"));
				m.put("photo_b", photo("ad", adId, 640, 360));
				m.put("photo_s", photo("ad", adId, 320, 180));
				m.put("auther", s(ad, "advertiser"));
				m.put("fbshared", impression);
				m.put("plus", plus(640, 360));
		}
		return m;
	}

	static Map<String, Object> moreItem(String title, String url) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("type", "more");
		m.put("showtype", 7);
		m.put("title", title);
		m.put("content", url);
		m.put("content2", "");
		m.put("photo_b", "");
		m.put("photo_s", "");
		m.put("viewtime", "");
		m.put("auther", "");
		m.put("fbshared", "");
		m.put("summary", "");
		m.put("main_key", "");
		m.put("showVideo", false);
		m.put("plus", plus(0, 0));
		return m;
	}

	// ---- queries ----

	List<Map<String, Object>> articlesOf(String cate, String region) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> a : articles) {
			if (!cate.equals("all") && !cate.equals(s(a, "cate"))) continue;
			if (!region.isEmpty() && !region.equals(s(a, "region"))) continue;
			r.add(a);
		}
		return r;
	}

	List<Map<String, Object>> tagged(String tag) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> a : articles) if (list(a.get("tags")).contains(tag)) r.add(a);
		return r;
	}

	List<Map<String, Object>> videosOf(String channel) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> v : videos) if (channel.equals("*") || channel.equals(s(v, "channel"))) r.add(v);
		return r;
	}

	Map<String, Object> video(String id) {
		for (Map<String, Object> v : videos) if (id.equals(s(v, "id"))) return v;
		return null;
	}

	Map<String, Object> videoChannel(String id) {
		for (Object o : list(media.get("channels"))) if (id.equals(s(map(o), "id"))) return map(o);
		return null;
	}

	Map<String, Object> region(String id) {
		for (Object o : list(site.get("regions"))) if (id.equals(s(map(o), "id"))) return map(o);
		return null;
	}

	Map<String, Object> find(String section, String id) {
		for (Object o : list(media.get(section))) if (id.equals(s(map(o), "id"))) return map(o);
		return null;
	}

	// ---- category tabs (com.raltaza.data.cateItem) ----

	Map<String, Object> cateItem(String id, Map<String, Object> region) {
		Map<String, Object> c = categories.get(id);
		String type = s(c, "type");
		String url;
		if (c.containsKey("url")) url = url(s(c, "url"));
		else if (type.equals("list")) url = NewsServer.APP + "/newsapi/v7/list/" + id;
		else if (type.equals("gridlist")) url = NewsServer.APP + "/newsapi/v7/grid/" + s(c, "page");
		else url = NewsServer.APP + "/newsapi/v7/box/" + s(c, "page");
		String alias = s(c, "alias");
		if (region != null) {
			url += "?loc=" + s(region, "id");
			alias = s(region, "name") + s(c, "title");
		}
		return obj("title", s(c, "title"), "alias", alias, "type", type, "typeid", s(c, "typeid"), "url", url,
				"theme", s(c, "theme"), "editable", c.containsKey("editable") ? s(c, "editable") : "on");
	}

	// ---- pages (com.raltaza.data.pageItem) ----

	/** A one-box list page: items of a category, a tag or a video channel, page by page. */
	Map<String, Object> listPage(String type, String title, String theme, List<Map<String, Object>> rows,
			List<Object> showtypes, int page, int size, String nextUrl, String moreTitle) {
		List<Object> items = new ArrayList<>();
		int from = (page - 1) * size;
		for (int i = from; i < Math.min(rows.size(), from + size); i++) {
			Map<String, Object> r = rows.get(i);
			int st = rowType(showtypes, i - from);
			// a video among articles (a search) takes a video row
			items.add(r.containsKey("channel") ? videoItem(r, st >= 10 && st <= 12 ? st : 12) : articleItem(r, st));
		}
		if (page == 1) {
			// a category may name its own ad rows instead of the site's
			Map<String, Object> cat = categories.get(type);
			for (Object o : list(cat != null && cat.containsKey("ads") ? cat.get("ads") : site.get("listAds"))) {
				Map<String, Object> ad = map(o);
				int at = (int) n(ad, "at");
				if (at <= items.size() && rows.size() > at) items.add(at, adItem(s(ad, "ad"), rowType(showtypes, at)));
			}
		}
		if (from + size < rows.size()) items.add(moreItem(moreTitle, nextUrl));
		Map<String, Object> box = obj("type", "list", "title", title, "theme", theme, "numberCount", rows.size(), "items", items);
		List<Object> bl = new ArrayList<>();
		bl.add(box);
		return obj("type", type, "theme", theme, "boxs", bl);
	}

	static int rowType(List<Object> showtypes, int index) {
		if (showtypes.isEmpty()) return 0;
		return ((Number) showtypes.get(Math.min(index, showtypes.size() - 1))).intValue();
	}

	/** A box page from boxes.json: every box's items computed from its "from" query. */
	Map<String, Object> boxPage(String name) {
		List<Object> defs = list(boxes.get(name));
		List<Object> out = new ArrayList<>();
		for (Object o : defs) out.add(box(map(o)));
		return obj("type", name, "theme", "", "boxs", out);
	}

	private Map<String, Object> box(Map<String, Object> def) {
		Map<String, Object> from = map(def.get("from"));
		Object stDef = def.get("showtype");
		List<Object> showtypes = stDef instanceof List ? list(stDef) : Collections.singletonList(stDef);
		List<Object> items = new ArrayList<>();
		int count = from.containsKey("count") ? (int) n(from, "count") : Integer.MAX_VALUE;
		int total;
		String moreUrl = null;
		String moreTitle = "更多" + s(def, "title");
		if (from.containsKey("videos")) {
			String ch = s(from, "videos");
			List<Map<String, Object>> vs = videosOf(ch);
			total = vs.size();
			for (int i = 0; i < Math.min(count, vs.size()); i++) items.add(videoItem(vs.get(i), rowType(showtypes, i)));
			if (s(def, "type").equals("scrolllist")) {
				// the strip's header opens the channel's video list: the URL of its last item
				moreUrl = VIDEO + "/videoapi/list/" + ch;
				moreTitle = "看更多";
			}
		} else if (from.containsKey("galleries") || from.containsKey("lives")) {
			boolean gal = from.containsKey("galleries");
			List<Object> src = list(media.get(gal ? "galleries" : "lives"));
			String state = s(from, "lives");
			int i = 0;
			for (Object o : src) {
				Map<String, Object> g = map(o);
				if (!gal && !state.equals(s(g, "state"))) continue;
				int st = rowType(showtypes, i++);
				items.add(gal ? galleryItem(g, st) : liveItem(g, st));
			}
			total = items.size();
		} else {
			List<Map<String, Object>> src = new ArrayList<>();
			if (from.containsKey("tag")) {
				src = tagged(s(from, "tag"));
			} else if (from.containsKey("cate")) {
				for (Map<String, Object> a : articles) if (list(from.get("cate")).contains(s(a, "cate"))) src.add(a);
			} else {
				src.addAll(articles);
				count = (int) n(from, "top");
			}
			if (Boolean.TRUE.equals(from.get("photo"))) src.removeIf(a -> n(a, "photos") == 0);
			total = src.size();
			for (int i = 0; i < Math.min(count, src.size()); i++) items.add(articleItem(src.get(i), rowType(showtypes, i)));
		}
		for (Object o : list(def.get("ads"))) {
			Map<String, Object> ad = map(o);
			int at = Math.min((int) n(ad, "at"), items.size());
			Map<String, Object> it = adItem(s(ad, "ad"), rowType(showtypes, at));
			if (it != null) items.add(at, it);
		}
		if (def.containsKey("more") && total > count) {
			String more = s(def, "more");
			moreUrl = more.startsWith("tag:") ? NewsServer.APP + "/newsapi/v7/tag/" + enc(more.substring(4))
					: NewsServer.APP + "/newsapi/v7/list/" + more;
		}
		if (moreUrl != null) items.add(moreItem(moreTitle, moreUrl));
		return obj("type", s(def, "type"), "title", s(def, "title"), "theme", s(def, "theme"),
				"numberCount", total, "items", items);
	}
}
