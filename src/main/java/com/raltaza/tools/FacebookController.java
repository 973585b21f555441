package com.raltaza.tools;

import android.content.Context;

import com.facebook.FacebookSdk;

/**
 * Starts the Facebook SDK once for the app. The app id and client token come from the manifest
 * meta-data com.facebook.sdk.ApplicationId / com.facebook.sdk.ClientToken.
 */
public class FacebookController {

    public static void init(Context context) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }
}
