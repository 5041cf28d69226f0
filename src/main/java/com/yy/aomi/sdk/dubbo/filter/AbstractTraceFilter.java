/*
 * Dubbo filter that wraps each call in a trace. invoke builds a DubboTraceInvokeContext, lets the
 * subclass start a trace, calls the next invoker, and records failures through onError. It ends
 * the trace in finally unless the trace was deferred. Subclass constructors must set
 * isConsumerSide before any call, because a null value fails with a NullPointerException when it
 * is unboxed in initContext.
 */
package com.yy.aomi.sdk.dubbo.filter;

import com.alibaba.dubbo.common.logger.Logger;
import com.alibaba.dubbo.common.logger.LoggerFactory;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.support.RpcUtils;
import com.yy.aomi.sdk.core.Trace;
import com.yy.aomi.sdk.core.Tracer;
import com.yy.aomi.sdk.core.TracerHolder;

public abstract class AbstractTraceFilter implements Filter {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected Tracer tracer = TracerHolder.getTracer();

    /**
     * Set by each subclass constructor: true selects the consumer layout of remote key, value and
     * port.
     */
    protected Boolean isConsumerSide;

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        DubboTraceInvokeContext traceCtx = initContext(invoker, invocation);

        Trace trace = startTrace(traceCtx);
        boolean deferred = false;

        try {
            Result result = invoker.invoke(invocation);
            afterInvoke(trace, traceCtx);
            // Computed only after afterInvoke, so a call that throws first leaves this false and
            // the trace still ends in finally.
            deferred = trace != null && !trace.isTraceCurrent();
            // A failure can come back inside the Result instead of being thrown, so both paths
            // reach onError.
            if (result.getException() != null) {
                onError(trace, result.getException());
            }

            return result;
        } catch (RpcException e) {
            // startTrace returns null when it fails, and the call then runs untraced.
            if (trace != null) {
                onError(trace, e);
            }

            throw e;
        } finally {
            // Runs on both the normal return and the rethrow path. A trace that is not current
            // is ended by afterInvoke or the callback it set, unless the call failed before that.
            if (!deferred) {
                endTrace(trace);
            }
        }

    }

    protected DubboTraceInvokeContext initContext(Invoker<?> invoker, Invocation invocation) {
        int localPort;

        RpcContext context = RpcContext.getContext();

        String application = invoker.getUrl().getParameter("application");
        String service = invoker.getInterface().getName();
        String method = RpcUtils.getMethodName(invocation);
        DubboTraceInvokeContext invokeContext = new DubboTraceInvokeContext(context, application,
            service, method);

        String remoteKey;
        String remoteValue;
        if (isConsumerSide) {
            // A consumer has no listening port, so 0 is recorded.
            localPort = 0;
            remoteKey = "provider";
            // The remote peer comes from the invoker URL on the consumer side and from
            // RpcContext's remote host on the provider side.
            remoteValue = invoker.getUrl().getAddress();
        } else {
            // provider side
            localPort = invoker.getUrl().getPort();
            remoteKey = "consumer";
            remoteValue = context.getRemoteHost();
        }

        // The "input" attachment is copied only when present, so otherwise the context keeps its
        // own value.
        if (invocation.getAttachment("input") != null) {
            invokeContext.setInput(invocation.getAttachment("input"));
        }

        invokeContext.setLocalPort(localPort);
        invokeContext.setRemoteKey(remoteKey);
        invokeContext.setRemoteValue(remoteValue);
        invokeContext.setUrl(invoker.getUrl());

        return invokeContext;
    }

    protected abstract Trace startTrace(DubboTraceInvokeContext invokeContext);

    protected abstract void onError(Trace trace, Throwable ex);

    /**
     * Hook with no action by default. Subclasses override it to end or hand off traces that are
     * not current.
     */
    protected void afterInvoke(Trace trace, DubboTraceInvokeContext traceCtx) {

    }

    protected void endTrace(Trace trace) {
        tracer.end(trace);
    }

}
