/*
 * Tests SrmiProxy as the invocation handler of a dynamic proxy over a small interface, with
 * lambdas as the Transport. The proxy passes the service name, a signature made of the method name
 * and parameter types, and the arguments to the transport, and returns its result. A transport
 * failure is wrapped in an exception built by the given constructor from a message template,
 * unless it already has that type.
 */
package com.dorlavia.srmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import unnamed.Transport;

public class SrmiProxyTest {

    interface Calc {
        int add(int a, int b);
    }

    @SuppressWarnings("unchecked")
    private static Calc proxy(Transport transport) throws Exception {
        // The wrapper is built through this (String, Throwable) constructor, and ${0} in the
        // template becomes service.method, as the "call calc.add failed" assertion shows.
        Constructor<?> wrapper = IllegalStateException.class.getConstructor(String.class, Throwable.class);
        return (Calc) Proxy.newProxyInstance(Calc.class.getClassLoader(), new Class<?>[] {Calc.class},
                new SrmiProxy("calc", transport, (Constructor<Throwable>) wrapper, "call ${0} failed"));
    }

    @Test
    public void forwardsCallToTransport() throws Exception {
        List<Object> seen = new ArrayList<>();
        Calc calc = proxy((service, signature, args) -> {
            seen.addAll(List.of(service, signature, args[0], args[1]));
            return 5;
        });
        assertEquals(5, calc.add(2, 3));
        // The signature is the method name with its parameter type names, add(int,int), and the
        // ints arrive boxed.
        assertEquals(List.of("calc", "add(int,int)", 2, 3), seen);
    }

    @Test
    public void wrapsFailuresButPassesWrapperTypeThrough() throws Exception {
        IOException down = new IOException("down");
        Calc failing = proxy((service, signature, args) -> {
            throw down;
        });
        IllegalStateException wrapped = assertThrows(IllegalStateException.class, () -> failing.add(1, 1));
        assertEquals("call calc.add failed", wrapped.getMessage());
        // The transport's exception becomes the wrapper's cause as the same instance.
        assertSame(down, wrapped.getCause());

        IllegalStateException own = new IllegalStateException("own");
        Calc passing = proxy((service, signature, args) -> {
            throw own;
        });
        // An exception that already has the wrapper's type is rethrown as the same instance, not
        // wrapped again.
        assertSame(own, assertThrows(IllegalStateException.class, () -> passing.add(1, 1)));
    }
}
