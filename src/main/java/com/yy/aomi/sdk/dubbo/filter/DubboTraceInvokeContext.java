/*
 * Mutable holder for one Dubbo call's details: the RPC context, application, service and method
 * are fixed at construction, while input, local port, remote key and value, and URL are filled in
 * afterwards through setters.
 */
package com.yy.aomi.sdk.dubbo.filter;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.rpc.RpcContext;

/**
 * What AbstractTraceFilter gathers about one call before tracing it.
 */
public class DubboTraceInvokeContext {

    private final RpcContext rpcContext;
    private final String application;
    private final String service;
    private final String method;
    /**
     * Stays null, and localPort stays 0, until the matching setter runs.
     */
    private String input;
    private int localPort;
    private String remoteKey;
    private String remoteValue;
    private URL url;

    public DubboTraceInvokeContext(RpcContext rpcContext, String application, String service,
                                   String method) {
        this.rpcContext = rpcContext;
        this.application = application;
        this.service = service;
        this.method = method;
    }

    /**
     * The service and the method called.
     */
    public String getUri() {
        // For service a.B and method greet this yields a.B/greet; a null service or method prints
        // as the text null.
        return service + "/" + method;
    }

    public RpcContext getRpcContext() {
        return rpcContext;
    }

    public String getService() {
        return service;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setRemoteKey(String remoteKey) {
        this.remoteKey = remoteKey;
    }

    public void setRemoteValue(String remoteValue) {
        this.remoteValue = remoteValue;
    }
}
