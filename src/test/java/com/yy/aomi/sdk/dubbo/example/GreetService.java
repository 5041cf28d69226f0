/*
 * Remote interface that Example exports and calls: a name in, a greeting out.
 */
package com.yy.aomi.sdk.dubbo.example;

public interface GreetService {

    String greet(String name);
}
