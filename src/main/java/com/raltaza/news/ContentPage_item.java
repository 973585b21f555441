package com.raltaza.news;

/**
 * One entry of Content_Memory: the list (ContentList, the Itemlist JSON) and the pager position
 * in it. sendOther, when not empty, is the analytics action of the list instead of t1..t4. isBack
 * is set when Back returns to this list, so the next page event is not counted again.
 */
public class ContentPage_item {
    public String ContentList = "";
    public int ContentNo;
    public String sendOther = "";
    public boolean isBack;
    public boolean comeBack;
}
