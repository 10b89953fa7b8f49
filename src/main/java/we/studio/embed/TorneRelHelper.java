package we.studio.embed;

import android.content.Context;

/**
 * Joins the ad SDK's ad events to the embed ad-funnel reports.
 */
enum TorneRelHelper {
    INSTANCE;

    void init(Context context) {
    }
}
