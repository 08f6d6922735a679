/*
 * Static checks the checkout relies on, none holding state: a connectivity test that
 * ConnectivityReceiver also uses, and choices of REST base URL and access-key kind driven by
 * StaticDataModel values.
 */
package com.mellalix.payment.kit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import datamodels.StaticDataModel;

public class PWEGeneralHelper {
    // The helper keeps no state; the checkout makes one per screen.
    public PWEGeneralHelper(Context context) {
    }

    /**
     * A missing ConnectivityManager and a null active network both count as offline, so the method
     * returns false rather than throwing.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isNullOrEmpty(String value) {
        // A string of spaces is not empty here and passes as a value.
        return value == null || value.isEmpty();
    }

    /**
     * Names the app framework hosting the kit, told by which of its classes are present.
     */
    public static String identifyPlatform() {
        // Flutter is probed first, so an app that contains both frameworks reports "flutter".
        if (hasClass("io.flutter.embedding.engine.FlutterEngine")) {
            return "flutter";
        }
        if (hasClass("com.facebook.react.ReactActivity")) {
            return "react_native";
        }
        return "android";
    }

    private static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // The base URLs are read on each call, so a change to them takes effect on the next payment.
    public String getPweAPIBaseURL(String pay_mode) {
        // Only "test" and "dev" select the test URL; any other mode, including null or
        // "production", gets the live URL.
        if ("test".equals(pay_mode) || "dev".equals(pay_mode)) {
            return StaticDataModel.REST_BASE_URL_TEST;
        }
        return StaticDataModel.REST_BASE_URL;
    }

    /**
     * A null key is never auto-collect; otherwise only the prefix is compared, case-sensitively.
     */
    public static boolean isAutoCollectKey(String access_key) {
        return access_key != null && access_key.startsWith(StaticDataModel.AUTOCOLLECT_KEY_PREFIX);
    }
}
