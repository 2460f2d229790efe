/*
 * Carries an event as a settable action plus a Bundle that the message owns; each putExtra returns
 * this so calls chain, and the getters read the same bundle back.
 */
package com.britenia.ability.foundation.message.eventbus;

import android.os.Bundle;

/**
 * A message on the {@link GlobalEventBus}: an action name that subscribers filter on, and a
 * bundle of extras.
 */
public class EventMessage {
    private String action;
    /**
     * Final and created with the message, so getBundle never returns null, and writes made through
     * it change this message's extras.
     */
    private final Bundle bundle = new Bundle();

    /**
     * Action stays null until setAction is called; toString then shows it as null.
     */
    public EventMessage() {
    }

    public EventMessage(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public EventMessage putExtra(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public EventMessage putExtra(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public EventMessage putExtra(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public String getStringExtra(String key) {
        return bundle.getString(key);
    }

    /**
     * No putExtra overload stores arrays, so this returns null unless the array was written
     * through getBundle.
     */
    public String[] getStringArrayExtra(String key) {
        return bundle.getStringArray(key);
    }

    /**
     * Bundle returns defaultValue when the key is missing or holds another type.
     */
    public boolean getBooleanExtra(String key, boolean defaultValue) {
        return bundle.getBoolean(key, defaultValue);
    }

    public int getIntExtra(String key, int defaultValue) {
        return bundle.getInt(key, defaultValue);
    }

    @Override
    public String toString() {
        return "EventMessage{action=" + action + ", extras=" + bundle + "}";
    }
}
