package com.fenlalin.ui.piechart.data;

import android.graphics.Color;

/**
 * What a PieChart shows: one data set, and the colour of the values written on its slices.
 */
public class PieData {

    private PieDataSet dataSet;
    private int valueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Color.TRANSPARENT leaves the slices without values.
     */
    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
