/*
 * An AWT panel that shows a View chart inside fixed 5-pixel insets and paints it through an
 * offscreen image. When the panel size changes, updateChartBounds moves the chart and drops the
 * image; paint then recreates it, paintBuffer renders the chart into it and copies it to the
 * screen at the chart's origin. The needsLayout flag tracks pending layout: revalidate sets it,
 * and paint, validate and doLayout clear it. addNotify and removeNotify attach the panel to the
 * chart as its container and detach it, and custom serialization carries the transient image.
 */
package lt.selmera.chart.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.util.BufferedImageWrapper;
import lt.selmera.math.geom.Rectangle2D;

public class ChartCanvas extends Panel implements ViewContainer {

	protected Dimension currentChartSize = new Dimension();
	protected HotSpotMap hotSpotMap;
	protected ChartObjectsMap chartObjectsMap;
	protected View chart;
	protected transient Image buffer;
	/**
	 * Starts true so the first paint validates the chart before rendering it.
	 */
	private boolean needsLayout = true;
	public static boolean debugEnabled = false;
	
	public ChartCanvas(View chart) {
		boolean markerDebug = ChartCanvas.debugEnabled;
		
		setBackground(Color.white);
		hotSpotMap = NullHotSpotMap.instance;
		chartObjectsMap = NullChartObjectsMap.getInstance();
		this.chart = chart;

		if (markerDebug)
			++AbstractChartObject.debugCounter;		
	}

	public HotSpotMap getHotSpotMap() {
		return hotSpotMap;
	}
	
	public void setHotSpotMap(HotSpotMap hotSpotMap) {
		this.hotSpotMap = hotSpotMap;
	}
	
	public ChartObjectsMap getChartObjectsMap() {
		return chartObjectsMap;
	}
	
	public void setChartObjectsMap(ChartObjectsMap map) {
		this.chartObjectsMap = map;
	}
	
	public Insets getInsets() {
		return new Insets(5, 5, 5, 5);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Asks the chart for its size using the panel's own graphics and adds the insets, e.g. a
	 * 200x100 chart gives 210x110; when no wrapped graphics is available the AWT default is
	 * returned.
	 */
	public Dimension getPreferredSize() {
		AbstractGraphics g = getUpdateGraphics();
		if (g == null)
			return super.getPreferredSize();

		try {
			Dimension preferredSize = chart.getPreferredSize(g);

			Insets insets = getInsets();

			preferredSize.width += insets.left + insets.right;
			preferredSize.height += insets.top + insets.bottom;

			return preferredSize;
		} finally {
			// Disposed in finally so the graphics is released even if the chart throws.
			g.dispose();
		}
	}

	/**
	 * The chart area is the panel minus the insets, e.g. 300x200 gives (5,5,290,190); chart bounds
	 * are reset and the buffer dropped only when the size differs from the last recorded one.
	 */
	private synchronized void updateChartBounds() {
		Dimension size = getSize();
		Insets insets = getInsets();

		Rectangle2D bounds = new Rectangle2D(insets.left, insets.top, size.width
				- insets.right - insets.left, size.height - insets.bottom
				- insets.top);

		if (!size.equals(currentChartSize)) {
			currentChartSize = size;
			chart.setBounds(bounds);
			buffer = null;
		}
	}
	
	public void repaint(Rectangle2D r) {
		// Double coordinates are truncated to int, and a null rectangle is ignored.
		if(r != null) repaint((int) r.x, (int) r.y, (int) r.width, (int) r.height);
	}

	public void revalidate() {
		// While a layout is already pending, repeated calls do not invalidate or repaint again.
		if (needsLayout) return;
		
		needsLayout = true;

		invalidate();
		repaint();
	}

	public Component getComponent() {
		return this;
	}

	public AbstractGraphics getUpdateGraphics() {
		return wrapGraphics((Graphics2D) getGraphics());
	}

	private AbstractGraphics wrapGraphics(Graphics2D g) {
		return GraphicsManager.getInstance().getGraphics(g, this.chart);
	}

	/**
	 * Calls paint directly, skipping AWT's background clear, since paintBuffer fills the clip area
	 * itself.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public synchronized void validate() {
		super.validate();

		updateChartBounds();

		// Until a buffer exists nothing is validated here and needsLayout keeps its value.
		Graphics bufferGraphics = getBufferGraphics();
		if (bufferGraphics == null)
			return;

		AbstractGraphics g = wrapGraphics((Graphics2D) bufferGraphics);

		chart.validate(g);
		
		g.dispose();
		needsLayout = false;
	}

	public void paint(Graphics g) {
		boolean markerDebug = ChartCanvas.debugEnabled;
		super.paint(g);

			// The first paint, or one after revalidate, lays the chart out with the screen
			// graphics before any buffer is made.
			if (needsLayout) {
				updateChartBounds();
	
				AbstractGraphics abstractGraphics = wrapGraphics((Graphics2D) g);
				chart.validate(abstractGraphics);
				needsLayout = false;	
			}

			// Created lazily, because updateChartBounds drops the buffer on every size change.
			if (buffer == null) buffer = createBuffer();
	
			paintBuffer(g);
			
			if (AbstractChartObject.debugCounter != 0) ChartCanvas.debugEnabled = !markerDebug;
		}

	public synchronized void doLayout() {
		// Cleared before the early return below, so a missing graphics still counts as laid out.
		needsLayout = false;

		updateChartBounds();

		AbstractGraphics g = getUpdateGraphics();
		if (g == null)
			return;

		chart.validate(g);
		
		g.dispose();
	}

	/**
	 * Returns null when there is no buffer, which makes validate and paintBuffer skip their work.
	 */
	private Graphics getBufferGraphics() {
		if (buffer == null)
			return null;

		Rectangle2D bounds = chart.getBounds();

		Graphics graphics = buffer.getGraphics();
		// Shifts the origin by the chart's negative offset so chart coordinates such as (5,5) land
		// on buffer pixel (0,0).
		wrapGraphics((Graphics2D) graphics).translate(-bounds.x, -bounds.y);

		return graphics;
	}

	private final synchronized void paintBuffer(Graphics g) {
		Graphics bufferGraphics = getBufferGraphics();
		if (bufferGraphics == null)
			return;

		AbstractGraphics abstractGraphics = wrapGraphics((Graphics2D) bufferGraphics);

		// The buffer graphics is translated by the chart origin, so the component clip can be used
		// directly in chart coordinates.
		java.awt.Rectangle clip = g.getClipBounds();

		abstractGraphics.setColor(getBackground());
		abstractGraphics.clip(new Rectangle2D(clip.x, clip.y, clip.width,
				clip.height));
		abstractGraphics.fill(new Rectangle2D(clip.x, clip.y, clip.width,
				clip.height));
		abstractGraphics.setColor(Color.black);

		chart.render(abstractGraphics);
		
		abstractGraphics.dispose();

		Rectangle2D r = chart.getBounds();
		
		// Copies the image back at the chart origin, inside the insets.
		g.drawImage(buffer, (int) r.x, (int) r.y, null);
	}

	public synchronized void addNotify() {
		super.addNotify();

		this.chart.setContainer(this);
	}

	public synchronized void removeNotify() {
		super.removeNotify();
		this.chart.setContainer(null);
	}

	/**
	 * Sized to the same inset area that updateChartBounds gives the chart, so buffer and chart
	 * bounds match.
	 */
	private Image createBuffer() {
		Dimension size = getSize();
		Insets insets = getInsets();
		Rectangle rect = new Rectangle(insets.left, insets.top, size.width - insets.right - insets.left, 
				size.height - insets.bottom - insets.top);
		return createImage(rect.width, rect.height);
	}

	/**
	 * The buffer is transient, so it is written after the default fields inside a
	 * BufferedImageWrapper, and readObject reads it back in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		
		out.writeObject(new BufferedImageWrapper(buffer));
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		BufferedImageWrapper bufferedImageWrapper = (BufferedImageWrapper) in.readObject();
		buffer = bufferedImageWrapper.getImage();
	}
}
