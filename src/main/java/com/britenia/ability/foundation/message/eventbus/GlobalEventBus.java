/*
 * Keeps the registered subscribers and hands each dispatched message to those whose accepts check
 * passes, delivering through that subscriber's own executor, either the main-thread one or the
 * single background one. The registration and dispatch methods are package-private.
 */
package com.britenia.ability.foundation.message.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App-wide event bus. Subscribers made by {@link #getSubscriberMain} are called on the main
 * thread (at once when the post itself runs there), those made by {@link #getSubscriberAsync}
 * on one background thread, in posting order.
 */
public class GlobalEventBus {
    public static final GlobalEventBus instance = new GlobalEventBus();

    /**
     * Copy-on-write, so dispatch loops over a snapshot: adding or removing subscribers during a
     * dispatch doesn't disturb it and needs no lock.
     */
    private final Set<Subscriber> subscribers = new CopyOnWriteArraySet<>();
    private final Publisher publisher = new Publisher(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One daemon thread runs async deliveries one at a time in submit order and doesn't keep the
     * process alive.
     */
    private final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GlobalEventBus-async");
        thread.setDaemon(true);
        return thread;
    });
    private final Executor mainExecutor = command -> {
        // On the main thread, delivery runs inline within dispatch; from any other thread it is
        // queued to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            mainHandler.post(command);
        }
    };

    private GlobalEventBus() {
    }

    public static GlobalEventBus getInstance() {
        return instance;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public Subscriber getSubscriberMain(IEventMessageReceiver receiver) {
        return new Subscriber(this, receiver, mainExecutor);
    }

    public Subscriber getSubscriberAsync(IEventMessageReceiver receiver) {
        return new Subscriber(this, receiver, asyncExecutor);
    }

    void add(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    void remove(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    boolean isRegistered(Subscriber subscriber) {
        return subscribers.contains(subscriber);
    }

    void dispatch(EventMessage message) {
        for (Subscriber subscriber : subscribers) {
            if (subscriber.accepts(message)) {
                subscriber.deliver(message);
            }
        }
    }
}
