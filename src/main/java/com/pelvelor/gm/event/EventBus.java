package com.pelvelor.gm.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.annotation.MethodEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's one event bus. register finds the target's {@link MethodEvent} methods (each takes
 * one parameter, the event type it handles); post hands an event to every registered method whose
 * parameter type accepts it, in the order they were registered.
 */
public class EventBus {
    private static final String TAG = "EventBus";

    /**
     * Where a handler runs. Main: on the main looper; a post made on the main thread calls the
     * handler at once, a post from another thread queues it there.
     */
    public enum EventMode {
        Main
    }

    private static class InstanceHolder {
        private static final EventBus INSTANCE = new EventBus();
    }

    public static EventBus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final List<EventInvoker> invokers = new CopyOnWriteArrayList<>();

    private final TimeTracker timeTracker = new TimeTracker(TAG);

    private volatile boolean debug = false;

    private EventBus() {
    }

    /**
     * When on, each delivery is timed and slow ones are logged.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Registers every {@link MethodEvent} method of the target's class and its superclasses. A
     * target already registered is not added twice.
     */
    public synchronized void register(Object target) {
        if (isRegistered(target)) {
            return;
        }
        Class<?> targetClass = target.getClass();
        Set<Subscriber> subscribers = new LinkedHashSet<>();
        for (Class<?> clazz = targetClass; clazz != null && !isSystemClass(clazz); clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                MethodEvent annotation = method.getAnnotation(MethodEvent.class);
                if (annotation == null || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                method.setAccessible(true);
                // Keyed by target class, name and parameter type, so an override in a subclass
                // hides the same method of its superclass.
                subscribers.add(new Subscriber(method, targetClass, annotation.mode()));
            }
        }
        for (Subscriber subscriber : subscribers) {
            invokers.add(new EventInvoker(subscriber, target));
        }
    }

    public synchronized void unregister(Object target) {
        for (EventInvoker invoker : invokers) {
            if (invoker.target == target) {
                invokers.remove(invoker);
            }
        }
    }

    public void post(Object event) {
        for (EventInvoker invoker : invokers) {
            if (invoker.accepts(event.getClass())) {
                deliver(invoker, event);
            }
        }
    }

    private boolean isRegistered(Object target) {
        for (EventInvoker invoker : invokers) {
            if (invoker.target == target) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSystemClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.");
    }

    private void deliver(final EventInvoker invoker, final Object event) {
        switch (invoker.threadMode) {
            case Main:
            default:
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    invoke(invoker, event);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            invoke(invoker, event);
                        }
                    });
                }
                break;
        }
    }

    /**
     * A handler that throws is logged; the other handlers still get the event.
     */
    private void invoke(EventInvoker invoker, Object event) {
        // A handler unregistered while this delivery was queued is skipped.
        if (!invokers.contains(invoker)) {
            return;
        }
        if (debug) {
            timeTracker.start(invoker.description);
        }
        try {
            invoker.invoke(event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "handler " + invoker + " failed on " + event.getClass().getName(), e.getTargetException());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "handler " + invoker + " not accessible", e);
        } finally {
            if (debug) {
                timeTracker.stop(invoker.description);
            }
        }
    }
}
