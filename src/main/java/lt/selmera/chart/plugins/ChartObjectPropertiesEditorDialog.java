/*
 * Provides a borderless, non-resizable chart properties dialog that draws its own header strip
 * with a close icon and moves when the user drags its own surface. The constructors build the
 * frame panel, header and content panel, then install the mouse and window listeners. Activation
 * events recolor the header, the frame border and the close icon through setActive. Components
 * added via add or getContentPane land in an inner panel below the header, and the root pane
 * re-packs the dialog on each validation so its size follows its content; subclasses decide what
 * the close button does through onClose.
 */
package lt.selmera.chart.plugins;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputListener;

import lt.selmera.chart.engine.ViewContainer;

/**
 * An undecorated, non-resizable <code>JDialog</code> with its own caption bar and
 * close button. The caption and border take the caption colors of the UI manager,
 * switching between active and inactive colors as the dialog gains and loses
 * activation. The dialog can be dragged with the mouse.
 */
abstract class ChartObjectPropertiesEditorDialog extends JDialog {

    /**
     * Static final, so these colors are read once when the class loads and a later look-and-feel
     * change does not alter them.
     */
    private static final Color activeCaptionColor = UIManager.getColor("activeCaption");
    private static final Color inactiveCaptionColor = UIManager.getColor("inactiveCaption");
    private static final Color activeBorderColor = UIManager.getColor("activeCaptionBorder");
    private static final Color inactiveBorderColor = UIManager.getColor("inactiveCaptionBorder");
    private static final Color activeTextColor = UIManager.getColor("activeCaptionText");

    @SuppressWarnings("unused")
    private ViewContainer viewContainer;

    private JPanel framePanel;
    private JPanel headerPanel;
    private JPanel contentPanel;
    private JButton closeButton;

    /**
     * Pixels excluded from the right edge of the draggable area; at zero, a press at x = 199 on a
     * 200-wide dialog starts a drag and one at x = 200 does not.
     */
    private static final int defaultValue = 0;

    /**
     * The layout is built before the listeners because setActive, run from window events, reads
     * headerPanel, framePanel and closeButton. buildLayout calls setModal(false), so the dialog
     * ends up non-modal whatever modal is passed.
     */
    public ChartObjectPropertiesEditorDialog(Frame owner, boolean modal, ViewContainer container) {
        super(owner, modal);
        this.viewContainer = container;
        buildLayout();
        installListeners();
    }

    public void setVisible(boolean b) { // only showing is passed on, hiding is ignored
        if (b)
            super.setVisible(true);
    }

    public ChartObjectPropertiesEditorDialog(Dialog owner, boolean modal, ViewContainer container) {
        super(owner, modal);
        this.viewContainer = container;
        buildLayout();
        installListeners();
    }

    @Override
    protected JRootPane createRootPane() {
        // Each validation of the root pane is followed by pack, so the dialog keeps resizing to
        // the preferred size of its header and content.
        JRootPane rp = new JRootPane() {
            private boolean validating = false;

            public void validate() {
                super.validate();
                // pack validates the window again, which calls back into this method; the flag
                // makes that nested call skip pack, so each outer validation packs once.
                if (validating == false) {
                    validating = true; // prevent
                    pack(); // mutual recursion
                    validating = false;
                }
            }
        };
        rp.setOpaque(true);
        return rp;
    }

    /**
     * Returns the inner panel, not framePanel, which setContentPane installed, so callers adding
     * to the content pane put components under the header and inside the frame border.
     */
    @Override
    public JPanel getContentPane() {
        return contentPanel;
    }

    public JPanel getHeaderPanel() {
        return headerPanel;
    }

    /**
     * Routes plain add calls to the same inner panel as getContentPane.
     */
    public Component add(Component comp) {
        return contentPanel.add(comp);
    }

    private void buildLayout() {
        // Must run before the dialog becomes displayable; calling it from the constructor meets
        // that.
        setUndecorated(true);
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getRootPane().setName("Chart.Properties.Editor");
        setModal(false);
        setResizable(false);
        setFocusable(false); // disallow focus

        framePanel = new JPanel(new BorderLayout());
        // The frame and header start in inactive colors until the first windowActivated event
        // switches them.
        framePanel.setBorder(BorderFactory.createLineBorder(inactiveBorderColor, 1));
        setContentPane(framePanel);

        contentPanel = new JPanel(new BorderLayout());
        framePanel.add(contentPanel, BorderLayout.CENTER);

        headerPanel = new JPanel(new BorderLayout(10, 0));
        // unfortunately, no text in titlebar (!)
        headerPanel.setBackground(inactiveCaptionColor);

        // Close button
        framePanel.add(headerPanel, BorderLayout.NORTH);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The icon fixes the button's visual size at 13 by 13 pixels, since the border is empty
        // and the text is cleared.
        closeButton = new JButton(new CloseTabIcon());
        closeButton.setFocusPainted(false);
        closeButton.setFocusable(false); // mouse focus disabled
        closeButton.setOpaque(true);
        closeButton.setText(null);
        // CloseTabIcon.paintIcon reads this to choose active colors; setActive overwrites it with
        // the activation state.
        closeButton.putClientProperty("paintActive", Boolean.TRUE);
        closeButton.setBorder(new EmptyBorder(0, 0, 0, 0));
        closeButton.putClientProperty("AccessibleName", "Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onClose();
            }
        });
        panel.add(closeButton, BorderLayout.EAST);
        panel.setOpaque(false);
        headerPanel.add(panel, BorderLayout.EAST);
    }

    /**
     * Run on the event thread when the close button fires; whether the dialog hides or is disposed
     * is left to the subclass.
     */
    public abstract void onClose();
    
    private void installListeners() {
        // One instance serves both listener kinds, so the offset stored on press is the one
        // mouseDragged uses.
        final MouseInputHandler mh = new MouseInputHandler();
        addMouseListener(mh);
        addMouseMotionListener(mh);
        addWindowListener(new WindowHandler());
    }

    /**
     * Switches the header background, the header's one-pixel bottom line and the frame border
     * between the active and inactive caption colors.
     */
    private void setActive(boolean b) {
        final boolean debug = ChartObjectPropertiesEditor.verboseMode;
        final Boolean p = b ? Boolean.TRUE : Boolean.FALSE;
        if (b) {
            headerPanel.setBackground(activeCaptionColor);
            headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, activeBorderColor));
            framePanel.setBorder(BorderFactory.createLineBorder(activeBorderColor, 1));
            // In verbose mode the inactive colors are reapplied, so header and frame keep their
            // inactive look while the close icon still gets paintActive TRUE.
            if (debug) {
                headerPanel.setBackground(inactiveCaptionColor);
                headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, inactiveBorderColor));
                framePanel.setBorder(BorderFactory.createLineBorder(inactiveBorderColor, 1));
            }
        } else {
            headerPanel.setBackground(inactiveCaptionColor);
            headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, inactiveBorderColor));
            framePanel.setBorder(BorderFactory.createLineBorder(inactiveBorderColor, 1));
        }
        closeButton.putClientProperty("paintActive", p);
        // Repainting the root pane redraws the header, the frame border and the icon with the new
        // colors.
        getRootPane().repaint();
    }

    /**
     * When visible, sets the location to the current on-screen position; when hidden, nothing
     * happens.
     */
    public void refreshLocation() {
        if (isVisible())
            setLocation(getLocationOnScreen());
    }

    class CloseTabIcon implements Icon {
        private int iconX;
        private int iconY;
        private int iconWidth;
        private int iconHeight;

        public CloseTabIcon() {
            iconHeight = 13;
            iconWidth = iconHeight;
        }

        /**
         * Colors are chosen in priority order: pressed and armed gives darkened active colors,
         * rollover gives active colors, a paintActive TRUE property gives active caption and
         * border colors, and anything else gives inactive ones. In verbose mode the pressed,
         * rollover and inactive cases paint active caption, border and text colors instead.
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            final boolean debug = ChartObjectPropertiesEditor.verboseMode;
            iconX = x;
            iconY = y;
            JButton button = (JButton) c;
            Color bgColor = null;
            Color fgColor = null;
            Color cross = null;
            ButtonModel model = button.getModel();
            if (model.isPressed() && model.isArmed()) {
                bgColor = activeCaptionColor.darker();
                fgColor = activeTextColor.darker();
                cross = activeTextColor.darker();
                if (debug) {
                    bgColor = activeCaptionColor;
                    fgColor = activeBorderColor;
                    cross = activeTextColor;
                }
            } else if (model.isRollover()) {
                bgColor = activeCaptionColor;
                fgColor = activeTextColor;
                cross = activeTextColor;
                if (debug) {
                    bgColor = activeCaptionColor;
                    fgColor = activeBorderColor;
                    cross = activeTextColor;
                }
            } else if (button.getClientProperty("paintActive") == Boolean.TRUE) {
                bgColor = activeCaptionColor;
                fgColor = activeBorderColor;
                cross = activeTextColor;
            } else {
                bgColor = inactiveCaptionColor;
                fgColor = inactiveBorderColor;
                cross = inactiveBorderColor;
                if (debug) {
                    bgColor = activeCaptionColor;
                    fgColor = activeBorderColor;
                    cross = activeTextColor;
                }
            }

            Color oldColor = g.getColor();

            g.setColor(bgColor);
            g.fillRect(iconX, iconY, iconWidth, iconHeight);

            g.setColor(fgColor);
            // With the 13-pixel size this outlines a 10 by 10 rounded square from x + 1 to x + 11,
            // inside the filled background.
            g.drawRoundRect(x + 1, y + 1, iconWidth - 3, iconHeight - 3, 2, 2);

            g.setColor(cross);
            // Three parallel lines per diagonal give a three-pixel-thick cross; the first runs
            // from (x + 3, y + 3) to (x + 9, y + 9).
            g.drawLine(x + 3, y + 3, x + iconWidth - 4, y + iconHeight - 4);
            g.drawLine(x + 4, y + 3, x + iconWidth - 4, y + iconHeight - 5);
            g.drawLine(x + 3, y + 4, x + iconWidth - 5, y + iconHeight - 4);
            g.drawLine(x + 3, y + iconHeight - 4, x + iconWidth - 4, y + 3);
            g.drawLine(x + 4, y + iconHeight - 4, x + iconWidth - 4, y + 4);
            g.drawLine(x + 3, y + iconHeight - 5, x + iconWidth - 5, y + 3);

            // The caller's color is restored so later painting on the same Graphics is unaffected.
            g.setColor(oldColor);

        }

        public int getIconWidth() {
            return iconWidth;
        }

        public int getIconHeight() {
            return iconHeight;
        }

        /**
         * Reports where the icon was last painted; before the first paint the origin is (0, 0).
         */
        public Rectangle getBounds() {
            return new Rectangle(iconX, iconY, iconWidth, iconHeight);
        }
    }

    private class WindowHandler extends WindowAdapter {

        public void windowActivated(WindowEvent e) {
            setActive(true);
        }

        public void windowDeactivated(WindowEvent e) {
            setActive(false);
        }
    }

    /**
     * Dragging keeps the point grabbed at press time under the cursor by remembering its offset
     * inside the dialog.
     */
    private class MouseInputHandler implements MouseInputListener {
        private boolean dragging;
        private int pressX, pressY;

        public void mousePressed(MouseEvent e) {
            Point pt = e.getPoint();
            JDialog w = (JDialog) e.getSource();
            w.toFront();
            // Points with a negative coordinate or at or past the width lie outside the dialog, so
            // no drag starts and the previous offset stays.
            if (pt.y < 0 || pt.x < 0
                    || pt.x >= (w.getWidth() - defaultValue)) { // outside the draggable area
                return;
            }
            dragging = true;
            pressX = pt.x;
            pressY = pt.y;
        }

        public void mouseReleased(MouseEvent e) {
            dragging = false;
        }

        public void mouseMoved(MouseEvent e) {
        }

        /**
         * The event point is converted to screen coordinates and the press offset subtracted:
         * pressed at (20, 5) with the dialog at screen (100, 100), a drag to local (30, 8) gives
         * screen (130, 108) and the new location (110, 103).
         */
        public void mouseDragged(MouseEvent e) {
            JDialog w = (JDialog) e.getSource();
            if (dragging) {
                Point pt = e.getPoint();
                pt.x += e.getComponent().getLocationOnScreen().x;
                pt.y += e.getComponent().getLocationOnScreen().y;
                w.setLocation(pt.x - pressX, pt.y - pressY);
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseClicked(MouseEvent e) {
        }

    }

}
