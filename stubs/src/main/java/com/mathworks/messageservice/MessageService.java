/*
 * Stand-in for MATLAB connector's message service (a host): in process, with no browser; publish hands
 * the data object unchanged to the subscribers of the channel, on the publishing thread.
 */
package com.mathworks.messageservice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageService {

    private final Map<String, List<Subscriber>> fSubscribers = new ConcurrentHashMap<>();

    public void subscribe(String channel, Subscriber subscriber) {
        fSubscribers.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    public void unsubscribe(String channel, Subscriber subscriber) {
        List<Subscriber> subscribers = fSubscribers.get(channel);
        if (subscribers != null) {
            subscribers.remove(subscriber);
        }
    }

    public void publish(String channel, Object data) {
        Message message = new Message(data);
        for (Subscriber subscriber : fSubscribers.getOrDefault(channel, List.of())) {
            subscriber.handle(message);
        }
    }
}
