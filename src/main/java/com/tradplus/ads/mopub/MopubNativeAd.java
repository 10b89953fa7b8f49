package com.tradplus.ads.mopub;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mopub.nativeads.NativeAd;
import com.tradplus.ads.base.bean.TPBaseAd;

/** A loaded MoPub native ad, rendered as its title over its text; a tap on it is a click. */
public class MopubNativeAd extends TPBaseAd {
    private final NativeAd nativeAd;

    public MopubNativeAd(Context context, NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public View getRenderView(Context context) {
        TextView view = new TextView(context);
        view.setText(nativeAd.getTitle() + "\n" + nativeAd.getText());
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(0xFF6A1B9A);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showListener != null) {
                    showListener.onAdVideoClicked();
                }
            }
        });
        return view;
    }
}
