/*
 * Recolors every series of a chart with one color theme picked by index from an array of themes.
 * setTheme clamps the index, and series are then gathered from the chart's contained objects in
 * their order, so each series' position picks its color. Parametric themes compute each color from
 * an index and a count. Other themes hand out a fixed palette whose length is checked before use.
 * Pie, 3D pie, surface, 3D surface and contour series also get per-slice or per-level colors.
 * Every loop checks the shared static abortLoops flag after each step and stops as soon as it is
 * non-zero.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.chart2D.series.ContourSeries;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart2D.series.SurfaceSeries;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.chart3D.series.Surface3DSeries;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.themes.AbstractColorThemes;
import lt.selmera.chart.themes.GreenBlueTheme;
import lt.selmera.chart.themes.GreenOrangeTheme;
import lt.selmera.chart.themes.OrangeBlueTheme;
import lt.selmera.chart.themes.OrangeGreenTheme;
import lt.selmera.chart.themes.ParametricDesaturationTheme;
import lt.selmera.chart.themes.ParametricGrayscaleTheme;
import lt.selmera.chart.themes.ParametricTheme;
import lt.selmera.util.ColorUtil;

/**
 * Color theme handler.<br>
 * Applies color themes to a chart.<br>
 * 
 * @see SeriesHelper
 * 
 */
public class ThemeChooser {

	/**
	 * Fifteen themes, built once when the class loads, in the order setTheme's index selects them:
	 * 0 is grayscale, 1 to 4 are the two-color themes, and 5 to 14 are desaturation themes for the
	 * first ten entries of ColorUtil.pureColors with their matching names.
	 */
	private static AbstractColorThemes[] presetThemes = { new ParametricGrayscaleTheme(),

	new OrangeBlueTheme(), new GreenOrangeTheme(), new OrangeGreenTheme(), new GreenBlueTheme(),

	new ParametricDesaturationTheme(ColorUtil.pureColors[0],
			ColorUtil.pureColorNames[0]),

	new ParametricDesaturationTheme(ColorUtil.pureColors[1],
			ColorUtil.pureColorNames[1]),

	new ParametricDesaturationTheme(ColorUtil.pureColors[2],
			ColorUtil.pureColorNames[2]),

	new ParametricDesaturationTheme(ColorUtil.pureColors[3],
			ColorUtil.pureColorNames[3]),

	new ParametricDesaturationTheme(ColorUtil.pureColors[4],
			ColorUtil.pureColorNames[4]),

	new ParametricDesaturationTheme(ColorUtil.pureColors[5],
			ColorUtil.pureColorNames[5]),

	new ParametricDesaturationTheme(ColorUtil.pureColors[6],
			ColorUtil.pureColorNames[6]),

	new ParametricDesaturationTheme(ColorUtil.pureColors[7],
			ColorUtil.pureColorNames[7]),

	new ParametricDesaturationTheme(ColorUtil.pureColors[8],
			ColorUtil.pureColorNames[8]),

	new ParametricDesaturationTheme(ColorUtil.pureColors[9],
			ColorUtil.pureColorNames[9]) };

	private AbstractColorThemes currentTheme;
	/**
	 * Starts as a reference to the static preset array, not a copy, so changing an element is seen
	 * by every instance until this field is given a new array; all the lookups below read this
	 * field.
	 */
	public AbstractColorThemes[] colorThemes = presetThemes;

	/**
	 * Number of colors built for surface and contour palettes by both theme kinds.
	 */
	private static int surfaceColorCount = 16;

	public int getThemeCount() {
		return colorThemes.length;
	}

	/**
	 * No bounds check here: an index outside the array throws ArrayIndexOutOfBoundsException,
	 * unlike setTheme, which clamps.
	 */
	public AbstractColorThemes getTheme(int index) {
		return colorThemes[index];
	}

	public void setTheme(int themeIndex, Chart<?> chart) {
		int themeCount = getThemeCount();
		// Clamps the index into range, so with the fifteen presets an index of 20 selects 14 and
		// -3 selects 0; an empty array leaves no theme and nothing is changed.
		currentTheme = themeCount == 0 ? null : colorThemes[Math.max(Math.min(
				themeIndex, themeCount - 1), 0)];
		if (currentTheme == null)
			return;
		if (currentTheme instanceof ParametricTheme) {
			applyParametricTheme(chart);
			if (abortLoops == 0)
				return;
		}
		applyPaletteTheme(chart);
	}

	/**
	 * Keeps only chart series, in the order getContainingObjects returns them; other objects are
	 * skipped and do not use up a color index.
	 */
	private List<AbstractChartSeries<?, ?>> collectSeries(Chart<?> chart) {
		List<AbstractChartSeries<?, ?>> series = new ArrayList<AbstractChartSeries<?, ?>>();
		for (Object cl : chart.getContainingObjects()) {
			if (cl instanceof AbstractChartSeries<?, ?>)
				series.add((AbstractChartSeries<?, ?>) cl);
			if (ThemeChooser.abortLoops != 0) { break; }
		}
		return series;
	}

	/**
	 * Switches the series to fill painting, then replaces only colors that are already set: the
	 * background takes the first color argument and the foreground the second, while a null color
	 * stays null.
	 */
	private void styleSeries(AbstractChartSeries<?, ?> series,
			Color foreGround, Color backGround) {

		series.getPaintStyle().setPaintMode(PaintMode.FILL_PAINT);

		if (series.getPaintStyle().getBackground() != null)
			series.getPaintStyle().setBackground(foreGround);

		if (series.getPaintStyle().getForeground() != null)
			series.getPaintStyle().setForeground(backGround);

	}

	private void styleMarkers(List<MarkerEntry> markers, Color foreGround,
			Color backGround) {
		for (MarkerEntry entry : markers) {
			Marker marker = entry.getMarker();
			// instanceof is false for null, so entries without a marker are skipped.
			if (marker instanceof Marker) {
				marker.getPaintStyle().setPaintMode(PaintMode.FILL_PAINT);
				if (marker.getPaintStyle().getBackground() != null)
					marker.getPaintStyle().setBackground(foreGround);

				if (marker.getPaintStyle().getForeground() != null)
					marker.getPaintStyle().setForeground(backGround);
			}
			if (ThemeChooser.abortLoops != 0) { break; }
		}
	}

	/**
	 * For each legend entry i, looks up that slice's Styles in the STYLE metadata column and
	 * recolors it from position i of the two lists, so both lists need at least as many colors as
	 * there are legend entries; without a metadata model no slice changes.
	 */
	private void stylePieSeries(PieSeries pieSeries,
			ArrayList<Color> foreGround, ArrayList<Color> backGround) {
		int count = pieSeries.createLegendEntries().length;
		Styles style;
		for (int i = 0; i < count; i++) {
			if( pieSeries.getMetaDataModel() != null ) {
				style = (Styles) SeriesHelper.getMetaData(pieSeries.getMetaDataModel(), pieSeries.getDataModel(),DataColumnType.STYLE, i);
				if (style != null) {
					if (style.getPaintStyle().getBackground() != null)
						style.getPaintStyle().setBackground(
								foreGround.get(i));
					if (style.getPaintStyle().getForeground() != null)
						style.getPaintStyle().setForeground(backGround.get(i));
				}
			}
			if(ThemeChooser.abortLoops != 0) { break; }
		}
	}
	/**
	 * Same per-slice recoloring as for 2D pies, applied to a 3D pie series.
	 */
	private void stylePie3DSeries(Pie3DSeries pieSeries,
			ArrayList<Color> foreGround, ArrayList<Color> backGround) {
		int count = pieSeries.createLegendEntries().length;
		Styles style;
		for (int i = 0; i < count; i++) {
			if( pieSeries.getMetaDataModel() != null ) {
				style = (Styles) SeriesHelper.getMetaData(pieSeries.getMetaDataModel(), pieSeries.getDataModel(),DataColumnType.STYLE, i);
				if (style != null) {
					if (style.getPaintStyle().getBackground() != null)
						style.getPaintStyle().setBackground(
								foreGround.get(i));
					if (style.getPaintStyle().getForeground() != null)
						style.getPaintStyle().setForeground(backGround.get(i));
				}
			}
			if(ThemeChooser.abortLoops != 0) { break; }
		}
	}

	/** A non-zero value makes the styling loops stop early. */
	public static int abortLoops = 0;
	/**
	 * With n series, series i gets theme.getColor(i, n) as background and
	 * theme.getForgroundColor(i, n) as foreground; for 3 series the indexes are 0, 1 and 2 with n
	 * = 3. Markers get the foreground color and a darker shade of it.
	 */
	private void applyParametricTheme(Chart<?> chart) {
		ParametricTheme theme = ((ParametricTheme) currentTheme);
		List<AbstractChartSeries<?, ?>> series = collectSeries(chart);
		int i = 0;
		for (AbstractChartSeries<?, ?> aS : series) {
			Color c1 = theme.getColor(i, series.size());
			Color c2 = theme.getForgroundColor(i, series.size());
			i++;
			styleSeries(aS, c1, c2);
			if (aS instanceof MarkerDecorableSeries) {

				MarkerDecorableSeries mdS = (MarkerDecorableSeries) aS;
				styleMarkers(mdS.getMarkers(), c2, ColorUtil.getDarkerColor(c2));
			}
			if (aS instanceof PieSeries) {
				PieSeries pS = (PieSeries) aS;
				// Slice colors span the whole theme on their own, slice is of cnt getting
				// getColor(is, cnt), whatever the series' own index; each outline list entry is
				// the darker shade of the matching fill.
				int cnt = pS.createLegendEntries().length;

				ArrayList<Color> colorsToSet = new ArrayList<Color>();
				ArrayList<Color> colorsToSet2 = new ArrayList<Color>();

				for (int is = 0; is < cnt; is++) {
					Color cFor = theme.getColor(is, cnt);
					colorsToSet.add(cFor);
					colorsToSet2.add(ColorUtil.getDarkerColor(cFor));
					if(ThemeChooser.abortLoops != 0) { break; }
				}

				stylePieSeries(pS, colorsToSet, colorsToSet2);
			} 
			else if (aS instanceof Pie3DSeries) {
				Pie3DSeries pS = (Pie3DSeries) aS;
				int cnt = pS.createLegendEntries().length;

				ArrayList<Color> colorsToSet = new ArrayList<Color>();
				ArrayList<Color> colorsToSet2 = new ArrayList<Color>();

				for (int is = 0; is < cnt; is++) {
					Color cFor = theme.getColor(is, cnt);
					colorsToSet.add(cFor);
					colorsToSet2.add(ColorUtil.getDarkerColor(cFor));
					if(ThemeChooser.abortLoops != 0) { break; }
				}

				stylePie3DSeries(pS, colorsToSet, colorsToSet2);
			}
			else if (aS instanceof SurfaceSeries) {
				
				SurfaceSeries sS = (SurfaceSeries) aS;

				// Entry i2 of the palette is getColor(i2, 16), so the surface gets the same
				// 16-step palette whatever its position among the series.
				Color[] p = new Color[surfaceColorCount];
				for (int i2 = 0; i2 < surfaceColorCount; i2++) {
					p[i2] = theme.getColor(i2, surfaceColorCount);
					if (ThemeChooser.abortLoops != 0) {
						break;
					}
				}
				sS.setColorPalette(p);
			}
			else if (aS instanceof Surface3DSeries) {
				Surface3DSeries sS = (Surface3DSeries) aS;

				Color[] p = new Color[surfaceColorCount];
				for (int i2 = 0; i2 < surfaceColorCount; i2++) {
					p[i2] = theme.getColor(i2, surfaceColorCount);
					if (ThemeChooser.abortLoops != 0) {
						break;
					}
				}
				sS.setColorPalette(p);
			}
			else if (aS instanceof ContourSeries) {
				ContourSeries sS = (ContourSeries) aS;
				Color[] p = new Color[surfaceColorCount];
				for (int i2 = 0; i2 < surfaceColorCount; i2++) {
					p[i2] = theme.getColor(i2, surfaceColorCount);
					if (ThemeChooser.abortLoops != 0) break;
				}
				sS.setColorPalette(p);
			}
			if(ThemeChooser.abortLoops != 0) { break; }
		}
	}

	/**
	 * Hands out a fixed palette: one color per series, in collection order.
	 */
	private void applyPaletteTheme(Chart<?> chart) {
		List<AbstractChartSeries<?, ?>> series = collectSeries(chart);
		int i = 0;

		// A theme whose positive palette_size cannot cover every series leaves the chart
		// untouched; for example, palette_size 5 with 7 series returns here. A palette_size of
		// zero or less never triggers this.
		if (currentTheme.palette_size < series.size()
				&& currentTheme.palette_size > 0)
			return;
		Color[] palette = currentTheme.getPalette(series.size());

		for (AbstractChartSeries<?, ?> aS : series) {
			Color c1 = palette[i];
			// Both colors come from the same palette entry, so a series' background and foreground
			// end up the same color.
			Color c2 = palette[i];
			i++;
			styleSeries(aS, c1, c2);
			if ( aS instanceof MarkerDecorableSeries) {
				MarkerDecorableSeries mdS = (MarkerDecorableSeries) aS;
				styleMarkers(mdS.getMarkers(), c2, ColorUtil.getDarkerColor(c2));
			}
			if ( aS instanceof PieSeries) {
				PieSeries pS = (PieSeries) aS;
				int cnt = pS.createLegendEntries().length;
				Color[] pale = currentTheme.getPalette(cnt);
				// If the theme gives fewer colors than there are slices, this pie keeps its slice
				// colors and the loop moves on to the next series.
				if(pale.length < cnt) { continue; }

				ArrayList<Color> colorsToSet = new ArrayList<Color>();
				ArrayList<Color> colorsToSet2 = new ArrayList<Color>();

				for (int is = 0; is < cnt; is++) {
					Color cFor = pale[is];
					colorsToSet.add(cFor);
					colorsToSet2.add(ColorUtil.getDarkerColor(cFor));
					if(ThemeChooser.abortLoops != 0) { break; }
				}
				
				stylePieSeries(pS, colorsToSet, colorsToSet2);
			}
			else if (aS instanceof Pie3DSeries) {
				Pie3DSeries pS = (Pie3DSeries) aS;
				int cnt = pS.createLegendEntries().length;

				Color[] pale = currentTheme.getPalette(cnt);

				if(pale.length < cnt) { continue; }

				ArrayList<Color> colorsToSet = new ArrayList<Color>();
				ArrayList<Color> colorsToSet2 = new ArrayList<Color>();

				for (int is = 0; is < cnt; is++) {
					Color cFor = pale[is];
					colorsToSet.add(cFor);
					colorsToSet2.add(ColorUtil.getDarkerColor(cFor));
					if(ThemeChooser.abortLoops != 0) { break; }
				}

				stylePie3DSeries(pS, colorsToSet, colorsToSet2);
			}
			else if (aS instanceof SurfaceSeries) {
				SurfaceSeries sS = (SurfaceSeries) aS;
				// Surface and contour series take the 16-color palette as returned, and are
				// skipped if it comes back shorter.
				Color[] pale = currentTheme.getPalette(surfaceColorCount);
				if(pale.length < surfaceColorCount) { continue; }
				sS.setColorPalette(pale);

			}
			else if (aS instanceof Surface3DSeries) {
				Surface3DSeries sS = (Surface3DSeries) aS;
				Color[] pale = currentTheme.getPalette(surfaceColorCount);
				if(pale.length < surfaceColorCount) { continue; }
				sS.setColorPalette(pale);
			}
			else if (aS instanceof ContourSeries) {
				ContourSeries sS = (ContourSeries) aS;
				Color[] pale = currentTheme.getPalette(surfaceColorCount);
				if(pale.length < surfaceColorCount) { continue; }
				sS.setColorPalette(pale);
			}
			if(ThemeChooser.abortLoops != 0) { break; }
		}
	}
}
