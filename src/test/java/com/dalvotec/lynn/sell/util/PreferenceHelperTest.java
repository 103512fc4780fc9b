/*
 * Writes a string, an int and a boolean through the static PreferenceHelper on the Robolectric
 * application and reads them back. It then checks that the raw key appears neither in the
 * preferences file named SAVE_DATA_UTIL nor in the one named by StringCodec.encode of that name.
 */
package com.dalvotec.lynn.sell.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings store that the counters and cabinet parameters are kept in. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Test
    public void valuesRoundTripAndKeysAreNotStoredPlain() {
        Context context = RuntimeEnvironment.getApplication();
        // init binds the static helper to this context before any put or get.
        PreferenceHelper.init(context);
        PreferenceHelper.putString("sample_text", "127.0.0.1");
        PreferenceHelper.putInt("sample_int", 39365);
        PreferenceHelper.putBoolean("sample_flag", true);

        assertEquals("127.0.0.1", PreferenceHelper.getString("sample_text"));
        assertEquals(39365, PreferenceHelper.getInt("sample_int", 0));
        assertEquals(true, PreferenceHelper.getBoolean("sample_flag", false));
        // A key that was never written reads as the empty string, not null.
        assertEquals("", PreferenceHelper.getString("missing"));
        assertFalse(context.getSharedPreferences("SAVE_DATA_UTIL", Context.MODE_PRIVATE).contains("sample_text"));
        assertFalse(context.getSharedPreferences(StringCodec.encode("SAVE_DATA_UTIL"), Context.MODE_PRIVATE)
                .contains("sample_text"));
    }
}
