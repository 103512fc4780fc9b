package com.aliyun.alink.linkkit.api;

import com.aliyun.alink.linksdk.cmp.connect.channel.MqttSubscribeRequest;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSubscribeListener;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Aliyun IoT LinkKit's LinkKit (the SDK is not served by any registry here): no MQTT
 * connection, but an in-process broker. subscribe takes the topic at once; downstream is the cloud
 * side, which hands a message for a subscribed topic to the push listeners that handle it.
 */
public class LinkKit {

    private static final String CONNECT_ID = "LINK_PERSISTENT";

    private static final LinkKit instance = new LinkKit();

    private final Set<String> topics = ConcurrentHashMap.newKeySet();

    private final List<IConnectNotifyListener> pushListeners = new CopyOnWriteArrayList<>();

    public static LinkKit getInstance() {
        return instance;
    }

    public void registerOnPushListener(IConnectNotifyListener listener) {
        pushListeners.add(listener);
    }

    /**
     * This stub reports success at once, on the caller's thread, and never calls onFailure;
     * LinkKit reports after the broker replies.
     */
    public void subscribe(MqttSubscribeRequest request, IConnectSubscribeListener listener) {
        if (request.isSubscribe) {
            topics.add(request.topic);
        } else {
            topics.remove(request.topic);
        }
        listener.onSuccess();
    }

    /**
     * The cloud sends payload (a JSON text) down on topic, on the caller's thread. Returns whether
     * a subscriber took it; a topic nobody subscribed to is dropped.
     */
    public static boolean downstream(String topic, String payload) {
        if (!instance.topics.contains(topic)) {
            return false;
        }
        AMessage message = new AMessage();
        message.data = payload.getBytes(StandardCharsets.UTF_8);
        boolean taken = false;
        for (IConnectNotifyListener listener : instance.pushListeners) {
            if (listener.shouldHandle(CONNECT_ID, topic)) {
                taken = true;
                listener.onNotify(CONNECT_ID, topic, message);
            }
        }
        return taken;
    }
}
