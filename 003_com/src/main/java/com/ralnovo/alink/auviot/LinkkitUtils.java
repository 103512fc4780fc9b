package com.ralnovo.alink.auviot;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linkkit.api.LinkKit;
import com.aliyun.alink.linksdk.cmp.connect.channel.MqttSubscribeRequest;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSubscribeListener;
import com.aliyun.alink.linksdk.tools.AError;

import java.nio.charset.StandardCharsets;

/**
 * LinkKit topic subscription: the subscription's outcome and every downstream message on the
 * topic (a JSON text) go to one listener.
 */
public class LinkkitUtils {

    /**
     * Gets the outcome of the subscribe request, then each message on the topic as a parsed JSON
     * object.
     */
    public interface SubStatusListener {
        /**
         * errorMsg is null on success, and also on a failure for which LinkKit gives no AError.
         */
        void subStatusListener(boolean isSuccess, String errorMsg);

        void downstreamDataListener(JSONObject downstreamData);
    }

    /**
     * @param id    the subscription's name, for the log
     * @param topic the full topic, e.g. /sys/{productKey}/{deviceName}/thing/service/operationCell
     */
    public static void subscribe(String id, String topic, SubStatusListener listener) {
        // The push listener goes first, so no message that follows the subscription is missed.
        LinkKit.getInstance().registerOnPushListener(new IConnectNotifyListener() {
            @Override
            public void onNotify(String connectId, String notifyTopic, AMessage aMessage) {
                // The payload is taken as raw bytes in UTF-8 and parsed by fastjson before the
                // listener sees it.
                listener.downstreamDataListener(JSONObject.parseObject(new String((byte[]) aMessage.data, StandardCharsets.UTF_8)));
            }

            @Override
            public boolean shouldHandle(String connectId, String notifyTopic) {
                // Only an exact match reaches the listener, so a topic with MQTT wildcards (+ or
                // #) matches no incoming topic here.
                return topic.equals(notifyTopic);
            }

            @Override
            public void onConnectStateChange(String connectId, ConnectState connectState) {
            }
        });
        // Each call registers one more push listener, and none is removed here, so subscribing to
        // one topic twice gives it two listeners.
        MqttSubscribeRequest request = new MqttSubscribeRequest();
        request.topic = topic;
        request.isSubscribe = true;
        LinkKit.getInstance().subscribe(request, new IConnectSubscribeListener() {
            @Override
            public void onSuccess() {
                Log.i("LinkkitUtils", id + " subscribed: " + topic);
                listener.subStatusListener(true, null);
            }

            @Override
            public void onFailure(AError aError) {
                Log.e("LinkkitUtils", id + " not subscribed: " + topic);
                // aError may be null, so its message is read only when present.
                listener.subStatusListener(false, aError != null ? aError.getMsg() : null);
            }
        });
    }
}
