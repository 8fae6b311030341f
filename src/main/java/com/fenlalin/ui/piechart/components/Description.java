package com.fenlalin.ui.piechart.components;

/**
 * The description line of a chart. The pie chart has no description text of its own to show, so
 * enabled or not it draws none.
 */
public class Description extends ComponentBase {
}
