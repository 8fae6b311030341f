// Stand-in for android-gif-drawable's GifImageView (its native decoder can't load on the JVM): an ImageView whose image is a GifDrawable that starts playing when set.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        GifDrawable gif = drawable == null || drawable instanceof GifDrawable ? (GifDrawable) drawable : new GifDrawable(drawable);
        super.setImageDrawable(gif);
        if (gif != null) {
            gif.start();
        }
    }
}
