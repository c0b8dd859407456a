/*
 * Provider whose get() returns, on every call, the instance given at construction.
 */
package ch.evvarix.nfcapp.ui.activities;

import javax.inject.Provider;

public final class InstanceFactory<T> implements Provider<T> {
    private final T instance;
    public InstanceFactory(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return instance;
    }
}
