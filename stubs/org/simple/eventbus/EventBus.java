// Stand-in for EventBus of the simple EventBus library (org.simple.eventbus; not served by any registry).
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers a posted event to every registered method annotated with @Subscriber whose tag matches
 * and whose single parameter accepts the event.
 */
public class EventBus {
    public static final String DEFAULT_TAG = "default_tag";
    private static final EventBus DEFAULT = new EventBus();

    private static class Target {
        final Object subscriber;
        final Method method;
        final Subscriber info;

        Target(Object subscriber, Method method, Subscriber info) {
            this.subscriber = subscriber;
            this.method = method;
            this.info = info;
        }
    }

    private final List<Target> targets = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService async = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (subscriber == null) return;
        unregister(subscriber);
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber info = m.getAnnotation(Subscriber.class);
                if (info != null && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    targets.add(new Target(subscriber, m, info));
                }
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = targets.size() - 1; i >= 0; i--)
            if (targets.get(i).subscriber == subscriber) targets.remove(i);
    }

    public void post(final Object event, String tag) {
        List<Target> matched = new ArrayList<>();
        synchronized (this) {
            for (Target t : targets)
                if (t.info.tag().equals(tag) && t.method.getParameterTypes()[0].isInstance(event))
                    matched.add(t);
        }
        for (final Target t : matched) {
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    invoke(t, event);
                }
            };
            switch (t.info.mode()) {
                case MAIN:
                    if (Looper.myLooper() == Looper.getMainLooper()) call.run();
                    else mainHandler.post(call);
                    break;
                case ASYNC:
                    async.execute(call);
                    break;
                default:
                    call.run();
            }
        }
    }

    private void invoke(Target t, Object event) {
        synchronized (this) {
            // It may have been unregistered while the call waited for its thread.
            if (!targets.contains(t)) return;
        }
        try {
            t.method.invoke(t.subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }
}
