/*
 * Passes info messages straight to Android's Log.i under the given tag.
 */
package tw.com.rensavan.ltn.util;

import android.util.Log;

public class TLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
