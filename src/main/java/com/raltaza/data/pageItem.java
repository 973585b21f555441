/*
 * Fields start empty, so a page with no boxes has zero boxes.
 */
package com.raltaza.data;

/**
 * A list page: {"type":"...","theme":"...","boxs":[boxItem,...]}.
 */
public class pageItem {
    public String type = "";
    public String theme = "";
    public boxItem[] boxs = new boxItem[0];
}
