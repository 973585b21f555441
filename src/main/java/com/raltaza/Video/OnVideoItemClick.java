package com.raltaza.Video;

import com.raltaza.data.Itemlist;

/**
 * What a video row, strip or page asks its screen to do: open an article of a list of the page
 * (toConten by box and item index), open a list or a web page, open the article pager on a list,
 * or share (the id of the share button pressed).
 */
public interface OnVideoItemClick {
    void toConten(int topIndex, int secondIndex);

    void toWeb(String url, String title);

    void toShare(int viewId, int position);

    void toList(String url, String title);

    void toConten(Itemlist list, int position, String title);
}
