/*
 * Renders 3D pies and counts red slice pixels and label pixels to check each label layouter and
 * alignment, the empty-pie placeholder, the style defaults and the rejection of an alignment the
 * layouter does not accept. Label pixels are found by rendering the same series twice, once with a
 * blank label pattern, and keeping only pixels dark in the labelled image. Their x position
 * relative to the red pie's extent sorts them into inside, left and right.
 */
package lt.selmera.chart.chart3D.series;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.engine.SimpleProjector3D;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.chart.style.enums.PieLabelFormat;
import lt.selmera.chart.style.tags.SeriesPaintTags;

public class Pie3DSeriesTest {

    static final int SIZE = 400;

    static Pie3DSeries pie(Pie3DLabelsLayouters layouter, Pie3DLabelAlignment alignment) {
        // The big slice takes 3 of 4, or 270 degrees, and the small one 90 degrees.
        Pie3DSeries series = new Pie3DSeries(new ChartDataModel(new Object[][] {{"big", "small"}, {3.0, 1.0}}));
        series.getPaintStyle().setBackground(SeriesPaintTags.DEFAULT, Color.RED);
        // The layouter is set before the alignment because setLabelAlignment is checked against
        // the current layouter, as the last test shows.
        series.setLabelLayouter(layouter);
        if (alignment != null) {
            series.setLabelAlignment(alignment);
        }
        return series;
    }

    static BufferedImage render(Pie3DSeries series) {
        // seen from 40 degrees above, so the top of the pie shows
        SimpleProjector3D projector = new SimpleProjector3D();
        projector.setElevationAngle(Math.toRadians(40));
        Chart3D chart = new Chart3D(projector);
        chart.addObject(series);
        ChartImageBuilder builder = new ChartImageBuilder(chart);
        builder.setSize(new Dimension(SIZE, SIZE));
        builder.render();
        return (BufferedImage) builder.getImage();
    }

    static boolean reddish(int rgb) {
        Color c = new Color(rgb);
        return c.getRed() > c.getGreen() + 60 && c.getRed() > c.getBlue() + 60;
    }

    static boolean ink(int rgb) {
        Color c = new Color(rgb);
        // Dark pixels, with a channel sum under 250, stand for label text and lines.
        return c.getRed() + c.getGreen() + c.getBlue() < 250;
    }

    /**
     * Renders the series with its labels and with blank labels and counts the dark pixels only the
     * first has: [reddish pixels, label pixels within the pie's red extent, left of it, right of it].
     */
    static int[] labelPixels(Pie3DSeries labelled, Pie3DSeries blank) {
        // A one-space pattern leaves the labels empty, so the blank image differs only where label
        // ink was drawn.
        blank.setLabelFormatPattern(" ");
        BufferedImage a = render(labelled);
        BufferedImage b = render(blank);
        // The start values lie outside the image, so any red pixel sets both bounds; with no red,
        // every label pixel would fall in the left slot.
        int minX = SIZE, maxX = -1, red = 0;
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                if (reddish(a.getRGB(x, y))) {
                    red++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                }
        int[] c = {red, 0, 0, 0};
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                if (ink(a.getRGB(x, y)) && !ink(b.getRGB(x, y))) {
                    // Slot 1 lies within the pie's red x range, slot 2 to its left and slot 3 to
                    // its right.
                    c[x < minX ? 2 : x > maxX ? 3 : 1]++;
                }
        return c;
    }

    @Test
    public void drawsSlicesAndLabelsWithEachLayouterAndAlignment() {
        for (Pie3DLabelsLayouters layouter : Pie3DLabelsLayouters.values()) {
            Pie3DLabelAlignment[] alignments;
            switch (layouter) {
                // Without labels no alignment is set, hence the single null.
                case LABELS_OFF: alignments = new Pie3DLabelAlignment[] {null}; break;
                // Inside labels are tried with horizontal and rotated alignment, and the other
                // layouters with circular and left-right.
                case LABELS_INSIDE: alignments = new Pie3DLabelAlignment[] {Pie3DLabelAlignment.HORIZONTAL, Pie3DLabelAlignment.ROTATED}; break;
                default: alignments = new Pie3DLabelAlignment[] {Pie3DLabelAlignment.CIRCULAR, Pie3DLabelAlignment.LEFT_RIGHT};
            }
            for (Pie3DLabelAlignment alignment : alignments) {
                String what = layouter + " " + alignment;
                int[] c = labelPixels(pie(layouter, alignment), pie(layouter, alignment));
                // More than 5000 red pixels show the slices were painted.
                assertTrue(c[0] > 5000, what + " pie painted: " + c[0]);
                if (layouter == Pie3DLabelsLayouters.LABELS_OFF) {
                    assertEquals(0, c[1] + c[2] + c[3], what);
                } else if (layouter == Pie3DLabelsLayouters.LABELS_INSIDE) {
                    assertTrue(c[1] > 50 && c[2] + c[3] == 0, what + " labels on the pie " + c[1] + "/" + c[2] + "/" + c[3]);
                } else {
                    // long labels do not fit on the slices, so the auto layouters too put them
                    // outside: slice 0 is centred at 135 degrees, slice 1 at 315, one on each side
                    assertTrue(c[2] > 20 && c[3] > 20, what + " labels beside the pie " + c[2] + "/" + c[3]);
                }
            }
        }
    }

    @Test
    public void autoLayoutersKeepLabelsThatFitOnTheirSlices() {
        for (Pie3DLabelsLayouters layouter : new Pie3DLabelsLayouters[] {Pie3DLabelsLayouters.LABELS_AUTO,
                Pie3DLabelsLayouters.LABELS_AUTO_WITH_STRAIGHT_LINE, Pie3DLabelsLayouters.LABELS_AUTO_WITH_ELBOW}) {
            Pie3DSeries labelled = pie(layouter, null);
            // Value labels are expected to be short enough to fit on the slices, so all label ink
            // must stay within the pie's red extent.
            labelled.setLabelFormat(PieLabelFormat.VALUE_LABELS);
            int[] c = labelPixels(labelled, pie(layouter, null));
            assertTrue(c[1] > 10 && c[2] + c[3] == 0, layouter + " short labels on the pie " + c[1] + "/" + c[2] + "/" + c[3]);
        }
    }

    @Test
    public void emptyPieIsAWholeDiscFromAnyStartAngle() {
        // Red pixel counts for start angles 0 and 180.
        int[] red = new int[2];
        for (int i = 0; i < 2; i++) {
            Pie3DSeries series = new Pie3DSeries(new ChartDataModel(new Object[][] {{}, {}}));
            // An empty model paints with the NULL tag's colour, so that tag is the one set to red.
            series.getPaintStyle().setBackground(SeriesPaintTags.NULL, Color.RED);
            series.setStartAngle(i * 180);
            BufferedImage img = render(series);
            for (int y = 0; y < SIZE; y++)
                for (int x = 0; x < SIZE; x++)
                    if (reddish(img.getRGB(x, y)))
                        red[i]++;
        }
        // The placeholder must cover more than 5000 pixels and differ by under 5 percent between
        // the two start angles.
        assertTrue(red[0] > 5000 && Math.abs(red[1] - red[0]) < red[0] / 20, "placeholder from 0 and 180 degrees: " + red[0] + " / " + red[1]);
    }

    @Test
    public void tagGetsThePie3DDefaults() {
        Pie3DSeries series = pie(Pie3DLabelsLayouters.LABELS_INSIDE, null);
        // the stylesheet's "pie3D" defaults: a 0.55 alpha composite
        assertEquals(0.55f, ((AlphaComposite) series.style.getComposite()).getAlpha(), 1e-6);
    }

    @Test
    public void alignmentIsCheckedAgainstTheLayouter() {
        Pie3DSeries series = pie(Pie3DLabelsLayouters.LABELS_INSIDE, null);
        // The inside layouter must reject a circular alignment with IllegalArgumentException,
        // while the elbow layouter keeps it.
        assertThrows(IllegalArgumentException.class, () -> series.setLabelAlignment(Pie3DLabelAlignment.CIRCULAR));
        Pie3DSeries auto = pie(Pie3DLabelsLayouters.LABELS_AUTO_WITH_ELBOW, Pie3DLabelAlignment.CIRCULAR);
        assertEquals(Pie3DLabelAlignment.CIRCULAR, auto.getLabelAlignment());
    }
}
