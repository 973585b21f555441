package com.raltaza.news;

import java.util.ArrayList;
import java.util.List;

/**
 * The article lists opened in ContentPage, oldest first, shared by every ContentPage of the
 * process. ContentPage pushes a list when it opens one (at most 3 are kept), Back pops it, and the
 * toolbar logo clears it.
 */
public class Content_Memory {
    public static List<ContentPage_item> ContentNum = new ArrayList<ContentPage_item>();
}
