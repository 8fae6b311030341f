package com.fenlalin.ui.piechart.highlight;

/**
 * A selected slice: its index in the data set and its value.
 */
public class Highlight {

    private int index;
    private float value;

    public Highlight(int index, float value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public float getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Highlight, index: " + index + ", value: " + value;
    }
}
