/*
 * Stand-in for android-gif-drawable's GifImageView (an AAR whose decoder needs its native
 * library): an ImageView, so a GIF shows its first frame.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }
}
