package com.fenlalin.ui.piechart.renderer;

import com.fenlalin.ui.piechart.utils.ViewPortHandler;

/**
 * Abstract baseclass of all Renderers.
 */
public abstract class Renderer {

    /**
     * the component that handles the drawing area of the chart and it's offsets
     */
    protected ViewPortHandler mViewPortHandler;

    /**
     * Subclasses draw only inside the area and offsets this handler describes; the reference is
     * kept as passed.
     */
    public Renderer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }
}
