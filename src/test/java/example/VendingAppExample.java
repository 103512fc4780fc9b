/*
 * Drives the vending link and, when asked, the lock-board service as a long-running demo. It opens
 * the vending link, sends one open-cell command and prints each callback through Printer. If a
 * lock port is given, it also starts the lock service with a listener that only prints. It then
 * keeps the test alive and pumps the main looper in 10 ms steps, so messages queued by either
 * service get delivered.
 */
package example;

import com.dalvotec.lynn.sell.listener.OnReceiveDataListener;
import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.ralnovo.standard.hardware.HardwareControlService;
import com.ralnovo.standard.hardware.model.ErrorRecoverModel;
import com.ralnovo.standard.hardware.model.HardwareErrorCode;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host app's part, run under Robolectric (see README): it starts the vending-board serial
 * link on the port the SDK picks, opens one cell and prints what the board answers; and it starts
 * the standard lock-board service on the port given as -Dexample.lockPort.
 */
@RunWith(RobolectricTestRunner.class)
public class VendingAppExample {

    @Test
    public void run() throws Exception {
        SerialOperation operation = SerialOperation.getInstanceof();
        // initSerial runs before openCell so that the command goes out on the link it sets up; the
        // Printer gets the board's later answers.
        operation.initSerial(RuntimeEnvironment.getApplication(), "/dev/ttyS4", 0, 4800, 200, new Printer());
        // Only openCell's return value is printed here; the board's replies come in later through
        // Printer's callbacks.
        System.out.println("openCell(1, 3) -> " + operation.openCell(1, 3, 0, 5, 1));

        // Without -Dexample.lockPort the lock-board part is skipped and only the vending link
        // runs.
        String lockPort = System.getProperty("example.lockPort");
        if (lockPort != null) {
            HardwareControlService locks = HardwareControlService.getInstance();
            // The listener is registered before start, and each callback only prints its
            // arguments.
            locks.setOnHardwareEventListener(new HardwareControlService.OnHardwareEventListener() {
                public void feedbackDoorClosed(int cellNo) {
                    System.out.println("lock board: door closed " + cellNo);
                }

                public void onException(HardwareErrorCode error) {
                    System.out.println("lock board: fault " + error.getErrorCode() + " " + error.getErrorMessage());
                }

                public void onCommandResult(int cellNo, boolean success) {
                    System.out.println("lock board: cell " + cellNo + " done " + success);
                }

                public void onExceptionRecover(ErrorRecoverModel recover) {
                    System.out.println("lock board: recovered " + recover.getErrorCode());
                }
            });
            locks.start(lockPort, 1, false);
            System.out.println("lock board service started on " + lockPort);
        }

        // Long.getLong reads -Dexample.seconds and falls back to 60; for example,
        // -Dexample.seconds=5 ends the loop after 5000 ms of wall time.
        long end = System.currentTimeMillis() + Long.getLong("example.seconds", 60) * 1000;
        while (System.currentTimeMillis() < end) {
            // the lock-board service runs on delayed messages: move the main looper's clock with real time
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // Sleeping the same 10 ms keeps the looper's clock close to real time and leaves the
            // serial threads time to run.
            Thread.sleep(10);
        }
    }

    /**
     * Prints every callback of the vending link; rowNo is shown as the cabinet, and the channel is
     * not printed.
     */
    private static final class Printer implements OnReceiveDataListener {
        public void onReceiveData(String json) {
            System.out.println("status: " + json);
        }

        /**
         * The raw Map is printed through its toString, and state is not printed.
         */
        public void onParseCabinetData(int event, Map cellMap, int state) {
            System.out.println("cabinet " + event + ": " + cellMap);
        }

        public void onDeviceIDListener(String deviceId) {
            System.out.println("device id: " + deviceId);
        }

        public void onOpenningCellListener(int rowNo, int cellNo) {
            System.out.println("opening cabinet " + rowNo + " cell " + cellNo);
        }

        public void onOpenCellSuccessListener(int rowNo, int cellNo, int channel) {
            System.out.println("opened cabinet " + rowNo + " cell " + cellNo);
        }

        public void onOpenCellFailListener(int rowNo, int cellNo, int code) {
            System.out.println("open failed: cabinet " + rowNo + " cell " + cellNo + " code " + code);
        }
    }
}
