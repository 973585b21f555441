package com.raltaza.Video;

/**
 * One row of a video article page. show_type 0 is the main video with its text, 8 an ad row
 * (content is the slot key), 10 a picture only, 11 picture, time and play icon, anything else a
 * recommended video; topIndex and secondIndex say which list and which video a row opens.
 */
public class inside_data {
    public int show_type;
    public boolean bigPic;
    public String photo_s = "";
    public String type = "";
    public String content = "";
    public String title = "";
    public String viewtime = "";
    public String body = "";
    public int topIndex;
    public int secondIndex;
    public String auther = "";
    public boolean showTitle;
    public String other_title = "";
    public boolean showDivider;
    public boolean isSendYoutubeAD;
    public String summary = "";
}
