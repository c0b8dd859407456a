/*
 * Dagger factory that builds a new KeyStoreLoader from the Context given by contextProvider on
 * each get() call. newInstance builds one from a Context directly.
 */
package ch.evvarix.nfcapp.cloud.impl;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiClientFactory implements Factory< KeyStoreLoader > {

    private final Provider< Context > contextProvider;

    public ApiClientFactory( Provider< Context > contextProvider ) {
        this.contextProvider = contextProvider;
    }

    public static ApiClientFactory create( Provider< Context > contextProvider ) {
        return new ApiClientFactory( contextProvider );
    }

    public static KeyStoreLoader newInstance( Context context ) {
        return new KeyStoreLoader( context );
    }

    @Override
    public KeyStoreLoader get() {
        return newInstance( contextProvider.get() );
    }
}
