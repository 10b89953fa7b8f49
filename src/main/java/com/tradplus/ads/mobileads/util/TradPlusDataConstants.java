package com.tradplus.ads.mobileads.util;

import com.tradplus.ads.pushcenter.utils.PushMessageUtils;

public class TradPlusDataConstants {
    /** The event type under which TradPlus's own loads are reported and capped. */
    public static final int CACHETRADPLUSTYPE = PushMessageUtils.Type.EV_TRADPLUS.getValue();
}
