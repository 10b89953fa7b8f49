/*
 * Builds a full-screen web view for a dialog entrance and reports whether its H5 content rendered.
 * generateEntryView checks the activity info, attaches a JsHandlerImpl to the web view, loads the
 * entrance url and arms a five-second timeout. Each branch sends its result to the inherited
 * statusCallback and then calls reportLoaded. showDialog later passes this scene to
 * NoticeStyleActivity through a static field.
 */
package com.prirato.sdk.core.scene;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prirato.base.event.IntStat;
import com.prirato.sdk.R;
import com.prirato.sdk.core.activity.NoticeStyleActivity;
import com.prirato.sdk.core.common.Logger;
import com.prirato.sdk.core.manager.SdkManager;
import com.prirato.sdk.core.config.StatusCallback;
import com.prirato.sdk.core.jsbridge.JsHandlerImpl;
import com.prirato.sdk.core.model.ActivityInfo;
import com.prirato.sdk.core.model.EntranceInfo;
import com.prirato.sdk.core.notice.NoticeCallback;
import com.prirato.sdk.core.util.SceneUtils;
import com.prirato.sdk.core.webview.LocalResourceWebViewClient;
import com.prirato.sdk.core.webview.TxWebView;

import java.util.HashMap;

public class DialogScene extends DefaultScene {

    public DialogEnterCallback dialogCallback;

    public TxWebView webView;

    public JsHandlerImpl dialogRenderer;

    public DialogScene(Context context, String appEntryId) {
        super(context, appEntryId, null);
    }

    @Override
    public View generateEntryView() {
        Logger.logDebug(tag, "begin to generate entry view");
        ActivityInfo dialogInfo = getActivityInfo();
        webView = new TxWebView(getContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 根据获取到的数据更新webview
        if (dialogInfo != null) {
            final EntranceInfo entranceInfo = dialogInfo.entranceInfo;
            if (entranceInfo != null) {
                // Only style 1 is loaded as H5. Any other style is reported as a failure without
                // loading anything, and the blank web view is still returned.
                if (entranceInfo.style == 1) {
                    SceneUtils.setupWebView(getContext(), webView);
                    // Captured before the page loads so the success report can carry the render
                    // time. For example, a success callback 1450 ms later reports duration 1450.
                    final long startTime = System.currentTimeMillis();
                    dialogRenderer = new JsHandlerImpl(getContext(), webView);
                    dialogRenderer.gameInfo = getGameInfo();
                    dialogRenderer.activityInfo = getActivityInfo();
                    dialogRenderer.activityId = dialogInfo.id;
                    // The renderer calls this when the page reports back. It passes the result to
                    // the scene's callback, as true with an empty message or false with a fixed
                    // message, and logs stat 1006 or 1007. The failure report also adds the code,
                    // message and url.
                    dialogRenderer.statusCallback = new StatusCallback() {
                        @Override
                        public void status(boolean isSuccess, int errorCode, String errorMsg) {
                            if (isSuccess) {
                                Logger.logDebug(tag, "Dialog render success");
                                DialogScene.this.statusCallback.status(true, "");
                                HashMap<String, Object> params = SceneUtils.buildReportParams(getAppEntryId(), getActivityInfo());
                                long endTime = System.currentTimeMillis();
                                params.put("duration", endTime - startTime);
                                IntStat.reportEvent(1006, "ox_sdk_dialog_render_success", "", params);
                            }
                            else {
                                Logger.logDebug(tag, "Dialog render failed");
                                DialogScene.this.statusCallback.status(false, "Fetch DIALOG ERROR");
                                HashMap<String, Object> params = SceneUtils.buildReportParams(getAppEntryId(), getActivityInfo());
                                params.put("code", String.valueOf(errorCode));
                                params.put("msg", errorMsg);
                                params.put("url", entranceInfo.url);
                                IntStat.reportEvent(1007, "ox_sdk_dialog_render_failed", "", params);
                            }
                            reportLoaded();
                        }
                    };
                    // The client is built with the renderer and is set before loadUrl, so the
                    // first request already goes through it.
                    webView.setWebViewClient(new LocalResourceWebViewClient(getContext(), dialogRenderer));
                    webView.loadUrl(entranceInfo.url);

                    // Timeout guard: if the renderer still has firstMessage set after 5000 ms, the
                    // same status callback is run as a failure with code 3002 and the localized
                    // timeout text.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialogRenderer.firstMessage && dialogRenderer.statusCallback != null) {
                                dialogRenderer.statusCallback.status(false, 3002, context.getResources().getString(R.string.rox_load_timeout));
                            }
                        }
                    }, 5000L);
                }
                else {
                    Logger.logDebug(tag, "Dialog style is not h5");
                    this.statusCallback.status(false, "NOT H5 FORMAT");
                    reportLoaded();
                }
            }
            else {
                Logger.logDebug(tag, "NO dialog entrance info");
                this.statusCallback.status(false, "NO ENTER INFO");
                reportLoaded();
            }
        }
        else {
            Logger.logDebug(tag, "NO dialog info");
            this.statusCallback.status(false, "NO DIALOG INFO");
            reportLoaded();
        }

        // Returned on every path, including the failure branches where nothing was loaded.
        return webView;
    }

    public DialogEnterCallback getDialogCallback() {
        return dialogCallback;
    }

    public void setDialogCallback(DialogEnterCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    /**
     * dialogRenderer exists only after generateEntryView has taken the style-1 path, so this must
     * be called after that.
     */
    public void setDialogRenderCallback(NoticeCallback renderCallback) {
        dialogRenderer.renderListener = renderCallback;
    }

    /**
     * If this scene has no context, the SdkManager application context is used. Any exception
     * while starting the activity is swallowed.
     */
    public void showDialog() {
        try {
            NoticeStyleActivity.dialogScene = DialogScene.this;
            NoticeStyleActivity.start(getContext() == null?SdkManager.getInstance().appContext:getContext());
        } catch (Exception ignored) { }
    }

    @Override
    public void destroy() {

    }
}
