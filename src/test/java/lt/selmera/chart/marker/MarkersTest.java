/*
 * Builds a 2D chart with two 0..10 linear axes and a three-point line series, renders it to a
 * 400x300 image, and checks markers by exact pixel colour, by dark-pixel counts, or through the
 * chart objects map. line() adds a light grey series to the shared chart. at() turns data values
 * into pixel positions. ink() counts dark pixels in a rectangle. The looping tests remove their
 * series after each pass, so each marker is drawn on a chart without the previous one.
 */
package lt.selmera.chart.marker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.SimpleChartObjectsMap;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.MetaDataType;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point2D;

/** Job 22: point markers on a series, text and box markers, labelled and balloon markers. */
public class MarkersTest {

    /**
     * This green differs from both the light grey line and the white background, so a pixel of
     * exactly this colour comes from a marker fill.
     */
    static final Color GREEN = new Color(0, 180, 0);

    /**
     * Both mappers span 0..10 and are shared by the axes, the series and at().
     */
    final MathAxisMapper xm = new MathAxisMapper(0, 10), ym = new MathAxisMapper(0, 10);
    final Chart2D chart = new Chart2D();
    final Axis2DX x = new Axis2DX(xm);
    final Axis2DY y = new Axis2DY(ym);
    /**
     * The first row holds the keys and the second the values, giving points (2,3), (5,6) and
     * (8,4).
     */
    final ChartDataModel model = new ChartDataModel(new Object[][] {{2.0, 5.0, 8.0}, {3.0, 6.0, 4.0}});
    final MetaDataModel meta = new MetaDataModel();

    MarkersTest() {
        chart.setXAxis(x);
        chart.setYAxis(y);
    }

    LineSeries line() {
        LineSeries s = new LineSeries(model, meta, xm, ym);
        // Light grey is (192,192,192), whose sum of 576 is above ink()'s threshold, so the line
        // itself never counts as ink.
        s.getPaintStyle().setForeground(SeriesPaintTags.DEFAULT, Color.lightGray);
        chart.addObject(s);
        return s;
    }

    BufferedImage render() {
        ChartImageBuilder b = new ChartImageBuilder(chart);
        b.setSize(new Dimension(400, 300));
        b.render();
        return (BufferedImage) b.getImage();
    }

    Point2D at(double vx, double vy) {
        // Each value is first mapped to an axis fraction, then the chart's projector turns the
        // pair into pixel coordinates.
        return (Point2D) chart.projector().project(new Point2D(xm.map(vx), ym.map(vy)));
    }

    /**
     * The rectangle is clamped to the image, with x1 and y1 exclusive. A pixel counts when R+G+B <
     * 300, so black (0) counts while white (765) and light grey (576) do not.
     */
    static int ink(BufferedImage img, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int x = Math.max(0, x0); x < Math.min(img.getWidth(), x1); x++) {
            for (int y = Math.max(0, y0); y < Math.min(img.getHeight(), y1); y++) {
                Color c = new Color(img.getRGB(x, y));
                if (c.getRed() + c.getGreen() + c.getBlue() < 300) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    void pointMarkersAreDrawnAtEveryPoint() {
        for (AbstractMarker marker : new AbstractMarker[] {new DotMarker(), new SquareMarker(), new DiamondMarker(),
                new StarMarker()}) {
            LineSeries s = line();
            marker.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, GREEN);
            s.addMarker(marker);
            BufferedImage img = render();
            for (int i = 0; i < 3; i++) {
                Point2D p = at((Double) model.getValueAt(lt.selmera.chart.models.DataColumnType.KEY, i),
                        (Double) model.getValueAt(lt.selmera.chart.models.DataColumnType.VALUE, i));
                // The pixel at the truncated centre of each point must be exactly the fill colour.
                assertEquals(GREEN, new Color(img.getRGB((int) p.x, (int) p.y)), marker.getClass().getSimpleName() + " " + i);
            }
            // Removing the series keeps the next marker from being drawn over this one.
            chart.removeObject(s);
        }
    }

    @Test
    void cachedMarkersAreFoundAtEveryPoint() {
        for (SimpleCachableMarker marker : new SimpleCachableMarker[] {new DotMarker(), new SquareMarker(),
                new DiamondMarker(), new CrossMarker(), new SimpleCrossMarker()}) {
            LineSeries s = line();
            marker.setCachingEnabled(true);
            s.addMarker(marker);
            ChartImageBuilder b = new ChartImageBuilder(chart);
            SimpleChartObjectsMap map = new SimpleChartObjectsMap();
            // The map is attached before render so that rendering fills it with the objects drawn.
            b.setChartObjectsMap(map);
            b.setSize(new Dimension(400, 300));
            b.render();
            for (int i = 0; i < 3; i++) {
                Point2D p = at((Double) model.getValueAt(lt.selmera.chart.models.DataColumnType.KEY, i),
                        (Double) model.getValueAt(lt.selmera.chart.models.DataColumnType.VALUE, i));
                // The marker instance itself must be among the objects recorded at each point.
                assertTrue(map.findAllObjectsAt(p).stream().anyMatch(o -> o.getChartObject() == marker),
                        marker.getClass().getSimpleName() + " " + i);
            }
            chart.removeObject(s);
        }
    }

    @Test
    void aMarkerAddedAtTheSameAlignmentReplacesTheOldOne() {
        LineSeries s = line();
        SquareMarker old = new SquareMarker();
        old.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, GREEN);
        s.addMarker(old);
        DotMarker replacement = new DotMarker();
        // The dot shares the square's default alignment, so adding it replaces the square.
        // Removing it then leaves the series with no marker at all.
        s.addMarker(replacement);
        s.removeMarker(replacement);
        BufferedImage img = render();
        Point2D p = at(5.0, 6.0);
        // If the square had survived, its green fill would cover the point (5,6).
        assertNotEquals(GREEN, new Color(img.getRGB((int) p.x, (int) p.y)));
    }

    @Test
    void textAndBoxMarkersPaintAtTheirPositions() {
        TextMarker text = new TextMarker("Peak", x, y);
        text.setPosition(5.0, 8.0);
        BoxMarker box = new BoxMarker(x, y);
        box.getPaintStyle().setBackground(Color.blue);
        box.setBounds(6.0, 1.0, 9.0, 3.0);
        chart.addObject(text);
        chart.addObject(box);
        BufferedImage img = render();
        Point2D t = at(5.0, 8.0);
        // A 60x30 window centred on the text anchor must hold more than 20 dark pixels.
        assertTrue(ink(img, (int) t.x - 30, (int) t.y - 15, (int) t.x + 30, (int) t.y + 15) > 20, "text");
        // A band 40 to 70 px below the anchor must stay empty, so the text is not drawn far from
        // its position.
        assertEquals(0, ink(img, (int) t.x - 30, (int) t.y + 40, (int) t.x + 30, (int) t.y + 70));
        Color inBox = new Color(img.getRGB((int) at(7.5, 2.0).x, (int) at(7.5, 2.0).y));
        // These loose thresholds accept any strongly blue pixel rather than one exact colour.
        assertTrue(inBox.getBlue() > 150 && inBox.getRed() < 200, inBox.toString());
        // The point (7.5, 5) lies above the box, which reaches only y = 3, so it shows the white
        // background.
        assertEquals(Color.white, new Color(img.getRGB((int) at(7.5, 5.0).x, (int) at(7.5, 5.0).y)));
    }

    @Test
    void labeledAndBalloonMarkersShowThePointText() {
        // The label expression applies to every point, while the hint is set only for index 1.
        meta.setData(MetaDataType.LABEL, "#$index$");
        meta.setData(MetaDataType.HINT, 1, "the middle one");
        BaloonLabelMarker balloon = new BaloonLabelMarker();
        balloon.setMetaModel(meta);
        for (Marker marker : new Marker[] {new LabeledMarker(meta), balloon}) {
            LineSeries s = line();
            s.addMarker(marker);
            BufferedImage img = render();
            Point2D p = at(5.0, 6.0);
            // the text sits next to (above) the point it belongs to
            int near = ink(img, (int) p.x - 40, (int) p.y - 40, (int) p.x + 40, (int) p.y - 2);
            assertTrue(near > 10, marker.getClass().getSimpleName() + " " + near);
            if (marker == balloon) {
                // the last point has no hint, so no balloon
                Point2D q = at(8.0, 4.0);
                assertEquals(0, ink(img, (int) q.x - 40, (int) q.y - 40, (int) q.x + 40, (int) q.y - 2));
            }
            chart.removeObject(s);
        }
    }
}
