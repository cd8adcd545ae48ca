/*
 * Provides the shared state and bookkeeping for 2D chart markers: a style tagged "marker", a paint
 * style built on it, a visibility flag, a projected screen location and an optional objects map. A
 * caller sets the location through a projector. draw(g, paintTag) then skips hidden markers and
 * passes the marker's own style to the three-argument draw that concrete markers implement. Drawn
 * shapes are registered in the map under paint tags through mapChartObject, and
 * clearChartObjectsMap removes them under the four tags a marker uses. Transparency is stored as
 * an AlphaComposite on the paint style.
 */
package lt.selmera.chart.marker;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Shape;
import java.io.Serializable;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Base implementation of interface <code>Marker</code>.
 */
public abstract class AbstractMarker implements Marker, Serializable {
    /**
     * Cleared by dispose; finalize calls dispose only while this is still true, so a marker
     * already disposed is not disposed again when it is collected.
     */
    protected boolean dirty = true;

    protected MetaDataModel metaModel = new MetaDataModel();

    public final Style style = new Style(getClass().getName());

    protected PaintStyle<AbstractPaintTags> paintStyle;

    protected Point2D projectedLocation;

    protected ChartObjectsMap map;

    private boolean visible;

    /**
     * Process-wide switch read by this class, the 3D base and the balloon marker; when set, they
     * take alternate code paths for transparency, chart lookup and polygon building.
     */
    public static boolean compatMode = false;

    /**
     * Constructor.
     */
    public AbstractMarker() {
        style.setTag("marker");
        paintStyle = new PaintStyle<AbstractPaintTags>(style);
        // Reused for the life of the marker: setLocation writes the projected point into this
        // object rather than replacing it.
        projectedLocation = new Point2D();
        map = null;
        visible = true;
    }

    public void setEntity(ChartEntity entity) {
    }

    public void prepare(AbstractGraphics g) {
    }

    public void draw(final AbstractGraphics g, SeriesPaintTags paintTag) {
        if (!isVisible()) return;
        draw(g, paintTag, style);
    }

    public void reset() {
    }

    public void setTextAlignment(Alignment horizontal, Alignment vertical) {
    }

    public MetaDataModel getMetaModel() {
        return this.metaModel;
    }

    public void setMetaModel(MetaDataModel metaModel) {
        this.metaModel = metaModel;
    }

    public PaintStyle<AbstractPaintTags> getPaintStyle() {
        return paintStyle;
    }

    public void setLocation(Projector pj, GeneralPoint loc) {
        // The projector writes the screen position of loc into the existing point, and subclasses
        // read projectedLocation when preparing and drawing.
        pj.project(loc, projectedLocation);
    }

    public void dispose() {
        // Subclasses that override dispose should call this, so that finalize sees the marker as
        // already disposed.
        dirty = false;
    }

    protected void finalize() throws Throwable {
        // Runs dispose, including any subclass override, only if the marker was not disposed
        // before it became unreachable.
        if (dirty) {
            dispose();
            dirty = false;
        }
        super.finalize();
    }

    /**
     * Clamps the value to 0..255 and stores an AlphaComposite with alpha value/255. For example,
     * 300 becomes 255 (opaque) and 128 gives about 0.502. A negative value yields alpha 0 whether
     * or not the compatibility switch is set.
     */
    public void setTransparencyValue(int transparencyValue) {
        if (transparencyValue < 0) {
            transparencyValue = 0;
            if (!compatMode) {
                paintStyle.setComposite(AlphaComposite.getInstance(
                        AlphaComposite.SRC_OVER, transparencyValue / 255f));
                return;
            }
        }
        if (transparencyValue > 255)
            transparencyValue = 255;
        paintStyle.setComposite(AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, transparencyValue / 255f));
    }

    public int getTransparencyValue() {
        Composite composite = paintStyle.getComposite();
        // Converts the alpha back by multiplying by 255 and truncating, so the result may be one
        // less than the value set. Any composite that is not an AlphaComposite reads as fully
        // opaque, 255.
        if (composite instanceof AlphaComposite)
            return (int) (((AlphaComposite) composite).getAlpha() * 255);
        return 255;
    }

    /**
     * Returns associated with type <code>type</code> style of this object
     *
     * @param type the type of style to be retuned
     */
    public AbstractStyle getStyle(StyleType type) {
        // Only the paint style and its background-image, gradient and hatch sub-styles are served
        // here. Any other type, or a null paint style when a sub-style is asked for, returns null.
        if (type == StyleType.PAINT)
            return paintStyle;
        else if (type == StyleType.BACKGROUNDIMG) {
            if (paintStyle != null)
                return paintStyle.getBackgroundImageStyle();
        } else if (type == StyleType.GRADIENT) {
            if (paintStyle != null)
                return paintStyle.getGradientStyle();
        } else if (type == StyleType.HATCH) {
            if (paintStyle != null)
                return paintStyle.getHatchStyle();
        }
        return null;
    }

    public Rectangle2D getChartObjectBounds() {
        return getBounds();
    }

    public Object getParent() {
        // A 2D marker reports itself as its own parent.
        return this;
    }

    /**
     * Sets <code>ChartObjectsMap</code>, this object map its parameters in.
     *
     * @param chartObjectsMap - map for storing a parameters of this object
     */
    public void setChartObjectsMap(ChartObjectsMap chartObjectsMap) {
        // A null map is ignored, so once a map is set it stays until another map replaces it.
        if (chartObjectsMap != null)
            map = chartObjectsMap;
    }

    /**
     * Deletes all information about this object in <code>ChartObjectsMap<code> if it exists
     */
    public void clearChartObjectsMap() {
        if (map != null) {
            // Removes the entries under every tag this marker may have mapped shapes under: the
            // three series tags and the label tag.
            map.clearChartObject(this, SeriesPaintTags.DEFAULT);
            map.clearChartObject(this, SeriesPaintTags.FOCUS);
            map.clearChartObject(this, SeriesPaintTags.NULL);
            map.clearChartObject(this, MarkerTextPaintTags.LABEL);
        }
    }

    protected void mapChartObject(AbstractPaintTags tag, Shape shape) {
        // Without a map, shapes are still drawn but are not registered anywhere.
        if (map != null)
            map.mapChartObject(this, tag, shape);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
