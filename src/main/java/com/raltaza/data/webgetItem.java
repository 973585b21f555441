package com.raltaza.data;

/**
 * The menu, ad slots and weather list together, as NewsApp.getAllData writes them.
 */
public class webgetItem {
    public int[] init;
    public menuItem[] data;
    public dfpList dfp;
    public String[] weather;
}
