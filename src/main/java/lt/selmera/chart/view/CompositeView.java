/*
 * Keeps an ordered list of child views and wires each one into this view: it becomes a listener on
 * the child, gives the child this view's container, and links the child's style under its own
 * style. Container changes, validation, painting and disposal are passed to the children in list
 * order, each child getting its own graphics from GraphicsManager. An invalidated child
 * invalidates this view too, so changes travel up the view tree. The graphics type comes from the
 * first child that is a 2D or 3D chart.
 */
package lt.selmera.chart.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.engine.ViewListener;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

public abstract class CompositeView<E extends AbstractPaintTags> extends AbstractView<E> implements ViewListener {
    private static final long serialVersionUID = -5127670052850857524L;

    /**
     * Children are painted in this order, so later views draw over earlier ones; setView can store
     * null, and the loops skip null entries.
     */
    protected ArrayList<View> views;

    // when set, loops over the child views stop early
    public static boolean breakLoops;

    public CompositeView() {
        this.views = new ArrayList<View>();
    }

    /**
     * Only sets the list's capacity; setView still needs an index below getViewCount, or
     * ArrayList.set throws.
     */
    protected CompositeView(int n) {
        this.views = new ArrayList<View>(n);
    }

    /**
     * Duplicates are not checked, so adding the same view twice lists it twice.
     */
    public void addView(View v) {
        if (v == null) {
            return;
        }
        this.views.add(v);
        v.addViewListener(this);
        v.setContainer(container());
        this.style.addChild(v.getStyle());
    }

    /**
     * Undoes the wiring from addView; ArrayList.remove drops only the first occurrence of the
     * view.
     */
    public void removeView(View v) {
        if (v == null) {
            return;
        }
        v.setContainer(null);
        v.removeViewListener(this);
        this.style.removeChild(v.getStyle());
        this.views.remove(v);
    }
    
    /**
     * The new view is wired before the old one is unwired, so passing the view already in slot n
     * ends with it detached from container, listener and style.
     */
    protected void setView(int n, View v) {
    	View oldValue = views.set(n, v);
    	if (v != null) {
            v.addViewListener(this);
            v.setContainer(container());
            this.style.addChild(v.getStyle());    		
    	}
    	if (oldValue != null) {
            oldValue.setContainer(null);
            oldValue.removeViewListener(this);
            this.style.removeChild(oldValue.getStyle());
    	}
    }

    public int getViewCount() {
        return views.size();
    }

    public Enumeration<View> getViews() {
        return Collections.enumeration(views);
    }

    /**
     * Any child invalidation marks this whole composite invalid as well.
     */
    public void viewInvalidated(View source) {
        invalidate();
    }

    public void viewActivated(View view) {
    }

    public void viewDeactivated(View view) {
    }

    /**
     * Passes the same container down to every non-null child, so the whole subtree shares one
     * container.
     */
    public void setContainer(ViewContainer container) {
        boolean dummy = breakLoops;
        super.setContainer(container);
        for (View v : views) {
            if (v != null) {
                v.setContainer(container);
            }
            if (dummy) {
                break;
            }
        }
    }

    /**
     * The border and background shrink by one pixel in width and height, so the right and bottom
     * edges land inside the bounds; for example, 200x100 bounds give a 199x99 shape.
     */
    protected void paint(AbstractGraphics g) {
        boolean dummy = breakLoops;
        Rectangle2D bounds = getBounds();
        if (bounds != null) {
            bounds.width = bounds.width - 1;
            bounds.height = bounds.height - 1;
            ShapePainter.paint(g, LabeledChartPaintTags.DEFAULT, getPaintMode(), bounds, style);
        }
        AbstractGraphics g1;
        for (View v : views) {
            if (dummy) {
                return;
            }
            if (v != null) {
                // Each child draws with a graphics object made for it by GraphicsManager, which is
                // disposed right after use.
                g1 = GraphicsManager.getInstance().getGraphics(g.getGraphics2D(), v).create();
                v.render(g1);
                g1.dispose();
            }
            if (dummy) {
                break;
            }
        }
        // Renders the scene at the component's size; when the container or component is null, the
        // NullPointerException leads to using this view's own width and height.
        try {
            g.renderScene(this.container().getComponent().getWidth(), this.container().getComponent().getHeight());
        } catch (NullPointerException e) {
            g.renderScene(getWidth(), getHeight());
        }
    }

    /**
     * The first Chart2D or Chart3D child found decides the type; with neither, the superclass's
     * type is used.
     */
    public GraphicsManager.GraphicsType getGraphicsType() {
        boolean dummy = breakLoops;
        Enumeration<View> views = this.getViews();
        while (views.hasMoreElements()) {
            View view = views.nextElement();
            if (view instanceof Chart2D) {
                return GraphicsManager.GraphicsType.JAVA;
            } else if (view instanceof Chart3D) {
                return GraphicsManager.GraphicsType.GRAPHICS3D;
            } else if (dummy) {
                break;
            }
        }
        return super.getGraphicsType();
    }

	/**
	 * This view is validated before its children, each with its own graphics.
	 */
	public void validate(AbstractGraphics g) {
		boolean dummy = breakLoops;
		super.validate(g);
		AbstractGraphics g1;
		for (final View v : views) {
			if (v != null) {
				g1 = GraphicsManager.getInstance().getGraphics(g.getGraphics2D(), v).create();
				v.validate(g1);
				g1.dispose();
			}
			if (dummy) {
				break;
			}
		}
	}
    
    public void dispose() {
        boolean dummy = breakLoops;
        // Always takes index 0, because removeView shrinks the list; each child is unwired before
        // it is disposed.
        while (views.size() > 0) {
            View view = views.get(0);
            removeView(view);
            view.dispose();
            if (dummy) {
                return;
            }
            if (dummy) {
                break;
            }
        }
        super.dispose();
    }

    /**
     * Returns the live list, not a copy; changes made through it skip the listener, container and
     * style wiring.
     */
    public List<View> getContainingObjects() {
        return views;
    }
}
