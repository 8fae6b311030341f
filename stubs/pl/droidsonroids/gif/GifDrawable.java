// Stand-in for android-gif-drawable's GifDrawable (its native decoder can't load on the JVM): shows the image still and tells its listeners when one play, of PLAY_DURATION_MS, has ended.
package pl.droidsonroids.gif;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends InsetDrawable implements Animatable {

    /** How long the stand-in's one play of the animation lasts. */
    static final long PLAY_DURATION_MS = 2000;

    private final CopyOnWriteArrayList<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private boolean running;

    private final Runnable playEnded = new Runnable() {
        @Override
        public void run() {
            running = false;
            for (AnimationListener listener : listeners) {
                listener.onAnimationCompleted(0);
            }
        }
    };

    public GifDrawable(Drawable image) {
        super(image, 0);
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    /** Plays once; the end is scheduled through the view that shows this drawable. */
    @Override
    public void start() {
        if (!running) {
            running = true;
            scheduleSelf(playEnded, SystemClock.uptimeMillis() + PLAY_DURATION_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(playEnded);
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
