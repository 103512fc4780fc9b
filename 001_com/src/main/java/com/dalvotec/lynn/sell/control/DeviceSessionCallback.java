package com.dalvotec.lynn.sell.control;

import com.dalvotec.lynn.sell.util.JsonUtils;

import java.io.UnsupportedEncodingException;

/**
 * Socket listener for the device session: connects, reconnects, and reassembles incoming command
 * text.
 */
final class DeviceSessionCallback implements SocketListener
{
    private VendingController controller;
    
    DeviceSessionCallback(VendingController controller)
    {
        this.controller = controller;
    }
    
    @Override
    public final void onConnectFailed()
    {
        this.controller.resetSocket();
        // After a failed connect the socket is reset first so the retry scheduled with 180 starts
        // from a fresh socket.
        this.controller.scheduleRetry(180);
    }
    
    @Override
    public final void onConnected()
    {
        // Once connected, the pending uid timer and retry timer are cancelled and the restart
        // count is cleared to 0, so none of them fires on a live session.
        this.controller.cancelUidTimer();
        // The listener receives reset4gCount as its progress value.
        if (this.controller.brokenNetListener != null) this.controller.brokenNetListener.onProgress(this.controller.reset4gCount);
        this.controller.cancelRetryTimer();
        this.controller.restartCount = 0;
        // The first upload identifies the device: uid data is preferred, the device model is used
        // only when no uid data exists, and nothing is sent if both are empty. Each value gets a
        // ":" and the current millisecond time appended.
        if (!VendingController.isEmpty(this.controller.uidData)) this.controller.sendMessage(new StringBuilder("{\"request\":\"/device/uiddata/upload\",\"uid_data\":\"").append(this.controller.uidData).append(":").append(System.currentTimeMillis()).append("\",\"device\":\"vending\"}").toString());
        else if (!VendingController.isEmpty(this.controller.deviceModel)) this.controller.sendMessage(new StringBuilder("{\"request\":\"/device/mac/upload\",\"mac\":\"").append(this.controller.deviceModel).append(":").append(System.currentTimeMillis()).append("\"}").toString());
    }
    
    @Override
    public final void onDisconnected()
    {
        this.controller.resetSocket();
        this.controller.restartSocket();
    }
    
    @Override
    public final void onDataReceived(byte[] data)
    {
        // A single zero byte carries no payload and is dropped before it reaches the buffer.
        if (data.length == 1 && data[0] == 0)
        {
            return;
        }
        try
        {
            // Chunks are buffered until they form a complete JSON object
            this.controller.lastResponse = new StringBuilder(String.valueOf(this.controller.lastResponse)).append(new String(data, "UTF-8")).toString();
            // Bytes before an opening brace belong to no message and are dropped; objects that
            // came together are handled one after the other.
            int start = this.controller.lastResponse.indexOf('{');
            String[] messages = (start < 0 ? "" : this.controller.lastResponse.substring(start)).split("(?<=\\})\\s*(?=\\{)", 2);
            this.controller.lastResponse = messages[0];
            // Partial text stays in lastResponse until the buffer parses as a JSON object; only
            // then is it dispatched and cleared.
            if (!JsonUtils.isJsonObject(this.controller.lastResponse))
            {
                return;
            }
            this.controller.handleCommand(this.controller.lastResponse);
            // Clearing after dispatch keeps the next message from being appended to an already
            // handled command.
            this.controller.lastResponse = "";
            if (messages.length > 1)
            {
                onDataReceived(messages[1].getBytes("UTF-8"));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }
}
