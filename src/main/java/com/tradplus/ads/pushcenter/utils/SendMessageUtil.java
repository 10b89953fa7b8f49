/*
 * Builds the load events of an ad unit and of its network sources and hands them to the push
 * center. Each public method creates a request with its event name and sets the fields that event
 * needs. It then goes through send, which stamps the unit id and request id and passes the request
 * on under the cache type constant.
 */
package com.tradplus.ads.pushcenter.utils;

import android.content.Context;

import com.tradplus.ads.mobileads.util.TradPlusDataConstants;
import com.tradplus.ads.pushcenter.PushCenter;
import com.tradplus.ads.pushcenter.reqeust.LoadNetworkRequest;
import com.tradplus.ads.pushcenter.reqeust.LoadRequest;

/** The load events of a unit and of its network sources, sent through the push center. */
public class SendMessageUtil {
    private static final SendMessageUtil INSTANCE = new SendMessageUtil();

    public static SendMessageUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Sets luid and request_id for every event in one place. The request's createTime was already
     * fixed when the public method built it, so the time records that call, not this one.
     */
    private static void send(Context context, LoadRequest request, String unitId, String requestId) {
        request.setLuid(unitId);
        request.setRequestId(requestId);
        PushCenter.getInstance().sendMessageToCenter(context, request, TradPlusDataConstants.CACHETRADPLUSTYPE);
    }

    public void sendLoadAdStart(Context context, String unitId, String requestId) {
        send(context, new LoadRequest(context, PushMessageUtils.PushStatus.EV_LOAD_AD_START.getValue()), unitId, requestId);
    }

    public void sendLoadAdFailed(Context context, String unitId, String requestId) {
        LoadRequest request = new LoadRequest(context, PushMessageUtils.PushStatus.EV_LOAD_AD.getValue());
        // The failure is always reported with code "2" under the load_ad event, and callers cannot
        // pass another code.
        request.setEc("2");
        send(context, request, unitId, requestId);
    }

    public void sendAllLoadNetworkAdEnd(Context context, String unitId, String ec, String requestId) {
        LoadRequest request = new LoadRequest(context, PushMessageUtils.PushStatus.EV_LOAD_AD_END.getValue());
        // The caller's code is passed through unchanged, and a null ec leaves the key out of the
        // JSON.
        request.setEc(ec);
        send(context, request, unitId, requestId);
    }

    public void sendLoadAdNetworkStart(Context context, String unitId, String as, String asu, int apid, String requestId) {
        // lt and fill stay null here, so this start event carries only as, asu and apid beyond the
        // unit keys.
        LoadNetworkRequest request = new LoadNetworkRequest(context, PushMessageUtils.PushStatus.EV_LOAD_NETWORK_AD_START.getValue());
        request.setAs(as);
        request.setAsu(asu);
        request.setApid(apid);
        send(context, request, unitId, requestId);
    }
}
