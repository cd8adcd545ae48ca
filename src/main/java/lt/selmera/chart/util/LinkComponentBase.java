package lt.selmera.chart.util;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;

/**
 * The base class providing the common functionality for link components such
 * as LinkLabel.
 */
public abstract class LinkComponentBase extends Canvas {

    private static final String windowsOsName = "Windows";

    private static final String rundllCommand = "rundll32";

    private static final String fileProtocolHandlerArgs = "url.dll,FileProtocolHandler";

    private static final String netscapeCommand = "netscape";

    private static final String remoteOpenUrlArgs = "-remote openURL";

    protected String frame;

    protected Color compColor;

    protected transient Image compImage;

    protected transient Graphics compImageGraphics;

    /**
     * The height of the border.
     */
    protected int bevel = 2;

    /**
     * The URL class holding the location to which the user is taken when they
     * click on this component.
     */
    protected URL linkURL;

    /**
     * Applet context into which this applet is running. Used to display
     * documents in the browser window.
     */
    protected transient AppletContext context;

    String actionCommand;

    ActionListener actionListener;

    /**
     * Reference to mouse events listener class. Used only in addNotify() and
     * removeNotify() methods.
     */
    private MouseEvents mouseEvents;

    protected transient boolean isAdded;

    /**
     * Flag indicating whether the mouse has been pressed within this
     * component's area. Used to manage selections, so that a mousePressed
     * event initiated inside the buttons area and dragged outside of the area
     * will not be taken as an actionPerformed event.
     */
    protected transient boolean pressed = false;

    /**
     * Flag indicating whether the link's URL should be shown in the browser's
     * status bar.
     */
    protected boolean showURLStatus = true;

    /**
     * If this is true then the mouse is currenty over this component
     */
    private boolean mouseOver = false;

    /**
     * Creates a LinkComponentBase with default values
     */
    protected LinkComponentBase() {
        super();
        isAdded = true;
        setComponentColor(SystemColor.control);
    }

    /**
     * Turns ON/OFF the showing of the link-related URL in the browser's status
     * bar. By default, the URL is shown in the status bar.
     *
     * @param turnOn <code>true</code> if the URL to be shown in the status
     *            bar
     */
    public void setShowURLInStatus(boolean turnOn) {
        if (showURLStatus != turnOn)
            showURLStatus = turnOn;
    }

    /**
     * Retrieves the state that defines whether to show the URL in the
     * browser's status bar during the mouse over & out events on this
     * component's area.
     *
     * @return <code>true</code> if this URL must be shown in the browser's
     *         status bar
     */
    public boolean isShowURLInStatus() {
        return showURLStatus;
    }

    /**
     * Set the color used to draw the component. By default this is the
     * system's color <code>SystemColor.control</code>.
     *
     * @param compColor the color to be used to draw this component.
     */
    public void setComponentColor(Color compColor) {
        this.compColor = compColor;
        repaint();
    }

    /**
     * Get the color used to draw the component.
     *
     * @return the color that component is drawn with.
     */
    public Color getComponentColor() {
        return compColor;
    }

    /**
     * Sets the URL to which this component links
     *
     * @param linkURL the java.awt.URL to which this component links on
     *            activate.
     */
    public void setLinkURL(URL linkURL) {
        this.linkURL = linkURL;
    }

    /**
     * Gets the URL to which this component links
     *
     * @return a java.net.URL to which this component links.
     */
    public URL getLinkURL() {
        return linkURL;
    }

    /**
     * Sets the name of the frame to which the URL link will be directed
     *
     * @param frame the frame name to which the URL link will be directed
     */
    public void setFrameName(String frame) {
        this.frame = frame;
    }

    /**
     * Gets the name of the frame to which the URL link will be directed
     *
     * @return the frame name to which the URL link will be directed
     */
    public String getFrameName() {
        return frame;
    }

    /**
     * Set the height of the border bevel. This is the width and height of the
     * border in pixels. If the value is zero then no border is drawn.
     *
     * @param bevelHeight the height of the border bevel
     */
    public void setBevelHeight(int bevelHeight) {
        if (bevel != bevelHeight) {
            bevel = bevelHeight;
            repaint();
        }
    }

    /**
     * Get the height of the border bevel.
     *
     * @return the current height of the border bevel
     */
    public int getBevelHeight() {
        return bevel;
    }

    /**
     * Gets the preferred dimensions of this component.
     *
     * @return a dimension representing the size required to hold the
     *         component with it's current bevel value.
     */
    public Dimension getPreferredSize() {
        return new Dimension(2 * (bevel + 1), 2 * (bevel + 1));
    }

    /**
     * Finds the Applet context and inits the context variable.
     */
    public void validate() {
        int thisFlag = ShapePainter.flag;
        if (context == null) {
            Container parent = this.getParent();
            while (parent != null) {
                if ((parent instanceof java.applet.Applet)) {
                    setAppletContext(((java.applet.Applet) parent).getAppletContext());
                    break;
                }
                parent = parent.getParent();
                if (thisFlag != 0)
                    break;
            }
        }
    }

    /**
     * Registers the MouseListener. So this button can handles its own events.
     */
    public synchronized void addNotify() {
        int thisFlag = ShapePainter.flag;
        if (mouseEvents == null) {
            mouseEvents = new MouseEvents();
            addMouseListener(mouseEvents);
        }
        super.addNotify();
        this.isAdded = true;

        if (context == null) {
            Container parent = this.getParent();
            while (parent != null) {
                if ((parent instanceof java.applet.Applet)) {
                    setAppletContext(((java.applet.Applet) parent).getAppletContext());
                    break;
                }
                parent = parent.getParent();
                if (thisFlag != 0)
                    break;
            }
        }
    }

    /**
     * Unregisters the listeners added in addNotify. If it does not do that
     * than this component never will be GCed properly.
     */
    public synchronized void removeNotify() {
        if (mouseEvents != null) {
            removeMouseListener(mouseEvents);
            mouseEvents = null;
        }
        super.removeNotify();
        this.isAdded = false;
    }

    /**
     * Gets the minimum dimensions of this component. This calls the
     * getPreferredSize() method to determine the size.
     *
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Method which sets handler action command name. If it's not set then
     * action event reference is <code>null</code>.
     *
     * @param actionCommand New action command.
     * @see java.awt.AWTEvent
     */
    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }


    /**
     * Method which get current action command name.
     *
     * @return Current action command.
     * @see java.awt.AWTEvent
     */
    public String getActionCommand() {
        return actionCommand;
    }

    /**
     * Method which verifies if mouse cursor is over the component.
     *
     * @return true if mouse over the component false otherwise
     */
    public boolean isMouseOver() {
        return mouseOver;
    }

    public synchronized void addActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    protected void sourceActionEvent() {
        if (actionListener != null) {
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
        }
    }

    protected void setAppletContext(AppletContext context) {
        this.context = context;
    }

    /**
     * Opens the link to the URL if it was set.
     */
    protected void linkToURL() {
        if ((context != null) && (linkURL != null)) {
            if ((frame == null) || (frame.length() == 0)) {
                context.showDocument(linkURL);
            } else {
                context.showDocument(linkURL, frame);
            }
        }

        // without an applet context, open the URL through the system:
        // rundll32 on Windows, netscape elsewhere
        if ((context == null) && (linkURL != null)) {
            boolean isWindows = isWindows();
            String url = linkURL.toString();
            String cmd = null;
            try {
                if (isWindows) {
                    cmd = rundllCommand + " " + fileProtocolHandlerArgs + " " + url;
                    Runtime.getRuntime().exec(new String[] {rundllCommand, fileProtocolHandlerArgs, url});
                } else {
                    cmd = netscapeCommand + " " + remoteOpenUrlArgs + '(' + url + ')';
                    Process p = Runtime.getRuntime().exec(
                            new String[] {netscapeCommand, "-remote", "openURL(" + url + ')'});

                    try {
                        // if the remote command fails, start a new browser instance
                        if (p.waitFor() != 0) {
                            cmd = netscapeCommand + " " + url;
                            Runtime.getRuntime().exec(new String[] {netscapeCommand, url});
                        }
                    } catch (InterruptedException x) {
                        System.err.println("Error bringing up browser, cmd='" + cmd + "'");
                        System.err.println("Caught: " + x);
                    }
                }
            } catch (IOException x) {
                // couldn't exec browser
                System.err.println("Could not invoke browser, command=" + cmd);
                System.err.println("Caught: " + x);
            }
        }
    }

    private static boolean isWindows() {
        boolean isWindows = false;
        String os = System.getProperty("os.name");
        if ((os != null) && os.startsWith(windowsOsName))
            isWindows = true;
        return isWindows;
    }

    /**
     * Overridden update method of <code>Canvas</code> to avoid flickering
     */
    @Override
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Overridden paint method of <code>Canvas</code>. Responsible for
     * rendering the canvas.
     */
    public void paint(Graphics g) {
        Dimension size = getSize();
        if (size.width > 0 && size.height > 0) {
            updateComponentImage();
            g.drawImage(compImage, 0, 0, this);
        }
    }

    /**
     * Method which updating the compImage by replacing with the new one if
     * bounds have changed. The backed graphics variable is also updated to the
     * proper one from the current image.
     */
    protected void updateComponentImage() {
        Dimension size = getSize();
        int w = size.width;
        int h = size.height;
        compImage = null;
        if (isComponnetImageInvalid()) {
            compImage = createImage(w, h);
            try {
                MediaTracker mTrack = new MediaTracker(this);
                mTrack.addImage(compImage, 0);
                mTrack.waitForID(0);
            } catch (InterruptedException e) {
            }
        }
        if (compImageGraphics != null) {
            compImageGraphics.dispose();
        }
        compImageGraphics = compImage.getGraphics();
        Shape lastClip = compImageGraphics.getClip();
        if (lastClip == null) {
            compImageGraphics.clipRect(0, 0, w, h);
        }
        Color lastColor = compImageGraphics.getColor();
        compImageGraphics.clipRect(bevel + 1, bevel + 1, w - 2 * (bevel + 1), h - 2 * (bevel + 1));
        compImageGraphics.setColor(lastColor);
    }

    /**
     * Method which checks if current image is different from component size.
     *
     * @return True component image must be retrieved again, false otherwise.
     */
    protected boolean isComponnetImageInvalid() {
        Dimension size = getSize();
        if (compImage == null || size.width != compImage.getWidth(this) || size.height != compImage.getHeight(this)) {
            return true;
        }
        return false;
    }

    /**
     * Simple MouseAdapter. Only for mouse clicking.
     */
    private class MouseEvents extends MouseAdapter {

        /**
         * Records that the mouse has been pressed on this component.
         */
        public void mousePressed(MouseEvent m) {
            pressed = true;
        }

        /**
         * When a press has been recorded, clears it, opens the link and fires
         * the action event.
         *
         * @see #pressed
         */
        public void mouseReleased(MouseEvent m) {
            if (pressed) {
                pressed = false;
                linkToURL();
                sourceActionEvent();
            }
        }

        public void mouseEntered(MouseEvent m) {
            if (showURLStatus && (context != null) && (linkURL != null))
                context.showStatus(linkURL.toString());
            mouseOver = true;
            repaint();
        }

        public void mouseExited(MouseEvent m) {
            if (showURLStatus && (context != null) && (linkURL != null)) {
                context.showStatus("");
            }
            pressed = false;
            mouseOver = false;
            repaint();
        }

    }

}
