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
        PreferenceHelper.init(context);
        PreferenceHelper.putString("ip", "127.0.0.1");
        PreferenceHelper.putInt("port", 39365);
        PreferenceHelper.putBoolean("machine_lock_status", true);

        assertEquals("127.0.0.1", PreferenceHelper.getString("ip"));
        assertEquals(39365, PreferenceHelper.getInt("port", 0));
        assertEquals(true, PreferenceHelper.getBoolean("machine_lock_status", false));
        assertEquals("", PreferenceHelper.getString("missing"));
        assertFalse(context.getSharedPreferences("SAVE_DATA_UTIL", Context.MODE_PRIVATE).contains("ip"));
        assertFalse(context.getSharedPreferences(StringCodec.encode("SAVE_DATA_UTIL"), Context.MODE_PRIVATE)
                .contains("ip"));
    }
}
