/*
 * Wraps a listener in a dynamic proxy whose calls reach the real listener only while the toggle is
 * on, which lets code mute a listener around its own changes. create builds the holder, builds a
 * proxy backed by a handler that reads the holder's flag, and stores that proxy as the listener to
 * register. The flag starts on, and toggle, setToggle and run change it.
 */
package io.toro.coder.core.util;

import com.google.common.reflect.AbstractInvocationHandler;
import com.google.common.reflect.Reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Togglable<T> {
    private boolean toggle = true;
    private T listener;

    private Togglable() {
    }

    private void init(T listener) {
        this.listener = listener;
    }

    public T getListener() {
        return listener;
    }

    public void toggle() {
        this.toggle = !this.toggle;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    public boolean isToggle() {
        return toggle;
    }

    public void run(Runnable runnable) {
        try {
            this.toggle = false;
            runnable.run();
        } finally {
            // The flag is forced back on afterwards, even if the runnable throws, rather than
            // restored to whatever it was before.
            this.toggle = true;
        }
    }

    public static <T> Togglable<T> create(Class<T> clazz, T listener) {
        Togglable<T> togglable = new Togglable<>();
        T proxy = Reflection.newProxy(clazz, new TogglableListenerInvocationHandler(togglable, listener));
        togglable.init(proxy);
        return togglable;
    }

    private static class TogglableListenerInvocationHandler extends AbstractInvocationHandler {
        private Togglable<?> togglable;
        private Object listener;

        public TogglableListenerInvocationHandler(Togglable<?> togglable, Object listener) {
            this.togglable = togglable;
            this.listener = listener;
        }

        @Override
        protected Object handleInvocation(Object obj, Method method, Object[] args) throws Throwable {
            if (togglable.isToggle()) {
                try {
                    return method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    // The listener's own exception reaches the caller, not reflection's wrapper.
                    throw e.getCause();
                }
            } else {
                // A muted call does nothing and returns null to the caller of the proxy.
                return null;
            }
        }
    }
}
