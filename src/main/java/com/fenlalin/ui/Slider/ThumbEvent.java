package com.fenlalin.ui.Slider;

/**
 * What a finger did to a thumb of CircularSliderRange: took hold of it, or let it go (lifted or
 * had the touch cancelled).
 */
public enum ThumbEvent {
    THUMB_PRESSED,
    THUMB_RELEASED
}
