package ch.evvarix.nfcapp.cloud.impl;

import android.content.Context;

import dagger.c.c_2;

import e.b.a;

/**
 * Builds a KeyStoreLoader. Each get call creates a new one from the Context the provider currently
 * supplies.
 */
public final class ApiClientFactory implements c_2< KeyStoreLoader > {

    private final a< Context > contextProvider;

    public ApiClientFactory( a< Context > contextProvider ) {
        this.contextProvider = contextProvider;
    }

    public static ApiClientFactory create( a< Context > contextProvider ) {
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
