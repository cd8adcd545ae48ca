package lt.selmera.chart.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Produces a label automatically underlines the label when the mouse rolls over
 * the label. The component links to a specified URL when the mouse is clicked
 * on the component.
 *
 */
public class LinkLabel extends LinkComponentBase {

    /**
     * The text to be drawn in the label.
     */
    protected String text;

    protected Color textColor;

    /**
     * Creates a LinkLabel with default values
     */
    public LinkLabel() {
        this("", null);
    }

    /**
     * Creates a LinkLabel with a specified label
     *
     * @param label the text on the label
     */
    public LinkLabel(String label) {
        this(label, null);
    }

    /**
     * Creates a LinkLabel with a specified label and color
     *
     * @param label     the text on the label
     * @param textColor color of the label's text
     */
    public LinkLabel(String label, Color textColor) {
        setText(label);
        setTextColor(textColor);
    }

    /**
     * Sets the text for the link label.
     *
     * @param text text to be displayed on the link label
     */
    public void setText(String text) {
        if (this.text == null || !this.text.equals(text)) {
            this.text = text;
            repaint();
        }
    }

    /**
     * Gets the text for the link label.
     *
     * @return text displayed on the link label
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the color for the link label.
     *
     * @param textColor color to be used for the link label text
     */
    public void setTextColor(Color textColor) {
        this.textColor = textColor;
        repaint();
    }

    /**
     * Gets the color for the link label's text
     *
     * @return color of the link label's text
     */
    public Color getTextColor() {
        return textColor;
    }

    /**
     * Gets the preferred size needed to layout this component
     *
     * @return the preferred size based on the text's font metrics and the
     *         bevel height
     */
    public Dimension getPreferredSize() {
        if (isAdded) {
            getSize();
            Graphics g = getGraphics();
            FontMetrics fm = g.getFontMetrics();
            int fmw = 0;
            if (text != null && text.length() != 0) {
                fmw = fm.stringWidth(text);
            }
            g.dispose();
            return new Dimension(fmw + 2 * (bevel + 2), fm.getAscent() + fm.getDescent() + 2 * (bevel + 2));
        } else
            return super.getPreferredSize();
    }

    /**
     * Add this LinkLabel object to receive action events
     */
    public synchronized void addNotify() {
        super.addNotify();
    }

    /**
     * Remove this LinkLabel object from receiving action events
     */
    public synchronized void removeNotify() {
        super.removeNotify();
    }

    protected int modifyColorComponent(int componentColor) {
        return ((componentColor + 127) % 0xff);
    }

    protected void updateComponentImage() {
        super.updateComponentImage();
        Dimension size = getSize();
        Color drawColor = super.getComponentColor();
        if (drawColor == null) {
            drawColor = Color.white;
        }
        FontMetrics fm = compImageGraphics.getFontMetrics();
        int strWidth = fm.stringWidth(text);
        int drawX, drawY;
        drawX = size.width / 2 - strWidth / 2;
        drawY = size.height - fm.getDescent() - fm.getLeading() - 4;
        if (textColor == null) {
            Color col = new Color(modifyColorComponent(drawColor.getRed()), //
                    modifyColorComponent(drawColor.getGreen()), //
                    modifyColorComponent(drawColor.getBlue()));
            compImageGraphics.setColor(col);
            if (ShapePainter.flag != 0) {
                compImageGraphics.setColor(textColor);
            }
        } else {
            compImageGraphics.setColor(textColor);
        }
        compImageGraphics.drawString(text, drawX, drawY);
        if (isMouseOver()) {
            compImageGraphics.drawLine(drawX, drawY + 1, drawX + strWidth, drawY + 1);
        }
    }

}
