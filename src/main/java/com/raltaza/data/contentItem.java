package com.raltaza.data;

/**
 * An article page: body is HTML shown against share_link, boxs the related-news boxes.
 */
public class contentItem {
    public String title = "";
    public String viewtime = "";
    public String share_link = "";
    public String body = "";
    public String main_key = "";
    public String type = "";
    public boxItem[] boxs = new boxItem[0];
}
