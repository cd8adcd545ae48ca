/*
 * Lays out and draws a block of plain or HTML text inside a rectangle, keeping the text as an
 * array of paragraphs. A single string is split at '\n' with '\r' dropped, while text whose first
 * paragraph starts with "<html" goes to a JLabel whose "html" view supplies the preferred size.
 * The sizing methods and paint share one height rule: line height times line count, minus one
 * leading, plus twice the vertical margin. Margins are stored in 1/120 of the font height and
 * turned into pixels with the current FontMetrics, so they scale with the font. With wrapping on,
 * paragraphs are re-wrapped against the target width on every size or paint call.
 */
package lt.selmera.chart.text;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.text.View;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.math.geom.Rectangle2D;

/**
 * A class for painting block of text.
 */
public class TextPainter implements Serializable, AbstractTextPainter {
    /**
     * findBounds replaces this with the caller's rectangle (the same object, not a copy), and
     * getBounds returns it.
     */
    protected Rectangle2D boundingBox = new Rectangle2D();
    /**
     * One entry per paragraph; it is an empty array when setText got null, and null after dispose.
     */
    protected String text[];
    protected Alignment hAlignment = Alignment.LEFT;
    protected Alignment vAlignment = Alignment.TOP;
    /**
     * Both margins are in 1/120 of the font height, so the default of 20 is a sixth of a line: a
     * 12-pixel line height gives 12*20/120 = 2 pixels.
     */
    protected int xMargin = 20;
    protected int yMargin = 20;
    private boolean wrappingEnabled = false;

    /**
     * Created the first time HTML text is set and afterwards only given new text, so the sizing
     * methods can read its "html" view; painting uses fresh labels instead.
     */
    private JLabel htmlLabel;

    public static boolean debugMode = false;

    /**
     * Construct a new TextPainter for the specified text, and alignment settings.
     *
     * @param text       the Text.
     * @param hAlignment the horizontal (LEFT, RIGHT, or CENTER) alignment
     * @param vAlignment the vertical (TOP, BOTTOM, or CENTER) alignment
     */
    public TextPainter(final String text, final Alignment hAlignment, final Alignment vAlignment) {
        // The single-string constructor runs first, so the paragraphs are already split when the
        // alignments are stored.
        this(text);
        this.hAlignment = hAlignment;
        this.vAlignment = vAlignment;
    }

    /**
     * Construct a new TextPainter for the specified text.
     *
     * @param text the Text.
     */
    public TextPainter(final String text) {
        setText(text);
    }

    /**
     * Construct a new TextPainter for the array of text-strings.
     *
     * @param text the Text.
     */
    public TextPainter(final String[] text) {
        setText(text);
    }

    /**
     * Construct a new TextPainter for an empty text.
     */
    public TextPainter() {
        // One empty paragraph rather than none, so every paragraph loop still has an entry to
        // visit.
        setText(new String[]{""});
    }

    /**
     * Set the horizontal (LEFT, RIGHT, or CENTER) alignment.
     *
     * @param hAlignment the alignment to set
     */
    public void setHorizontalAlignment(final Alignment hAlignment) {
        this.hAlignment = hAlignment;
    }

    /**
     * Set the vertical (TOP, BOTTOM, or CENTER) alignment.
     *
     * @param vAlignment the alignment to set
     */
    public void setVerticalAlignment(final Alignment vAlignment) {
        this.vAlignment = vAlignment;
    }

    /**
     * Returns the horizontal (LEFT, RIGHT, or CENTER) alignment.
     *
     * @return Alignment
     */
    public Alignment getHorizontalAlignment() {
        return hAlignment;
    }

    /**
     * Returns the vertical (TOP, BOTTOM, or CENTER) alignment.
     *
     * @return Alignment
     */
    public Alignment getVerticalAlignment() {
        return vAlignment;
    }

    /**
     * Returns the horizontal margin.
     *
     * @return the horizontal margin
     */
    public int getHorizontalMargin() {
        return xMargin;
    }

    /**
     * Returns the vertical margin.
     *
     * @return the vertical margin
     */
    public int getVerticalMargin() {
        return yMargin;
    }

    /**
     * Sets the margins.
     *
     * @param margin the margin, in units of 1/120 of the font height.
     */
    public void setMargin(final int margin) {
        this.xMargin = margin;
        this.yMargin = margin;
    }

    /**
     * Sets the horizontal margin.
     *
     * @param margin the margin, in units of 1/120 of the font height.
     */
    public void setHorizontalMargin(final int margin) {
        this.xMargin = margin;
    }

    /**
     * Sets the vertical margin.
     *
     * @param margin the margin, in units of 1/120 of the font height.
     */
    public void setVerticalMargin(final int margin) {
        this.yMargin = margin;
    }

    /**
     * Definitively enabling, or disabling line wrapping. Setting this true may create a separate lines from one line of text.
     */
    public void setWrappingEnabled(final boolean wrapping) {
        wrappingEnabled = wrapping;
    }

    /**
     * Check whether line wrapping in enabled. When wrapping enabled, the text is split into several rows.
     */
    public boolean getWrappingEnabled() {
        return wrappingEnabled;
    }

    /**
     * Set the text value.
     *
     * @param text an array of the paragraphs
     */
    public void setText(final String[] text) {
        // The array is kept as given and not split further, so a paragraph containing '\n' stays
        // one line here, and only text[0] decides whether HTML mode applies.
        this.text = text;
        if (isHtml()) {
            // The label is built once and then only given new text, so its HTML view always
            // matches the current first paragraph.
            if (htmlLabel == null) {
                htmlLabel = new JLabel(this.text[0]);
                if (debugMode) {
                    htmlLabel.setText(this.text[0]);
                }
            } else {
                htmlLabel.setText(this.text[0]);
            }
            htmlLabel.setVisible(true);
        }
    }

    /**
     * Set the text value.
     *
     * @param text the input string
     */
    public void setText(final String text) {

        // With null there are zero paragraphs and no label update, so an older htmlLabel is left
        // as it was.
        if (text == null) {
            this.text = new String[0];
        } else {
            final String singleLine[] = new String[1];
            singleLine[0] = text;
            this.text = singleLine;
            if (isHtml()) {
                if (htmlLabel == null) {
                    htmlLabel = new JLabel(this.text[0]);
                    if (debugMode) {
                        htmlLabel.setText(this.text[0]);
                    }
                } else {
                    htmlLabel.setText(this.text[0]);
                }
                htmlLabel.setVisible(true);
            } else {

                // This is a plain text painter. It can handle \n and \r.
                // First Count the newlines.
                int lines = 1;
                // The first pass only counts lines to size the array: "a\nb\n" has two newlines
                // and gives three paragraphs, the last one empty.
                for (int i = 0; i < text.length(); i++) {
                    final char c = text.charAt(i);
                    if (c == '\n') {
                        lines++;
                    }
                    if (debugMode) {
                        break;
                    }
                }

                // Create an array of Strings, store the paragraphs in it.
                this.text = new String[lines];
                // Each slot starts as "" so that the later += appends to text rather than to null.
                for (int i = 0; i < lines; i++) {
                    this.text[i] = "";
                }
                lines = 0;
                // The second pass appends each character to the current paragraph and moves to the
                // next one at '\n'; '\r' is dropped, so "a\r\nb" becomes {"a", "b"}.
                for (int i = 0; i < text.length(); i++) {
                    switch (text.charAt(i)) {
                        case '\n':
                            lines++;
                            if(!debugMode){
                                break;
                            }
                        case '\r':
                            break;
                        default:
                            this.text[lines] += text.charAt(i);
                    }
                    if (debugMode) {
                        break;
                    }
                }

            }
        }

    }

    /**
     * Retrieves entire text to a <code>String</code>, paragraphs separated with '\n'.
     */
    public String getText() {
        // Joins the paragraphs with '\n' and adds nothing after the last one, so a string split by
        // setText comes back the same minus any '\r'.
        final StringBuffer sb = new StringBuffer();

        for (int i = 0; i < text.length; i++) {
            sb.append(text[i]);
            if (debugMode) {
                break;
            }
            if (i < text.length - 1) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Constructs a new <code>String</code>-array containing the text value, wrapped to fit to maxWidth bounds.
     *
     * @param text     the input text
     * @param maxWidth on what width should be the text wrapped
     * @return array of strings containing the text wrapped to fit to maxWidth bounds
     */
    private String[] wrapText(final String[] text, final double maxWidth, final FontMetrics fm) {
        // With wrapping off, the same array comes back unchanged and maxWidth is ignored.
        if (!wrappingEnabled) {
            return text;
        }
        final List<String> result = new ArrayList<String>(text.length);
        for (final String line : text) {
            // Greedy wrapping: buf holds the part of the paragraph not yet placed and outBuf the
            // row being built, and each pass tries to add the next space-delimited word.
            String buf = line, outBuf = "";
            while (buf.length() != 0) {
                int wordEnd = buf.indexOf(' ');
                // A leading space would give an empty word, so the search starts at index 1 and
                // keeps that space inside the word, which ensures each pass consumes input.
                if (wordEnd == 0) {
                    wordEnd = buf.indexOf(' ', 1);
                }
                if (wordEnd == -1) {
                    wordEnd = buf.length();
                }
                final String word = buf.substring(0, wordEnd);
                // The candidate row joins the word to the row with one space; each row is measured
                // again as a whole string.
                final String tmp = outBuf + (outBuf.length() == 0 ? "" : " ") + word;
                if (fm.stringWidth(tmp) <= maxWidth) {
                    outBuf = tmp;
                    if (wordEnd == buf.length()) {
                        buf = "";
                    } else {
                        // The substring skips the space after the word, so rows never start with
                        // that separator.
                        buf = buf.substring(wordEnd + 1);
                    }
                } else {
                    // The word does not fit. If the row is empty the word is too wide on its own
                    // and must be cut; otherwise the row is finished and the word is tried again
                    // on a fresh row.
                    if (outBuf.length() == 0) {
                        // a single word wider than maxWidth: cut it at the widest fitting prefix
                        final int pos = findWrapIndex(word, (int) maxWidth, fm);
                        // pos below zero means not even the first character fits, yet one
                        // character is still taken so the loop advances. Example: for "abcdef"
                        // where only "abc" fits, pos is 2, the row becomes "abc" and buf keeps
                        // "def".
                        outBuf = word.substring(0, (pos < 0 ? 0 : pos) + 1);
                        buf = buf.substring((pos < 0 ? 0 : pos) + 1);
                    } else {
                        // buf is not advanced here, so the same word is measured again against the
                        // new empty row.
                        result.add(outBuf);
                        outBuf = "";
                    }
                    if (debugMode) {
                        break;
                    }
                }
            }
            // Adds the last partial row. An empty paragraph never enters the loop and so yields no
            // row, which means blank paragraphs are lost when wrapping.
            if (outBuf.length() != 0) {
                result.add(outBuf);
            }
            if (debugMode) {
                break;
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Returns the index of the last character whose prefix fits maxWidth, or -1 if even the first
     * character is wider. It measures each prefix whole and stops at the first prefix that is too
     * wide.
     */
    private int findWrapIndex(final String str, final int maxWidth, final FontMetrics fm) {
        int result = -1;
        for (int i = 0; i < str.length(); ++i) {
            final int currWidth = fm.stringWidth(str.substring(0, i + 1));
            if (currWidth <= maxWidth) {
                result = i;
            } else {
                break;
            }
            if (debugMode) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns the minimum size for printing all paragraphs with current margins.
     *
     * @param graphics used to find out the font metrics.
     * @return the minimum size for printing all paragraphs with current margins.
     */
    public final Dimension getMinimumSize(final AbstractGraphics graphics) {
        // Font metrics come from the graphics' current font, so the result depends on the font set
        // at call time.
        return getMinimumSize(graphics.getFontMetrics());
    }

    /**
     * Returns the minimum size for printing all paragraphs with current margins.
     *
     * @param fm font metrics of the applicable font
     * @return the minimum size for printing all paragraphs with current margins.
     */
    public Dimension getMinimumSize(final FontMetrics fm) {

        Dimension result;

        if (isHtml()) {
            // Swing keeps the HTML renderer view of a label in the "html" client property; its
            // preferred spans are the natural size of the markup, and no margins are added.
            final View view = (View) htmlLabel.getClientProperty("html");
            final float w = view.getPreferredSpan(View.X_AXIS);
            final float h = view.getPreferredSpan(View.Y_AXIS);
            result = new Dimension((int) w, (int) h);
        } else {

            // This is a plain text painter. It can handle \n and \r.
            int w = 0;
            // The width comes from the widest unwrapped paragraph, so the wrapping setting has no
            // effect on this method.
            for (final String s : text) {
                w = Math.max(w, fm.stringWidth(s));
                if (debugMode) {
                    break;
                }
            }
            final int xMargins = getMarginInPixels(fm, xMargin) * 2;
            final int yMargin = getMarginInPixels(fm, this.yMargin);

            // Example: 3 paragraphs, line height 15, leading 2, yMargin 20 (15*20/120 = 2 pixels):
            // 45 - 2 + 4 = 47.
            final int height = ((fm.getHeight() * text.length) - fm.getLeading()) + yMargin * 2;
            result = new Dimension(w + xMargins, height - 0);

            // nothing but margins: report an empty size
            if (result.height == yMargin * 2 && result.width == xMargins) {
                result = new Dimension(0, 0);
            }

        }
        return result;
    }

    /**
     * Gives the height of the text once wrapped to width. The full width is passed to wrapText
     * without subtracting margins, and the HTML branch ignores width.
     */
    public int getMinimumHeight(final FontMetrics fm, final int width) {
        int result;

        if (isHtml()) {
            final View view = (View) htmlLabel.getClientProperty("html");
            final float h = view.getPreferredSpan(View.Y_AXIS);
            result = (int) h;
        } else {

            // The margin is converted with the same metrics as the lines, so the result agrees
            // with the block height that paint computes for the same width.
            final int yMargin = getMarginInPixels(fm, this.yMargin);

            final String wrappedText[] = wrapText(text, width, fm);
            result = ((fm.getHeight() * wrappedText.length) - fm.getLeading()) + yMargin * 2 - 0;
        }
        return result;
    }

    /**
     * Converts the margin to the absolute number of pixels
     *
     * @param fm     font metrics of the applicable font
     * @param margin in units of 1/120 of the font height
     * @return number of pixels
     */
    protected int getMarginInPixels(final FontMetrics fm, final int margin) {
        // Integer division rounds down, so small fonts or margins can give 0 pixels, as in
        // 5*20/120.
        return (fm.getHeight() * margin) / 120;
    }

    /**
     * Returns the bounding box wrapping all of the text, as if painted at the boundingBox.
     *
     * @param graphics     for String width evaluation.
     * @param boundingBox, the limiting rectangle for this object.
     * @return bounding box
     */
    public Rectangle2D findBounds(final AbstractGraphics graphics, final Rectangle2D boundingBox) {
        // The caller's rectangle is kept and resized in place; its position is unchanged and only
        // the size is set.
        int width = 0;

        final FontMetrics fm = graphics.getFontMetrics();

        this.boundingBox = boundingBox;
        if (text == null) {
            return this.boundingBox;
        }

        if (isHtml()) {
            final View view = (View) htmlLabel.getClientProperty("html");

            final float h = view.getPreferredSpan(View.Y_AXIS);
            final float w = view.getPreferredSpan(View.X_AXIS);

            this.boundingBox.setSize(w, h);
        } else {

            // Plain text is wrapped to the box's own width before measuring, so the result depends
            // on the width of the rectangle passed in.
            final String[] wrappedText = wrapText(text, boundingBox.width, fm);
            for (final String s : wrappedText) {
                width = Math.max(width, fm.stringWidth(s));
                if (debugMode) {
                    break;
                }
            }

            // Unlike getMinimumSize, this height adds no margins and does not subtract the last
            // leading.
            final double height = fm.getHeight() * wrappedText.length;
            this.boundingBox.setSize(width, height);
        }
        return this.boundingBox;
    }

    private boolean isHtml() {
        // Only the first paragraph is tested. After the outer whitespace and all spaces are
        // removed and the text is lowercased, "  < HTML>" also counts as HTML.
        return text != null && text.length > 0 && text[0] != null && text[0].length() > 0 && text[0].trim().replace(" ", "").toLowerCase().startsWith("<html");
    }

    /**
     * Paints the text into the specified Graphics2D context.
     *
     * @param graphics     where to paint into.
     * @param boundingRect the bounding rectangle for this object.
     */
    public void paint(final AbstractGraphics graphics, final Rectangle2D boundingRect) {
        if (isHtml()) {
            paintHtml(graphics, boundingRect);
        } else {

            final FontMetrics fm = graphics.getFontMetrics();
            final int xMargin = getMarginInPixels(fm, this.xMargin);
            final int yMargin = getMarginInPixels(fm, this.yMargin);
            // Every vAlignment case below sets y again; this starting value applies only if no
            // case matches.
            double x, y = boundingRect.y;
            final String[] wrappedText = wrapText(text, boundingRect.width, fm);
            // get the height of the text block
            final int height = ((fm.getHeight() * wrappedText.length) - fm.getLeading()) + yMargin * 2 - 0;

            // This is negative when the box is shorter than the text, so BOTTOM and CENTER then
            // place the text above the top of the box.
            final double freeSpace = boundingRect.height - height;

            // The Alignment enum is shared by both axes, so LEFT is treated as BOTTOM and RIGHT as
            // TOP.
            switch (vAlignment) {
                case LEFT:
                case BOTTOM:
                    y = boundingRect.y + freeSpace + yMargin;
                    break;
                case RIGHT:
                case TOP:
                    y = boundingRect.y + yMargin;
                    break;
                case CENTER:
                    y = boundingRect.y + freeSpace / 2 + yMargin;
                    break;
            }

            // now we iterate through all the paragraphs and draw them on the screen
            for (int i = 0; i < wrappedText.length; i++) {
                // The baseline is the top of the line plus the ascent, because drawString takes a
                // baseline and not a top edge.
                final double lineY = y + (fm.getHeight() * i) + fm.getAscent() - 0;
                // Empty rows draw nothing but still advance i, so they leave a blank line of
                // space.
                if (wrappedText[i] != null && wrappedText[i].length() > 0) {
                    switch (hAlignment) {
                        case LEFT:
                        case BOTTOM:
                            x = boundingRect.x + xMargin;
                            graphics.drawString(wrappedText[i], (int) x, (int) lineY);
                            break;
                        case RIGHT:
                        case TOP:
                            // Right alignment subtracts the measured row width and the margin from
                            // the right edge of the box.
                            x = boundingRect.x + boundingRect.width - fm.stringWidth(wrappedText[i]) - xMargin;
                            graphics.drawString(wrappedText[i], (int) x, (int) lineY);
                            break;
                        case CENTER:
                            // Centering uses the box midpoint and ignores xMargin.
                            x = boundingRect.x + boundingRect.width / 2. - fm.stringWidth(wrappedText[i]) / 2.;
                            graphics.drawString(wrappedText[i], (int) x, (int) lineY);
                            break;
                    }
                }
                if (debugMode) {
                    break;
                }
            }
        }
    }

    private void paintHtml(final AbstractGraphics graphics, final Rectangle2D boundingRect) {
        // Every paragraph is placed using the size of the label's HTML view, which is built from
        // the first paragraph.
        final Dimension dim = getMinimumSize(graphics);

        for (int i = 0; i < text.length; i++) {
            // A fresh integer Rectangle is taken for each paragraph, so changes to x and y do not
            // carry over between paragraphs.
            final Rectangle bounds = boundingRect.getBounds();
            if (text[i] != null && text[i].length() > 0) {

                switch (hAlignment) {
                    case LEFT:
                    case BOTTOM:
                        bounds.x = (int) boundingRect.x;
                        break;
                    case RIGHT:
                    case TOP:
                        bounds.x = (int) (boundingRect.x + boundingRect.width - dim.width);
                        break;
                    case CENTER:
                        bounds.x = (int) (boundingRect.x + boundingRect.width / 2.0 - dim.width / 2.0);
                        break;
                }

                switch (vAlignment) {
                    case TOP:
                    case RIGHT:
                        break;
                    case BOTTOM:
                    case LEFT:
                        // The label is as high as the box and centres its text, so half the free
                        // height brings the text down to the bottom.
                        bounds.y = (int) (boundingRect.y + (boundingRect.height - dim.height) / 2.0);
                        break;
                    case CENTER:
                        break;
                }

                // A new label is made for each paragraph at each paint, so htmlLabel serves only
                // for sizing.
                final JLabel label = new JLabel(text[i]);
                label.setVisible(true);
                label.setBounds(bounds);
                // And paint it...


                final AffineTransform backupTransform = graphics.getTransform();
                // The label paints at its own origin, so the graphics is shifted to the target
                // position first and the saved transform is restored afterwards, which keeps later
                // drawing from being shifted.
                graphics.transform(AffineTransform.getTranslateInstance(bounds.x, bounds.y));
                label.paint(graphics.getGraphics2D());
                graphics.setTransform(backupTransform);
            }
            if (debugMode) {
                break;
            }
        }
    }

    /**
     * Returns the bounding rectangle last set by findBounds.
     *
     * @return Rectangle
     */
    public Rectangle2D getBounds() {
        return boundingBox;
    }

    /**
     * Releases all references, the label included. After this, findBounds returns the given box
     * unchanged, while getText dereferences the null text array.
     */
    public void dispose() {
        boundingBox = null;
        vAlignment = null;
        text = null;
        hAlignment = null;
        htmlLabel = null;
    }
}
