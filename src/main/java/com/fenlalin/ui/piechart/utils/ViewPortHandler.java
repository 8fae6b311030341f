package com.fenlalin.ui.piechart.utils;

import android.graphics.RectF;

/**
 * The drawing area of a chart: the view's size, and inside it the content rectangle left over
 * once the offsets (padding, extra offsets, room for the legend) are taken away.
 */
public class ViewPortHandler {

    protected final RectF mContentRect = new RectF();

    protected float mChartWidth = 0f;
    protected float mChartHeight = 0f;

    /**
     * Takes the chart's new size; the content rectangle is set again by restrainViewPort.
     */
    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public MPPointF getContentCenter() {
        return new MPPointF(mContentRect.centerX(), mContentRect.centerY());
    }
}
