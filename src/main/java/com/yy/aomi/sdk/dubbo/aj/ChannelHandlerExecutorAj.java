/*
 * An AspectJ advice runs after each write to the executor field of dubbo's WrappedChannelHandler.
 * When the new value is a ThreadPoolExecutor, it wraps it in a DefaultThreadpoolContext and stores
 * it in the default GlobalContextManager under DUBBO_THREADPOOL_MODEL_KEY, the key
 * DubboHandleTraceContext uses as its handle id.
 */
package com.yy.aomi.sdk.dubbo.aj;

import com.yy.aomi.sdk.context.DefaultThreadpoolContext;
import com.yy.aomi.sdk.context.GlobalContextManager;
import com.yy.aomi.sdk.dubbo.tracecontext.DubboHandleTraceContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

/**
 * Registers dubbo's work thread pool in the global context once the channel handler's executor is set.
 */
@Aspect
public class ChannelHandlerExecutorAj {

    private static final GlobalContextManager globalContextManager = GlobalContextManager
        .getDefaultManager();

    /**
     * args binds the value being assigned, not the field's earlier value.
     */
    @After("set(java.util.concurrent.ExecutorService com.alibaba.dubbo.remoting.transport.dispatcher.WrappedChannelHandler.executor) && args(executorService)")
    public void afterSetWorkThreadPool(ExecutorService executorService) {
        // Other ExecutorService types are skipped, since DefaultThreadpoolContext needs a
        // ThreadPoolExecutor.
        if (executorService instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor threadpool = (ThreadPoolExecutor) executorService;
            DefaultThreadpoolContext threadpoolContext = new DefaultThreadpoolContext(threadpool);
            // All handlers register under this one key.
            globalContextManager
                .addContext(DubboHandleTraceContext.DUBBO_THREADPOOL_MODEL_KEY, threadpoolContext);
        }
    }
}
