package com.google.android.gms.ads;

import android.app.Activity;

/** An activity under the name of a network's ad activity, for the embed SDK's ad timers. */
public class AdActivity extends Activity {
}
