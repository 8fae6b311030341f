/*
 * Declares one callback for drawing a scatter point's shape onto a canvas at a given position with
 * given paint.
 */
package com.fenlalin.ui.piechart.renderer.scatter;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenlalin.ui.piechart.interfaces.datasets.IScatterDataSet;
import com.fenlalin.ui.piechart.utils.ViewPortHandler;

public interface IShapeRenderer {

    public void renderShape(Canvas c, IScatterDataSet dataSet, ViewPortHandler viewPortHandler, float posX, float posY, Paint renderPaint);
}
