package com.yy.aomi.sdk.core;

public class TracerHolder {

    private static final Tracer TRACER = new Tracer();

    /**
     * The one tracer that both filters share.
     */
    public static Tracer getTracer() {
        return TRACER;
    }
}
