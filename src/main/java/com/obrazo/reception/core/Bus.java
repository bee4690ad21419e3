package com.obrazo.reception.core;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus. post() hands the event at once, on the caller's thread, to every listener
 * registered at that moment; callers post from the main thread.
 */
public class Bus {

    public interface OnBusEventListener {
        void onBusEvent(Object event);
    }

    private final CopyOnWriteArrayList<OnBusEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(OnBusEventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(OnBusEventListener listener) {
        listeners.remove(listener);
    }

    public void post(Object event) {
        for (OnBusEventListener listener : listeners) {
            listener.onBusEvent(event);
        }
    }
}
