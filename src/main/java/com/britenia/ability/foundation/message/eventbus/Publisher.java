package com.britenia.ability.foundation.message.eventbus;

/**
 * Posts messages to every registered {@link Subscriber} whose actions include the message's.
 */
public class Publisher {
    private final GlobalEventBus bus;

    Publisher(GlobalEventBus bus) {
        this.bus = bus;
    }

    public void post(EventMessage message) {
        bus.dispatch(message);
    }
}
