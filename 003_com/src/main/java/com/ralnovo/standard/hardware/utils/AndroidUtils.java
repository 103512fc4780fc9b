package com.ralnovo.standard.hardware.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class AndroidUtils {
    /**
     * A device id in UUID form: derived from ANDROID_ID, so it stays the same on one device, or
     * a random one where the device has no ANDROID_ID.
     */
    public static String getUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes gives a name-based (MD5) UUID, so the same ANDROID_ID always gives the
        // same id.
        return androidId == null ? UUID.randomUUID().toString() : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }
}
