// Stand-in for the Taboola SDK, which is not served for this build: it never has content.
package com.taboola.android;

import android.content.Context;

import com.taboola.android.listeners.TBLClassicListener;

/** One article page, which builds the recommendation units placed on it. */
public class TBLClassicPage {
    TBLClassicPage() {
    }

    public TBLClassicUnit build(Context context, String placementName, String mode, int placementType,
                                TBLClassicListener listener) {
        return new TBLClassicUnit(context, listener);
    }
}
