/*
 * Drives the cloud link from outside. Robolectric shadows fake the phone identity and a connected
 * LTE network, SerialOperation.initSerial builds the DeviceManager that deviceManager reads back
 * by reflection, and the test then plays both servers. The HTTP handler records each request into
 * the shared requests list, which awaitRequest polls, while the TCP session is driven directly
 * through push and read. The second test checks SocketClient on its own against a plain
 * ServerSocket, so it needs neither the board nor the network shadows.
 */
package com.dalvotec.lynn.sell.connection;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dalvotec.lynn.sell.listener.NetworkStatusListener;
import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.serial.PtyBoard;
import com.dalvotec.lynn.sell.util.PreferenceHelper;
import com.sun.net.httpserver.HttpServer;
import com.vallerex.peate.libdevjni.Kaypad;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * J7: the serial link's DeviceManager against a local vending server (HTTP on port 80, the host
 * names pointed here by jdk.net.hosts.file, and a TCP server): a refused connect is retried, the
 * session sends the UID and heartbeats, pushed commands lock and unlock the machine and set the
 * cabinet temperature, status reaches the server, and a dropped session is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLinkTest {
    /**
     * Read by awaitLock: a pushed enable of 0 must set it to true, and enable 1 must set it back
     * to false.
     */
    private static final String LOCK = "machine_lock_status"; // where SerialOperation keeps the lock
    /**
     * The HTTP handler thread appends while the test thread iterates in awaitRequest, so a
     * copy-on-write list is used, which can be iterated during appends.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Test
    public void connectsObeysTheServerAndReconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // The SIM serial set here must come back in the /simcard query awaited below.
        shadowOf(phone).setImei(0, "869012345678901");
        shadowOf(phone).setSimSerialNumber("89860012345");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The shared board receives the frames the link writes, which the later next calls read
        // back by frame type.
        PtyBoard.shared();
        SerialOperation operation = SerialOperation.getInstanceof();
        operation.initSerial(app, "/dev/ttyS4", 0, 4800, 50, null);
        // The manager's reconnectCount and socketClient fields are what the test polls later on.
        DeviceManager manager = deviceManager();
        // Collects the statuses passed to onNetworkConnectedCallback; exactly one 0 is expected
        // once the session is up.
        BlockingQueue<Integer> connected = new LinkedBlockingQueue<>();
        operation.setNetworkStatusListener(new NetworkStatusListener() {
            @Override
            public void onNetworkConnectedCallback(int status) {
                connected.add(status);
            }

            @Override
            public void onNetworkErrorCallback() {
            }
        });

        // A free port is picked now, but nothing listens on it until the ServerSocket below, so
        // the manager's first TCP connect is refused.
        int port = freePort();
        // Port 80 because the recorded Host headers carry no port, so the link reaches these hosts
        // on the default HTTP port.
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            // A record looks like "GET host/device/id?uiddata=UID " followed by the body, empty
            // for a GET; awaitRequest matches on such prefixes.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                    + exchange.getRequestURI() + " " + body);
            String reply = path.equals("/server/comm/ip") ? "{\"ip\":\"127.0.0.1\",\"port\":" + port + "}"
                    : path.equals("/device/id") ? "{\"device_id\":\"D42\"}"
                    : path.equals("/simcard") ? "{\"cstm_name\":\"ACME \\\"East\\\"\"}"
                    : path.equals("/device/vending/control") ? "{\"enable\":1}" : "{}";
            // The String length is used as the byte count, which holds only while every reply is
            // ASCII.
            exchange.sendResponseHeaders(200, reply.length());
            exchange.getResponseBody().write(reply.getBytes(UTF_8));
            exchange.close();
        });
        http.start();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The same network is set as the active one and carried in the CONNECTIVITY_ACTION
        // broadcast.
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        try {
            shadowOf(connectivity).setActiveNetworkInfo(lte);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lte));
            // Robolectric queues the broadcast on the paused main looper; idling it delivers the
            // connectivity change to the receivers.
            ShadowLooper.idleMainLooper();

            // The board UID appears in the expected queries and at the start of the session's
            // first message.
            String uid = new Kaypad().getUidData();
            // awaitRequest searches the whole list, so these four requests must all arrive, but
            // their order is not checked.
            awaitRequest("GET root.devicehub.example/server/comm/ip?token=YOUR_TOKEN");
            awaitRequest("GET data.devicehub.example/simcard?simnumber=89860012345");
            awaitRequest("GET data.devicehub.example/device/id?uiddata=" + uid);
            awaitRequest("GET data.devicehub.example/device/vending/control?uiddata=" + uid);
            // the server refuses: nothing listens on its port yet; the connect is tried again 10 s on
            for (int i = 0; i < 50 && manager.reconnectCount == 0; i++) {
                Thread.sleep(100);
            }
            // Exactly one refused attempt is expected before the ServerSocket below starts to
            // listen.
            assertEquals(1, manager.reconnectCount);
            try (ServerSocket server = new ServerSocket(port)) {
                // The 15 s accept timeout leaves room for the delayed retry to connect.
                server.setSoTimeout(15000);
                Socket session = server.accept();
                // Only the prefix up to the colon after the UID is checked; whatever follows the
                // colon is not.
                String hello = "{\"request\":\"/device/uiddata/upload\",\"uid_data\":\"" + uid + ":";
                assertTrue(read(session, 3000).startsWith(hello));
                assertEquals(Integer.valueOf(0), connected.poll(3, TimeUnit.SECONDS)); // no 4G resets
                // The trailing space in the prefix sits between URI and body in the record, so
                // only a POST to exactly this path, with no query, matches.
                String status = awaitRequest("POST data.devicehub.example/device/vending/status/upload ");
                assertTrue(status, status.contains("\"uid_data\":\"" + uid + "\""));
                assertTrue(status, status.contains("\"enable\":1"));
                // The body from the first brace on is parsed as JSON, so the customer name's
                // escaped quotes must come back unchanged.
                assertEquals("ACME \"East\"", new JSONObject(status.substring(status.indexOf('{'))).getString("sim_customer"));

                push(session, "ok\r\n"); // stray bytes, then a command
                // This command has no request path and carries only device and enable; an enable
                // of 0 must still lock the machine.
                push(session, "{\"device\":\"command\",\"enable\":0}");
                awaitLock(true);
                // Drops earlier frames so the next lookups see only what the light request writes.
                PtyBoard.shared().clear();
                // While locked, openCellLight returns 100 and no 0xB1 frame reaches the board
                // within 500 ms.
                assertEquals(100, operation.openCellLight(0, 1));
                assertNull(PtyBoard.shared().next(0xB1, 500));
                push(session, "{\"request\":\"/device/vending/control/push\",\"enable\":1}");
                awaitLock(false);
                operation.openCellLight(0, 1);
                assertNotNull(PtyBoard.shared().next(0xB1, 3000));
                push(session, "{\"request\":\"/device/vending/control/push\",\"cabinet_temp\":5}");
                // Byte 4 of the 0xE2 frame carries the temperature.
                assertEquals(5, PtyBoard.shared().next(0xE2, 3000)[4]);
                // Both objects arrive in one TCP write, so the link must split the stream into
                // separate JSON objects and handle them in order: 6 first, then 7.
                push(session, "{\"request\":\"/device/vending/control/push\",\"cabinet_temp\":6}"
                        + "{\"request\":\"/device/vending/control/push\",\"cabinet_temp\":7}"); // two in one
                assertEquals(6, PtyBoard.shared().next(0xE2, 3000)[4]);
                assertEquals(7, PtyBoard.shared().next(0xE2, 3000)[4]);
                // The id comes from the /device/id reply.
                assertEquals("D42", manager.getDeviceId());

                assertEquals("\0", read(session, 25000)); // the heartbeat, after 20 s without traffic
                session.close(); // the server drops the session: it is opened again 10 s later
                session = server.accept();
                assertTrue(read(session, 3000).startsWith(hello));
                // With no active network, the drop below must not lead to a new connect.
                shadowOf(connectivity).setActiveNetworkInfo(null);
                session.close(); // with the network gone, the manager leaves the session closed
                // Waits up to 3 s for the manager to clear socketClient after the drop.
                for (int i = 0; i < 30 && manager.socketClient != null; i++) {
                    Thread.sleep(100);
                }
                assertNull(manager.socketClient);
            }
        } finally {
            // Runs even when an assertion fails, so the machine is unlocked, the network shadow is
            // cleared and port 80 is released.
            manager.onEnableChanged(1);
            shadowOf(connectivity).setActiveNetworkInfo(null);
            // stop(0) closes the server at once, without waiting for exchanges in progress.
            http.stop(0);
        }
    }

    @Test
    public void sessionSendsEveryMessageInOrder() throws Exception {
        // Port 0 lets the system choose any free port for this test.
        try (ServerSocket server = new ServerSocket(0)) {
            SocketClient client = new SocketClient("127.0.0.1", server.getLocalPort(), new SocketClient.Listener() {
                public void onConnected() { }
                public void onData(byte[] data) { }
                public void onDisconnected() { }
                public void onError() { }
            });
            // The client runs its own loop on this thread, while send is called from the test
            // thread.
            new Thread(client).start();
            Socket session = server.accept();
            StringBuilder sent = new StringBuilder();
            // Each message is a distinct text, so any lost, repeated or reordered bytes change the
            // joined string.
            for (int i = 0; i < 100; i++) {
                client.send(("m" + i + ";").getBytes(UTF_8));
                sent.append("m").append(i).append(';');
            }
            StringBuilder received = new StringBuilder();
            // TCP may split or merge the sends, so reads are concatenated until as many chars as
            // were sent have arrived. A null read (end of stream) also ends the loop; a read
            // timeout throws instead.
            for (String part; received.length() < sent.length() && (part = read(session, 3000)) != null; ) {
                received.append(part);
            }
            assertEquals(sent.toString(), received.toString());
            client.close();
        }
    }

    /**
     * Returns the first recorded request that starts with the prefix, polling every 100 ms for up
     * to 10 s; the failure message lists everything recorded.
     */
    private String awaitRequest(String start) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String request : requests) {
                if (request.startsWith(start)) {
                    return request;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no request " + start + " in " + requests);
    }

    private static void awaitLock(boolean locked) throws InterruptedException {
        // The default passed is the opposite of the wanted state, so an unset key never counts as
        // reached. It polls up to 5 s, then asserts once more.
        for (int i = 0; i < 50 && PreferenceHelper.getBoolean(LOCK, !locked) != locked; i++) {
            Thread.sleep(100);
        }
        assertEquals(locked, PreferenceHelper.getBoolean(LOCK, !locked));
    }

    private static void push(Socket session, String command) throws Exception {
        // Flushed at once so each command leaves as its own write, unless the caller joins
        // commands into one string.
        session.getOutputStream().write(command.getBytes(UTF_8));
        session.getOutputStream().flush();
    }

    private static int freePort() throws Exception {
        // Binds port 0 to learn a free port, then closes the socket, so the port is free but not
        // bound when the comm/ip reply names it.
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    private static String read(Socket session, int timeoutMs) throws Exception {
        // One read of up to 1024 bytes. It returns null at end of stream and throws
        // SocketTimeoutException if nothing arrives in time; one message may arrive over several
        // reads.
        session.setSoTimeout(timeoutMs);
        byte[] buffer = new byte[1024];
        int n = session.getInputStream().read(buffer);
        return n < 0 ? null : new String(buffer, 0, n, UTF_8);
    }

    /** The DeviceManager that initSerial built (each test class runs in a JVM of its own). */
    private static DeviceManager deviceManager() throws Exception {
        // deviceIdManager is private in SerialOperation, so reflection with setAccessible reads it
        // from the singleton.
        Field field = SerialOperation.class.getDeclaredField("deviceIdManager");
        field.setAccessible(true);
        return (DeviceManager) field.get(SerialOperation.getInstanceof());
    }
}
