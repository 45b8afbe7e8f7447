/*
 * Returns the device's Settings.Secure.ANDROID_ID string, read through the given context's content
 * resolver.
 */
package com.melvovio.boost.helpers;

import android.content.Context;
import android.provider.Settings;

public class DeviceId {

    public static String get(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
