/*
 * Shades a rectangular region of a 2D chart given by two positions on each axis. getProjector
 * narrows a clone of the chart's projector to the part of the plot covered by the axis mappers'
 * projection ranges. draw maps the four positions through the axis mappers, projects the resulting
 * rectangle with that projector, and fills and outlines it clipped to the narrowed area. setBounds
 * must be called before anything is drawn, and both axis mappers must be present when drawing.
 */
package lt.selmera.chart.marker;

import java.awt.Shape;
import java.awt.geom.Area;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class BoxMarker
        extends AbstractChartObject<MarkerTextPaintTags> {
    protected final PlaneMapper mapper;

    protected final AxisMapper xMapper;

    protected final AxisMapper yMapper;

    protected Object xPos1;

    protected Object yPos1;

    protected Object xPos2;

    protected Object yPos2;

    /**
     * Tagged "marker" in the constructor and passed to ShapePainter when drawing.
     */
    public final Style style = new Style(getClass().getName());


    /**
     * Constructor.
     */
    public BoxMarker(Axis xAxis, Axis yAxis) {
        // A missing axis gives a null mapper, which getProjector treats as the full extent in that
        // direction.
        this(new PlaneMapper2D(), xAxis == null ? null : xAxis.getMapper(),
                yAxis == null ? null : yAxis.getMapper());
    }

    /**
     * Constructor.
     */
    public BoxMarker(PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
        super();

        style.setTag("marker");

        paintStyle = new PaintStyle<MarkerTextPaintTags>(style);

        this.mapper = mapper;
        this.xMapper = xMapper;
        this.yMapper = yMapper;
        // Starts the box with a transparency value of 160.
        getPaintStyle().setTransparencyValue(160);
    }

    /**
     * Creates and returns new in positions transformed projector for this box marker
     */
    public Projector getProjector() {
        // Works on a clone, so the chart's own projector keeps its projection area.
        Projector proj = (Projector) getChart().projector().clone();
        Rectangle2D r = proj.getProjectionArea();
        // The y range sets the area as fractions of the full height. For example, y 0, height 400
        // and range 0.25 to 0.75 give y = 0 + 400 - 300 = 100 and height 200; the results are
        // truncated to int.
        if (yMapper != null) {
            r.y = (int) (r.y + r.height - r.height * yMapper
                    .getProjectionRange().getMaximum().doubleValue());
            r.height = (int) (r.height * (yMapper.getProjectionRange()
                    .getMaximum().doubleValue() - yMapper.getProjectionRange()
                    .getMinimum().doubleValue()));
        }
        // x is placed in the same way, measured back from the right edge: x 0, width 400 and range
        // 0 to 0.5 give x = 200 and width 200.
        if (xMapper != null) {
            r.x = (int) (r.x + r.width - r.width * xMapper.getProjectionRange()
                    .getMaximum().doubleValue());
            r.width = (int) (r.width * (xMapper.getProjectionRange()
                    .getMaximum().doubleValue() - xMapper.getProjectionRange()
                    .getMinimum().doubleValue()));
        }
        proj.setProjectionArea(r);
        return proj;
    }

    public void draw(final AbstractGraphics g) {
        final Projector2D projector = (Projector2D) getProjector();
        Rectangle2D projArea = projector.getProjectionArea();
        // Nothing is drawn until setBounds has supplied all four positions, or when the narrowed
        // area lies outside the current clip.
        if (xPos1 == null || xPos2 == null || yPos1 == null || yPos2 == null || projArea == null ||
                !g.getClipBounds().intersects(projArea))
            return;
        Shape saveClip = g.getClip();
        // The clip becomes the intersection of the current clip and the narrowed area. It is
        // restored after painting so that later drawing is not cut.
        Area clipArea = new Area(saveClip);
        Area thisArea = new Area(projArea);
        clipArea.intersect(thisArea);
        g.setClip(clipArea);
        double xVal1 = 0, xVal2 = 0;
        double yVal1 = 0, yVal2 = 0;
        if (xPos1 != null)
            xVal1 = xMapper.map(xPos1);
        if (yPos1 != null)
            yVal1 = yMapper.map(yPos1);
        if (xPos2 != null)
            xVal2 = xMapper.map(xPos2);
        if (yPos2 != null)
            yVal2 = yMapper.map(yPos2);
        // If a second position maps below the first, the width or height comes out negative.
        Rectangle2D toDraw = new Rectangle2D(xVal1, yVal1, xVal2 - xVal1, yVal2 - yVal1);
        Polygon2D shape = projector.project(toDraw);
        // Paints in FILL_PAINT mode with the DEFAULT series tag and this marker's own style.
        ShapePainter.paint(g, SeriesPaintTags.DEFAULT, PaintMode.FILL_PAINT, shape, style);
        g.setClip(saveClip);
    }

    /**
     * Sets bounds for this marker.
     */
    public void setBounds(Object xPosition1, Object yPosition1, Object xPosition2, Object yPosition2) {
        // All four positions are required. They are kept as given and only mapped through the axis
        // mappers when drawing.
        if (xPosition1 == null || xPosition2 == null || yPosition1 == null || yPosition2 == null)
            throw new IllegalArgumentException("Argument object cannot be null");
        xPos1 = xPosition1;
        yPos1 = yPosition1;
        xPos2 = xPosition2;
        yPos2 = yPosition2;
    }

    public PaintStyle<MarkerTextPaintTags> getPaintStyle() {
        return paintStyle;
    }

    public int getSortPosition() {
        return 4;
    }
}
