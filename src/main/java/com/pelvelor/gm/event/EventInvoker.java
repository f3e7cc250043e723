/*
 * Binds a Subscriber's reflected method to one receiver object so that an event can be delivered
 * by calling the method on that object. The constructor copies the subscriber's parameter type,
 * declaring class, thread mode and key into final fields for direct reads.
 */
package com.pelvelor.gm.event;

import java.lang.reflect.InvocationTargetException;

class EventInvoker {
    public final Subscriber subscriber;

    public final Object target;

    public final EventBus.EventMode threadMode;

    public final Class<?> parameterType;

    public final Class<?> targetClass;

    public final String description;

    public EventInvoker(Subscriber subscriber, Object target) {
        this.subscriber = subscriber;
        this.target = target;

        this.parameterType = subscriber.parameterType;
        this.targetClass = subscriber.target;
        this.threadMode = subscriber.threadMode;

        this.description = subscriber.key;
    }

    public Object invoke(Object event) throws InvocationTargetException, IllegalAccessException {
        return subscriber.method.invoke(target, event);
    }

    public boolean accepts(Class<?> eventType) {
        // Accepts the declared parameter type and any subtype: a handler taking Object accepts
        // every event, while one taking String rejects an Integer.
        return parameterType.isAssignableFrom(eventType);
    }

    @Override
    public String toString() {
        return targetClass.getSimpleName() + "." + subscriber.method.getName() + "(" +
                parameterType.getSimpleName() + "):" + subscriber.threadMode.name();
    }
}
