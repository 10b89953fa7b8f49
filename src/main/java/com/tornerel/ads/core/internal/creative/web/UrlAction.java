package com.tornerel.ads.core.internal.creative.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * What a click-through URL of a creative does, tried in this order: phone, sms, mail and map links
 * go to their apps; store links to the app market; web links to the browser; other schemes to the
 * app that takes them (with a fallback URL or without); NOOP does nothing.
 */
public enum UrlAction {
    HANDLE_PHONE_SCHEME {
        @Override
        public boolean matches(Uri uri) {
            return PHONE_SCHEMES.contains(uri.getScheme());
        }
    },
    OPEN_APP_MARKET {
        @Override
        public boolean matches(Uri uri) {
            return "market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost());
        }
    },
    OPEN_NATIVE_BROWSER {
        @Override
        public boolean matches(Uri uri) {
            return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
        }
    },
    /** An intent: link whose app is missing opens its browser_fallback_url. */
    FOLLOW_DEEP_LINK_WITH_FALLBACK {
        @Override
        public boolean matches(Uri uri) {
            return "intent".equals(uri.getScheme());
        }

        @Override
        public void execute(UrlHandler handler, Context context, Uri uri) throws Exception {
            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            try {
                start(context, intent);
            } catch (ActivityNotFoundException e) {
                String fallback = intent.getStringExtra("browser_fallback_url");
                if (fallback == null) {
                    throw e;
                }
                start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
            }
        }
    },
    FOLLOW_DEEP_LINK {
        @Override
        public boolean matches(Uri uri) {
            return uri.getScheme() != null;
        }
    },
    NOOP {
        @Override
        public boolean matches(Uri uri) {
            return false;
        }

        @Override
        public void execute(UrlHandler handler, Context context, Uri uri) {
        }
    };

    private static final List<String> PHONE_SCHEMES = Arrays.asList("tel", "sms", "smsto", "mailto", "geo");

    public abstract boolean matches(Uri uri);

    /** Opens the URL with the app that takes it; throws where no app does. */
    public void execute(UrlHandler handler, Context context, Uri uri) throws Exception {
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
