/*
 * Shows a plain text page with the app id held by DebugHelper and the ad unit ids found in the
 * app's files directory. start can open it from any context, and adUnitIds derives each id from a
 * matching file name.
 */
package com.tornerel.ads.core.internal.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The SDK's debug page: its app id and the ad units whose config it holds. */
public class DebugActivity extends Activity {
    private static final String AD_UNIT_FILE_PREFIX = "adsdk_hidden_adunit_v3_";

    public static void start(Context context) {
        Intent intent = new Intent(context, DebugActivity.class);
        // NEW_TASK lets a context that is not an Activity, such as the application, start this
        // page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("App ID: " + DebugHelper.getInstance().getAppId() + "\nAd units: " + adUnitIds(this));
        setContentView(text);
    }

    static List<String> adUnitIds(Context context) {
        List<String> ids = new ArrayList<>();
        File[] files = context.getFilesDir().listFiles();
        // listFiles returns null where the directory can't be read; the loop then ends at once and
        // the list comes back empty.
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (name.startsWith(AD_UNIT_FILE_PREFIX) && name.endsWith(".txt")) {
                // Cuts off the prefix and the four characters of ".txt":
                // "adsdk_hidden_adunit_v3_home.txt" yields "home", and a name that is only the
                // prefix plus ".txt" yields an empty id.
                ids.add(name.substring(AD_UNIT_FILE_PREFIX.length(), name.length() - 4));
            }
        }
        return ids;
    }
}
