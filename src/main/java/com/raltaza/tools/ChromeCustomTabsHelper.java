package com.raltaza.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens a URL in a Custom Tab of a browser that offers them; without such a browser the URL goes
 * to whatever app views it.
 */
public class ChromeCustomTabsHelper {

    public static void openUrlWithChromeCustomTabs(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return;
        }
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setShowTitle(true).build();
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(activity, uri);
    }
}
