package com.raltaza.data;

/**
 * One share target: its name and URL.
 */
public class shareItem {
    public String title;
    public String url;
}
