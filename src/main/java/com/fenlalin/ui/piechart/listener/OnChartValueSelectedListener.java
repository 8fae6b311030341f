package com.fenlalin.ui.piechart.listener;

import com.fenlalin.ui.piechart.data.Entry;
import com.fenlalin.ui.piechart.highlight.Highlight;

/**
 * Told when a tap on the chart picks a slice, or picks none.
 */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
