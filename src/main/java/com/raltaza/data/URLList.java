package com.raltaza.data;

/**
 * The picture list of one tutorial, as NewsApp.teachget gives it: each entry is an image URL, or
 * an all-digit drawable id that NewsApp.ImageLoader loads as a resource.
 */
public class URLList {
    public String[] items;

    public URLList(String[] _items) {
        items = _items;
    }
}
