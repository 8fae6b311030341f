package com.fenlalin.ui.piechart.data;

import android.graphics.drawable.Drawable;

/**
 * One slice of a pie: its value, its label (drawn when the chart draws entry labels, and in the
 * legend) and an icon drawn on the slice.
 */
public class PieEntry extends Entry {

    private String label;
    private Drawable icon;

    public PieEntry(float value, String label, Drawable icon) {
        super(value);
        this.label = label;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "PieEntry, label: " + label + ", value: " + getY();
    }
}
