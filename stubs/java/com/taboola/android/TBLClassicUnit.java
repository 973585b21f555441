// Stand-in for the Taboola SDK, which is not served for this build: it never has content.
package com.taboola.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.taboola.android.listeners.TBLClassicListener;

import java.util.HashMap;

/**
 * A recommendation unit: a view that stays empty. fetchContent ends in onAdReceiveFail, posted on
 * the main looper.
 */
public class TBLClassicUnit extends FrameLayout {
    private final TBLClassicListener listener;

    TBLClassicUnit(Context context, TBLClassicListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Display options of the unit; an empty unit shows nothing to apply them to. */
    public void setUnitExtraProperties(HashMap<String, String> properties) {
    }

    public void setTargetType(String targetType) {
    }

    public void fetchContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdReceiveFail("No items");
            }
        });
    }
}
