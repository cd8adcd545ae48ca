/*
 * Lists the text paint modes and maps each one to a label painter; only LADDER_PAINT gets a ladder
 * painter.
 */
package lt.selmera.chart.style.enums;

import lt.selmera.chart.text.LabelTextPainter;
import lt.selmera.chart.text.LadderTextPainter;
import lt.selmera.chart.text.RotatedLabelPainter;

public enum TextPaintMode implements StyleObject {
	NORMAL_PAINT, LADDER_PAINT, IMAGE_PAINT;

	public RotatedLabelPainter getPainter() {
		switch (this) {
		case LADDER_PAINT:
			return new LadderTextPainter();
		// NORMAL_PAINT and IMAGE_PAINT both land here, and every call builds a fresh painter.
		default:
			return new LabelTextPainter();
		}
	}
}
