/*
 * Subclasses ViewPortHandler without adding or overriding any member.
 */
package com.fenlalin.ui.piechart.utils;

public class HorizontalViewPortHandler extends ViewPortHandler {
}
