/*
 * Holds one trace in progress: its key, whether it ends within the call, the time it was created
 * and a thread-safe list of contexts that Tracer.end prints.
 */
package com.yy.aomi.sdk.core;

import com.yy.aomi.sdk.tracecontext.TraceContext;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Trace {

    final String key;

    final boolean traceCurrent;

    /**
     * Set at construction; Tracer.end subtracts it from the current time to report the duration.
     */
    final long startMillis = System.currentTimeMillis();

    final List<TraceContext> contexts;

    Trace(String key, boolean traceCurrent, TraceContext... contexts) {
        this.key = key;
        this.traceCurrent = traceCurrent;
        this.contexts = new CopyOnWriteArrayList<TraceContext>(Arrays.asList(contexts));
    }

    public void addContext(TraceContext context) {
        contexts.add(context);
    }

    /**
     * False for a trace that ends after its call has returned, when the response arrives.
     */
    public boolean isTraceCurrent() {
        return traceCurrent;
    }
}
