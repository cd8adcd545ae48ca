/*
 * A multi-series chart that paints its objects through a 3D projector, wrapped in a scene on the
 * graphics. Before each paint, updateBarScaling reads the label counts of countable mappers on the
 * X and Z axes. From them it sets the projector's X and Z chart scaling, gives every bar series
 * its width and depth, and gives line series their line width. layout hands the chart bounds to
 * the projector as its projection area and then prepares it. The anti-aliasing, scale level and
 * smooth-line and smooth-font settings are only stored and returned by this class.
 */
package lt.selmera.chart.chart3D;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.chart3D.axis.Axis3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.engine.SimpleProjector3D;
import lt.selmera.chart.chart3D.engine.core.EngineCore;
import lt.selmera.chart.chart3D.series.Bar3DSeries;
import lt.selmera.chart.chart3D.series.Line3DSeries;
import lt.selmera.chart.chart3D.series.Line3DStrategy;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.chart3D.series.Surface3DSeries;
import lt.selmera.chart.chart3D.series.Vector3DSeries;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.Graphics3D;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.math.geom.Rectangle2D;

public class Chart3D extends MultiSeriesChartBase {

    /**
     * Stored as given by the constructor; updateBarScaling scales only a SimpleProjector3D, the
     * type with the scaling setters, and leaves other projectors as they are.
     */
    protected Projector3D projector;

    /**
     * Floor of 0.025 for the series spacing on both axes, for the bar depth, and for the computed
     * X and Z chart scales.
     */
    private double minBarSpacing = .025;
    /**
     * Set together by setAxis; updateBarScaling reads the mappers of the X and Z axes.
     */
    protected Axis3D axisX, axisY, axisZ;

    /**
     * The desired anti-aliasing level for this chart (see {@link lt.selmera.chart.chart3D.AntiAliasing} for details).
     */
    private AntiAliasing antiAliasing = AntiAliasing.None;

    /**
     * The desired scaling level for the chart
     */
    private double scaleLevel = 1;

    /**
     * If lines should be rendered smoothly or not.
     */
    private boolean smoothLines = false;

    /**
     * If fonts should be rendered smoothly or not.
     */
    private boolean smoothFonts = false;

    /**
     * Shared flag that cuts short the iteration of several loops when set.
     */
    public static boolean guardFlag;

    /**
     * True if any child is a pie, vector or surface series; the OR accumulates, so once true it
     * stays true for the rest of the loop.
     */
    public boolean canElementsOverlap() {
        boolean overlap = false;
        for (ChartObject obj : getObjects()) {
            if (guardFlag) {
                break;
            }
            overlap = (overlap ||
                       (obj instanceof Pie3DSeries) ||
                       (obj instanceof Vector3DSeries)) ||
                      (obj instanceof Surface3DSeries);
        }
        return overlap;
    }

    /**
     * True when at least one child object is a Surface3DSeries.
     */
    public boolean needsOutlineOffseting() {
        boolean elements = false;
        for (ChartObject obj : getObjects()) {
            if (guardFlag) {
                break;
            }
            elements = elements || ((obj instanceof Surface3DSeries));
        }
        return elements;
    }

    /**
     * The default projector is a SimpleProjector3D, the type updateBarScaling scales.
     */
    public Chart3D() {
        this(new SimpleProjector3D());
    }

    public Chart3D(Projector3D projector) {
        super();
        style.setTag("chart3D");

        this.projector = projector;

        if (guardFlag) {
            AbstractChartObject.guardCount++;
        }
    }

    /**
     * Returns the 3D projector under the general Projector type.
     */
    public Projector projector() {
        return projector;
    }

    /**
     * Stores the three axes for updateBarScaling and registers each one as a chart object through
     * addObject.
     */
    public void setAxis(Axis3D axisX, Axis3D axisY, Axis3D axisZ) {
        boolean flag = guardFlag;
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisZ = axisZ;
        addObject(this.axisX);
        addObject(this.axisY);
        addObject(this.axisZ);
        if (AbstractChartObject.guardCount != 0) {
            guardFlag = !flag;
        }
    }

    /**********************************************************************************
     * Overridden parent's painting functions to allow scene usage
     **********************************************************************************/

    @Override
    protected void paintChart(AbstractGraphics graphics) {
        // Scaling is updated before the scene starts, so the projector scaling and the bar sizes
        // are current when the parent paints the objects.
        EngineCore.beginDebugShapes();
        updateBarScaling();

        if (getObjects() == null)
            return;

        // Only a Graphics3D receives the chart bounds; other graphics go straight to the scene
        // calls.
        if (graphics instanceof Graphics3D) {
            ((Graphics3D) graphics).setBounds(getBounds());
        }

        // startScene and endScene bracket the parent's painting of every object.
        graphics.startScene(this);
        super.paintChart(graphics);
        graphics.endScene(this);
    }

    /**
     * Sizes bars from label counts; for example, 4 labels on X and 2 on Z give totalColumns 4 and
     * unitWidth 0.25.
     */
    private void updateBarScaling() {
        // Count the total amount of columns we need to handle
        int totalColumns = 0;
        int totalColumnsX = 0;
        int totalColumnsZ = 0;
        CountableAxisMapper xCountableAxisMapper = null;
        CountableAxisMapper zCountableAxisMapper = null;
        AxisMapper xAxisMapper = null;
        AxisMapper zAxisMapper = null;

        Object[] objects = getObjects();

        if (!(this.projector instanceof SimpleProjector3D)) return;
        SimpleProjector3D projector = (SimpleProjector3D) projector();

        // Returns only when both axes are unset; the lines below read the mappers of both axes.
        if(this.axisX == null && this.axisZ == null){
            return;
        }

        if (this.axisX.getMapper() instanceof CountableAxisMapper) {
            xCountableAxisMapper = (CountableAxisMapper) this.axisX.getMapper();
            xAxisMapper = this.axisX.getMapper();
        }
        if (this.axisZ.getMapper() instanceof CountableAxisMapper) {
            zCountableAxisMapper = (CountableAxisMapper) this.axisZ.getMapper();
            zAxisMapper = this.axisZ.getMapper();
        }
        // Scaling works only with countable, label-based mappers; with neither on X nor Z, the
        // projector and the series are left unchanged.
        if ((xCountableAxisMapper == null) && (zCountableAxisMapper == null)) return;

        if (xCountableAxisMapper != null) {
            totalColumnsX = xCountableAxisMapper.getLabelCount();
        }
        if (zCountableAxisMapper != null) {
            totalColumnsZ = zCountableAxisMapper.getLabelCount();
        }
        // totalColumns becomes the larger of the two label counts, so both axes share one unit
        // width.
        if (totalColumns < totalColumnsX) {
            totalColumns = totalColumnsX;
        }
        if (totalColumns < totalColumnsZ) {
            totalColumns = totalColumnsZ;
        }

        // With no labels on either axis there is nothing to scale.
        if (totalColumns == 0) return;
        double unitWidth = 1.0 / totalColumns;

        double barWidth, barDepth, seriesWidth, seriesDepth;
        if (xCountableAxisMapper != null) {
            barWidth = Bar3DSeries.getBarSpacing(xAxisMapper);
            seriesWidth = Bar3DSeries.getSeriesSpacing(xAxisMapper);
            barWidth *= unitWidth;
            // The series spacing is raised to minBarSpacing when it is smaller.
            if (seriesWidth < minBarSpacing) {
                seriesWidth = minBarSpacing;
            }
            // Example: 4 columns at unitWidth 0.25, bar spacing 0.6 and series spacing 0.4 give
            // barWidth 0.15 and scale 0.15*4 + 4*0.25*0.4 = 1.0.
            double chartScaleX = barWidth * totalColumnsX + totalColumnsX * unitWidth * seriesWidth;
            if (chartScaleX < minBarSpacing) chartScaleX = minBarSpacing;
            projector.setChartXScaling(chartScaleX);
            // Every Bar3DSeries receives the same bar width.
            for (Object object : objects) {
                if (guardFlag) break;
                if (object instanceof Bar3DSeries) {
                    Bar3DSeries series = (Bar3DSeries) object;
                    series.setBarWidthInternal(barWidth);
                }
            }
        }

        // The Z pass needs a countable Z mapper, so an X-only setup stops here.
        if (zCountableAxisMapper == null) {
            return;
        }

        double lineWidth;
        barDepth = Bar3DSeries.getBarSpacing(zAxisMapper);
        seriesDepth = Bar3DSeries.getSeriesSpacing(zAxisMapper);
        // Both depths are floored before the bar depth is scaled by unitWidth.
        if (barDepth < minBarSpacing) {
            barDepth = minBarSpacing;
        }
        if (seriesDepth < minBarSpacing) {
            seriesDepth = minBarSpacing;
        }
        barDepth *= unitWidth;
        // Example: 2 Z columns, unitWidth 0.25, bar depth 0.5 (becoming 0.125) and series depth
        // 0.5 give 0.125*2 + 2*0.25*0.5 = 0.5.
        double chartScaleZ = barDepth * totalColumnsZ + totalColumnsZ * unitWidth * seriesDepth;
        if (chartScaleZ < minBarSpacing) chartScaleZ = minBarSpacing;
        projector.setChartZScaling(chartScaleZ);
        // Line width is the bar depth relative to the Z scale read back from the projector; if
        // that returns the value just set, the example gives 0.125 / 0.5 = 0.25.
        lineWidth = barDepth / projector.getChartScaleZ();

        // Bar series get the depth; line series get the width only when their strategy is a
        // Line3DStrategy, and other strategies are left as they are.
        for (Object object : objects) {
            if (object instanceof Bar3DSeries) {
                Bar3DSeries series = (Bar3DSeries) object;
                series.setBarDepthInternal(barDepth);
            }
            if (object instanceof Line3DSeries) {
                Line3DSeries series = (Line3DSeries) object;
                if (series.getStrategy() instanceof Line3DStrategy) {
                    Line3DStrategy strategy = (Line3DStrategy) series.getStrategy();
                    strategy.setLineWidth(lineWidth);
                }
            }
            if (guardFlag) break;
        }
    }

    @Override
    public void addObject(ChartObject object) {
        super.addObject(object);
    }

    @Override
    public void removeObject(ChartObject object) {
        super.removeObject(object);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void layout(final AbstractGraphics graphics) {
        // Ignores the graphics argument; the projection area must be set before prepare is called.
        Rectangle2D bounds = getBounds();
        projector().setProjectionArea(bounds);
        projector().prepare();
    }

    /**
     * Tells the graphics manager that this chart needs 3D graphics.
     */
    @Override
    public GraphicsManager.GraphicsType getGraphicsType() {
        return GraphicsManager.GraphicsType.GRAPHICS3D;
    }

    /**
     * Gets the desired anti-aliasing level for this chart (see {@link AntiAliasing} for details).
     *
     * @return the desired anti-aliasing level for this chart.
     */
    public AntiAliasing getAntiAliasing() {
        return antiAliasing;
    }

    /**
     * Sets the desired anti-aliasing level for this chart (see {@link AntiAliasing} for details).
     */
    public void setAntiAliasing(AntiAliasing antiAliasing) {
        this.antiAliasing = antiAliasing;
    }

    /**
     * Gets the desired scaling level for this chart.
     *
     * @return the desired scaling level for this chart.
     */
    public double getScaleLevel() {
        return scaleLevel;
    }

    /**
     * Sets the desired scaling level for this chart.
     */
    public void setScaleLevel(double scaleLevel) {
        this.scaleLevel = scaleLevel;
    }

    /**
     * Gets the desired smooth lines property for this chart.
     *
     * @return the desired smooth lines property for this chart.
     */
    public boolean isSmoothLines() {
        return smoothLines;
    }

    /**
     * Sets the desired smooth lines property for this chart.
     */
    public void setSmoothLines(boolean smoothLines) {
        this.smoothLines = smoothLines;
    }

    /**
     * Gets the desired smooth fonts property for this chart.
     *
     * @return the desired smooth fonts property for this chart.
     */
    public boolean isSmoothFonts() {
        return smoothFonts;
    }

    /**
     * Sets the desired smooth fonts property for this chart.
     */
    public void setSmoothFonts(boolean smoothFonts) {
        this.smoothFonts = smoothFonts;
    }
}
