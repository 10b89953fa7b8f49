/*
 * Sends the SDK's messages to the Android log under one tag, at the level each method names.
 */
package we.studio.embed;

import android.util.Log;

class EmbedLog {
    private static final String TAG = "Embed-sdk";

    static void d(String msg) {
        // String.valueOf turns a null message into the text "null", so Log is never handed null.
        Log.d(TAG, String.valueOf(msg));
    }

    static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
