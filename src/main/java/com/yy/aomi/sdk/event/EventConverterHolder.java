package com.yy.aomi.sdk.event;

public class EventConverterHolder {

    /**
     * The event key of an exception: its class name.
     */
    public static String toEvent(Throwable ex) {
        return ex.getClass().getName();
    }
}
