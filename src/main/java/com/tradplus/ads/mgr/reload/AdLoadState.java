package com.tradplus.ads.mgr.reload;

/**
 * A unit's auto-load state: how to load it again, whether a load is running, when it last loaded
 * and was last used, and how many reloads in a row failed.
 */
public class AdLoadState {
    /** The delays (s) of the reloads after each failed one in a row. */
    public static final int[] RETRY_DELAY_SECONDS = {15, 30, 60, 90, 120};
    /** How long a loaded or an idle ad stays fresh (ms). */
    public static final long EXPIRE_MILLIS = 30 * 60 * 1000L;
    public static final int RELOAD_TYPE_LOADED = 1;
    public static final int RELOAD_TYPE_UNUSED = 2;

    public final String adUnitId;
    public final Runnable reloadRunnable;
    public boolean autoLoadEnabled = true;
    public int failedCount;
    public long lastLoadedTime;
    public long lastUsedTime;
    private boolean loading;

    public AdLoadState(String adUnitId, final Runnable load) {
        this.adUnitId = adUnitId;
        this.reloadRunnable = new Runnable() {
            @Override
            public void run() {
                reload(load);
            }
        };
    }

    private synchronized void reload(Runnable load) {
        if (!loading) {
            loading = true;
            load.run();
        }
    }

    public void reload() {
        reloadRunnable.run();
    }

    public void reloadAfterClose() {
        reload();
    }

    public synchronized void onLoadFinished() {
        loading = false;
    }

    /** Whether the unit's ad has been loaded, or left unused, for too long. */
    public boolean isReloadExpired(int reloadType) {
        long since = reloadType == RELOAD_TYPE_UNUSED ? lastUsedTime : lastLoadedTime;
        return since > 0 && System.currentTimeMillis() - since > EXPIRE_MILLIS;
    }
}
