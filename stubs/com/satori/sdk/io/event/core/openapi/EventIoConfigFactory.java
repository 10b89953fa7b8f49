/*
 * Stand-in for the event-io SDK's config factory (an outside SDK that is not served).
 */
package com.satori.sdk.io.event.core.openapi;

import android.app.Application;

public class EventIoConfigFactory {

    public static Builder toBuilder(Application application) {
        return new Builder(application);
    }

    public static class Builder {
        private final Application application;

        Builder(Application application) {
            this.application = application;
        }

        public EventIoConfig build() {
            return new EventIoConfig(application);
        }
    }
}
