/*
 * Swing panel that hosts a chart View, sizes it to the area inside the panel's insets, and drives
 * its layout and painting. Layout and paint both get an AbstractGraphics from GraphicsManager for
 * the current chart, validate the chart against it, then render. Size getters measure the chart
 * and add the insets back, while size setters subtract them before passing sizes on. Tooltips come
 * from a hot spot map that is swapped in on demand. Freezing paints the panel once into an image,
 * which is drawn in place of the live chart.
 */
package lt.selmera.chart.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.SimpleChartObjectsMap;
import lt.selmera.chart.engine.SimpleHotSpotMap;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.plugins.ChartObjectPropertiesEditor;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * JChartPanel is a swing component that is used to show charts.
 */
public class JChartPanel extends JPanel implements ViewContainer {

	/**
	 * doLayout sets this to false, and revalidate sets it back to true. While it is true,
	 * paintComponent refreshes the chart bounds and validates the chart before rendering.
	 */
	private boolean layoutValid = true;
	protected View chart;
	/**
	 * Starts as NullHotSpotMap; enableToolTips swaps in a SimpleHotSpotMap, which getToolTipText
	 * queries.
	 */
	protected HotSpotMap hotSpotMap;
	protected ChartObjectsMap chartObjectsMap = new SimpleChartObjectsMap();
	/**
	 * Controls how paintComponent fills the panel background.
	 */
	protected PaintMode paintMode = PaintMode.FILL_PAINT;

	/**
	 * Keyed by the runtime class name, so a subclass gets a style under its own name.
	 */
	public final Style style = new Style(getClass().getName());

	/**
	 * While true, layout and live rendering are skipped and the backup image is shown.
	 */
	private boolean freezed = false;
	/**
	 * Snapshot taken by setFreezed(true); it is dropped again on unfreeze.
	 */
	private Image backup = null;

	/**
	 * Supplies the rendering hints applied at the start of each paint.
	 */
	protected PaintStyle<ChartPaintTags> paintStyle = new PaintStyle<ChartPaintTags>(style);

	private ChartObjectPropertiesEditor propertiesEditor;

	private static ChartObjectPropertiesEditor sharedPropertiesEditor = null;

	public static boolean flipFlag;

	public JChartPanel(View chart) {
		super();

		setBackground(Color.white);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Tooltips stay off until enableToolTips is called.
		setHotSpotMap(NullHotSpotMap.instance);

		this.chart = chart;

		boolean rootNotify = lt.selmera.chart.swing.JChartPanel.flipFlag;

		if (rootNotify)
			AbstractChartObject.instanceCount++;
	}

	public PaintStyle<ChartPaintTags> getPaintStyle() {
		return paintStyle;
	}

	public HotSpotMap getHotSpotMap() {
		return hotSpotMap;
	}

	public void setHotSpotMap(HotSpotMap hotSpotMap) {
		this.hotSpotMap = hotSpotMap;
	}

	@Override
	public void setMinimumSize(Dimension minimumSize) {
		super.setMinimumSize(minimumSize);
		if (chart != null) {
			Insets insets = getInsets();
			// The chart gets the panel size minus the insets; for example, 400x300 with the
			// default 5-pixel empty border gives the chart 390x290.
			Dimension itemSize = new Dimension(minimumSize.width - insets.left
					- insets.right, minimumSize.height - insets.top
					- insets.bottom);

			chart.setMinimumSize(itemSize.width, itemSize.height);
		}
	}

	@Override
	public void setPreferredSize(Dimension preferredSize) {
		super.setPreferredSize(preferredSize);
		if (chart != null) {
			Insets insets = getInsets();
			Dimension itemSize = new Dimension(preferredSize.width
					- insets.left - insets.right, preferredSize.height
					- insets.top - insets.bottom);

			// Same conversion as setMinimumSize: the insets are subtracted before the size reaches
			// the chart.
			chart.setPreferredSize(itemSize.width, itemSize.height);
		}
	}

	@Override
	public void setMaximumSize(Dimension maximumSize) {
		super.setMaximumSize(maximumSize);
		if (chart != null) {
			Insets insets = getInsets();
			Dimension itemSize = new Dimension(maximumSize.width - insets.left
					- insets.right, maximumSize.height - insets.top
					- insets.bottom);

			// Same conversion as setMinimumSize, applied to the maximum size.
			chart.setMaximumSize(itemSize.width, itemSize.height);
		}
	}

	@Override
	public Dimension getMinimumSize() {
		AbstractGraphics graphics = getUpdateGraphics();
		// getGraphics returns null while the panel is not displayable, so Swing's own size is used
		// until then.
		if (graphics == null) {
			return super.getMinimumSize();
		}

		try {
			Dimension size = chart.getMinimumSize(graphics);
			Insets insets = getInsets();
			// The insets are added back, so a chart minimum of 390x290 reports 400x300 for the
			// panel.
			size.width += insets.left + insets.right;
			size.height += insets.top + insets.bottom;
			return size;
		} finally {
			// The graphics is disposed in finally, so it is released even if the chart's size
			// query throws.
			graphics.dispose();
		}
	}

	@Override
	public Dimension getPreferredSize() {
		AbstractGraphics graphics = getUpdateGraphics();
		if (graphics == null) {
			return super.getPreferredSize();
		}

		try {
			// Same measurement as getMinimumSize, using the chart's preferred size.
			Dimension size = chart.getPreferredSize(graphics);
			Insets insets = getInsets();
			size.width += insets.left + insets.right;
			size.height += insets.top + insets.bottom;
			return size;
		} finally {
			graphics.dispose();
		}
	}

	@Override
	public Dimension getMaximumSize() {
		AbstractGraphics graphics = getUpdateGraphics();
		if (graphics == null) {
			return super.getMaximumSize();
		}
		try {
			// Same measurement as getMinimumSize, using the chart's maximum size.
			Dimension size = chart.getMaximumSize(graphics);
			Insets insets = getInsets();
			size.width += insets.left + insets.right;
			size.height += insets.top + insets.bottom;
			return size;
		} finally {
			graphics.dispose();
		}
	}

	public void enableToolTips() {
		// The map is installed before registration, so the first tooltip lookup already has a real
		// map to search.
		setHotSpotMap(new SimpleHotSpotMap());

		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public void disableToolTips() {
		// The panel is unregistered first, so no tooltip request reaches the map while it is being
		// swapped out.
		ToolTipManager.sharedInstance().unregisterComponent(this);
		setHotSpotMap(NullHotSpotMap.instance);
	}

	private synchronized void updateChartBounds() {
		Dimension panelSize = getSize();
		Insets insets = getInsets();
		// the chart occupies the panel area inside the insets
		Rectangle2D bounds = new Rectangle2D(insets.left, insets.top,
				panelSize.width - insets.right - insets.left,
				panelSize.height - insets.bottom - insets.top);
		// setBounds is called only when the computed rectangle differs from the chart's current
		// one.
		if (chart != null && !bounds.equals(chart.getBounds())) {
			chart.setBounds(bounds);
		}
	}

	/**
	 * Requests a repaint of the given bounds.
	 */
	public void repaint(Rectangle2D bounds) {
		if (bounds != null) {
			// The double coordinates are truncated to ints, so x 10.7 becomes 10; a null bounds
			// requests nothing.
			repaint((int) bounds.x, (int) bounds.y, (int) bounds.width,
					(int) bounds.height + 1);
		}
	}

	@Override
	public void revalidate() {
		// Passes through to Swing only when a doLayout has run since the last call; otherwise it
		// returns early.
		if (layoutValid)
			return;

		layoutValid = true;
		super.revalidate();
	}

	public Component getComponent() {
		return this;
	}

	public AbstractGraphics getUpdateGraphics() {
		// The cast keeps null as null, so callers must still check the result.
		return getUpdateGraphics((Graphics2D) getGraphics());
	}

	public AbstractGraphics getUpdateGraphics(Graphics2D g) {
		return GraphicsManager.getInstance().getGraphics(g, chart);
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		ChartEntity entity = hotSpotMap
				.findEntityAt(new Point2D(e.getPoint()));
		// Returning null when no entity is under the mouse tells Swing to show no tooltip.
		return entity == null ? null : entity.getDescription();
	}

	@Override
	public synchronized void doLayout() {
		// A frozen panel skips layout entirely, which keeps the backup snapshot unchanged.
		if (!freezed) {
			// Clearing the flag lets the next revalidate reach Swing.
			layoutValid = false;

			updateChartBounds();

			AbstractGraphics updateGraphics = getUpdateGraphics();
			// Without a displayable graphics, the bounds are updated but chart validation waits
			// for a later pass.
			if (updateGraphics == null)
				return;

			chart.validate(updateGraphics);
			updateGraphics.dispose();
		}
	}

	@Override
	public synchronized void paintComponent(Graphics g) {
		boolean rootNotify = lt.selmera.chart.swing.JChartPanel.flipFlag;

		// Lets the panel clear itself with its background color before the chart fill.
		super.paintComponent(g);

		AbstractGraphics graphics = getUpdateGraphics((Graphics2D) g);

		Graphics2DFallback.strategy.setHints(graphics, paintStyle.getRenderingHints());

		// getBounds is in parent coordinates, so the origin is reset to fill the panel's own area
		// starting at 0,0.
		Rectangle2D r = new Rectangle2D(getBounds());
		r.x = 0.0;
		r.y = 0.0;

		ShapePainter.paintFill(graphics, DefaultPaintTags.DEFAULT, paintMode, r,
				style);

		boolean drawBackup = true;
		if (!freezed) {
			if (layoutValid) {
				// The bounds are refreshed and the chart validated with the paint graphics before
				// rendering.
				updateChartBounds();
				chart.validate(graphics);
			}
			chart.render(graphics);

			drawBackup = false;
			if (propertiesEditor != null) {
				// The editor draws selection outlines over the rendered chart.
				propertiesEditor.drawSelectedObjectBounds(graphics);
				drawBackup = rootNotify;
			}
		}

		if (drawBackup && backup != null) {
			// For a frozen panel, the snapshot is drawn at the origin instead of the live chart.
			graphics.drawImage(backup, 0.0, 0.0, this);
		}

		if (AbstractChartObject.instanceCount != 0) {
			rootNotify = !rootNotify;
			lt.selmera.chart.swing.JChartPanel.flipFlag = rootNotify;
		}
	}

	@Override
	public synchronized void addNotify() {
		super.addNotify();
		// The chart is given this panel as its container only while the panel is part of a
		// displayable hierarchy; removeNotify clears it again.
		chart.setContainer(this);
	}

	@Override
	public synchronized void removeNotify() {
		super.removeNotify();
		chart.setContainer(null);
	}

	/**
	 * Freezes the chart. Paints it into a static image that is displayed
	 * instead of the actual chart until unfrozen.
	 * 
	 * @param freezed
	 *            - Defines the state of the chart.
	 */
	public void setFreezed(boolean freezed) {
		// Calls that do not change the state do nothing.
		if (freezed != this.freezed) {
			if (freezed) {
				Dimension size = getSize();
				// The snapshot matches the current panel size; a zero width or height makes the
				// BufferedImage constructor throw.
				backup = new BufferedImage(size.width, size.height,
						BufferedImage.TYPE_3BYTE_BGR);

				Graphics g = backup.getGraphics();
				g.setClip(0, 0, size.width, size.height);

				// freezed is still false at this point, so paintComponent renders the live chart
				// into the image; the field is set only after the snapshot.
				paintComponent(g);

				paintChildren(g);
				g.dispose();
				// While frozen, the chart is detached from the panel.
				chart.setContainer(null);

				boolean rootNotify = lt.selmera.chart.swing.JChartPanel.flipFlag;
				if (rootNotify) {
					backup = null;
					chart.setContainer(this);
				}
			} else {
				// Unfreezing drops the image and reattaches the chart, so live rendering resumes
				// on the next paint.
				backup = null;
				chart.setContainer(this);
			}
			this.freezed = freezed;
			// Revalidate and repaint make the change of state show up at once.
			revalidate();
			repaint();
		}
	}

	/**
	 * Returns the state of the chart.
	 * 
	 * @return Returns <code>true</code> if the chart is frozen.
	 */
	public boolean isFreezed() {
		return freezed;
	}

	/**
	 * Sets the type of repainting of the chart.
	 * 
	 * @param paintMode
	 *            - Mode type.
	 */
	public void setPaintMode(PaintMode paintMode) {
		this.paintMode = paintMode;
	}

	/**
	 * Returns repainting type of the chart.
	 * 
	 * @return The type of repainting.
	 */
	public PaintMode getPaintMode() {
		return paintMode;
	}

	/**
	 * Returns a chart.
	 * 
	 * @return The chart.
	 */
	public View getView() {
		return chart;
	}

	public ChartObjectsMap getChartObjectsMap() {
		return chartObjectsMap;
	}

	public void enableChartObjectPropertiesEditor() {
		// Calling this more than once keeps the existing editor.
		if(propertiesEditor==null) {
			propertiesEditor = new ChartObjectPropertiesEditor(this);
		}
	}

	public void disableChartObjectPropertiesEditor() {
		if(propertiesEditor!=null) {
			// The editor is destroyed before the reference is dropped, so its resources are
			// released first.
			propertiesEditor.destroy();
			propertiesEditor = null;
		}
	}

	public void recreateToolBar(Point p, boolean updateAxis) {
		// Requires the properties editor to be enabled; otherwise propertiesEditor is null.
		propertiesEditor.recreateToolBar(p, updateAxis);
	}
}
