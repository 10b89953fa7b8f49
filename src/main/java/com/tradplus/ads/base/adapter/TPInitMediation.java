package com.tradplus.ads.base.adapter;

/** A network SDK's start. */
public interface TPInitMediation {
    interface InitCallback {
        void onSuccess();

        void onFailed(String code, String msg);
    }
}
