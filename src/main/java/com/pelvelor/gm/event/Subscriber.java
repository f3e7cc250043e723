/*
 * Describes one handler method by its declaring class, thread mode, first parameter type and a key
 * of the form Class.method(ParamType) built from fully qualified names. Equality and hashing use
 * only that key, so entries for the same method with different thread modes count as equal.
 */
package com.pelvelor.gm.event;

import java.lang.reflect.Method;

public class Subscriber {
    public final Method method;

    public final EventBus.EventMode threadMode;

    public final Class<?> parameterType;

    public final String key;

    public final Class<?> target;

    public Subscriber(Method method, Class<?> target, EventBus.EventMode threadMode) {
        this.method = method;
        this.target = target;
        // A method with no parameters makes this index fail with ArrayIndexOutOfBoundsException.
        this.parameterType = method.getParameterTypes()[0];

        this.threadMode = threadMode;

        this.key = target.getName() + "." + method.getName() + "(" + parameterType.getName() + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Subscriber subscriber = (Subscriber) obj;

        return key.equals(subscriber.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
