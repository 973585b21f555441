package com.raltaza.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager positions visited so far. Integer elements, so Gson reads them back as Integer and
 * contains() matches.
 */
public class viewpageList {
    public List<Integer> data = new ArrayList<Integer>();
}
