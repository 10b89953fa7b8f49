package com.lorvirio.higngame;

import android.app.Application;

import we.studio.embed.EmbedSDK;

/**
 * The app's start: initialises the SDK parts as the game engine's host does.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        EmbedSDK.getInstance().init(this);
        GaidUtil.init(this);
    }
}
