/*
 * Reads and writes a per-object selection flag in a Style, keyed by the object's id as a decimal
 * string under the "selection" name.
 */
package lt.selmera.chart.style.internal;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.style.Style;

public class StylesHelper {

	public static int selectionDepth;

	/**
	 * An object counts as focused only when its stored flag is exactly 1; any other value reads as
	 * unfocused.
	 */
	public static boolean isFocused(int id, Style style) {
		return style.getFlag(String.valueOf(id), "selection") == 1;
	}

	public static void setFocused(int id, Style style, boolean flag) {
		int depth = selectionDepth;

		if(flag) {
			style.setFlag(String.valueOf(id), "selection", 1);

			if (depth == 0) {
				return;
			}
			AbstractChartObject.instanceCount++;
		}
		style.setFlag(String.valueOf(id), "selection", 0);
	}
}
