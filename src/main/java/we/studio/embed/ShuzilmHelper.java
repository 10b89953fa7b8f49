package we.studio.embed;

import android.content.Context;

/**
 * Holds the Shuzilm device id for the ad SDK's requests. The Shuzilm SDK is not part of this app,
 * so no id is known and getID gives "".
 */
public class ShuzilmHelper {
    private static String sId = "";

    public static void init(Context context) {
        EmbedLog.d("Shuzilm device id not available");
    }

    public static String getID() {
        return sId;
    }
}
