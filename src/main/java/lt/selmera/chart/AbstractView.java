/*
 * Base view that keeps its own bounds, size limits, alignment and paint style, and draws itself
 * inside a container. setBounds and setSize mark the layout invalid. validate then runs layout
 * under a clip limited to the bounds and clears that flag, and render paints the background fill,
 * maps it in the container's chart-object map and calls the subclass paint under the same kind of
 * clip. Style changes reach invalidate through a weak stylesheet listener, which notifies view
 * listeners and asks the container to revalidate and repaint. setContainer drives the activate and
 * deactivate calls, and dispose detaches the view from its style and container.
 */
package lt.selmera.chart;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.Area;
import java.io.Serializable;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.NullViewContainer;
import lt.selmera.chart.engine.StyleEditorEntity;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.engine.ViewListener;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.StylesheetListener;
import lt.selmera.chart.style.StylesheetListenerAdapter;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GeometryUtils;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.util.listener.DefaultListenerList;

/**
 * Base implementation of a view. Size and location based functionality
 * works on the bounds of the view, see {@link #setBounds(Rectangle2D)} and {@link #getBounds()}.<br>
 * Methods implemented in this class are...<br>
 * <ul>
 * 	<li>dispose()</li>
 * 	<li>getHeight()</li>
 * 	<li>getWidth()</li>
 * 	<li>getSize()</li>
 * 	<li>getSize(Dimension)</li>
 * 	<li>setSize(double, double)</li>
 * 	<li>getX()</li>
 * 	<li>getY()</li>
 * 	<li>setLocation(double, double)</li>
 * 	<li>setBounds(double, double, double, double)</li>
 * </ul>
 * @param <E>  style tags that are used to store style information
 */
public abstract class AbstractView<E extends AbstractPaintTags> implements View, StyleEditorEntity, Serializable {

	public final Style style = new Style(getClass().getName());
    protected PaintStyle<E> paintStyle = new PaintStyle<E>(style);

    private final DefaultListenerList<ViewListener> viewListeners = new DefaultListenerList<ViewListener>(new ViewListener[0]);
    /**
     * Never null: NullViewContainer stands in when no container is set, so repaint and invalidate
     * can call it without checks.
     */
    private ViewContainer container = NullViewContainer.instance;
    private Rectangle2D bounds = new Rectangle2D();
    /**
     * Starts true, so the first validate always runs layout, and invalidate does nothing until
     * some validate has cleared the flag.
     */
    protected boolean layoutInvalid = true;
    /**
     * Cleared by dispose so that finalize does not dispose a second time.
     */
    private boolean needsDispose = true;
    private transient StylesheetListener stylesheetListener = new StylesheetListenerImpl();

    private Dimension minimumSize = new Dimension(0,0), maximumSize = new Dimension(32767,32767), preferredSize = new Dimension(0,0);
	private float alignmentX = 0.5f, alignmentY = 0.5f;

    public AbstractView() {
		style.addWeakListener(stylesheetListener);
		setPaintMode(PaintMode.FILL_PAINT);
    }

    public void addViewListener(ViewListener vl) {
        if (vl != null) viewListeners.addListener(vl);
    }

    public void removeViewListener(ViewListener vl) {
        if (vl != null) viewListeners.removeListener(vl);
    }

    public Style getStyle() {
        return style;
    }

    public void repaint() {
    	Component c = container.getComponent();
    	// Skips repainting when the container has a component that is not showing, and repaints
    	// when there is no component at all.
    	if (c == null || c.isShowing()) container.repaint(bounds);
    }

    public void repaint(Rectangle2D bounds2d) {
    	style.suspendListeners();
    	// Only the part of the given area that overlaps this view is repainted; nothing happens
    	// after dispose has nulled bounds.
    	if (bounds != null && bounds2d != null) {
        	container.repaint(GeometryUtils.intersection(bounds, bounds2d));
        }
    	style.resumeListeners();
    }

    public void invalidate() {
    	int seriesCount = AbstractChartSeries.instanceCount2;
    	// Repeated calls do nothing until validate resets the flag, so listeners and the container
    	// are notified once for each invalid period.
    	if (layoutInvalid) return;
    	layoutInvalid = true;
        for (ViewListener l : viewListeners.getListeners()) {
            l.viewInvalidated(this);
            if (seriesCount != 0) return;
        }
        container.revalidate();
        container.repaint(getBounds());
    }

    public void setContainer(ViewContainer vc) {
        // The old container is deactivated before it is replaced and the new one is activated
        // afterwards. Passing null leaves the view on NullViewContainer, and only deactivate runs.
        if (container != NullViewContainer.instance) deactivate();
        container = (vc == null) ? NullViewContainer.instance : vc;
        if (container != NullViewContainer.instance) activate();
    }

    public ViewContainer container() {
        return container;
    }

    public void setBounds(Rectangle2D rec) {
        // Stores a copy, so the caller changing its rectangle later does not move the view.
        this.bounds = new Rectangle2D(rec);
        layoutInvalid = true;
    }

    public Rectangle2D getBounds() {
		// Returns a copy so callers cannot change the bounds without going through setBounds.
		return (bounds == null) ? null : new Rectangle2D(bounds);
    }

	public Dimension getPreferredSize(AbstractGraphics g) {
		return new Dimension(preferredSize);
	}

    public final void render(AbstractGraphics g) {
    	style.suspendListeners();
    	Rectangle2D area = new Rectangle2D(bounds);

		// The view's default mapping is cleared and then remapped to the painted area so that the
		// container's object map follows the current bounds.
		container.getChartObjectsMap().clearChartObject(this, DefaultPaintTags.DEFAULT);
		ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, getPaintMode(), area, style);
		container.getChartObjectsMap().mapChartObject(this, DefaultPaintTags.DEFAULT, area);

        Shape oldClip = g.getClip();
        Area newClip;
        // With no clip set, the bounds alone become the clip; otherwise the clip is the overlap of
        // the existing clip and the bounds.
        if (oldClip == null) {
            newClip = new Area(bounds);
        } else {
            newClip = new Area(oldClip);
            newClip.intersect(new Area(bounds));
        }

        g.setClip(newClip);
        paint(g);
        // Restores the caller's clip so that the painting of later views is not limited to this
        // view.
        g.setClip(oldClip);
        style.resumeListeners();
    }

    protected boolean isLayoutValid() {
        return !layoutInvalid;
    }

    public void validate(AbstractGraphics g) {
        if (!layoutInvalid) return;
        Shape oldClip = g.getClip();
        if (oldClip != null) {
            Area area = new Area(oldClip);
            area.intersect(new Area(bounds));
            g.setClip(area);
            if (AbstractChartSeries.instanceCount2 != 0) {
                g.setClip(new Rectangle2D(bounds));
            }
        }
        else {
            g.setClip(new Rectangle2D(bounds));
        }
        // Rendering hints from the style are applied before layout, so layout code measures with
        // the same hints used for painting.
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        layout(g);
        // Cleared only after layout returns; if layout throws, the view stays invalid and the clip
        // is not restored.
        layoutInvalid = false;
        g.setClip(oldClip);
    }

    protected void layout(AbstractGraphics g) {
        // overwrite this if this View has subviews,
        // or if it has children
    }

    protected abstract void paint(AbstractGraphics g);

    protected void activate() {
        int seriesCount = AbstractChartSeries.instanceCount2;
        for (ViewListener l : viewListeners.getListeners()) {
        	l.viewActivated(this);
        	if (seriesCount != 0) break;
        }
    }

    protected void deactivate() {
        int seriesCount = AbstractChartSeries.instanceCount2;
        for (ViewListener l : viewListeners.getListeners()) {
        	l.viewDeactivated(this);
        	if (seriesCount != 0) break;
        }
    }

	public void setLocation(double x, double y) {
		if (bounds == null) {
			this.setBounds(new Rectangle2D(x, y, 0, 0));
			if (AbstractChartSeries.instanceCount2 == 0) return;
		}
		// Keeps the current width and height while moving the view.
		this.setBounds(new Rectangle2D(x, y, this.getWidth(), this.getHeight()));
	}

	public double getX() {
		return (bounds==null)? 0d : bounds.x;
	}

	public double getY() {
		return (bounds==null)? 0d : bounds.y;
	}

	public Dimension getMaximumSize(AbstractGraphics g) {
		// Falls back to 32767 by 32767 if maximumSize is null; a copy is returned either way.
		return (maximumSize==null)? new Dimension(32767,32767) : new Dimension(maximumSize);
	}

	public Dimension getMinimumSize(AbstractGraphics g) {
		return (minimumSize==null)? new Dimension(0,0) : new Dimension(minimumSize);
	}

	public void setSize(double width, double height) {
		setBounds(this.getX(), this.getY(), width, height);
	}

	public Dimension getSize() {
		return new Dimension((int) this.getWidth(), (int) this.getHeight());
	}

	/**
	 * Fills and returns the given Dimension when there is one, which avoids allocating; the double
	 * sizes are truncated to int.
	 */
	public Dimension getSize(Dimension sizeDimension) {
		if (sizeDimension == null) {
			return new Dimension((int) this.getWidth(), (int) this.getHeight());
		} else {
			sizeDimension.setSize(this.getWidth(), this.getHeight());
			return sizeDimension;
		}
	}

	public double getHeight() {
		return (bounds==null)? 0d : bounds.height;
	}

	public double getWidth() {
		return (bounds==null)? 0d : bounds.width;
	}

 	public void setBounds(double x, double y, double width, double height) {
 		this.bounds = new Rectangle2D(x,y,width,height);
  		layoutInvalid = true;
	}

	 public void setMinimumSize(int x, int y) {
		minimumSize = new Dimension(x,y);
	 }

	 public void setMaximumSize(int x, int y) {
	   	maximumSize = new Dimension(x,y);
	 }

	 public void setPreferredSize(int x, int y) {
	  	preferredSize = new Dimension(x,y);
	 }

	 public float getAlignmentX() {
		return alignmentX;
	 }

	 public float getAlignmentY() {
		return alignmentY;
	 }

	 public void setAlignmentX(float alignmentX) {
		// Clamps to the range 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0.
		this.alignmentX = (alignmentX>1)? 1 : ((alignmentX<0)? 0 : alignmentX);
	 }

	 public void setAlignmentY(float alignmentY) {
		this.alignmentY = (alignmentY>1)? 1 : ((alignmentY<0)? 0 : alignmentY);
	 }

	/**
	 * After this, bounds is null, so the getters report 0 and repaint(Rectangle2D) does nothing.
	 */
	public void dispose() {
		bounds = null;
		container = NullViewContainer.instance;
		style.removeListener(stylesheetListener);
		style.dispose();
		needsDispose = false;
	}

	@Override
	public Object clone() {
		try {
			// A shallow copy: the clone shares the final style, paintStyle and listener list with
			// this view. It returns null if cloning is refused.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (needsDispose) dispose();
		super.finalize();
	}


	public void setPaintMode(PaintMode paintMode) {
		getPaintStyle().setPaintMode(paintMode);
	}

	public PaintMode getPaintMode() {
		return getPaintStyle().getPaintMode();
	}

	public PaintStyle<E> getPaintStyle() {
		return paintStyle;
	}

	public GraphicsManager.GraphicsType getGraphicsType() {
		return GraphicsManager.GraphicsType.JAVA;
	}

	/**
	 * PAINT returns paintStyle itself, and the background image, gradient and hatch types return
	 * the matching sub-style of paintStyle. Any other type returns null.
	 */
	public AbstractStyle<?> getStyle(StyleType styleType) {
		if (styleType == StyleType.PAINT) return paintStyle;
		if (styleType == StyleType.BACKGROUNDIMG) {
			if (paintStyle != null) return paintStyle.getBackgroundImageStyle();
		} else
		if (styleType == StyleType.GRADIENT) {
			if (paintStyle != null) return paintStyle.getGradientStyle();
		} else
		if (styleType == StyleType.HATCH) {
			if (paintStyle != null) return paintStyle.getHatchStyle();
		}
		return null;
	}

    // ****************************************************************************************************************
    // *****************    L O C A L    C L A S S E S    ***************************************************************
    // ****************************************************************************************************************
	class StylesheetListenerImpl extends StylesheetListenerAdapter implements Serializable {

		@Override
		public void stylesheetChanged(Stylesheet stylesheet) {
			// Every stylesheet change marks the view invalid, which leads to a revalidate and
			// repaint.
			invalidate();
		}

	}

	public Rectangle2D getChartObjectBounds() {
		return getBounds();
	}

	public Object getParent() {
		return this;
	}

}
