/*
 * Shows a JChartPanel in a visible JFrame and runs every piece of Swing work on the event thread
 * through edt, which blocks the caller and rethrows the task's exception there. Input is made of
 * synthetic MouseEvents dispatched straight to the panel, and texts repaints the panel into a
 * Batik SVG document to read back the strings drawn. The constructor shows and paints the window,
 * then tests call send, drag, click, paint and texts, and finally close, which disposes the frame.
 */
package lt.selmera.chart.plugins;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;

import lt.selmera.chart.engine.View;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.math.geom.Point2D;

/** A view in a {@link JChartPanel} inside a window, driven by mouse events sent to the panel (needs a display). */
class PanelDriver {

    /**
     * Like Runnable, but it may throw checked exceptions, so a test can pass them to edt.
     */
    interface Task {
        void run() throws Exception;
    }

    final JChartPanel panel;
    final JFrame frame = new JFrame();

    /**
     * invokeAndWait blocks until the task has run; the exception goes through a one-element array
     * because the lambda cannot assign a local, and it is rethrown on the calling thread.
     * invokeAndWait throws an Error when called on the event thread itself, so edt must be called
     * from elsewhere.
     */
    static void edt(Task task) throws Exception {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) throw failure[0];
    }

    /**
     * The frame is shown and painted before the constructor returns, so the panel has its size
     * when the first event is sent.
     */
    PanelDriver(View view, int width, int height, boolean toolTips) throws Exception {
        panel = new JChartPanel(view);
        if (toolTips) panel.enableToolTips();
        edt(() -> {
            frame.getContentPane().add(panel);
            frame.setSize(width, height);
            frame.setVisible(true);
        });
        paint();
    }

    /** Lays the window out, lets the events that follow run, then paints the panel. */
    void paint() throws Exception {
        edt(frame::validate);
        edt(() -> panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight()));
    }

    void send(int id, Point2D p, int modifiers, int clicks) throws Exception {
        // Button 3 wins over button 1 and both the old and the DOWN masks count; with neither set,
        // as for a plain move, the event carries NOBUTTON.
        int button = (modifiers & (InputEvent.BUTTON3_MASK | InputEvent.BUTTON3_DOWN_MASK)) != 0 ? MouseEvent.BUTTON3
                : (modifiers & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON1_DOWN_MASK)) != 0 ? MouseEvent.BUTTON1
                : MouseEvent.NOBUTTON;
        // Coordinates are rounded to the nearest pixel; the event is dispatched directly, so it
        // does not pass through the system event queue.
        edt(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), modifiers,
                (int) Math.round(p.x), (int) Math.round(p.y), clicks, false, button)));
    }

    /**
     * A single drag step to the end point, with a click count of 1 throughout.
     */
    void drag(Point2D from, Point2D to, int modifiers) throws Exception {
        send(MouseEvent.MOUSE_PRESSED, from, modifiers, 1);
        send(MouseEvent.MOUSE_DRAGGED, to, modifiers, 1);
        send(MouseEvent.MOUSE_RELEASED, to, modifiers, 1);
    }

    /**
     * Sends the pressed, released and clicked events in the order AWT produces them, each with the
     * same click count, for example 2 for a double click.
     */
    void click(Point2D p, int modifiers, int clicks) throws Exception {
        send(MouseEvent.MOUSE_PRESSED, p, modifiers, clicks);
        send(MouseEvent.MOUSE_RELEASED, p, modifiers, clicks);
        send(MouseEvent.MOUSE_CLICKED, p, modifiers, clicks);
    }

    /** Paints the panel into an SVG document and returns the texts drawn, in painting order. */
    List<String> texts() throws Exception {
        StringWriter out = new StringWriter();
        edt(() -> {
            SVGGraphics2D g = new SVGGraphics2D(GenericDOMImplementation.getDOMImplementation()
                    .createDocument("http://www.w3.org/2000/svg", "svg", null));
            panel.paint(g);
            // With false, Batik writes styling as attributes rather than CSS.
            g.stream(out, false);
        });
        List<String> texts = new ArrayList<>();
        // Only text written directly inside a text element is captured; text with nested elements
        // does not match, and XML entities stay as written.
        Matcher m = Pattern.compile("<text[^>]*>([^<]*)</text").matcher(out.toString());
        while (m.find()) texts.add(m.group(1).trim());
        return texts;
    }

    void close() throws Exception {
        edt(frame::dispose);
    }
}
