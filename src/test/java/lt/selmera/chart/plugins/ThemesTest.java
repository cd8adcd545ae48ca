/*
 * Checks that colour themes recolour a chart's bars, line and line markers, and that the new
 * colours show up in the rendered image. The constructor builds one bar series and one line series
 * with a square marker, sharing a label x mapper and a 0..10 y mapper. barPixel renders the chart
 * off screen and samples one pixel, and colours gathers the style colours a theme changes. The
 * first test creates a ChangeThemeAction before applying a theme, so that its undo can restore the
 * earlier colours. The last test loads each concrete theme class from the compiled themes
 * directory by reflection and checks its palette.
 */
package lt.selmera.chart.plugins;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.SquareMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.plugins.toolbar.ThemeChooser;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.themes.AbstractColorThemes;
import lt.selmera.chart.themes.GreenOrangeTheme;
import lt.selmera.chart.themes.OrangeBlueTheme;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.util.ChangeThemeAction;

/** Job 37: colour themes applied to a chart through ThemeChooser, the theme classes, ChangeThemeAction. */
public class ThemesTest {

    private final Chart2D chart = new Chart2D();
    private final BarSeries bars;
    private final LineSeries line;
    /**
     * Kept as a field so that colours() can read the marker's style after a theme has been
     * applied.
     */
    private final SquareMarker marker = new SquareMarker();

    /** Bars and a line with square markers over the labels A, B, C. */
    public ThemesTest() {
        // Both axes and both series share these mappers, so bars and line are placed on the same
        // scale.
        LabelAxisMapper xm = new LabelAxisMapper(new Object[] {"A", "B", "C"});
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        chart.setXAxis(new Axis2DX(xm));
        chart.setYAxis(new Axis2DY(ym));
        // Row 0 holds the x labels and row 1 the values, so bar B has height 7.
        bars = new BarSeries(new ChartDataModel(new Object[][] {{"A", "B", "C"}, {4.0, 7.0, 5.0}}), xm, ym);
        line = new LineSeries(new ChartDataModel(new Object[][] {{"A", "B", "C"}, {3.0, 5.0, 6.0}}), xm, ym);
        // The marker hangs off the line, so it takes the line's theme colour, as the 230 and 205
        // grey expectations show.
        line.addMarker(marker);
        chart.addObject(bars);
        chart.addObject(line);
    }

    /** The colour rendered low in the middle bar (B, value 7), below the line. */
    private Color barPixel() {
        // A new builder for each call renders the chart's current styles, so calls before and
        // after a theme change compare two separate renders.
        ChartImageBuilder builder = new ChartImageBuilder(chart);
        builder.setSize(new Dimension(300, 200));
        builder.render();
        Rectangle2D area = chart.projector().getProjectionArea();
        // The x coordinate is the plot's horizontal centre, where label B sits. The y coordinate
        // is 95% of the way down, near value 0.5, which lies inside bar B (height 7) and under the
        // line (value 5 at B).
        Color c = new Color(((BufferedImage) builder.getImage()).getRGB((int) (area.x + area.width / 2),
                (int) (area.y + area.height * 0.95)));
        builder.cleanup();
        return c;
    }

    /**
     * The order is bar fill, bar edge, line colour, marker fill, marker edge; the expected arrays
     * below follow it.
     */
    private Color[] colours() {
        return new Color[] {bars.getPaintStyle().getBackground(), bars.getPaintStyle().getForeground(),
                line.getPaintStyle().getForeground(), marker.getPaintStyle().getBackground(),
                marker.getPaintStyle().getForeground()};
    }

    @Test
    void parametricThemeRecoloursSeriesAndMarkersAndItsUndoRestoresThem() {
        // Created before any theme is applied, so that undo() returns to the colours in place at
        // this point.
        ChangeThemeAction undo = new ChangeThemeAction(new JChartPanel(chart));
        Color[] before = colours();
        Color barBefore = barPixel();

        new ThemeChooser().setTheme(0, chart); // grayscale: black to white over the two series
        // series 0 black; series 1 white, its darker (brightness -0.1) 230 on the line and marker, 205 as marker edge
        assertArrayEquals(new Color[] {Color.BLACK, Color.BLACK, new Color(230, 230, 230), new Color(230, 230, 230),
                new Color(205, 205, 205)}, colours());
        // Bars are series 0, so the sampled pixel is pure black.
        assertEquals(Color.BLACK, barPixel());

        undo.undo();
        assertArrayEquals(before, colours());
        assertEquals(barBefore, barPixel());
    }

    @Test
    void paletteThemesTakeTheirColoursInOrder() {
        ThemeChooser chooser = new ThemeChooser();
        chooser.setTheme(1, chart); // Orange Blue: base colour, then red moved to its other limit
        // Bars take the base colour, and the line takes the same colour with red at its other
        // limit, 243.
        assertEquals(new Color(22, 196, 246), bars.getPaintStyle().getBackground());
        assertEquals(new Color(243, 196, 246), line.getPaintStyle().getForeground());
        assertEquals(new Color(22, 196, 246), barPixel());

        // the one free slot of six goes to red, halfway between its limits: 22 + (243 - 22) / 2
        assertEquals(new Color(132, 196, 246), new OrangeBlueTheme().getPalette(6)[5]);
        // A three-colour palette, checked in order.
        assertArrayEquals(new Color[] {new Color(255, 128, 0), new Color(200, 128, 0), new Color(255, 50, 0)},
                new GreenOrangeTheme().getPalette(3));

        // Replacing the public array leaves the chooser with only these two themes. Index 7 then
        // falls back to GreenOrangeTheme, whose first colour becomes the bar fill.
        chooser.colorThemes = new AbstractColorThemes[] {new OrangeBlueTheme(), new GreenOrangeTheme()};
        chooser.setTheme(7, chart); // an index past the end takes the last theme
        assertEquals(new Color(255, 128, 0), bars.getPaintStyle().getBackground());
    }

    @Test
    void everyThemeGivesAFullPaletteOfDistinctColours() throws Exception {
        // Resolves the themes package next to the compiled AbstractColorThemes class. dir.list()
        // needs that location to be a directory on disk.
        File dir = new File(new File(AbstractColorThemes.class.getProtectionDomain().getCodeSource().getLocation()
                .toURI()), "lt/selmera/chart/themes");
        int themes = 0;
        for (String name : dir.list()) {
            // Skips non-class files and nested or anonymous classes, whose names contain '$'.
            if (!name.endsWith(".class") || name.contains("$")) continue;
            Class<?> type = Class.forName("lt.selmera.chart.themes." + name.replace(".class", ""));
            // Only instantiates classes that are not abstract and whose first listed public
            // constructor takes no arguments.
            if (Modifier.isAbstract(type.getModifiers()) || type.getConstructors()[0].getParameterCount() > 0) continue;
            AbstractColorThemes theme = (AbstractColorThemes) type.getConstructor().newInstance();
            // A positive palette_size is the theme's own palette length; otherwise the test asks
            // for 12 colours.
            int size = theme.palette_size > 0 ? theme.palette_size : 12;
            Color[] palette = theme.getPalette(size);
            assertEquals(size, palette.length, name);
            assertFalse(Arrays.asList(palette).contains(null), name);
            // A HashSet of the same size as the array shows that no colour repeats.
            assertEquals(size, new HashSet<>(Arrays.asList(palette)).size(), name);
            themes++;
        }
        // Counts the classes that passed the filters; adding or removing a theme class changes
        // this number.
        assertEquals(62, themes);
    }
}
