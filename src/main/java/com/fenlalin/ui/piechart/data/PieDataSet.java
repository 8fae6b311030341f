package com.fenlalin.ui.piechart.data;

import android.graphics.Color;

import com.fenlalin.ui.piechart.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie and how they look. Sizes are in pixels.
 */
public class PieDataSet {

    private List<PieEntry> entries;
    private String label;

    /**
     * Slice i is drawn in colour i, going round the list again when there are more slices than
     * colours.
     */
    private List<Integer> colors = new ArrayList<>();
    /**
     * The gap left between neighbouring slices, measured on the outer edge.
     */
    private float sliceSpace = 0f;
    private MPPointF iconsOffset = new MPPointF(0, 0);
    /**
     * How far a highlighted slice reaches out beyond the others.
     */
    private float selectionShift = 0f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<PieEntry>();
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public int getEntryCount() {
        return entries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setIconsOffset(MPPointF iconsOffset) {
        this.iconsOffset = iconsOffset;
    }

    public MPPointF getIconsOffset() {
        return iconsOffset;
    }

    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    /**
     * The sum of all slice values; each slice takes its share of the full turn.
     */
    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry e : entries) {
            sum += Math.abs(e.getY());
        }
        return sum;
    }
}
