package com.raltaza.data;

/**
 * One row or article of a news list, as the news server sends it. content is the URL of the
 * article JSON (or a list URL, a video URL, an ad-slot key, by type), fbshared the public link.
 * type and showtype choose the renderer. The fields the adapters read unchecked start as "", so an
 * item without them still draws.
 */
public class listItem {
    public String title = "";
    public String type = "";
    public int showtype;
    public String content = "";
    public String content2 = "";
    public String photo_b = "";
    public String photo_s = "";
    public String viewtime = "";
    public String auther = "";
    public String fbshared = "";
    public String summary = "";
    public String main_key = "";
    public boolean showVideo;
    public plusItem plus = new plusItem();

    // Only this run's state: a YouTube-ad exposure is sent once per item.
    public transient boolean isSendYoutubeAD;

    public static class plusItem {
        public int width;
        public int height;
        public String voice = "";
        public String start = "";
    }

    public listItem() {
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title for the title-and-time rows: one line of text, line breaks taken out.
     */
    public String getTitle(boolean oneline) {
        if (oneline)
            return title.replace("\r", "").replace("\n", " ").trim();
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The group numbers of the article: main_key split at "_", e.g. "news_life_123" gives
     * {"news", "life", "123"}. There are always at least two entries; a missing one is "".
     */
    public String[] getGroupNo() {
        String[] no = main_key.split("_");
        if (no.length >= 2)
            return no;
        return new String[]{no[0], ""};
    }
}
