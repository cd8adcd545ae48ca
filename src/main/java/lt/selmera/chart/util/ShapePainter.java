package lt.selmera.chart.util;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Graphics3D;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.ImagePaintMode;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.style.tags.FocusableTags;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Primitive3D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Helper class for painting shapes on the graphics object.
 */
public abstract class ShapePainter {

    public static int flag;

    /**
     * Helper method used to paint 2D shapes with a specified paint mode.
     *
     * @param g        - graphics object related to some graph engine
     * @param paintTag - paint tag for the current paint style
     * @param primitive   - shape which will be painted
     * @param paint    - paint mode used to fill this shape
     * @param style    - UI style from which background colour for tag specified is taken
     * @param index    - index of the currently painted primitive
     * @return true if it was painted or false otherwise
     */
    public static boolean paintFill(AbstractGraphics g, AbstractPaintTags paintTag, PaintMode paint, Primitive primitive, Style style, int index) {
        boolean result = true;

        Color savedColor = g.getColor();
        Stroke savedStroke = g.getStroke();
        RenderingHints savedHints = g.getRenderingHints();
        Paint savedPaint = g.getPaint();
        Composite savedComposite = g.getComposite();

        PaintStyle paintStyle = new PaintStyle<AbstractPaintTags>(style);
        if (style.getBackground("shadow") != null) {
            double xOff = style.getFlag("shadow", "xoffset");
            double yOff = style.getFlag("shadow", "yoffset");
            if (primitive instanceof Primitive3D) {
                Primitive3D poly3D = (Primitive3D) primitive;
                Polygon3D polyShadow = new Polygon3D();
                for (Point3D point : poly3D.get3DPoints()) {
                    polyShadow.addPoint(point.x - xOff, point.y - yOff, point.z - ((double) -1));
                }
                fillBackground(g, DefaultPaintTags.SHADOW, polyShadow, index, paintStyle);
            } else {
                g.translate(xOff, yOff);
                fillBackground(g, DefaultPaintTags.SHADOW, primitive, index, paintStyle);
                g.translate(-xOff, -yOff);
            }
        }
        switch (paint) {
            case FILL_PAINT:
                if (paintStyle.isFocused(index)) {
                    if (paintStyle.getBackground(FocusableTags.FOCUS) != null) {
                        fillBackground(g, FocusableTags.FOCUS, primitive, index, paintStyle);
                    } else {
                        fillBackground(g, paintTag, primitive, index, paintStyle);
                    }
                } else {
                    result = fillBackground(g, paintTag, primitive, index, paintStyle);
                }
                break;
            case IMAGE_PAINT:
                if (g instanceof Graphics3D && primitive instanceof Polygon3D) {
                    if (paintStyle.isFocused(index)) {
                        if (paintStyle.getBackground(FocusableTags.FOCUS) != null) {
                            fillBackground(g, FocusableTags.FOCUS, primitive, index, paintStyle);
                        } else {
                            fillBackground(g, paintTag, primitive, index, paintStyle);
                        }
                    } else {
                        fillBackground(g, paintTag, primitive, index, paintStyle);
                    }
                } else {
                    paintBackgroundImage(g, paintTag, paintStyle.getBackgroundImageStyle(paintTag).getImagePaintMode(), primitive, paintStyle);
                }
                break;
            case GRADIENT_PAINT:
                if (g instanceof Graphics3D && primitive instanceof Polygon3D) {
                    if (paintStyle.isFocused(index)) {
                        if (paintStyle.getBackground(FocusableTags.FOCUS) != null) {
                            fillBackground(g, FocusableTags.FOCUS, primitive, index, paintStyle);
                        } else {
                            fillBackground(g, paintTag, primitive, index, paintStyle);
                        }
                    } else {
                        fillBackground(g, paintTag, primitive, index, paintStyle);
                    }
                } else {
                    Shape savedSh2D = g.getClip();
                    Shape neededClipShape = null;
                    if (primitive instanceof Shape) {
                        Area shapeBounds = new Area(savedSh2D);  // clip limited to the shape being painted
                        neededClipShape = new Area((Shape) primitive);
                        shapeBounds.intersect((Area) neededClipShape);

                        g.setClip(shapeBounds);
                        neededClipShape = new Area(primitive);
                    } else {
                        neededClipShape = new Area(primitive.getBounds2D());
                    }

                    GradientPaintUtil.paint(paintStyle.getGradientStyle(paintTag), style, paint, g, new Rectangle2D(neededClipShape.getBounds2D()));
                    g.setClip(savedSh2D);
                }
                break;
            case HATCH_PAINT:
                Paint hatch = paintStyle.getHatchStyle(paintTag).getPaint();
                Paint savedHatchPaint = g.getPaint();
                g.setPaint(hatch);
                g.fill(primitive);
                g.setPaint(savedHatchPaint);
                break;
        }


        g.setColor(savedColor);
        g.setStroke(savedStroke);
        g.setRenderingHints(savedHints);
        g.setPaint(savedPaint);
        g.setComposite(savedComposite);

        return result;
    }

    private static void paintBackgroundImage(AbstractGraphics g, AbstractPaintTags paintTag, ImagePaintMode imagePaintMode, Primitive primitive, PaintStyle paintStyle) {
        Image image = paintStyle.getBackgroundImageStyle(paintTag).getBackgroundImage();

        if (image != null) {
            Shape savedSh2D = g.getClip();

            Rectangle2D neededClipBounds = new Rectangle2D(primitive.getBounds2D());
            neededClipBounds.width += 1;
            neededClipBounds.height += 1;
            Area shapeBounds = new Area(savedSh2D);  // clip limited to the shape being painted
            Area neededClipShape = (primitive instanceof Shape) ? new Area((Shape) primitive) : new Area(primitive.getBounds2D());
            Area shapeBounds2 = new Area();
            shapeBounds2.add(neededClipShape);
            shapeBounds2.intersect(shapeBounds);
            g.setClip(shapeBounds2);
            try {
                drawImageInBounds(g, imagePaintMode, neededClipBounds, image);
            } catch (Exception e) {
                e.printStackTrace();
            }
            g.setClip(savedSh2D);
        }
    }

    private static boolean fillBackground(AbstractGraphics g, AbstractPaintTags paintTag, Primitive primitive, int index, PaintStyle paintStyle) {
        setCommonProperties(g, paintTag, index, paintStyle);
        Color bgPaint = paintStyle.getBackground(paintTag);
        boolean result = true;
        if (bgPaint != null) {
            g.setColor(bgPaint);
            g.fill(primitive);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Use this method for painting primitives, which are GradientPaint types
     *
     * @param g          graphics object
     * @param paintTag   paint tag
     * @param paint      paint mode
     * @param primitive     shape to paint
     * @param style      UI style from which background colour for tag specified is taken
     */
    public static void paintFill(AbstractGraphics g, AbstractPaintTags paintTag, PaintMode paint, Primitive primitive, Style style) {
        paintFill(g, paintTag, paint, primitive, style, -10);
    }

    /**
     * Helper method used to paint 2D shapes outlines with a specified color.
     * This method is used for painting simple styles
     *
     * @param g        graphics object
     * @param paintTag paint tag
     * @param s        shape to paint
     * @param style    UI style from which foreground colour for tag specified is taken
     * @param index    index of the currently painted primitive
     */
    public static void paintOutline(AbstractGraphics g, AbstractPaintTags paintTag, Primitive s, Style style, int index) {
        Color savedColor = g.getColor();
        Stroke savedStroke = g.getStroke();
        RenderingHints savedHints = g.getRenderingHints();
        Composite savedComposite = g.getComposite();

        PaintStyle paintStyle = new PaintStyle<AbstractPaintTags>(style);

        if (style.getForeground("shadow") != null) {
            g.translate(style.getFlag("shadow", "xoffset"), style.getFlag("shadow", "yoffset"));
            drawOutline(g, DefaultPaintTags.SHADOW, s, paintStyle, index);
            g.translate(-style.getFlag("shadow", "xoffset"), -style.getFlag("shadow", "yoffset"));
        }
        if (paintStyle.isFocused(index)) {
            if (paintStyle.getForeground(FocusableTags.FOCUS) != null) {
                drawOutline(g, FocusableTags.FOCUS, s, paintStyle, index);
            } else {
                drawOutline(g, paintTag, s, paintStyle, index);
            }
        } else {
            drawOutline(g, paintTag, s, paintStyle, index);
        }

        g.setColor(savedColor);
        g.setStroke(savedStroke);
        g.setRenderingHints(savedHints);
        g.setComposite(savedComposite);
    }

    private static void drawOutline(AbstractGraphics g, AbstractPaintTags paintTag, Primitive shape, PaintStyle style, int index) {
        setCommonProperties(g, paintTag, index, style);
        Color c = style.getForeground(paintTag);
        if (c != null) {
            g.setColor(c);
            g.draw(shape);
        }
    }

    /**
     * Helper method for setting rendering hints, a composite and a
     * stroke using a paint style.
     *
     * @param g        graphics object
     * @param paintTag paint tag
     * @param index    index of the currently painted primitive
     * @param style    paint style from which the properties for tag specified are taken
     */
    public static void setCommonProperties(AbstractGraphics g, AbstractPaintTags paintTag, int index, PaintStyle style) {
        if (style.isFocused(index)) {
            Composite comp = style.getComposite(FocusableTags.FOCUS);
            if (comp != null) {
                g.setComposite(comp);
            } else {
                Composite comp1 = style.getComposite(paintTag);
                if (comp1 != null) {
                    g.setComposite(comp1);
                }
            }
            Stroke stroke = style.getStroke(FocusableTags.FOCUS);
            if (stroke != null) {

                g.setStroke(stroke);
            }
        } else {
            Stroke stroke = style.getStroke(paintTag);
            if (stroke != null) {
                g.setStroke(stroke);
            }
            Composite comp = style.getComposite(paintTag);
            if (comp != null) {
                g.setComposite(comp);
            }
        }

        if (style.getRenderingHints(paintTag) != null) {
            g.setRenderingHints(style.getRenderingHints(paintTag));
        }
    }

    /**
     * Helper method used to paint 2D shapes outlines with a specified color.
     * This method is used for painting simple styles
     *
     * @param g        graphics object
     * @param paintTag paint tag
     * @param s        shape to paint
     * @param style    UI style from which foreground colour for tag specified is taken
     */

    public static void paintOutline(AbstractGraphics g, AbstractPaintTags paintTag, Primitive s, Style style) {
        paintOutline(g, paintTag, s, style, -10);
    }

    /**
     * Paint a shape with background colour or shader and then with a requested border color.
     *
     * @param g        graphics object
     * @param paintTag paint tag
     * @param paint    paint mode used to fill this shape
     * @param p        shape to paint
     * @param style    UI style from which background colour for tag specified is taken
     * @param index    index of the currently painted primitive
     */
    public static void paint(AbstractGraphics g, AbstractPaintTags paintTag, PaintMode paint, Primitive p, Style style, int index) {
        paintFill(g, paintTag, paint, p, style, index);
        paintOutline(g, paintTag, p, style, index);
    }

    /**
     * Use this method for painting primitives, which are GradientPaint types
     *
     * @param g          graphics object
     * @param paintTag   paint tag
     * @param paint      paint type
     * @param primitive     shape to paint
     * @param style      UI style from which background colour for tag specified is taken
     */
    public static void paint(AbstractGraphics g, AbstractPaintTags paintTag, PaintMode paint, Primitive primitive, Style style) {
        paintFill(g, paintTag, paint, primitive, style, -10);
        paintOutline(g, paintTag, primitive, style, -10);
    }

    public static Image loadImage(String url) throws IOException {
        if(url == null) {
            return null;
        }
        return ImageIO.read(new File(url));
    }

    public static Image loadImage(URL url) throws IOException {
        if(url == null) {
            return null;
        }
        return ImageIO.read(url);
    }

    private static BufferedImage toBufferedImage(Image bgImage, int width, int height) {

        BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2D = b.createGraphics();
        g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2D.drawImage(bgImage, 0, 0, width, height, null);
        g2D.dispose();

        return b;
    }

    private static void drawImageInBounds(AbstractGraphics g, ImagePaintMode imagePaintMode, Rectangle2D rect, Image image) {
        if (image != null) {
            Dimension imageSize = new Dimension(image.getWidth(null), image.getHeight(null));
            if (imagePaintMode == ImagePaintMode.TILE) {
                for (double j = rect.y; j <= rect.y + rect.height; j += imageSize.height) {
                    for (double i = rect.x; i <= rect.x + rect.width; i += imageSize.width) {
                        g.drawImage(image, i, j, null);
                    }
                }
            }
            else if (imagePaintMode == ImagePaintMode.TILE_STRETCH_Y) {
                BufferedImage bi = toBufferedImage(image, image.getWidth(null), (int)rect.height);
                for (double i = rect.x; i <= rect.x + rect.width; i += imageSize.width) {
                    g.drawImage(bi, i, rect.y, null);
                }
            }
            else if (imagePaintMode == ImagePaintMode.TILE_STRETCH_X) {
                BufferedImage bi = toBufferedImage(image, (int)rect.width, image.getHeight(null));
                for (double j = rect.y; j <= rect.y + rect.height; j += imageSize.height) {
                    g.drawImage(bi, rect.x, j, null);
                }
            }
            else if (imagePaintMode == ImagePaintMode.TILE_STRETCH_XY) {
                Dimension imgSize;
                if (rect.height < rect.width) {
                    double k = imageSize.height / rect.height;  // scale factor to fit the height
                    imgSize = new Dimension((int) (imageSize.width / k), (int) rect.height);
                    BufferedImage bi = toBufferedImage(image, imgSize.width, imgSize.height);
                    // adjust coordinates to fit the real tiling image size
                    for (double i = rect.x; i <= rect.x + rect.width; i += imgSize.width) {
                        g.drawImage(bi, i, rect.y, null);
                    }
                } else {
                    double k = imageSize.width / rect.width;  // scale factor to fit the width
                    imgSize = new Dimension((int) rect.width, (int) (imageSize.height / k));
                    BufferedImage bi = toBufferedImage(image, imgSize.width, imgSize.height);
                    // adjust coordinates to fit the real filling image size
                    for (double j = rect.y; j <= rect.y + rect.height; j += imgSize.height) {
                        g.drawImage(bi, rect.x, j, null);
                    }
                }
            } else if (imagePaintMode == ImagePaintMode.STRETCH) {
                if (rect.width == 0 || rect.height == 0) {
                    return;
                }
                int width = image.getWidth(null);
                int height = image.getHeight(null);
                Rectangle r = g.getClipBounds();
                if (r.width == 0 || r.height == 0) {
                    return;
                }
                CropImageFilter filter;
                double k1 = width / rect.width;
                double k2 = height / rect.height;
                int x1 = 0;
                int y1 = 0;
                int x2 = 0;
                int y2 = 0;
                if (rect.x < 0)
                    x1 = (int) (-rect.x * k1);
                if (rect.y < 0)
                    y1 = (int) (-rect.y * k2);
                double k3 = (double) width / r.width;
                double k4 = (double) height / r.height;
                if (width - x1 > (int) (r.width * k3)) {
                    x2 = (width - x1) - (int) (r.width * k3);
                }
                if (height - y1 > (int) (r.height * k4)) {
                    y2 = (height - y1) - (int) (r.height * k4);
                }
                filter = new CropImageFilter(x1, y1, width - x1 - x2, height - y1 - y2);
                Image bi = Toolkit.getDefaultToolkit().
                        createImage(new FilteredImageSource(image.getSource(),
                                filter));
                bi = toBufferedImage(bi, r.width, r.height);

                g.drawImage(bi, r.x, r.y, null);
            } else {
                double x, y;
                x = rect.width / 2.0 - imageSize.width / 2 + rect.x;
                y = rect.height / 2.0 - imageSize.height / 2 + rect.y;
                if (imagePaintMode == ImagePaintMode.SIMPLE_EAST) {
                    x = rect.x + rect.width - image.getWidth(null);
                    y = rect.y;
                } else if (imagePaintMode == ImagePaintMode.SIMPLE_SOUTH) {
                    x = rect.x + rect.width / 2.0 - (image.getWidth(null) / 2);
                    y = rect.y + rect.height - image.getHeight(null);
                } else if (imagePaintMode == ImagePaintMode.SIMPLE_WEST) {
                    x = rect.x;
                    y = rect.y;
                } else if (imagePaintMode == ImagePaintMode.SIMPLE_NORTH) {
                    x = rect.x + rect.width / 2.0 - (image.getWidth(null) / 2);
                    y = rect.y;
                } else if (image.getWidth(null) > rect.width || image.getHeight(null) > rect.height) {
                    if (image.getWidth(null) > rect.width) {
                        x = rect.x;
                    }
                    if (image.getHeight(null) > rect.height) {
                        y = rect.y;
                    }
                }
                g.drawImage(image, x, y, null);
            }
        } else {
            throw new RuntimeException("Background image should be an instance of BufferedImage");
        }
    }

    /**
     * Helper method which calculates a polygon used to draw a shape selection
     *
     * @param polygon polygon of the related shape
     * @return a selection shape
     */
    public static Polygon2D calculateSelection(Polygon2D polygon) {

        int index;
        Polygon2D newPol = new Polygon2D();
        for (index = 0; index < polygon.size(); index++) {
            Point2D point = polygon.getPoint(index);
            newPol.addPoint(point.x - 2, point.y - 2);
        }
        for (int i = polygon.size() - 1; i >= 0; i--) {
            Point2D point = polygon.getPoint(i);
            newPol.addPoint(point.x + 2, point.y + 2);
        }
        newPol.close();
        return newPol;
    }

    /**
     * Helper method which calculates a polygon used to draw a shape selection
     *
     * @param line polygon of the related shape
     * @return a selection shape
     */
    public static Polygon2D calculateSelection(Line2D line) {

        int index;
        Polygon2D newPol = new Polygon2D();
        for (index = 0; index < line.get2DPoints().size(); index++) {
            Point2D point = line.get2DPoints().get(index);
            newPol.addPoint(point.x - 1, point.y - 1);
        }
        for (int i = line.get2DPoints().size() - 1; i >= 0; i--) {
            Point2D point = line.get2DPoints().get(i);
            newPol.addPoint(point.x + 1, point.y + 1);
        }
        newPol.close();
        return newPol;
    }

    /**
     * Paint a shape like a surface
     *
     * @param g         - graphics object
     * @param paintTag  - paint tag
     * @param surface   - surface to paint
     * @param colors - Polygon3D colors array
     * @param paint     - paint mode: hatch or colorize surface parts
     * @param style     - UI style from which background colour for tag specified is taken
     */
    public static void paintSurface(AbstractGraphics g, AbstractPaintTags paintTag, ArrayList<Polygon3D> surface, ArrayList<Color> colors, PaintMode paint, Style style) {
        PaintStyle paintStyle = new PaintStyle<AbstractPaintTags>(style);
        Color savedColor = g.getColor();
        Stroke savedStroke = g.getStroke();
        RenderingHints savedHints = g.getRenderingHints();
        Paint savedPaint = g.getPaint();

        Composite savedComposite = g.getComposite();

        setCommonProperties(g, paintTag, -1, paintStyle);
        Color c;

        if (paint == PaintMode.HATCH_PAINT) {
            Paint hatch = paintStyle.getHatchStyle(paintTag).getPaint();
            Paint savedHatchPaint = g.getPaint();
            g.setPaint(hatch);
            for (Polygon3D poly : surface) {
                g.fill(poly);
            }
            g.setPaint(savedHatchPaint);
        } else {
            for (int i = 0, surfaceSize = surface.size(); i < surfaceSize; i++) {
                c = colors.get(i);
                g.setColor(c);
                g.fill(surface.get(i));
            }
        }

        g.setColor(savedColor);
        g.setStroke(savedStroke);
        g.setRenderingHints(savedHints);
        g.setPaint(savedPaint);
        g.setComposite(savedComposite);
    }

    /**
     * Paint a shape like a surface frame. Should be used for volume graphs, like surfaces,
     * pyramids etc. Note: for 'Null' styles such frames should not be painted.
     *
     * @param g         - graphics object
     * @param paintTag - paint tag
     * @param surface  - surface to paint
     * @param style     - UI style from which foreground colour for tag specified is taken
     */
    public static void paintSurfaceFrame(AbstractGraphics g, AbstractPaintTags paintTag, ArrayList<Polygon3D> surface, Style style) {
        PaintStyle paintStyle = new PaintStyle<AbstractPaintTags>(style);
        Color c = paintStyle.getForeground(paintTag);
        if (c == null) {
            return;// if there is no frame colour, you can not paint the frame.
        }

        Color savedColor = g.getColor();
        Stroke savedStroke = g.getStroke();
        RenderingHints savedHints = g.getRenderingHints();
        Composite savedComposite = g.getComposite();

        setCommonProperties(g, paintTag, -1, paintStyle);

        g.setColor(c);

        for (Polygon3D poly : surface) {
            g.draw(poly);
        }

        g.setColor(savedColor);
        g.setStroke(savedStroke);
        g.setRenderingHints(savedHints);
        g.setComposite(savedComposite);
    }

}
