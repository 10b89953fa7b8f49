/*
 * Stand-in for the event-io SDK's tracker (an outside SDK that is not served). Instead of posting
 * to the vendor's collector it keeps each tracked event with its fields, in order, and logs it.
 * createHolder may be called by several SDK parts: the holder is made once and kept.
 */
package com.satori.sdk.io.event.core.openapi;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventIoHolder {
    private static final String TAG = "EventIo";
    private static EventIoHolder sHolder;

    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private EventIoConfig config;
    private String customerUserId;
    private boolean fired;

    public static synchronized EventIoHolder createHolder(EventIoConfig config) {
        if (sHolder == null) {
            sHolder = new EventIoHolder();
        }
        sHolder.config = config;
        return sHolder;
    }

    public static synchronized EventIoHolder getHolder() {
        return sHolder;
    }

    public void fire() {
        fired = true;
        Log.i(TAG, "fired for " + (config == null ? "" : config.application.getPackageName()));
    }

    public void setCustomerUserId(String userId) {
        customerUserId = userId;
        Log.i(TAG, "customer user id: " + userId);
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public void trackEvent(String name, Map<String, ?> fields) {
        Event event = new Event(name, fields);
        events.add(event);
        Log.i(TAG, (fired ? "" : "(not fired) ") + event);
    }

    /** The events tracked so far, oldest first. */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static class Event {
        public final String name;
        public final Map<String, Object> fields;

        Event(String name, Map<String, ?> fields) {
            this.name = name;
            this.fields = fields == null ? new LinkedHashMap<>() : new LinkedHashMap<>(fields);
        }

        @Override
        public String toString() {
            return name + " " + fields;
        }
    }
}
