/*
 * Stand-in for the event-io SDK's config (an outside SDK that is not served): it only carries the
 * Application that the holder logs against.
 */
package com.satori.sdk.io.event.core.openapi;

import android.app.Application;

public class EventIoConfig {
    final Application application;

    EventIoConfig(Application application) {
        this.application = application;
    }
}
