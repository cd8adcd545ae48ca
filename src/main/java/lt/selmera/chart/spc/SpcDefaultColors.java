/*
 * Static helpers that apply the default SPC look to chart parts passed in by the caller, each
 * changing the paint or text style of the object it receives. They share no state and can run in
 * any order, but a later call on the same object overwrites colors set by an earlier one. Process
 * lines use a blue base color, limit lines red, and the green helpers a green darkened twice.
 */
package lt.selmera.chart.spc;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.MarkerLine;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.style.enums.PaintMode;

/**
 * SPC draw default coloring
 */
class SpcDefaultColors {
	
	static void styleBarSeries(BarSeries bs) {
		// Gradient runs from the base blue fully opaque to the same blue at alpha 200, while the
		// outline uses the darkened blue.
		bs.getPaintStyle().setPaintMode(PaintMode.GRADIENT_PAINT);
		bs.getPaintStyle().getGradientStyle().setColors(
				new Color(60, 120, 181, 255), new Color(60, 120, 181, 200));
		// Color.darker scales each RGB component by 0.7 and keeps alpha, so (60, 120, 181) becomes
		// (42, 84, 126).
		bs.getPaintStyle().setForeground(new Color(60, 120, 181, 255).darker());		
	}

	static void styleGrid(Grid ch2Grid) {
		ch2Grid.getPaintStyle().setForeground(Color.GRAY);
		ch2Grid.getPaintStyle().setBackground(new Color(240, 240, 240));
		ch2Grid.setPaintMode(PaintMode.FILL_PAINT);
	}

	static void styleBlueLineSeries(LineSeries ls) {
		ls.getPaintStyle().setForeground(new Color(60, 120, 181, 255).darker());
	}

	static void styleLclLineSeries(LineSeries ls) {
		ls.style.setForeground(Color.RED);		
	}

	static void styleUclLineSeries(LineSeries ls) {
		ls.style.setForeground(Color.RED);		
	}

	static void styleGreenLineSeries(LineSeries ls) {
		ls.style.setForeground(Color.GREEN.darker().darker());		
	}	
	
	static void styleBlueLineSeriesDarker(LineSeries ls) {
		// Sets exactly the same color as styleBlueLineSeries, the base blue darkened once.
		ls.getPaintStyle().setForeground(new Color(60, 120, 181, 255).darker());
	}

	static void styleAbstractMarker(AbstractMarker m) {
		// Fill is the orange tone at alpha 100, so what lies under the marker stays partly
		// visible, with an opaque darker outline.
		m.getPaintStyle().setBackground(new Color(250, 186, 96, 100));
		m.getPaintStyle().setForeground(new Color(250, 186, 96).darker());
    }

	static void styleLabeledMarker(LabeledMarker m) {
		// Both paint colors are cleared to null, leaving only the black bold 10-point text styled.
		m.getPaintStyle().setBackground(null);
		m.getPaintStyle().setForeground(null);
		m.getTextStyle().setColor(Color.BLACK);
		m.getTextStyle().setFont(new Font("tahoma", Font.BOLD, 10));
    }

	static void styleTextMarker(TextMarker rueOutOfControlMarker) {
    	// Only helper that checks for null, so a missing text marker is skipped rather than
    	// failing.
    	if (rueOutOfControlMarker != null) {
    		rueOutOfControlMarker.getPaintStyle().setBackground(new Color(62, 62, 62));
    		rueOutOfControlMarker.getTextStyle().setFont(new Font("arial", Font.BOLD, 12));
    		rueOutOfControlMarker.getTextStyle().setColor(Color.WHITE);
    		rueOutOfControlMarker.getPaintStyle().setTransparencyValue(225);
    	}
    }

	static void styleMarkerLine(MarkerLine ml) {
		ml.getPaintStyle().setForeground(Color.BLACK);
		// One-unit square-capped stroke with dash array {3, 8}: 3 units drawn, then an 8 unit gap,
		// starting at phase 0.
		ml.getPaintStyle().setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER, 1.0f, new float[] { 3, 8 }, 0));
		ml.getTextStyle().setFont(new Font("Arial", Font.PLAIN, 13));
	}

	static void styleGreenMarkerLine(MarkerLine ml) {
		ml.getPaintStyle().setForeground(Color.GREEN.darker().darker());
		ml.getTextStyle().setFont(new Font("Arial", Font.PLAIN, 13));
	}
	
	static void styleLslLineSeries(LineSeries ls) {
		ls.style.setForeground(Color.RED);		
	}

    static void styleUslLineSeries(LineSeries ls) {
    	ls.style.setForeground(Color.RED);		
    }

    static void styleLslMarkerLine(MarkerLine ml) {
		ml.getPaintStyle().setForeground(Color.RED);
		ml.getTextStyle().setFont(new Font("Arial", Font.PLAIN, 13));
	}

	static void styleUslMarkerLine(MarkerLine ml) {
		ml.getPaintStyle().setForeground(Color.RED);
		ml.getTextStyle().setFont(new Font("Arial", Font.PLAIN, 13));		
	}

}
