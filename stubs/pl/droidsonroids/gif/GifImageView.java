/*
 * Stand-in for android-gif-drawable's GifImageView (an AAR whose decoder needs its native
 * library): an ImageView that decodes a GIF file's first frame itself and shows it.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageBitmap(uri == null || uri.getPath() == null ? null : BitmapFactory.decodeFile(uri.getPath()));
    }
}
