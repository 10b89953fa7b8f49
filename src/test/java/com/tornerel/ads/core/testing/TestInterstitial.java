package com.tornerel.ads.core.testing;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.base.BaseInterstitialAd;
import com.tornerel.ads.core.internal.bid.BidWinNotice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A test network's interstitial, named by line items as their network class. Its line item's
 * "result" param says how a load ends: "fill", "nofill", or nothing (no answer).
 */
public class TestInterstitial extends BaseInterstitialAd {
    public static final List<String> LOADS = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> NOTICES = Collections.synchronizedList(new ArrayList<String>());
    public static volatile TestInterstitial shown;
    public static volatile int shows;

    public TestInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    @Override
    protected void loadAd() {
        LOADS.add(getLineItem().getName());
        String result = getLineItem().getServerExtras().get("result");
        if ("fill".equals(result)) {
            getListener().onAdLoaded();
        } else if ("nofill".equals(result)) {
            getListener().onAdFailedToLoad(AdError.NO_FILL());
        }
    }

    /** A line item with a "bid" param answers its header bid with that eCPM. */
    @Override
    protected void headerBidding() {
        getHeaderBiddingListener().onBidSuccess(
                new HeaderBiddingResponse(Double.parseDouble(getLineItem().getServerExtras().get("bid")), null));
    }

    @Override
    protected void notifyHeaderBiddingWin(BidWinNotice notice) {
        NOTICES.add(getLineItem().getName() + " won " + notice.getWinType());
    }

    @Override
    protected void show(Activity activity) {
        shown = this;
        shows++;
        getListener().onAdShown();
    }

    public void click() {
        getListener().onAdClicked();
    }

    public void close() {
        getListener().onAdClosed();
    }

    @Override
    protected void destroy() {
    }
}
