/*
 * Declares the reporting calls of the embed SDK, one method per kind of event: app start and first
 * install, engagement, the root judgement and time-zone offset, and sign-up, log-in and log-out.
 * It also covers the ad funnel from trigger to click, purchases, subscriptions, rewards given to
 * the user and named custom events. Every method takes a Context first. Ad events share the ecpm,
 * sdk_name, pid, type, source and item_id string fields, so callers convert numbers to text before
 * the call.
 */
package we.studio.embed;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.SecondaryLineItem;

import java.util.Map;

public interface IEmbed {
    void reportAppStart(Context context);

    void reportFirstInstall(Context context);

    void reportEngagement(Context context, String time);

    /**
     * The root check passes its finding as description and its success or failure state as result.
     */
    void reportJudge(Context context, String description, String result);

    void reportOffsetAcquire(Context context, String value);

    void reportSignUpSuccess(Context context, String type);

    void reportSignUpFailed(Context context, String type, String description);

    void reportLogInSuccess(Context context, String type);

    void reportLogInFailed(Context context, String type, String description);

    void reportLogOutSuccess(Context context);

    void reportLogOutFailed(Context context, String description);

    void reportADTrigger(Context context, String item_id, String result);

    void reportADRequest(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id);

    void reportADFill(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id);

    /**
     * The ad event callback uses this short form; the longer overload below adds details of the ad
     * creative and its click target.
     */
    void reportADShow(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id);

    void reportADShow(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id, String adInfo, String advertiser, String ad_pkg_name, String ad_is_app, String ad_type, String ad_click_url);

    /**
     * Takes the line item objects as well as the text fields, and the ad event callback sends it
     * right after reportADShow for the same shown event.
     */
    void reportADImp(Context context, ILineItem lineItem, SecondaryLineItem secondaryLineItem, String ecpm, String sdk_name, String pid, String type, String source, String item_id);

    void reportADReward(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id);

    void reportADClose(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id);

    void reportADClick(Context context, String ecpm, String sdk_name, String pid, String type, String source, String item_id);

    void reportPurchaseRequest(Context context, String item_id, String value, String target);

    void reportPurchaseSuccess(Context context, String item_id, String value, String target);

    void reportPurchaseFailed(Context context, String item_id, String value, String target, String description);

    void reportPurchaseCancel(Context context, String item_id, String value, String target);

    void reportSubRequest(Context context, String item_id, String value, String target);

    void reportSubSuccess(Context context, String item_id, String value, String target);

    void reportSubFailed(Context context, String item_id, String value, String target, String description);

    void reportSubCancel(Context context, String item_id, String value, String target);

    /**
     * Reports a reward given to the user, with its own fields instead of the ad fields.
     */
    void reportUserADReward(Context context, String item_id, String item_type, String description, String value);

    /**
     * A free-form event whose name and string parameters are passed as given.
     */
    void reportCustomEvent(Context context, String event_name, Map<String, String> param);
}
