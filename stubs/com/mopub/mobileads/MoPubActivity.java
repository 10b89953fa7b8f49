/*
 * Stand-in for the MoPub SDK: the full-screen Activity that shows an interstitial. The plain
 * coloured ad fills it and tells shown; a tap is a click that opens the ad's page, and once that
 * page covers it the ad is dismissed; back dismisses it too.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MoPubActivity extends Activity {
    /** The interstitial that the next MoPubActivity shows. */
    static MoPubInterstitial showing;
    private MoPubInterstitial interstitial;
    private boolean clicked;

    static void start(Activity activity, MoPubInterstitial interstitial) {
        showing = interstitial;
        activity.startActivity(new Intent(activity, MoPubActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = showing;
        showing = null;
        if (interstitial == null) {
            finish();
            return;
        }
        TextView ad = new TextView(this);
        ad.setText("MoPub " + interstitial.adUnitId);
        ad.setTextColor(0xFFFFFFFF);
        ad.setBackgroundColor(0xFF0E7C3A);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = true;
                interstitial.listener.onInterstitialClicked(interstitial);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/mopub/" + interstitial.adUnitId)));
            }
        });
        setContentView(ad);
        interstitial.listener.onInterstitialShown(interstitial);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (clicked) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (interstitial != null) {
            interstitial.listener.onInterstitialDismissed(interstitial);
            interstitial = null;
        }
    }
}
