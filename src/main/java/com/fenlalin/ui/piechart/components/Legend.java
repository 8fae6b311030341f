package com.fenlalin.ui.piechart.components;

/**
 * The row under the chart that names each slice beside a square of its colour. Drawn while
 * enabled.
 */
public class Legend extends ComponentBase {
}
