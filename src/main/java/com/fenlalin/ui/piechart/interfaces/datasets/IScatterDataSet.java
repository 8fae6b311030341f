package com.fenlalin.ui.piechart.interfaces.datasets;

/**
 * A data set whose points are drawn as single shapes; IShapeRenderer draws one point of it.
 */
public interface IScatterDataSet {
}
