/*
 * Dubbo harness that TraceFilterTest shares. export builds a provider on a free port with no
 * registry. refer builds a consumer aimed straight at that port, with a chosen async mode and
 * timeout. GreetServiceImpl supplies a greeting that can be delayed or made to fail. main and the
 * tests call export before refer, because the consumer URL needs the exported port.
 */
package com.yy.aomi.sdk.dubbo.example;

import com.alibaba.dubbo.common.utils.NetUtils;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.alibaba.dubbo.rpc.RpcContext;

/**
 * The host's part: exports GreetService with no registry, refers to it by direct URL to 127.0.0.1,
 * calls it once for each argument and once async, and prints what comes back. The traces are
 * reported by the plug-in on its own.
 */
public class Example {

    /**
     * One application config reused by every provider and consumer built here.
     */
    static final ApplicationConfig APPLICATION = new ApplicationConfig("example");

    public static class GreetServiceImpl implements GreetService {

        private final long delayMillis;

        public GreetServiceImpl(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public String greet(String name) {
            // An empty name throws IllegalArgumentException before any delay, giving callers a
            // business error to observe.
            if (name.isEmpty()) {
                throw new IllegalArgumentException("empty name");
            }
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the catch swallowed, then still returns the
                // greeting.
                Thread.currentThread().interrupt();
            }
            return "Hello " + name;
        }
    }

    /** Exports the service on a free port, which Dubbo 2.6 opens on every local address. */
    public static int export(GreetService service) {
        ProtocolConfig protocol = new ProtocolConfig("dubbo", NetUtils.getAvailablePort());
        ServiceConfig<GreetService> config = new ServiceConfig<GreetService>();
        config.setApplication(APPLICATION);
        config.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
        config.setProtocol(protocol);
        config.setInterface(GreetService.class);
        config.setRef(service);
        config.export();
        return protocol.getPort();
    }

    public static GreetService refer(int port, boolean async, int timeout) {
        ReferenceConfig<GreetService> config = new ReferenceConfig<GreetService>();
        config.setApplication(APPLICATION);
        config.setInterface(GreetService.class);
        // A direct URL with only host and port, so no registry lookup is involved.
        config.setUrl("dubbo://127.0.0.1:" + port);
        config.setAsync(async);
        config.setTimeout(timeout);
        return config.get();
    }

    public static void main(String[] args) throws Exception {
        int port = export(new GreetServiceImpl(0));
        GreetService greetService = refer(port, false, 3000);
        for (String name : args) {
            try {
                System.out.println("greet(" + name + ") -> " + greetService.greet(name));
            } catch (RuntimeException e) {
                System.out.println("greet(" + name + ") -> error: " + e);
            }
        }
        if (args.length > 0) {
            // With async=true the proxy call returns at once, and the result is read from the
            // future that RpcContext holds for this thread.
            refer(port, true, 3000).greet(args[0]);
            System.out.println("async greet(" + args[0] + ") -> "
                + RpcContext.getContext().getFuture().get());
        }
    }
}
