package com.tornerel.ads.core.internal.cleanup;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Runs the release steps that parts of the SDK register, when the app releases the SDK. */
public class ResourceReleaser {
    private static final ResourceReleaser INSTANCE = new ResourceReleaser();
    private final Set<Runnable> releasers = new CopyOnWriteArraySet<>();

    public static ResourceReleaser getInstance() {
        return INSTANCE;
    }

    public void register(Runnable releaser) {
        releasers.add(releaser);
    }

    public void release() {
        for (Runnable releaser : releasers) {
            releaser.run();
        }
        releasers.clear();
    }
}
