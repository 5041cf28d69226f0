/*
 * Process-wide registry that maps string keys to any context object, reached through one static
 * instance; because a ConcurrentHashMap backs it, a repeated key replaces the earlier object, and
 * a null key or value throws.
 */
package com.yy.aomi.sdk.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contexts of the process, kept by key.
 */
public class GlobalContextManager {

    private static final GlobalContextManager DEFAULT_MANAGER = new GlobalContextManager();

    private final Map<String, Object> contexts = new ConcurrentHashMap<String, Object>();

    public static GlobalContextManager getDefaultManager() {
        return DEFAULT_MANAGER;
    }

    public void addContext(String key, Object context) {
        contexts.put(key, context);
    }

    public Object getContext(String key) {
        return contexts.get(key);
    }
}
