package com.fenlalin.ui.piechart.animation;

import android.animation.TimeInterpolator;

/**
 * The speed curves a chart animation can follow.
 */
public class Easing {

    public enum EasingOption {
        /**
         * Starts slowly, speeds up to the middle and slows down again at the end.
         */
        EaseInOutQuad
    }

    public static TimeInterpolator getEasingFunction(EasingOption easing) {
        switch (easing) {
            case EaseInOutQuad:
            default:
                return new TimeInterpolator() {
                    @Override
                    public float getInterpolation(float t) {
                        if (t < 0.5f) {
                            return 2 * t * t;
                        }
                        float u = -2 * t + 2;
                        return 1 - u * u / 2;
                    }
                };
        }
    }
}
