package com.britenia.ability.foundation.message.eventbus;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

/**
 * One receiver's subscription: the actions it listens to and the thread it is called on.
 * Nothing is delivered until {@link #register()}; {@link #unregister()} stops delivery.
 */
public class Subscriber {
    private final GlobalEventBus bus;
    private final IEventMessageReceiver receiver;
    private final Executor executor;
    private final Set<String> actions = new CopyOnWriteArraySet<>();

    Subscriber(GlobalEventBus bus, IEventMessageReceiver receiver, Executor executor) {
        this.bus = bus;
        this.receiver = receiver;
        this.executor = executor;
    }

    public Subscriber addAction(String action) {
        actions.add(action);
        return this;
    }

    public Subscriber register() {
        bus.add(this);
        return this;
    }

    public void unregister() {
        bus.remove(this);
    }

    boolean accepts(EventMessage message) {
        return message != null && message.getAction() != null && actions.contains(message.getAction());
    }

    void deliver(final EventMessage message) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A subscriber unregistered after the post but before this run gets nothing.
                if (bus.isRegistered(Subscriber.this)) {
                    receiver.onEventMessageReceive(message);
                }
            }
        });
    }
}
