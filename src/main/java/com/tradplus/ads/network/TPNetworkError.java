package com.tradplus.ads.network;

import com.tradplus.ads.volley.VolleyError;

/** An answer of the TradPlus ad server that carries no ad, with its reason. */
public class TPNetworkError extends VolleyError {
    public enum Reason {
        WARMING_UP, NO_FILL, UNSPECIFIED
    }

    private final Reason reason;

    public TPNetworkError(Reason reason) {
        super(reason.name());
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
