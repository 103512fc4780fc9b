package com.ralnovo.hardwareservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.aliyun.alink.linkkit.api.LinkKit;
import com.dalvotec.lynn.sell.serial.PtyBoard;
import com.ralnovo.alink.devicesdk.app.AUVIotApplication;
import com.ralnovo.annotation.PlatformEnum;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J10 on the CAN platform: two CAN boards of 8 cells behind the vending board's serial link. */
@RunWith(RobolectricTestRunner.class)
public class CanConnectServiceTest {

    @Test
    public void cloudDoorCommandOpensTheCellAndTheResultReachesTheListener() throws Exception {
        PtyBoard board = PtyBoard.shared();
        List<String> events = new CopyOnWriteArrayList<>();
        // These make up the pk/dn part of TOPIC, so the downstream message is routed.
        AUVIotApplication.productKey = "pk";
        AUVIotApplication.deviceName = "dn";
        ConnectService service = ConnectService.getInstance(PlatformEnum.CAN_BOARD, RuntimeEnvironment.getApplication());
        service.startCouplingTransaction("/dev/ttyS4", StandardConnectServiceTest.boards(2, 8));
        service.setOnHardwareEventListener(StandardConnectServiceTest.recorder(events));
        // Frames from the service's start are dropped, so next() sees only the door command.
        board.clear();

        // global cell 10 is the second board's (cabinet index 1) cell 2; byte 6 opens its door
        assertTrue(LinkKit.downstream(StandardConnectServiceTest.TOPIC, StandardConnectServiceTest.command(10, "_door", 1)));
        // The cloud message is handled on the main looper, which Robolectric runs only when idled.
        ShadowLooper.idleMainLooper();
        byte[] frame = board.next(0xB1, 5000);
        assertNotNull(frame);
        assertEquals(1, frame[3]);
        assertEquals(2, frame[4]);
        assertEquals(1, frame[6]);

        int[] payload = new int[18]; // the board's 0xB1 status page 0 of cabinet 1, cell 2's door open
        payload[0] = 1;
        // Index 5 = 2 × 2 + 1 is cell 2's flag byte.
        payload[2 * 2 + 1] = 1;
        board.send(PtyBoard.reply(0xB1, payload));
        // The result comes back under the global cell number 10.
        StandardConnectServiceTest.pumpUntil(() -> events.contains("resultListener 10 true"));
    }
}
