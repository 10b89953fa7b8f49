package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/** Stands for a network's reward page: its class lies in the network SDK's package. */
public class TestRewardActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
