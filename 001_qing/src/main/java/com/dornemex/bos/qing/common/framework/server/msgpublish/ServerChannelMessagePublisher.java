package com.dornemex.bos.qing.common.framework.server.msgpublish;

import com.dornemex.bos.qing.common.framework.manage.ClientCallManager;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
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
     * Sends the message on the channel to the client of the thread's request task, to the task's
     * relative clients and to the clients that follow it; nothing without a task.
     */
    public static void publishToCurrentClient(String channel, String message) {
        ServerRequestInvokeContext context = ServerRequestInvokeContext.get();
        if (context == null) {
            return;
        }
        Set<String> clientIds = new LinkedHashSet<String>();
        clientIds.add(context.getClientID());
        clientIds.addAll(context.getRelativeClientIDs());
        clientIds.addAll(ClientCallManager.getRelativeClientIDs(context.getClientID()));
        for (String clientId : clientIds) {
            publish(clientId, channel, message);
        }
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
