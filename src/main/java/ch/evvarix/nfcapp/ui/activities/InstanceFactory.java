package ch.evvarix.nfcapp.ui.activities;

import e.b.a;

/**
 * get returns the same object on every call; nothing is created lazily or per call.
 */
public final class InstanceFactory<T> implements a<T> {
    private final T instance;
    public InstanceFactory(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return instance;
    }
}
