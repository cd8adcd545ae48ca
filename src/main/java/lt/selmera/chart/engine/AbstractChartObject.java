/*
 * Supplies the shared base for things drawn on a chart, such as grids. Each instance owns a Style
 * whose changes invalidate the owning chart through an inner listener, and a PaintStyle built on
 * that Style. Attaching with setChart links the Style under the chart's stylesheet, and detaching
 * relinks it to the default stylesheet. invalidate and repaint forward to the chart only while one
 * is attached. The paint order key is fixed at construction from getSortPosition, and dispose
 * detaches and disposes the Style, with finalize calling it if it never ran.
 */
package lt.selmera.chart.engine;

import java.io.Serializable;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.StylesheetListener;
import lt.selmera.chart.style.StylesheetListenerAdapter;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Base superclass for all "chart objects" (i.e. axes, series etc.)<br>
 */

public abstract class AbstractChartObject<E extends AbstractPaintTags> implements ChartObject, StyleEditorEntity,
java.io.Serializable {

    public static int controlCounter;
    public static int counter;
    public static int counterEnabled;
    public static int debugCounter;
    public static int flagCounter;
    public static int flowState;
    public static int guard;
    public static int guardCount;
    public static int guardFlag;
    public static int hotSpotFlag;
    public static int interrupted;
    public static int paintCount;
    public static int stateFlag;
    public static int toggleCounter;
    public static int toolbarSetupCount;

	private static final long serialVersionUID = 5215785492813139029L;

	/**
	 * These are ordering keys returned by getSortPosition and kept in sortPosition. Grids use
	 * GRID_SORT_POSITION, and an object that does not override getSortPosition gets
	 * DEFAULT_SORT_POSITION.
	 */
	public static final int GRID_SORT_POSITION = 0;

	public static final int SERIES_SORT_POSITION = 1;

	public static final int MARKERS_SORT_POSITION = 2;

	public static final int DEFAULT_SORT_POSITION = 3;

	public static final int MARKER_SERIES_SORT_POSITION = 4;

	public static final int AXIS_SORT_POSITION = 5;

	public static final int BREAK_LINE_POSITION = 6;

	/**
	 * The object's Style
	 */
	public final Style style = new Style(getClass().getName());

	/**
	 * The position of the chart object when painting
	 */
	protected final int sortPosition;

	/**
	 * The chart, that this object belongs to
	 */
	private Chart<? extends Projector> chart;

	/**
	 * Whether the object still has to be disposed.
	 */
	private boolean disposed = true;

	/**
	 * Default visibility is true
	 *
	 */
	private boolean visible = true;

	/**
	 * Getter for the chart object visibility
	 *
	 * @return Is object visible or not
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Make chart object visible or not, has effect only
	 * after repaint(), has effect only on repaint
	 *
	 * @param visible true to show the chart object
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * The listener to the object's style
	 */
	private transient StylesheetListener styleListener = new StylesheetListenerImpl();

	/**
	 * The object's default paint style
	 */
	protected PaintStyle<E> paintStyle;

	/**
	 * Creates a new "abstract" chart object
	 */
	public AbstractChartObject() {

		// The listener is registered first, so any stylesheet change from here on invalidates the
		// owning chart, if there is one.
		style.addListener(styleListener);
		paintStyle = new PaintStyle(style);

		// getSortPosition is called from this constructor, before any subclass field is
		// initialised. An override must therefore return a value that does not depend on its own
		// fields, as the grid's constant does.
		sortPosition = getSortPosition();
	}

	/**
	 * Returns The position of the chart object when painting
	 * @return the sort position for this object
	 */
	public int getSortPosition() {
		return DEFAULT_SORT_POSITION;
	}

	/**
	 * Layout the object, calculate it's bounds and other required parameters
	 * @param g Sized graohics to calculate final bounds
	 */
	public void layout(AbstractGraphics g) { }

	/**
	 * Invalidates this object.
	 */
	public void invalidate() {
		// This does nothing while detached; an object without a chart is never invalidated.
		if(getChart() != null)
			getChart().invalidate();
	}

	/**
	 * Repaints this object.
	 */
	public void repaint() {
		if(getChart() != null) {
			// Hot spots mapped to the chart are cleared before the repaint, so areas from the
			// previous paint cannot linger. A container without a hot spot map just skips this
			// step.
			HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
			if(hotSpotMap != null) {
				hotSpotMap.clearEntity(getChart());
			}
			getChart().repaint();
		}
	}

	/**
	 * Repaints this object and only in the given bounds.
	 * @param bounds - a rectangle to repaint
	 */
	public void repaint(Rectangle2D bounds) {
		if(getChart() != null) {
			HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
			if(hotSpotMap != null) {
				hotSpotMap.clearEntity(getChart());
			}
			getChart().repaint(bounds);
		}
	}

	/**
	 * Sets the chart that owns this object.
	 * @param chart Chart
	 */
	public void setChart(Chart chart) {

		// The old chart is deactivated before the field changes and the new one is activated after
		// it. Passing the same chart again runs both steps, and passing null leaves the style on
		// the default stylesheet.
		if (this.chart != null)
			deactivate();

		this.chart = chart;

		if (this.chart != null)
			activate();
	}

	/**
	 * Returns the chart that this object blongs to.
	 * @return the chart
	 */
	public Chart<? extends Projector> getChart() {
		return chart;
	}

	/**
	 * Alias of getChart() method.
	 * @deprecated
	 * @return the chart
	 */
	@Deprecated
	public Chart chart() {
		return getChart();
	}

	/**
	 * Called when the object becomes a child of an object.
	 */
	protected void activate() {
		// getChart() is already set when setChart calls this, so the chart's stylesheet becomes
		// the parent of this object's style.
		style.setParentStylesheet(getChart().getStyle());
	}

	/**
	 * Called when the object ceases to be a child of an object.
	 */
	protected void deactivate() {
		style.setParentStylesheet(Stylesheet.defaultStylesheet);
	}

	/**
	 * Disposes this object
	 */
	public void dispose() {
		style.removeListener(styleListener);
		setChart(null);
		style.dispose();
		// Clearing the flag stops finalize from running dispose a second time. The flag starts
		// true, so it reads as "still needs disposing".
		disposed = false;
	}

	@Override
	protected void finalize() throws Throwable {
		// This runs dispose only when dispose was never called explicitly.
		if (disposed)
			dispose();
		super.finalize();
	}

	/**
	 * Return the object's PaintStyle
	 * @return the paint style
	 */
	public PaintStyle<E> getPaintStyle() {
		return paintStyle;
	}

	/**
	 * Returns the style associated with the given type.
	 * @param type The type.
	 * @return The style or null.
	 */
	public AbstractStyle getStyle(StyleType type) {
		// PAINT returns the paint style itself. The three sub-style types are taken from it, and
		// any other type, or a null paintStyle, gives null.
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

	/**
	 * Should return the parent object, that this entity belongs to
	 * @return the parent
	 */
	public Object getParent() {
		// A chart object is its own parent for the style editor.
		return this;
	}

	/**
	 * Should return the object used for entity mapping while repainting
	 * @return the object's bounds
	 */
	public Rectangle2D getChartObjectBounds() {
		// The base has no bounds for entity mapping, so callers must accept null unless a subclass
		// supplies bounds.
		return null;
	}

	public Style getStyle() {
		return this.style;
	}

	/**
	 * Copies the data from the given object to the current object
	 * @param obj Object to copy the data from
	 */
	public void copy(AbstractChartObject obj) {
		// Only the style is copied. Visibility, chart ownership and the sort position stay as they
		// are on this object.
		this.style.copyStyle(obj.style);
	}

	class StylesheetListenerImpl extends StylesheetListenerAdapter implements
	java.io.Serializable {
		private static final long serialVersionUID = -4744345578581713553L;

		/**
		 * Each stylesheet change invalidates the owning chart rather than repainting it.
		 */
		public void stylesheetChanged(Stylesheet stylesheet) {
			invalidate();
		}
	}
	
	/**
	 * This counter is shared by every instance. In the code here, only AbstractLegend's
	 * constructor increments it, and only when HotSpotMap.controlFlag is non-zero.
	 */
	public static int instanceCount = 0;
}
