/*
 * Sends a URL to the configured UrlAction values whose matches accepts the parsed Uri, in EnumSet
 * order, which is UrlAction declaration order. It stops at the first action that executes without
 * throwing. Builder supplies the actions and listeners, defaulting to NOOP and no-op listeners.
 * Success is reported at most once per handler through the handled flag. Failure is reported with
 * the last action that threw, or NOOP.
 */
package com.tornerel.ads.core.internal.creative.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tornerel.ads.core.api.utils.LogUtil;

import java.util.EnumSet;

public class UrlHandler {

    private static final UrlHandlingListener NO_OP_LISTENER = new UrlHandlingListener() {
        @Override
        public void urlHandlingSucceeded(@NonNull String url, @NonNull UrlAction urlAction) {
            // no op
        }

        @Override
        public void urlHandlingFailed(@NonNull String url, @NonNull UrlAction lastFailedUrlAction) {
            // no op
        }
    };

    private static final LoadListener NO_OP_LOAD_LISTENER = new LoadListener() {
        @Override
        public void onFailLoad(int code, String msg) {

        }

        @Override
        public void onFinishLoad() {

        }
    };

    /**
     * These are iterated in enum declaration order, not in the order listed here.
     */
    public static final EnumSet<UrlAction> DEFAULT_ACTIONS = EnumSet.of(UrlAction.HANDLE_PHONE_SCHEME,
            UrlAction.OPEN_APP_MARKET,
            UrlAction.OPEN_NATIVE_BROWSER,
            UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
            UrlAction.FOLLOW_DEEP_LINK);

    @NonNull
    private EnumSet<UrlAction> actions;
    @NonNull
    private UrlHandlingListener listener;
    /**
     * Set after the first success so a reused handler does not notify again, although later URLs
     * still run their actions and return true.
     */
    private boolean handled;

    private LoadListener loadListener;

    private UrlHandler(@NonNull EnumSet<UrlAction> actions,
                       @NonNull UrlHandlingListener listener,LoadListener loadListener) {
        // The copy keeps later changes to the caller's set from affecting this handler.
        this.actions = EnumSet.copyOf(actions);
        this.listener = listener;
        this.handled = false;
        this.loadListener = loadListener;
    }

    public boolean handleUrl(@NonNull final Context context, @NonNull final String url) {
        // An empty or null url fails at once with NOOP as the action, before any parsing.
        if (TextUtils.isEmpty(url)) {
            notifyFailure(url, null, "Attempted to handle empty url.", null);
            return false;
        }

        UrlAction lastFailedUrlAction = UrlAction.NOOP;

        final Uri uri = Uri.parse(url);
        // If the first matching action throws and a later one matches and succeeds, success is
        // reported with the later one. If every matching action throws, failure names the last one
        // that threw.
        for (UrlAction action : actions) {
            if (action.matches(uri)) {
                try {

                    action.execute(this, context, uri);

                    if (!handled) {
                        listener.urlHandlingSucceeded(uri.toString(), action);
                        handled = true;
                    }

                    return true;
                } catch (Exception | Error e) {
                    lastFailedUrlAction = action;
                    LogUtil.d("UrlHandler",e.getMessage());
                }
            }
        }

        // No action could handle the url.
        notifyFailure(url, lastFailedUrlAction, "Link ignored. Unable to handle url: " + url, null);
        return false;
    }

    /**
     * The throwable is only logged, and callers here always pass null, so in practice only the
     * listener call runs.
     */
    private void notifyFailure(@Nullable String url, @Nullable UrlAction action,
                               @NonNull String logMessage,
                               @Nullable Throwable throwable) {
        if (action == null) {
            action = UrlAction.NOOP;
        }

        if (throwable != null) {
            LogUtil.d("UrlHandler",throwable.getMessage());
        }

        listener.urlHandlingFailed(url, action);
    }

    LoadListener getLoadListener() {
        return loadListener;
    }

    public interface UrlHandlingListener {
        /**
         * Called when a urlAction has been successfully matched and executed for the url.
         *
         * @param url The url string.
         * @param urlAction The {@link UrlAction} executed with the url.
         */
        void urlHandlingSucceeded(@NonNull final String url, @NonNull final UrlAction urlAction);

        /**
         * Called when no urlAction could be matched and executed for the url. The last
         * action that was attempted is passed along.
         *
         * @param url The url string.
         * @param urlAction The final {@link UrlAction} attempted with the url.
         */
        void urlHandlingFailed(@NonNull final String url, @NonNull final UrlAction urlAction);
    }

    public interface LoadListener {

        void onFailLoad(int code, String msg);

        void onFinishLoad();
    }

    /**
     * The defaults build a handler that only tries NOOP and notifies nobody. setActions copies the
     * set, so changing the source set afterwards does not change the builder.
     */
    public static class Builder {
        @NonNull
        private EnumSet<UrlAction> actions = EnumSet.of(UrlAction.NOOP);
        @NonNull
        private UrlHandlingListener listener = NO_OP_LISTENER;
        @NonNull
        private LoadListener loadListener = NO_OP_LOAD_LISTENER;


        /**
         * Specifies the actions that can be performed on a url string.
         *
         * @param actions The actions supported by the builder.
         * @return The builder.
         */
        public Builder setActions(@NonNull EnumSet<UrlAction> actions) {
            this.actions = EnumSet.copyOf(actions);
            return this;
        }

        /**
         * Configures the listener to call when a url string is handled.
         *
         * @param listener The listener.
         * @return The builder.
         */
        public Builder setListener(@NonNull UrlHandlingListener listener) {
            this.listener = listener;
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(actions, listener,loadListener);
        }
    }
}
