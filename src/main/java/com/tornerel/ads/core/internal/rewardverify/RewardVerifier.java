/*
 * Fetches a reward-verification token from the config server. requestToken builds a JSON body from
 * the line item, the mediated secondary line item, the interaction type and common device info. It
 * gzips and encrypts the body with the app's config key and IV, then waits for the SDK's Global to
 * learn the base URL and posts to its "v3/ska/source" path. The response's data field is decrypted
 * with the app id and its token passed to the callback. A build exception, an HTTP failure, a
 * non-200 code, or empty or unparsable data all report an empty token instead.
 */
package com.tornerel.ads.core.internal.rewardverify;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adconfig.ConfigRequest;
import com.tornerel.ads.core.internal.adconfig.http.HttpRequester;
import com.tornerel.ads.core.internal.adconfig.model.Global;
import com.tornerel.ads.core.internal.adconfig.model.LineItemConfig;
import com.tornerel.ads.core.internal.adcore.SdkCore;
import com.tornerel.ads.core.internal.utils.AppInfoUtil;
import com.tornerel.ads.core.internal.utils.CipherUtil;
import com.tornerel.ads.core.internal.utils.EncodeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stateless; all work happens in the static requestToken and its nested callbacks.
 */
public class RewardVerifier {

    /**
     * The caller's requestId is handed back unchanged so answers can be matched to requests; an
     * empty token means none could be obtained.
     */
    public interface TokenCallback {
        void onToken(String requestId, String token);
    }

    /**
     * 拉取奖励校验token，结果通过callback返回，失败时返回空token
     */
    public static void requestToken(Context context, LineItemConfig lineItemConfig, SecondaryLineItem secondaryLineItem, String requestId, AdContentInfo.InteractionType interactionType, @NonNull final TokenCallback callback) {
        try {
            JSONObject body = new JSONObject();
            // With no line item config these three fields are simply left out of the body.
            if (lineItemConfig != null) {
                body.put("nw", lineItemConfig.getNetwork().getNetworkId());
                body.put("li", lineItemConfig.getLineItemId());
                body.put("nwad", lineItemConfig.getNetworkAdUnitId());
            }
            if (secondaryLineItem != null) {
                // Secondary line item fields go under mobrain_ keys, whichever mediator produced
                // them.
                body.put("mobrain_ecpm", secondaryLineItem.geteCPM());
                Network mobrainNetwork = secondaryLineItem.getNetwork();
                if (mobrainNetwork != null) {
                    body.put("mobrain_nw", mobrainNetwork.getNetworkId());
                }
                body.put("mobrain_nwad", secondaryLineItem.getAdUnitId());
            }

            // A null interaction type is sent as UNKNOWN's id, so "it" is always present.
            body.put("it", interactionType != null ? interactionType.getId() : AdContentInfo.InteractionType.UNKNOWN.getId());
            body.put("ref", FileProvider.getRef());
            ConfigRequest.addCommonInfo(context, body);
            logDebug("body: " + body);

            Map<String, String> headers = new HashMap<>();
            // The x-ssp-ce header announces the body format produced below, so the server can
            // reverse it.
            headers.put("Accept-Encoding", "gzip");
            headers.put("x-ssp-ce", "aesgzip");
            // The body is gzipped first and then encrypted, and this happens once, before the URL
            // is known.
            byte[] encodeBody = CipherUtil.encrypt(EncodeUtil.gzip(body.toString(), "UTF-8"), AppInfoUtil.getConfigKey(context), AppInfoUtil.getConfigIv(context));
            ((SdkCore) TorneRelAds.getDefault()).getGlobal(new SdkCore.GetGlobalListener() {
                @Override
                public void onGlobal(Global global) {
                    // The path is appended with no separator, so the configured base URL must
                    // already end with one.
                    final String url = global.getConfigUrl().concat("v3/ska/source");
                    logDebug("url: " + url);
                    HttpRequester.post(url, headers, encodeBody, 15, new HttpRequester.HttpCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                logDebug("onSuccess: " + result);
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int code = jsonObject.optInt("code");
                                    // This is the code field of the JSON body, not the HTTP
                                    // status; a missing field reads as 0 and counts as failure.
                                    if (code == 200) {
                                        String data = jsonObject.optString("data");
                                        // The response is decrypted with the app id, unlike the
                                        // request, which used the config key and IV.
                                        String decodedData = CipherUtil.decrypt(data, TorneRelAds.getDefault().getAppId());
                                        if (!TextUtils.isEmpty(decodedData)) {
                                            JSONObject dataObject = new JSONObject(decodedData);
                                            // A missing token field gives "" from optString, which
                                            // the caller sees the same way as a failure.
                                            String token = dataObject.optString("token");
                                            callback.onToken(requestId, token);
                                            // Returning here skips the empty-token fallback below,
                                            // so the callback fires once on success.
                                            return;
                                        }
                                        LogUtil.d("RewardVerifyHelper", "onSuccess decodedData is empty");
                                    } else {
                                        LogUtil.d("RewardVerifyHelper", "onSuccess code is: " + code);
                                    }
                                } else {
                                    LogUtil.d("RewardVerifyHelper", "onSuccess but result is empty");
                                }
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                            // Reached on every unsuccessful path in onSuccess, including caught
                            // parse or decrypt exceptions.
                            this.sendEmptyToken();
                        }

                        @Override
                        public void onFail(int statusCode) {
                            LogUtil.e("RewardVerifyHelper", "onFail: " + statusCode);
                            this.sendEmptyToken();
                        }

                        // Shared by onSuccess and onFail so both failure routes report the same
                        // empty token.
                        private void sendEmptyToken() {
                            callback.onToken(requestId, "");
                        }
                    });
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
            // Covers failures while building and encrypting the body or registering with
            // getGlobal.
            callback.onToken(requestId, "");
        }
    }

    // Debug logging is disabled.
    private static void logDebug(String message) {
    }
}
