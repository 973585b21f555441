package com.raltaza.data;

/**
 * The left menu: {"init":[realtime channel no, my-news channel no],"data":[menuItem,...]}.
 */
public class initItem {
    public int[] init;
    public menuItem[] data;
}
