package com.velletor.romantic.saudimusic;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder of AudioService and AudioCacheService: a bound screen gets the service itself.
 */
final class ServiceBinder extends Binder {

    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return service;
    }
}
