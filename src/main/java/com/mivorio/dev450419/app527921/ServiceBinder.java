/*
 * Wraps one service reference set in the constructor; getService returns that same instance to
 * every bound client.
 */
package com.mivorio.dev450419.app527921;

import android.os.Binder;

/**
 * Binder handed out by the app's services; a bound client reaches the service through it.
 */
public class ServiceBinder<S> extends Binder {
    private final S service;

    public ServiceBinder(S service) {
        this.service = service;
    }

    public S getService() {
        return service;
    }
}
