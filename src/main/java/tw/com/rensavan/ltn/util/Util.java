/*
 * Reads display sizes in pixels: the default display's metrics through an activity's window
 * manager, the real display size against the shown one, and the system's navigation_bar_height
 * dimension; two setters keep handed-in sizes in static fields.
 */
package tw.com.rensavan.ltn.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Display sizes for the slot campaign screens.
 */
public class Util {
    private static int heightPixels;
    private static int widthPixels;

    /**
     * True when an on-screen navigation bar takes part of the real display.
     */
    public static boolean hasSoftKeys(Context context, WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        // getRealMetrics gives the whole panel, getMetrics the area left to apps without system
        // decorations such as an on-screen navigation bar; real 1080x1920 against shown 1080x1794
        // gives true.
        display.getRealMetrics(real);
        DisplayMetrics shown = new DisplayMetrics();
        display.getMetrics(shown);
        return real.widthPixels > shown.widthPixels || real.heightPixels > shown.heightPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * The height of the navigation bar, 0 where the system names none.
     */
    public static int getNavigationBar(Activity activity) {
        // getIdentifier returns 0 when the android package has no such dimen, so the size lookup
        // is skipped and 0 is returned.
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setHeightPixels(int height) {
        heightPixels = height;
    }

    public static void setWidthPixels(int width) {
        widthPixels = width;
    }
}
