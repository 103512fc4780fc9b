package com.vallerex.peate.libdevjni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.serial.PtyBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** J11: on SDK 26+ the UID is the model, zeros and the IMEI, 60 characters. */
@RunWith(RobolectricTestRunner.class)
public class KaypadTest {

    @Test
    public void uidIsModelZerosAndImei() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, "869012345678901");
        PtyBoard.shared();
        SerialOperation.getInstanceof().initSerial(app, "/dev/ttyS4", 0, 4800, 50, null);

        String uid = new Kaypad().getUidData();
        assertEquals(60, uid.length());
        // The zeros fill the gap: a 7-character model gets 60 − 7 − 15 = 38 of them.
        assertEquals(Build.MODEL + "0".repeat(60 - Build.MODEL.length() - 15) + "869012345678901", uid);

        // a 3188 board reads the eMMC cid; without a readable one there is no UID, and no crash
        ShadowBuild.setProduct("rk3188");
        String cidUid = new Kaypad().getUidData();
        // The uid is the failure message, so a wrong length shows what was read.
        assertTrue(cidUid, cidUid.isEmpty() || cidUid.length() == 60);
    }
}
