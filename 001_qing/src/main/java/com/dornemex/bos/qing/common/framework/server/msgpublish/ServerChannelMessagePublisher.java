package com.dornemex.bos.qing.common.framework.server.msgpublish;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server's message channel to the browser pages: a message published for a client page on a
 * channel goes to every subscriber (the push connection to the pages).
 */
public class ServerChannelMessagePublisher {

    /**
     * Receives the messages published on the channel.
     */
    public interface IChannelSubscriber {

        void onMessage(String clientId, String channel, String message);
    }

    private static final List<IChannelSubscriber> SUBSCRIBERS = new CopyOnWriteArrayList<IChannelSubscriber>();

    public static void subscribe(IChannelSubscriber subscriber) {
        SUBSCRIBERS.add(subscriber);
    }

    /**
     * Sends the message to the client page on the channel.
     */
    public static void publish(String clientId, String channel, String message) {
        for (IChannelSubscriber subscriber : SUBSCRIBERS) {
            subscriber.onMessage(clientId, channel, message);
        }
    }
}
