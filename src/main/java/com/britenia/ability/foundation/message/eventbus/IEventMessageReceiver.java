package com.britenia.ability.foundation.message.eventbus;

/**
 * Receives the messages whose action a {@link Subscriber} was registered for.
 */
public interface IEventMessageReceiver {
    void onEventMessageReceive(EventMessage eventMessage);
}
