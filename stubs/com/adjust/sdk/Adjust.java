/*
 * Stand-in for the Adjust SDK (an ad-attribution service): a reported deeplink is logged under
 * the tag "Adjust" instead of being sent.
 */
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        Uri url = deeplink.getUrl();
        if (url == null) {
            Log.w(TAG, "Deeplink skipped: no URL");
            return;
        }
        Log.i(TAG, "Deeplink: " + url);
    }
}
