package com.raltaza.tools;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad sizes a slot accepts, in the order they are offered to AdManagerAdView.setAdSizes.
 */
public class AdSizeCollection {
    private final ArrayList<AdSize> sizes = new ArrayList<>();

    public void add(AdSize size) {
        sizes.add(size);
    }

    /**
     * Adds the sizes configured for a slot (dfpItem.adsize), each written "WxH" in dp, e.g. "300x250".
     * A size written otherwise throws (NumberFormatException or ArrayIndexOutOfBoundsException).
     */
    public void addItems(List<String> items) {
        for (String item : items) {
            String[] wh = item.split("x");
            sizes.add(new AdSize(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim())));
        }
    }

    public AdSize[] toArray() {
        return sizes.toArray(new AdSize[0]);
    }
}
