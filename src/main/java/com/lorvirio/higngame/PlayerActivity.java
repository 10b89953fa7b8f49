package com.lorvirio.higngame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stands in for the game engine's player activity: a plain view that the SDK parts draw over.
 */
public class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
