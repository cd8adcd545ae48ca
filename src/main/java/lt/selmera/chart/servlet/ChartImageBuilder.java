/*
 * Renders a View into an off-screen ARGB image and acts as the view's container, so the view draws
 * through graphics taken from that image. The image is made lazily by ensureImage, which also sets
 * the chart's bounds to the image size minus the insets. setSize and setInsets drop the current
 * image, so the next render rebuilds it with new bounds. There is no live component, so repaint,
 * revalidate and mouse-listener calls do nothing. The expected order is construct, setSize,
 * render, getImage, then cleanup.
 */
package lt.selmera.chart.servlet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.math.geom.Rectangle2D;

public class ChartImageBuilder implements ViewContainer {
    /**
     * One factory is shared by every builder, and every image it makes is a BufferedImage of type
     * TYPE_INT_ARGB.
     */
    private static final ImageFactory imageFactory = new BufferedImageFactory();

    protected View chart;
    /**
     * This default 100x100 is used when setSize is never called.
     */
    protected Dimension size = new Dimension(100, 100);

    protected Color background = Color.white;
    protected Insets insets = new Insets(5, 5, 5, 5);

    /**
     * Null-object defaults let callers read a usable map without first setting one.
     */
    protected HotSpotMap hotSpotMap = NullHotSpotMap.instance;
    protected ChartObjectsMap chartObjectsMap = NullChartObjectsMap.getInstance();
    protected Image image;

    private boolean cleanupOnFinalize;

    /**
     * Registering as the container routes the chart's requests for update graphics back to this
     * builder.
     */
    public ChartImageBuilder(View chart) {
        this.chart = chart;
        chart.setContainer(this);
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Color getBackground() {
        return background;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
        // Clearing the image makes ensureImage recompute the chart bounds and allocate a new image
        // on the next use.
        image = null;
    }

    public Insets getInsets() {
        return insets;
    }

    public void setSize(Dimension size) {
        this.size = size;
        image = null;
    }

    /**
     * This is synchronized so two callers cannot both see a null image and create two. For
     * example, size 400x300 with insets of 5 gives chart bounds (5, 5, 390, 290) inside a 400x300
     * image.
     */
    private synchronized void ensureImage() {
        if (null == image) {
            chart.setBounds(new Rectangle2D(insets.left, insets.top, size.width - insets.right - insets.left, size.height - insets.bottom - insets.top));
            image = imageFactory.create(size.width, size.height);
        }
    }

    @Override
    public Component getComponent() {
        // No AWT component backs this container, so null is returned.
        return null;
    }

    /**
     * Returns graphics for drawing onto the image, creating the image if needed.
     */
    @Override
    public AbstractGraphics getUpdateGraphics() {
        ensureImage();
        // Each call wraps a fresh Graphics2D from the image, which the caller must dispose, as
        // render does.
        return GraphicsManager.getInstance().getGraphics((Graphics2D) image.getGraphics(), chart);
    }

    /**
     * Render chart onto image
     */
    public synchronized void render() {
        AbstractGraphics gr = getUpdateGraphics();
        gr.setColor(background);
        // The fill covers the whole image, inset margins included, so the margins take the
        // background colour.
        gr.fill(new Rectangle2D(0.0, 0.0, size.width, size.height));
        // Validation runs before rendering so the chart lays itself out against the same graphics
        // it then draws on.
        chart.validate(gr);
        chart.render(gr);
        gr.dispose();
    }

    public Image getImage() {
        // This is null until render or getUpdateGraphics runs, and again after setSize, setInsets
        // or cleanup.
        return image;
    }

    @Override
    public void repaint(Rectangle2D bounds) {

    }

    @Override
    public void revalidate() {

    }

    // A rendered image receives no mouse input, so listeners are ignored.
    public void addMouseListener(MouseListener l) {

    }

    public void removeMouseListener(MouseListener l) {

    }

    public void addMouseMotionListener(MouseMotionListener l) {

    }

    public void removeMouseMotionListener(MouseMotionListener l) {

    }

    public void addMouseWheelListener(MouseWheelListener listener) {

    }

    public void removeMouseWheelListener(MouseWheelListener listener) {

    }

    public HotSpotMap getHotSpotMap() {
        return hotSpotMap;
    }

    public void setHotSpotMap(HotSpotMap hotspotMap) {
        this.hotSpotMap = hotspotMap;
    }

    public ChartObjectsMap getChartObjectsMap() {
        return chartObjectsMap;
    }

    public void setChartObjectsMap(ChartObjectsMap objectsMap) {
        this.chartObjectsMap = objectsMap;
    }

    /**
     * This detaches the chart and nulls every field, so the builder cannot render again. Read the
     * image with getImage before calling this.
     */
    public void cleanup() {
        background = null;
        chart.setContainer(null);
        chart = null;
        hotSpotMap = null;
        chartObjectsMap = null;
        image = null;
        insets = null;
        size = null;
        cleanupOnFinalize = false;
    }

    @Override
    protected void finalize() throws Throwable {
        if (cleanupOnFinalize) {
            cleanup();
        }
    }

    private interface ImageFactory {
        Image create(int width, int height);
    }

    private final static class BufferedImageFactory implements ImageFactory {
        @Override
        public Image create(int width, int height) {
            return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
    }
    public static int counter =0; 

}
