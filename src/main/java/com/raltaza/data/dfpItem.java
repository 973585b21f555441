package com.raltaza.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The setting of one Ad Manager slot: onoff 1 shows it, unit_id is the ad unit, adsize the sizes
 * offered, each "WxH" such as "320x50". A new dfpItem is a slot that is off.
 */
public class dfpItem {
    public int onoff;
    public String unit_id = "";
    public List<String> adsize = new ArrayList<String>();
}
