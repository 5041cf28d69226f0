package com.yy.aomi.sdk.tracecontext;

/**
 * What a trace carries; Tracer.start and Trace.addContext take it, and toString prints its values.
 */
public abstract class TraceContext {

    /** Name, value, name, value, ... as toString prints them. */
    private final Object[] values;

    protected TraceContext(Object... values) {
        this.values = values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
        for (int i = 0; i < values.length; i += 2) {
            sb.append(i == 0 ? "" : ", ").append(values[i]).append('=').append(values[i + 1]);
        }
        return sb.append('}').toString();
    }
}
