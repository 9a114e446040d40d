/*
 * Forwards each call on a dynamic proxy to a Transport. It passes the service name, a signature
 * built from the method name and parameter types, and the arguments. A failure not already of the
 * wrapper's declaring class is wrapped in a new exception built by the given constructor. Any
 * other failure is rethrown unchanged.
 */
package com.dorlavia.srmi;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import unnamed.MethodSignature;
import unnamed.Transport;

public class SrmiProxy implements Serializable, InvocationHandler {

    /**
     * Every field is transient, so a serialized handler carries none of this state.
     */
    private final transient String serviceName;

    private final transient Transport transport;

    private final transient Constructor<Throwable> wrapperConstructor;

    private final transient String errorMessageTemplate;

    public SrmiProxy(String serviceName, Transport transport, Constructor<Throwable> wrapperConstructor, String errorMessageTemplate) {
        this.serviceName = serviceName;
        this.transport = transport;
        this.wrapperConstructor = wrapperConstructor;
        this.errorMessageTemplate = errorMessageTemplate;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return transport.call(serviceName, MethodSignature.describe(method.getName(), method.getParameterTypes()), args);
        } catch (Throwable e) {
            // The message substitutes "service.method" for "${0}". For example, the template "call
            // ${0} failed" with service "users" and method "find" gives "call users.find failed".
            if (wrapperConstructor != null && !wrapperConstructor.getDeclaringClass().isAssignableFrom(e.getClass())) {
                throw wrapperConstructor.newInstance(errorMessageTemplate.replace("${0}", serviceName + "." + method.getName()), e);
            }
            // Reached when no wrapper constructor is set or when e is already of the wrapper class
            // or a subclass.
            throw e;
        }
    }
}
