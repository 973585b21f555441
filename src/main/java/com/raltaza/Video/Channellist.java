package com.raltaza.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * The video channels: {"boxs":[{"title":"...","content":"list URL"},...]}.
 */
public class Channellist {
    List<Channel> boxs = new ArrayList<Channel>();

    public List<Channel> getBoxs() {
        return boxs;
    }

    public static class Channel {
        String title = "";
        String content = "";

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
