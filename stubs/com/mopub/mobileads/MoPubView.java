/*
 * Stand-in for the MoPub SDK: a banner view. It loads the unit's banner (a plain coloured view of
 * the asked height), tells its listener, and a tap on it is a click.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
    public enum MoPubAdSize {
        HEIGHT_50(50), HEIGHT_90(90), HEIGHT_250(250);

        final int height;

        MoPubAdSize(int height) {
            this.height = height;
        }
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private MoPubAdSize adSize = MoPubAdSize.HEIGHT_50;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && getChildCount() > 0) {
                    listener.onBannerClicked(MoPubView.this);
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Empty in this stub, so the banner never refreshes. In the SDK, autorefresh reloads the
     * banner on a timer when it is enabled.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setAdSize(MoPubAdSize adSize) {
        this.adSize = adSize;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * No request is made, and with no listener set nothing happens. MoPubErrorCode.loadError
     * decides failure, and success shows a green TextView of the size's height in dp.
     */
    public void loadAd(MoPubAdSize size) {
        adSize = size;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                MoPubErrorCode error = MoPubErrorCode.loadError(adUnitId);
                if (error != null) {
                    listener.onBannerFailed(MoPubView.this, error);
                    return;
                }
                TextView ad = new TextView(getContext());
                ad.setText("MoPub " + adUnitId);
                ad.setTextColor(0xFFFFFFFF);
                ad.setBackgroundColor(0xFF0E7C3A);
                removeAllViews();
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (adSize.height * getResources().getDisplayMetrics().density)));
                listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
