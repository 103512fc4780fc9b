package com.dalvotec.lynn.sell.serial;

/** The shared {@link PtyBoard}, for tests in other packages. */
public final class SharedBoard {
    private SharedBoard() {
    }

    public static void start() throws Exception {
        PtyBoard.shared();
    }

    public static byte[] next(int command, long timeoutMs) throws Exception {
        return PtyBoard.shared().next(command, timeoutMs);
    }

    public static void clear() throws Exception {
        PtyBoard.shared().clear();
    }
}
