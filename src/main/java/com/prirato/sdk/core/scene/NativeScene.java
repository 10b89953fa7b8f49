/*
 * Native entrance whose content the host app renders itself. generateEntryView copies the title,
 * icon url, description, call-to-action and media url from the entrance into a NativeInfo,
 * available through getNativeInfo. It then reports success or a numbered failure, followed by
 * reportLoaded. The host passes its views to registerViewList, so clicks open EntranceActivity and
 * a visible impression is reported.
 */
package com.prirato.sdk.core.scene;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.prirato.base.event.IntStat;
import com.prirato.sdk.core.activity.EntranceActivity;
import com.prirato.sdk.core.common.EventReporter;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.component.ImpressionCallback;
import com.prirato.sdk.core.component.EntryImpressionTracker;
import com.prirato.sdk.core.model.ActivityInfo;
import com.prirato.sdk.core.model.EntranceInfo;
import com.prirato.sdk.core.util.SceneUtils;

import java.util.ArrayList;

public class NativeScene extends DefaultScene {

    /**
     * Assigned only on success, so it keeps its previous value when a later load fails.
     */
    public NativeInfo nativeInfo;
    public static class NativeInfo {
        public String iconUrl;
        public String title;
        public String mediaUrl;
        public String desc;
        public String cta;

        public String getCTA() {
            return cta;
        }
        public String getDesc() {
            return desc;
        }
        public String getIconUrl() {
            return iconUrl;
        }
        public String getMediaUrl() {
            return mediaUrl;
        }
        public String getTitle() {
            return title;
        }

        public void setCTA(String cta) {
            this.cta = cta;
        }
        public void setDesc(String desc) {
            this.desc = desc;
        }
        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
        public void setMediaUrl(String mediaUrl) {
            this.mediaUrl = mediaUrl;
        }
        public void setTitle(String title) {
            this.title = title;
        }
    }

    public NativeScene(Context context, String appEntryId) {
        super(context, appEntryId, null);
    }

    @Override
    public View generateEntryView() {
        Logger.logDebug(tag, "Get Native Scene info");
        ActivityInfo information = getActivityInfo();
        if (information != null) {
            final EntranceInfo entranceInfo = information.entranceInfo;
            if (entranceInfo != null) {
                NativeInfo info = new NativeInfo();
                info.setTitle(entranceInfo.title);
                // The entrance url is used as the icon url.
                info.setIconUrl(entranceInfo.url);
                info.setDesc(entranceInfo.desc);
                info.setCTA(entranceInfo.cta);
                info.setMediaUrl(entranceInfo.mediaUrl);
                // Accepted when at least one of the five fields is non-empty; for example, only a
                // cta of "Play" passes. If all five are null or empty, 2008 is reported. A missing
                // entrance gives 2007 and missing activity info gives 2001.
                if (!(TextUtils.isEmpty(info.getTitle()) && TextUtils.isEmpty(info.getDesc())
                          && TextUtils.isEmpty(info.getIconUrl()) && TextUtils.isEmpty(info.getCTA())
                          && TextUtils.isEmpty(info.getMediaUrl()))) {
                    this.nativeInfo = info;
                    this.statusCallback.status(true, "");
                }
                else {
                    this.statusCallback.status(false, String.valueOf(2008));
                }
            }
            else {
                this.statusCallback.status(false, String.valueOf(2007));
            }
        }
        else {
            this.statusCallback.status(false, String.valueOf(2001));
        }

        // Runs on every path, after exactly one status call.
        reportLoaded();

        return null;
    }

    /**
     * clickList must not be null. Every listed view opens the scene on click, replacing any
     * listener it already had. viewGroup may be null, in which case no impression tracking starts.
     */
    public void registerViewList(final ViewGroup viewGroup, ArrayList<View> clickList) {
        for (View view : clickList) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScene();
                }
            });
        }

        if (viewGroup != null) {
            final EntryImpressionTracker impressionTracker = new EntryImpressionTracker(context);
            impressionTracker.track(viewGroup, new ImpressionCallback() {
                @Override
                public void onHide() {

                }

                @Override
                public void onImpression(boolean isImp) {
                    // On a visible impression, reportSceneShown runs and impressionReported is set
                    // on the tracker.
                    if (isImp) {
                        reportSceneShown();
                        impressionTracker.impressionReported = true;
                    }
                }
            });
        }
    }

    public void registerNativeInfoUpdateCallback(NativeInfoUpdateCallback updateCallback) {

    }

    public NativeInfo getNativeInfo() {
        return nativeInfo;
    }

    /**
     * Needs activity info to be loaded, because its label is read. It logs both stat 1008 and the
     * EventReporter event.
     */
    public void reportSceneShown() {
        IntStat.reportEvent(1008, "ox_sdk_scene_entrance_imp", "", SceneUtils.buildReportParams(getAppEntryId(), getActivityInfo()));
        EventReporter.reportEvent(getContext(), "ox_sdk_scene_entrance_imp", getAppEntryId(), getActivityInfo().label);
    }

    /**
     * Same click flow as the other entrance scenes: reportClick, then stat 1009, then the scene is
     * passed to EntranceActivity through its static field. Start failures are logged, not thrown.
     */
    public void showScene() {
        reportClick();
        IntStat.reportEvent(1009, "ox_sdk_scene_entrance_click", "", SceneUtils.buildReportParams(getAppEntryId(), getActivityInfo()));
        try {
            EntranceActivity.scene = this;
            EntranceActivity.start(getContext());
        } catch (Exception e) {
            Logger.logDebug(tag, "Got to entrance activity error and the error is " + e.toString());
            e.printStackTrace();
        }
    }
}
