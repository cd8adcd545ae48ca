/*
 * Renders chart geometry in software into a packed-RGB int frame and a parallel per-pixel depth
 * array, and hands the frame to AWT as an Image. A caller sets the size, calls prepare to allocate
 * the buffers and the image, clears both buffers, issues face, line and text draws, then calls
 * getImage. Triangles are scaled in x and y, sorted by y and split at the middle vertex into an
 * upper and a lower half. Each half is filled row by row by scanSpans (one color) or
 * scanSpansShaded (per-vertex colors), which interpolate x, depth and color along the edges and
 * across each row. Lines go through bounding-box culling and clipping, then either a one-pixel
 * stepper or a two-pixel coverage blender. The static interrupted counter is read into a local at
 * the start of most drawing methods, and a nonzero snapshot makes their loops stop early.
 */
package lt.selmera.chart.chart3D.engine.core;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JFrame;

import lt.selmera.chart.chart3D.engine.core.primitives.Face;
import lt.selmera.chart.chart3D.engine.core.primitives.Line;
import lt.selmera.chart.chart3D.engine.core.primitives.LineEx;
import lt.selmera.chart.chart3D.engine.core.primitives.Pixel;
import lt.selmera.chart.chart3D.engine.core.primitives.TextNode;
import lt.selmera.chart.chart3D.engine.core.primitives.Vertex;
import lt.selmera.chart.chart3D.engine.vecmath.FastColor;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.util.DoubleComparator;

/**
 * Each instance owns one frame; every drawing method writes colorBuffer and zBuffer directly, and
 * none of them synchronizes.
 */
public class Rasterizer {

    /**
     * Size of the frame in pixels; every buffer index is y * width + x, so the arrays must be
     * exactly width * height long, which prepare sets up.
     */
    private int width, height;
    /**
     * Shared by reference with the image producer created in prepare. Pixel values carry red,
     * green and blue in the low 24 bits.
     */
    private int[] colorBuffer = null;
    /**
     * Smaller values are nearer: opaque fills replace a pixel only when their depth is lower than
     * the stored one. clearZBuffer resets every entry to clearDepth.
     */
    private double[] zBuffer = null;
    /**
     * The int -1 has all 32 bits set, so clear() writes 0xFFFFFFFF into every pixel.
     */
    private int clearColor = -1; // - white
    /**
     * Positive infinity lets the first finite depth written to a cleared pixel pass every depth
     * test.
     */
    private double clearDepth = Double.POSITIVE_INFINITY;
    private Image image;
    private SimpleImageProducer imageProducer;
    /**
     * Has red, green and blue masks but no alpha mask, so the top byte of buffer values, such as
     * the one set by plotPixelAlpha, has no effect on the produced image.
     */
    private ColorModel colorModel = new DirectColorModel(32, 0xFF0000, 0x00FF00, 0x0000FF);
    /**
     * Also the value BufferedImage.getRGB returns for a black pixel of a TYPE_INT_RGB image, which
     * renderText uses to find the glyph pixels.
     */
    private static final int OPAQUE_BLACK = 0xFF000000;
    /**
     * Clearing the low bit of red and green before adding two colors leaves room for a carry out
     * of blue into bit 8 and out of green into bit 16; blendLightmap reads those carry bits to
     * saturate each channel at 0xFF.
     */
    private static final int BLEND_MASK = 0x00FEFEFF;

    // Lightmap data
    private int[] lightmapBase = null;
    /**
     * Together with lightmapBase, indexed by blendLightmap with a value built from a face normal's
     * x and y; for normal components in [-1, 1] that index reaches 254 + (254 << 8) = 65278, so
     * both arrays need at least 65279 entries.
     */
    private int[] lightmapOverlay = null;

    private int lastUserData = 0;
    /**
     * Copied into every Pixel that generateLinePixels builds; renderLineOld sets it from the line,
     * and expandPixels and plotPixels overwrite it from their first pixel.
     */
    private int currentUserData = 0;

    /**
     * Opaque fills must beat the stored depth by more than 0.2 to overwrite it, so a surface
     * coplanar with one drawn earlier does not replace it.
     */
    private static final double DEPTH_BIAS_LOW = -0.2;
    /**
     * Transparent fills and lines pass while they are at most 2.0 behind the stored depth, so they
     * stay visible on a surface at nearly the same depth.
     */
    private static final double DEPTH_BIAS_HIGH = 2.0;
    private static final double DEPTH_TOLERANCE = 2.0;
    private static final int FLAG_ONE = 1;
    private static final int FLAG_TWO = 1 << 1;
    private static final int FLAG_FOUR = 1 << 2;
    private static final int FLAG_EIGHT = 1 << 3;
    /**
     * Created on first use by showDebugValues and reused afterwards; shared by all instances.
     */
    private static JDebugFrame debugFrame = null;
    /**
     * Shared by every instance. Drawing methods copy it into a local flag on entry, so a change
     * made during a call is only seen by the next call; a nonzero copy makes their loops break or
     * return early, leaving the frame partly drawn.
     */
    public static int interrupted;

    /**
     * Stores references to the map's two arrays, not copies, so later changes to the map show up
     * in rendering. A null map is ignored and keeps the previous arrays; blendLightmap reads both
     * without a null check, so a map must be loaded before any flat-shaded face or wide line is
     * drawn.
     */
    public void loadLightmap(Lightmap map) {
        if (map == null) {
            return;
        }
        this.lightmapBase = map.diffuseMap;
        this.lightmapOverlay = map.specularMap;
    }

    /**
     * Draws a face of three or four vertices; a quad is split into the fan triangles (0,1,2) and
     * (0,2,3). Non-flat materials use the per-vertex colors, flat ones the material color
     * modulated by the lightmap. scale multiplies x and y only; depth stays unscaled.
     */
    public void renderFace(Face f, boolean useZBuffer, int scale) {
        if (f.material.transparency == 255) {
            return;
        } // completely transparent - no need to draw anything

        if (!f.material.flatShading) {
            rasterizeGouraudTriangle(f.v[0], f.v[1], f.v[2],
                    f.getNormal(), f.material.reflectivity, f.material.transparency,
                    useZBuffer, scale);
            // A triangle face is finished after one Gouraud triangle.
            if (f.v.length != 4) {
                return;
            }

            rasterizeGouraudTriangle(f.v[0], f.v[2], f.v[3],
                    f.getNormal(), f.material.reflectivity, f.material.transparency,
                    useZBuffer, scale);
            // For a Gouraud quad the method ends here while interrupted is zero; the flat path
            // below is reached otherwise.
            if (interrupted == 0) {
                return;
            }
        }
        // Draw flat shaded polygon
        rasterizeFlatTriangle(f.v[0], f.v[1], f.v[2], f.getNormal(),
                f.material.color, f.material.reflectivity, f.material.transparency, useZBuffer, scale);
        // The second flat triangle uses the same 0-2 diagonal as the Gouraud path.
        if (f.v.length == 4) {
            rasterizeFlatTriangle(f.v[0], f.v[2], f.v[3], f.getNormal(),
                    f.material.color, f.material.reflectivity, f.material.transparency, useZBuffer, scale);
        }
    }

    /**
     * Exact zero, including -0.0 since it compares equal, becomes 1e-7, so a division by an edge
     * length gives a large finite value instead of infinity or NaN, and an edge delta is never
     * exactly zero. Any other value, however small, passes through unchanged.
     */
    static double avoidZero(double value) {
        return (value == 0.0) ? 0.0000001 : value;
    }

    /**
     * Builds new scaled vertices rather than moving the caller's, so the same Face can be drawn
     * again at another scale. reflectivity is not read here; the fill color is the material color
     * modulated by the lightmap entry selected by the normal.
     */
    private void rasterizeFlatTriangle(Vertex v1, Vertex v2, Vertex v3, Vector3d normal, int color, final int reflectivity, int transparency, boolean useZBuffer, int scale) {
        // Local variables
        Vertex i, m, b;

        // Create copy of vertices
        i = new Vertex(v1.vec.x * scale, v1.vec.y * scale, v1.vec.z);
        m = new Vertex(v2.vec.x * scale, v2.vec.y * scale, v2.vec.z);
        b = new Vertex(v3.vec.x * scale, v3.vec.y * scale, v3.vec.z);

        // Sort vertices
        if (i.vec.y > m.vec.y) {
            Vertex temp = i;
            i = m;
            m = temp;
        }
        // With the swaps above and below, three compare-and-swaps sort the vertices by ascending
        // y, so i is the top, m the middle and b the bottom. Example: y values 5, 1, 3 become 1,
        // 5, 3 after the first swap and 1, 3, 5 after this one; the third then finds them in
        // order.
        if (m.vec.y > b.vec.y) {
            Vertex temp = m;
            m = b;
            b = temp;
        }
        if (i.vec.y > m.vec.y) {
            Vertex temp = i;
            i = m;
            m = temp;
        }

        // Check if polygon is visible
        // -Top of the polygon is below bottom of the screen
        // -Bottom of the polygon is above top of the screen
        // -Polygon has no height on the screen
        // -Polygon is out of the left/right screen bound
        if ((i.vec.y >= height)
                || (b.vec.y < 0)
                || (DoubleComparator.equals(i.vec.y, b.vec.y))
                || (Math.max(Math.max(i.vec.x, m.vec.x), b.vec.x) < 0)
                || (Math.min(Math.min(i.vec.x, m.vec.x), b.vec.x) >= width)) {
            // Besides culling, rejecting i.y equal to b.y keeps the divisor b.y - i.y used for
            // coeff below from being zero.
            return;
        }

        // Maps the normal's x and y from [-1, 1] to 0..254 each and packs y into the high byte.
        // Example: normal (0, 0, -1) gives 127 + (127 << 8) = 32639.
        int lightmapIdx = (int) ((127 * normal.x) + 127) + (((int) ((127 * normal.y) + 127)) << 8);
        int c = blendLightmap(color, lightmapIdx);

        // New middle vertex along iToB
        double coeff = (m.vec.y - i.vec.y) / (b.vec.y - i.vec.y);
        double ivx = i.vec.x + ((b.vec.x - i.vec.x) * coeff);
        double ivz = i.vec.z + ((b.vec.z - i.vec.z) * coeff);

        // Draw upper part (if any)
        if (!DoubleComparator.equals(i.vec.y, m.vec.y)) {
            // Edge deltas
            double yDiff;
            double xLeftDelta, xRightDelta;
            double xLeft, xRight;
            double zLeftDelta, zRightDelta;
            double zLeft, zRight;

            // Regions
            double yFloor = Math.ceil(i.vec.y);
            // Only whole rows inside [i.y, m.y] are drawn: from ceil of the top to floor of the
            // middle. Example: i.y 0.3 and m.y 0.8 give rows 1 to 0, so the half is skipped.
            double yCeiling = Math.floor(m.vec.y);

            // Check if there is anything to draw
            if (yFloor <= yCeiling) {
                // Calculate X, Y, Z deltas for edges
                yDiff = 1.0 / (m.vec.y - i.vec.y);
                // Here coeff is the fraction of the half's height between i.y and the first whole
                // row; multiplying the edge differences by it presteps both edges to that row.
                // Example: i.y 2.25 and m.y 6.25 give yDiff 0.25, first row 3 and coeff 0.75 *
                // 0.25 = 0.1875.
                coeff = (yFloor - i.vec.y) * yDiff;
                xLeftDelta = avoidZero(m.vec.x - i.vec.x);
                xLeftDelta *= yDiff;
                // The edge from i to m and the edge from i to the split point are called left and
                // right here, but either may be on the right; scanSpans swaps them when needed.
                xLeft = i.vec.x + (coeff * avoidZero(m.vec.x - i.vec.x));
                xRightDelta = avoidZero(ivx - i.vec.x);
                xRightDelta *= yDiff;
                xRight = i.vec.x + (coeff * avoidZero(ivx - i.vec.x));
                zLeftDelta = m.vec.z - i.vec.z;
                zLeftDelta *= yDiff;
                zLeft = i.vec.z + (coeff * (m.vec.z - i.vec.z));
                zRightDelta = ivz - i.vec.z;
                zRightDelta *= yDiff;
                zRight = i.vec.z + (coeff * (ivz - i.vec.z));

                // Draw upper part
                scanSpans(xLeft, xLeftDelta, xRight, xRightDelta, zLeft,
                        zLeftDelta, zRight, zRightDelta, (int) yFloor,
                        (int) yCeiling, c, transparency, useZBuffer);
            }
        }

        // Draw bottom part (if any)
        if (!DoubleComparator.equals(m.vec.y, b.vec.y)) {
            // Edge deltas
            double yDiff;
            double xLeftDelta, xRightDelta;
            double xLeft, xRight;
            double zLeftDelta, zRightDelta;
            double zLeft, zRight;

            // Regions
            double yFloor = Math.ceil(m.vec.y);
            // When m.y is a whole number, that row equals floor(m.y) and was already filled by the
            // upper half, so drawing starts one row lower; if the upper half was empty (i.y equal
            // to m.y) the row is kept so it is still drawn once.
            if (yFloor == m.vec.y) {
                // Move one line down
                if (!DoubleComparator.equals(m.vec.y, i.vec.y)) {
                    yFloor += 1.0;
                }
            }
            // No emptiness test is made for this half: when yFloor is past yCeiling, the row loop
            // in scanSpans runs zero times.
            double yCeiling = Math.floor(b.vec.y);

            // Calculate X, Y, Z deltas for edges
            yDiff = 1.0 / (b.vec.y - m.vec.y);
            // Same prestep as the upper half, measured from m.y; the right edge now runs from the
            // split point to b.
            coeff = (yFloor - m.vec.y) * yDiff;
            xLeftDelta = avoidZero(b.vec.x - m.vec.x);
            xLeftDelta *= yDiff;
            xLeft = m.vec.x + (coeff * avoidZero(b.vec.x - m.vec.x));
            xRightDelta = avoidZero(b.vec.x - ivx);
            xRightDelta *= yDiff;
            xRight = ivx + (coeff * avoidZero(b.vec.x - ivx));
            zLeftDelta = b.vec.z - m.vec.z;
            zLeftDelta *= yDiff;
            zLeft = m.vec.z + (coeff * (b.vec.z - m.vec.z));
            zRightDelta = b.vec.z - ivz;
            zRightDelta *= yDiff;
            zRight = ivz + (coeff * (b.vec.z - ivz));

            // Draw bottom part
            scanSpans(xLeft, xLeftDelta, xRight, xRightDelta, zLeft,
                    zLeftDelta, zRight, zRightDelta, (int) yFloor,
                    (int) yCeiling, c, transparency, useZBuffer);

        }
    }

    /**
     * Fills rows yFloor..yCeiling of one flat-colored half triangle. Each row covers pixels
     * ceil(left x) through floor(right x), with right x clamped to the last column, and depth is
     * interpolated across the row; after each row both edges move down by their per-row deltas.
     * transparency 0 selects an opaque write of color and depth; any other value blends the color
     * and leaves depth alone.
     */
    private void scanSpans(double xLeft, double xLeftDelta, double xRight, double xRightDelta, double zLeft,
                           double dzLeft, double zRight, double dzRight, int yFloor,
                           int yCeiling, int color, int transparency, boolean useZBuffer) {
        int flag = interrupted;

        // Local variables
        int x, y;
        double zSlope;
        double xStart, xEnd, zStart;

        int xIceil;
        int colorRed, colorGreen, colorBlue;
        int currentPixel;
        int lastPixel;

        // Prepare color component data
        colorRed = (color >> 16) & 0x000000FF;
        colorGreen = (color >> 8) & 0x000000FF;
        colorBlue = color & 0x000000FF;

        // Make local copies of buffers
        int bufferWidth = width;
        int bufferHeight = height;

        int[] cbuffer = colorBuffer;
        double[] zbuffer = zBuffer;

        // Makes the smaller x the left edge. When both edges start at the same x, as below a
        // shared top vertex, their x one row later decides; the depth values and deltas are
        // swapped along with x so each stays with its edge.
        if (((xLeft == xRight) && ((xLeft + xLeftDelta) > (xRight + xRightDelta))) || (xLeft > xRight)) {
            // Swap edges
            double zTemp;

            zTemp = xLeft;
            xLeft = xRight;
            xRight = zTemp;
            zTemp = xLeftDelta;
            xLeftDelta = xRightDelta;
            xRightDelta = zTemp;
            zTemp = zLeft;
            zLeft = zRight;
            zRight = zTemp;
            zTemp = dzLeft;
            dzLeft = dzRight;
            dzRight = zTemp;
        }

        // Spans are cut at the last column so no row spills over into the next one.
        double rightBound = bufferWidth - 1;

        // Check upper bound
        if (yFloor < 0) {
            // Adjust edge data
            int adjust = -yFloor;
            // Rows above the frame are skipped by advancing every edge value by the number of
            // skipped rows at once. Example: yFloor -3 adds three deltas to each value, and
            // drawing starts at row 0.
            xLeft += xLeftDelta * adjust;
            xRight += xRightDelta * adjust;
            zLeft += dzLeft * adjust;
            zRight += dzRight * adjust;

            yFloor = 0;
        }

        // For each line
        for (y = yFloor; y <= yCeiling; y++) {
            // Check bottom bound
            if (y >= bufferHeight - 1) {
                // Rows at or past height - 1 end the fill, so the last row of the frame is never
                // written by this method.
                break;
            }

            // Work on copies of the edge values for this scan line
            xStart = xLeft;
            zStart = zLeft;

            // Calculate Z step for current scan line
            zSlope = ((xRight - xStart) == 0) ? 0 : (zRight - zStart) / (xRight - xStart);
            // The depth slope above is per pixel across the row, zero for a zero-width row to
            // avoid dividing by zero. The span end is clamped to the last column.
            xEnd = Math.min(xRight, rightBound);

            // Check left bound
            if (xStart < 0) {
                // A row starting left of the frame starts at column 0 with its depth advanced to
                // that column. Example: xStart -4 and zSlope 0.5 add 2 to zStart.
                zStart -= xStart * zSlope;
                xStart = 0;
            }

            // Calculate iCeil
            xIceil = (int) Math.ceil(xStart);

            // Calculate pixel pointers
            currentPixel = (y * bufferWidth) + xIceil;
            // Row-major indexes of the first and last pixel. When floor of the end is below ceil
            // of the start, as for a row narrower than one pixel, lastPixel is below currentPixel
            // and nothing is drawn.
            lastPixel = currentPixel + ((int) Math.floor(xEnd) - xIceil);

            // Fill one scan line
            if (transparency == 0) {
                // NOT transparent polygon, take Z into account if allowed to do so
                if (useZBuffer) {
                    for (x = currentPixel; x <= lastPixel; x++) {
                        // Apply Z-Buffer algorithm
                        if (zStart < (zbuffer[x] + DEPTH_BIAS_LOW)) {
                            // The fill wins only when it is nearer than the stored depth by more
                            // than 0.2, and then it stores its own depth along with the color.
                            zbuffer[x] = zStart;
                            cbuffer[x] = color;
                        }
                        zStart += zSlope;
                        if (flag != 0) {
                            break;
                        }
                    }
                } else {
                    // Fill line without Z
                    for (x = currentPixel; x <= lastPixel; x++) {
                        // Without depth testing the depth is still written, so later depth-tested
                        // draws are hidden behind this fill.
                        zbuffer[x] = zStart;
                        cbuffer[x] = color;
                        zStart += zSlope;
                        if (flag != 0) {
                            break;
                        }
                    }
                }
            } else {
                // Transparent fill with blend
                // Check if we should care about z buffer
                if (useZBuffer) {
                    for (x = currentPixel; x <= lastPixel; x++) {
                        // Apply Z-Buffer algorithm
                        if (zStart < (zbuffer[x] + DEPTH_BIAS_HIGH)) {
                            // Transparent pixels blend over what is already there and leave depth
                            // unchanged, so later opaque fills are still tested against the
                            // surface underneath.
                            cbuffer[x] = FastColor.blend(cbuffer[x], colorRed, colorGreen, colorBlue, transparency);
                        }
                        zStart += zSlope;
                        if (flag != 0) {
                            break;
                        }
                    }
                } else {
                    // Fill line without Z
                    for (x = currentPixel; x <= lastPixel; x++) {
                        cbuffer[x] = FastColor.blend(cbuffer[x], colorRed, colorGreen, colorBlue, transparency);
                        zStart += zSlope;
                        if (flag != 0) {
                            break;
                        }
                    }
                }
            }

            // Adjust values for next scan line
            xLeft += xLeftDelta;
            // Both edges and their depths move to the next row; the loop re-derives start, slope
            // and end from them on each row.
            xRight += xRightDelta;

            zLeft += dzLeft;
            zRight += dzRight;
            if (flag != 0) {
                return;
            }
        }
    }

    /**
     * Same row walk as scanSpans, with red, green and blue also carried on both edges as values
     * from 0 to 1 and interpolated across each row. FastColor.pack turns the three values into a
     * pixel for opaque writes, and FastColor.blend mixes them in for transparent ones.
     */
    private void scanSpansShaded(double xLeft, double xLeftDelta, double xRight, double xRightDelta, double zLeft,
                                 double zLeftDelta, double zRight, double zRightDelta, int yFloor,
                                 int yCeiling, double rLeft, double rLeftDelta, double rRight,
                                 double rRightDelta, double gLeft, double gLeftDelta, double gRight,
                                 double gRightDelta, double bLeft, double bLeftDelta, double bRight,
                                 double bRightDelta, int transparency, boolean useZBuffer) {
        int flag = interrupted;
        // Scan spans while interpolating colors

        // Local variables
        int y_int;
        int currentPixel, lastPixel;

        // Cached data
        int bufferWidth = width;
        int bufferHeight = height;

        int[] cbuffer = colorBuffer;
        double[] zbuffer = zBuffer;

        // All ten per-edge values are swapped together so each keeps following the edge it was
        // computed for.
        if (((xLeft == xRight) && ((xLeft + xLeftDelta) > (xRight + xRightDelta))) || (xLeft > xRight)) {
            // Swap edges
            double t;
            t = xLeft;
            xLeft = xRight;
            xRight = t;
            t = xLeftDelta;
            xLeftDelta = xRightDelta;
            xRightDelta = t;
            t = zLeft;
            zLeft = zRight;
            zRight = t;
            t = zLeftDelta;
            zLeftDelta = zRightDelta;
            zRightDelta = t;
            t = rLeft;
            rLeft = rRight;
            rRight = t;
            t = rLeftDelta;
            rLeftDelta = rRightDelta;
            rRightDelta = t;
            t = gLeft;
            gLeft = gRight;
            gRight = t;
            t = gLeftDelta;
            gLeftDelta = gRightDelta;
            gRightDelta = t;
            t = bLeft;
            bLeft = bRight;
            bRight = t;
            t = bLeftDelta;
            bLeftDelta = bRightDelta;
            bRightDelta = t;
        }

        double rightBound = bufferWidth - 1;

        // Check upper bound
        if (yFloor < 0) {
            // Adjust edge data
            int adjust = -yFloor;
            xLeft += xLeftDelta * adjust;
            xRight += xRightDelta * adjust;
            zLeft += zLeftDelta * adjust;
            zRight += zRightDelta * adjust;
            rLeft += rLeftDelta * adjust;
            rRight += rRightDelta * adjust;
            gLeft += gLeftDelta * adjust;
            gRight += gRightDelta * adjust;
            bLeft += bLeftDelta * adjust;
            bRight += bRightDelta * adjust;

            yFloor = 0;
        }

        // For each line
        for (y_int = yFloor; y_int <= yCeiling; y_int++) {
            // Check bottom bound
            if (y_int >= bufferHeight - 1) {
                break;
            }

            // Work on copies of the edge values for this scan line
            double xStart = xLeft;
            double zStart = zLeft;
            double rStart = rLeft;
            double gStart = gLeft;
            double bStart = bLeft;

            // Calculate z, r, g, b steps
            double rightMinusLeft = xRight - xStart;
            // One divisor serves all four slopes; a zero-width row keeps every value constant
            // across it.
            double zSlope = (rightMinusLeft == 0) ? 0 : (zRight - zStart) / rightMinusLeft;
            double rSlope = (rightMinusLeft == 0) ? 0 : (rRight - rStart) / rightMinusLeft;
            double gSlope = (rightMinusLeft == 0) ? 0 : (gRight - gStart) / rightMinusLeft;
            double bSlope = (rightMinusLeft == 0) ? 0 : (bRight - bStart) / rightMinusLeft;

            double xEnd = Math.min(xRight, rightBound);

            // Check left boundary
            if (xStart < 0) {
                // Adjust all
                zStart -= xStart * zSlope;
                // Color values get the same left-edge advance as depth, so a clipped row shows the
                // color it would have at column 0.
                rStart -= xStart * rSlope;
                gStart -= xStart * gSlope;
                bStart -= xStart * bSlope;
                xStart = 0;
            }

            // Calculate iCeil
            double xCeil = Math.ceil(xStart);

            // Calculate pixel pointers
            currentPixel = (y_int * bufferWidth) + (int) xCeil;

            // Calculate how many pixels to draw
            lastPixel = currentPixel + (int) (Math.floor(xEnd) - xCeil);

            // Calculate color value
            int colorValue;

            // Fill one scan line
            if (transparency == 0) {
                // Check if Z buffer should be in effect
                if (useZBuffer) {
                    for (int x_int = currentPixel; x_int <= lastPixel; x_int++) {
                        // Apply Z-Buffer algorithm
                        if (zStart < (zbuffer[x_int] + DEPTH_BIAS_LOW)) {
                            zbuffer[x_int] = zStart;
                            colorValue = FastColor.pack(rStart, gStart, bStart);
                            cbuffer[x_int] = colorValue;
                        }
                        zStart += zSlope;
                        rStart += rSlope;
                        gStart += gSlope;
                        bStart += bSlope;
                        if (flag != 0) {
                            break;
                        }
                    }
                } else {
                    // Fill line without Z
                    for (int x_int = currentPixel; x_int <= lastPixel; x_int++) {
                        zbuffer[x_int] = zStart;
                        colorValue = FastColor.pack(rStart, gStart, bStart);
                        cbuffer[x_int] = colorValue;
                        zStart += zSlope;
                        rStart += rSlope;
                        gStart += gSlope;
                        bStart += bSlope;
                        if (flag != 0) {
                            break;
                        }
                    }
                }
            } else {
                // Draw transparent color
                // Check if Z buffer could be used (is it allowed?)
                if (useZBuffer) {
                    for (int x_int = currentPixel; x_int <= lastPixel; x_int++) {
                        // Apply Z-Buffer algorithm
                        if (zStart <= (zbuffer[x_int] + DEPTH_BIAS_HIGH)) {
                            // Unlike scanSpans, the transparent test here uses <=, so a depth
                            // exactly 2.0 behind the stored one still blends.
                            colorValue = FastColor.blend(cbuffer[x_int], rStart, gStart, bStart, transparency);
                            cbuffer[x_int] = colorValue;
                        }
                        zStart += zSlope;
                        rStart += rSlope;
                        gStart += gSlope;
                        bStart += bSlope;
                        if (flag != 0) {
                            break;
                        }
                    }
                } else {
                    // Fill line without Z
                    for (int x_int = currentPixel; x_int <= lastPixel; x_int++) {
                        colorValue = FastColor.blend(cbuffer[x_int], rStart, gStart, bStart, transparency);
                        cbuffer[x_int] = colorValue;
                        zStart += zSlope;
                        rStart += rSlope;
                        gStart += gSlope;
                        bStart += bSlope;
                        if (flag != 0) {
                            break;
                        }
                    }
                }
            }
            // Adjust values for next scan line
            xLeft += xLeftDelta;
            xRight += xRightDelta;
            zLeft += zLeftDelta;
            zRight += zRightDelta;
            rLeft += rLeftDelta;
            rRight += rRightDelta;
            gLeft += gLeftDelta;
            gRight += gRightDelta;
            bLeft += bLeftDelta;
            bRight += bRightDelta;
            if (flag != 0) {
                return;
            }
        }
    }

    /**
     * Gouraud counterpart of rasterizeFlatTriangle: copies the vertices with getCopy so their
     * colors come along, scales x and y, sorts by y, culls and splits at the middle vertex. Colors
     * are read from each vertex and interpolated with x and depth; the normal and reflectivity are
     * not read.
     */
    private void rasterizeGouraudTriangle(Vertex v1, Vertex v2, Vertex v3,
                                          Vector3d normal, final int reflectivity, int transparency, boolean useZBuffer, int scale) {
        // Local variables
        Vertex i, m, b, temp;

        // Create/Copy vertices
        i = v1.getCopy();
        i.setPosition(i.vec.x * scale, i.vec.y * scale, i.vec.z);
        m = v2.getCopy();
        m.setPosition(m.vec.x * scale, m.vec.y * scale, m.vec.z);
        b = v3.getCopy();
        b.setPosition(b.vec.x * scale, b.vec.y * scale, b.vec.z);

        // Sort vertices
        if (i.vec.y > m.vec.y) {
            temp = i;
            i = m;
            m = temp;
        }
        if (m.vec.y > b.vec.y) {
            temp = m;
            m = b;
            b = temp;
        }
        if (i.vec.y > m.vec.y) {
            temp = i;
            i = m;
            m = temp;
        }

        // Check if polygon is visible
        // -Top of the polygon is below bottom of the screen
        // -Bottom of the polygon is above top of the screen
        // -Polygon has no height on the screen
        // -Polygon is out of the left/right screen bound
        if ((i.vec.y >= height)
                || (b.vec.y < 0)
                || (DoubleComparator.equals(i.vec.y, b.vec.y))
                || (Math.max(Math.max(i.vec.x, m.vec.x), b.vec.x) < 0)
                || (Math.min(Math.min(i.vec.x, m.vec.x), b.vec.x) >= width)) {
            return;
        }

        // Extract color values, scaled to 0-1.0
        int c1, c2, c3;
        double r1, g1, b1;
        double r2, g2, b2;
        double r3, g3, b3;

        c1 = i.color;
        c2 = m.color;
        c3 = b.color;

        // Channels are normalized to 0..1. Example: color 0xFF8000 gives r 1.0, g 128/255, about
        // 0.502, and b 0.0.
        r1 = ((c1 >> 16) & 0x000000FF) / 255.0;
        g1 = ((c1 >> 8) & 0x000000FF) / 255.0;
        b1 = ((c1 >> 0) & 0x000000FF) / 255.0;

        r2 = ((c2 >> 16) & 0x000000FF) / 255.0;
        g2 = ((c2 >> 8) & 0x000000FF) / 255.0;
        b2 = ((c2 >> 0) & 0x000000FF) / 255.0;

        r3 = ((c3 >> 16) & 0x000000FF) / 255.0;
        g3 = ((c3 >> 8) & 0x000000FF) / 255.0;
        b3 = ((c3 >> 0) & 0x000000FF) / 255.0;

        // Calculate position of new vertex M' along iToB.
        // Also calculate colors at this new point M'

        double coeff = (m.vec.y - i.vec.y) / (b.vec.y - i.vec.y);
        double ivx = i.vec.x + ((b.vec.x - i.vec.x) * coeff);
        double ivz = i.vec.z + ((b.vec.z - i.vec.z) * coeff);
        // Colors at the split point on the long edge use the same coeff as its x and depth, so the
        // split row has matching color from both halves.
        double ir = r1 + ((r3 - r1) * coeff);
        double ig = g1 + ((g3 - g1) * coeff);
        double ib = b1 + ((b3 - b1) * coeff);

        double yDiff;
        double xLeftDelta, xRightDelta;
        double xLeft, xRight;
        double zLeftDelta, zRightDelta;
        double zLeft, zRight;
        double rLeftDelta, rRightDelta;
        double rLeft, rRight;
        double gLeftDelta, gRightDelta;
        double gLeft, gRight;
        double bLeftDelta, bRightDelta;
        double bLeft, bRight;

        // Upper part of the polygon (if any)
        if (!DoubleComparator.equals(i.vec.y, m.vec.y)) {
            // Regions
            double ceil = Math.ceil(i.vec.y);
            double floor = Math.floor(m.vec.y);

            // Check if there is anything to draw
            if (ceil <= floor) {
                // Calculate delta values
                yDiff = 1.0 / (m.vec.y - i.vec.y);
                // Prestep for the upper half: every edge value starts at the first whole row
                // rather than at i.y.
                coeff = (ceil - i.vec.y) * yDiff;

                // Edge deltas
                xLeftDelta = avoidZero(m.vec.x - i.vec.x);
                xLeftDelta *= yDiff;
                xLeft = i.vec.x + (coeff * avoidZero(m.vec.x - i.vec.x));
                xRightDelta = avoidZero(ivx - i.vec.x);
                xRightDelta *= yDiff;
                xRight = i.vec.x + (coeff * avoidZero(ivx - i.vec.x));

                // Z, R, G, B deltas
                zLeftDelta = m.vec.z - i.vec.z;
                zLeftDelta *= yDiff;
                zLeft = i.vec.z + (coeff * (m.vec.z - i.vec.z));
                zRightDelta = ivz - i.vec.z;
                zRightDelta *= yDiff;
                zRight = i.vec.z + (coeff * (ivz - i.vec.z));

                rLeftDelta = r2 - r1;
                rLeftDelta *= yDiff;
                rLeft = r1 + (coeff * (r2 - r1));
                rRightDelta = ir - r1;
                rRightDelta *= yDiff;
                rRight = r1 + (coeff * (ir - r1));

                gLeftDelta = g2 - g1;
                gLeftDelta *= yDiff;
                gLeft = g1 + (coeff * (g2 - g1));
                gRightDelta = ig - g1;
                gRightDelta *= yDiff;
                gRight = g1 + (coeff * (ig - g1));

                bLeftDelta = b2 - b1;
                bLeftDelta *= yDiff;
                bLeft = b1 + (coeff * (b2 - b1));
                bRightDelta = ib - b1;
                bRightDelta *= yDiff;
                bRight = b1 + (coeff * (ib - b1));

                // Draw upper part
                scanSpansShaded(xLeft, xLeftDelta, xRight, xRightDelta, zLeft,
                        zLeftDelta, zRight, zRightDelta, (int) ceil, (int) floor,
                        rLeft, rLeftDelta, rRight, rRightDelta, gLeft,
                        gLeftDelta, gRight, gRightDelta, bLeft, bLeftDelta,
                        bRight, bRightDelta, transparency, useZBuffer);

            }
        }
        // Lower part of the polygon (if any)
        if (!DoubleComparator.equals(m.vec.y, b.vec.y)) {
            // Regions
            double ceil = Math.ceil(m.vec.y);
            // Same rule as the flat version: a whole-number m.y row was already drawn by the upper
            // half unless that half was empty.
            if (ceil == m.vec.y) {
                if (!DoubleComparator.equals(m.vec.y, i.vec.y)) {
                    ceil += 1.0;
                }
            }
            double yFloor = Math.floor(b.vec.y);

            // Calculate deltas
            yDiff = 1.0 / (b.vec.y - m.vec.y);
            // Prestep measured from m.y; left values run from m to b and right values from the
            // split point to b.
            coeff = (ceil - m.vec.y) * yDiff;

            // Edge deltas
            xLeftDelta = b.vec.x - m.vec.x;
            xLeftDelta *= yDiff;
            xLeft = m.vec.x + (coeff * (b.vec.x - m.vec.x));
            xRightDelta = b.vec.x - ivx;
            xRightDelta *= yDiff;
            xRight = ivx + (coeff * (b.vec.x - ivx));

            // Z, R, G, B deltas
            zLeftDelta = b.vec.z - m.vec.z;
            zLeftDelta *= yDiff;
            zLeft = m.vec.z + (coeff * (b.vec.z - m.vec.z));
            zRightDelta = b.vec.z - ivz;
            zRightDelta *= yDiff;
            zRight = ivz + (coeff * (b.vec.z - ivz));

            rLeftDelta = r3 - r2;
            rLeftDelta *= yDiff;
            rLeft = r2 + (coeff * (r3 - r2));
            rRightDelta = r3 - ir;
            rRightDelta *= yDiff;
            rRight = ir + (coeff * (r3 - ir));

            gLeftDelta = g3 - g2;
            gLeftDelta *= yDiff;
            gLeft = g2 + (coeff * (g3 - g2));
            gRightDelta = g3 - ig;
            gRightDelta *= yDiff;
            gRight = ig + (coeff * (g3 - ig));

            bLeftDelta = b3 - b2;
            bLeftDelta *= yDiff;
            bLeft = b2 + (coeff * (b3 - b2));
            bRightDelta = b3 - ib;
            bRightDelta *= yDiff;
            bRight = ib + (coeff * (b3 - ib));

            // Draw lower part
            scanSpansShaded(xLeft, xLeftDelta, xRight, xRightDelta, zLeft,
                    zLeftDelta, zRight, zRightDelta, (int) ceil, (int) yFloor,
                    rLeft, rLeftDelta, rRight, rRightDelta, gLeft,
                    gLeftDelta, gRight, gRightDelta, bLeft, bLeftDelta,
                    bRight, bRightDelta, transparency, useZBuffer);

        }
    }

    /**
     * Modulates each channel of color by the lightmapBase entry at idx as (c * l) >> 8, then adds
     * an overlay with per-channel saturation. Example: channel 200 with lightmap 128 gives 25600
     * >> 8 = 100; lightmap 255 gives 199, so full light slightly darkens. The high byte of every
     * returned value is OPAQUE_BLACK's.
     */
    private int blendLightmap(int color, int idx) {
        int flag = interrupted;
        int lightmap = lightmapBase[idx];
        lightmap = OPAQUE_BLACK
                | (((((((color >> 16) & 0xFF) * ((lightmap >> 16) & 0xFF)) >> 8) & 0xFF) << 16)
                | (((((((color >> 8) & 0xFF) * ((lightmap >> 8) & 0xFF)) >> 8) & 0xFF) << 8)
                | (((((color & 0xFF) * (lightmap & 0xFF)) >> 8)) & 0xFF)));
        int alpha = 0;
        int overlay = lightmapOverlay[idx];
        if (alpha == 0) {
            overlay = 0;
            if (flag == 0) {
                // With the overlay cleared, t is zero and the result is the modulated color with
                // the low bits of red and green cleared by BLEND_MASK.
                overlay = (lightmap & BLEND_MASK) + (overlay & BLEND_MASK);
                int t = overlay & 0x01010100;
                return OPAQUE_BLACK | (t - (t >> 8)) | overlay;
            }
        }
        if (alpha == 255) {
            overlay = overlay;
            if (flag == 0) {
                overlay = (lightmap & BLEND_MASK) + (overlay & BLEND_MASK);
                int t = overlay & 0x01010100;
                return OPAQUE_BLACK | (t - (t >> 8)) | overlay;
            }
        }
        if (alpha == 127) {
            overlay = (overlay & 0x00FEFEFE) >> 1;
            if (flag == 0) {
                overlay = (lightmap & BLEND_MASK) + (overlay & BLEND_MASK);
                int t = overlay & 0x01010100;
                return OPAQUE_BLACK | (t - (t >> 8)) | overlay;
            }
        }
        // Scales each overlay channel by alpha / 256 before the add.
        overlay = OPAQUE_BLACK |
                (((((((overlay >> 16) & 0xFF) * alpha) >> 8) & 0xFF) << 16)
                        | (((((((overlay >> 8) & 0xFF) * alpha) >> 8) & 0xFF) << 8)
                        | (((((overlay & 0xFF) * alpha) >> 8)) & 0xFF)));
        // Saturating add: blue 0xF0 + 0x20 = 0x110 sets carry bit 8, so t = 0x100 and t - (t >> 8)
        // = 0xFF, which OR-ed into the sum forces blue to 0xFF. Green and red carry into bits 16
        // and 24 the same way; channels that do not overflow get zero from t.
        overlay = (lightmap & BLEND_MASK) + (overlay & BLEND_MASK);
        int t = overlay & 0x01010100;
        return OPAQUE_BLACK | (t - (t >> 8)) | overlay;
    }

    /**
     * Moves the line's endpoints onto the frame in unscaled coordinates, whose last column and row
     * are width / scale - 1 and height / scale - 1 in integer division. The line's vertices are
     * first replaced by copies, so the Vertex objects it held before are not moved; the copies'
     * position vectors are then changed in place.
     */
    private void clipLine(LineEx l, int scale) {
        // Clip line to screen bounds

        // Local variables
        Vertex tempVertex;
        Vertex v1 = null, v2 = null;
        Vector3d dV1, dV2;
        double dx, dy;

        // Create copy of the line's vertices
        l.setVertices(l.getVertex(0).getCopy(), l.getVertex(1).getCopy());

        // Clip across X axis (over -bound)
        v1 = l.getVertex(0);
        v2 = l.getVertex(1);
        if (v1.vec.x > v2.vec.x) {
            tempVertex = v1;
            v1 = v2;
            v2 = tempVertex;
        }
        // dV1 and dV2 are the vertices' own position vectors, so the assignments below move the
        // endpoints. Here dx holds the change in y per unit of x and dy the change in depth per
        // unit of x.
        dV1 = v1.vec;
        dV2 = v2.vec;
        dx = avoidZero(dV2.x - dV1.x);
        dx = (dV2.y - dV1.y) / dx;
        dy = avoidZero(dV2.x - dV1.x);
        dy = (dV2.z - dV1.z) / dy;
        // An endpoint left of column 0 slides along the line to x = 0, shifting y and depth by the
        // same run. Example: (-2, 0) toward (2, 4) has slope 1 and becomes (0, 2).
        if (dV1.x < 0) {
            double temp = -dV1.x;
            dV1.y += dx * temp;
            dV1.z += dy * temp;
            dV1.x += temp;
        }

        // Clip across X axis (over +bound)
        double boundX = (width / scale) - 1;
        // Example: width 801 at scale 2 gives 801 / 2 - 1 = 399 as the last column.
        if (dV2.x > boundX) {
            double temp = dV2.x - boundX;
            dV2.y -= dx * temp;
            dV2.z -= dy * temp;
            dV2.x -= temp;
        }

        // Clip across y-axis
        v1 = l.getVertex(0);
        v2 = l.getVertex(1);

        // Vertices are fetched again because the x pass may have reordered the local names; this
        // pass orders them by y and uses slopes per unit of y.
        if (v1.vec.y > v2.vec.y) {
            tempVertex = v1;
            v1 = v2;
            v2 = tempVertex;
        }

        dV1 = v1.vec;
        dV2 = v2.vec;
        dx = avoidZero(dV2.y - dV1.y);
        dx = (dV2.x - dV1.x) / dx;
        dy = avoidZero(dV2.y - dV1.y);
        dy = (dV2.z - dV1.z) / dy;

        // Clip if beyond top/bottom boundaries
        if (dV1.y < 0) {
            double temp = -dV1.y;
            dV1.x += dx * temp;
            dV1.z += dy * temp;
            dV1.y += temp;
        }

        double boundY = (height / scale) - 1;
        if (dV2.y > boundY) {
            double temp = dV2.y - boundY;
            dV2.x -= dx * temp;
            dV2.z -= dy * temp;
            dV2.y -= temp;
        }
        // y-axis clipping over


        // Take care so we do not underflow frame buffer
        v1 = l.getVertex(0);
        v2 = l.getVertex(1);
        // Clamping both coordinates to the frame keeps every endpoint inside even when sliding
        // along one axis moved the other axis past its bound.
        v1.vec.x = Math.max(Math.min(v1.vec.x, (width / scale) - 1), 0.0);
        v2.vec.x = Math.max(Math.min(v2.vec.x, (width / scale) - 1), 0.0);
        v1.vec.y = Math.max(Math.min(v1.vec.y, (height / scale) - 1), 0.0);
        v2.vec.y = Math.max(Math.min(v2.vec.y, (height / scale) - 1), 0.0);
    }

    /**
     * Culls and clips in unscaled coordinates, then hands the line to the anti-aliased or the
     * plain stepper, both of which apply scale. clipLine replaces the line's vertices with clipped
     * copies, so the LineEx passed in keeps the clipped endpoints after the call.
     */
    public void renderLineEx(LineEx lineEx, boolean useZBuffer, int scale, boolean doAntiAliasing) {
        // Round up our bounds and check if we must care about it

        // Local variable
        Rectangle bounds = new Rectangle(0, 0, width / scale - 1, height / scale - 1);
        Rectangle r = new Rectangle();

        // Calculate bounding box of the line by hand
        r.x = (int) Math.floor(Math.min(lineEx.getVertex(0).vec.x, lineEx.getVertex(1).vec.x));
        r.y = (int) Math.floor(Math.min(lineEx.getVertex(0).vec.y, lineEx.getVertex(1).vec.y));
        r.width = (int) Math.ceil(Math.max(lineEx.getVertex(0).vec.x, lineEx.getVertex(1).vec.x));
        r.height = (int) Math.ceil(Math.max(lineEx.getVertex(0).vec.y, lineEx.getVertex(1).vec.y));

        // The bounding box runs from the floor of the smaller to the ceil of the larger
        // coordinate, so its size is max - min + 1. Example: endpoints (-5, 3) and (10, 7) give x
        // -5, y 3, width 16 and height 5, which intersects the frame but is not inside it, so the
        // line is clipped.
        r.width = r.width - r.x + 1;
        r.height = r.height - r.y + 1;


        // Nothing to draw if the line is off screen
        if (!r.intersects(bounds)) {
            return;
        }

        // Clip line if necessary
        if (!bounds.contains(r)) {
            clipLine(lineEx, scale);
        }

        if (doAntiAliasing) {
            renderLineWu(lineEx, useZBuffer, scale);
        } else {
            renderLineSimple(lineEx, useZBuffer, scale);
        }

    }

    /**
     * Plots the pixels from generateLinePixels one by one. expandPixels at scale 1 hands the same
     * array back, or null when it is empty. Slots can be null when generation stopped early, so
     * they are skipped.
     */
    public void renderLineOld(final LineEx l, boolean uz, int scale) {
        // Local variables
        int x, y;

        // Cached data
        int flag = interrupted;

        currentUserData = l.getUserData();
        Pixel[] pixels = expandPixels(generateLinePixels(l, scale), 1);
        if (pixels == null) {
            return;
        }

        // Plot the pixels
        for (Pixel p : pixels) {
            if (p != null) {
                x = p.x;
                y = p.y;
                double z = p.getZ();
                int color = p.color;

                // Plot this pixel
                if ((x >= 0) && (x < width - 1) && (y >= 0) && (y < height - 1)) {
                    // Calculate index
                    int index = (y * width) + x;
                    // The write happens when depth testing is off or the pixel is at most 2.0
                    // behind; the last column and row are excluded by the bounds test above.
                    if (!uz || !(z > zBuffer[index] + DEPTH_BIAS_HIGH)) {
                        // Put pixel
                        zBuffer[index] = z;
                        colorBuffer[index] = color;
                    }
                }
            }
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Bounds-checked single-pixel write; the last column and row are rejected along with anything
     * outside the frame. When uz is set the pixel must be at most 2.0 behind the stored depth.
     */
    @Deprecated
    private void plotPixel(int x, int y, double z, int color, boolean uz) {
        int index;

        // Can we plot this pixel?
        if ((x >= 0) && (x < width - 1)) {
            if ((y >= 0) && (y < height - 1)) {
                // Calculate index and compare z
                index = (y * width) + x;

                // Z test if requested
                if (uz && (z > zBuffer[index] + DEPTH_BIAS_HIGH)) {
                    return;
                }

                // Plot the pixel
                zBuffer[index] = z;
                colorBuffer[index] = color;
            }
        }
    }

    /**
     * Same as plotPixel without bounds checks; the caller must keep x and y inside the frame, or
     * the index goes out of range or lands on another row.
     */
    @Deprecated
    private void plotPixelUnchecked(int x, int y, double z, int color, boolean uz) {
        int index;

        // Calculate index and compare z
        index = (y * width) + x;

        // Z test if requested
        if (uz && (z > zBuffer[index] + DEPTH_BIAS_HIGH)) {
            return;
        }

        // Plot the pixel
        zBuffer[index] = z;
        colorBuffer[index] = color;
    }

    /**
     * Mixes the given color into the stored pixel per channel as ((old - new) * transparency >> 8)
     * + new, so 0 gives the new color and 255 nearly the old one. Example: old 200, new 100,
     * transparency 128 gives (100 * 128 >> 8) + 100 = 150. Depth is tested but not written.
     */
    @Deprecated
    private void plotPixelAlpha(int x, int y, double z, int transparency, int colorRed,
                                int colorGreen, int colorBlue, boolean uz) {
        int index, c;

        // Can we plot this pixel?
        if ((x >= 0) && (x < width - 1)) {
            if ((y >= 0) && (y < height - 1)) {
                // Calculate index and compare Z
                index = (y * width) + x;

                // Z test if requested
                if (uz && (z > zBuffer[index] + DEPTH_BIAS_HIGH)) {
                    return;
                }

                // Came this far? Good, plot the blended pixel
                c = colorBuffer[index];
                colorBuffer[index] = 0x7F000000 | (((((((c >> 16) & 0xFF) - colorRed) * transparency) >> 8) + colorRed) << 16)
                        | ((((((c >> 8) & 0xFF) - colorGreen) * transparency) >> 8) + colorGreen << 8)
                        | (((((c & 0xFF) - colorBlue) * transparency) >> 8) + colorBlue);

            }
        }
    }

    /**
     * Rasterizes the text with Java2D into an offscreen image the size of its bounding box, then
     * copies every pixel that came out exactly black into the frame at the box's position, in the
     * text's own color. The depth of negative infinity with the depth test off puts text over
     * everything, and plotPixel drops pixels outside the frame.
     */
    public void renderText(TextNode tex) {
        int flag = interrupted;
        // BufferedImage rejects a width or height of zero or less, so an empty bounding box throws
        // here.
        BufferedImage bi = new BufferedImage(tex.getBoundingBox().width, tex.getBoundingBox().height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bi.createGraphics();

        // The background is filled with a non-black color so that only glyph pixels read back as
        // OPAQUE_BLACK.
        g2d.setColor(new Color(0x123456));
        g2d.fillRect(0, 0, tex.getBoundingBox().width, tex.getBoundingBox().height);
        AffineTransform trans = new AffineTransform();
        trans.rotate(tex.getRotationAngle());
        // With the translation applied first and the rotation after it, the baseline origin at (0,
        // 0) lands at (-offsetX, -offsetY) in the image, and the text turns about that point by
        // the rotation angle in radians.
        g2d.translate(-tex.getOffsetX(), -tex.getOffsetY());
        g2d.transform(trans);
        g2d.setPaint(new Color(0));
        g2d.setColor(new Color(0));
        g2d.setFont(tex.getFont());
        g2d.drawString(tex.getText(), 0, 0);
        g2d.dispose();
        bi.flush();

        int color = tex.getColor();
        int basex = tex.getBoundingBox().x;
        int basey = tex.getBoundingBox().y;


        // The image rows and columns map one to one onto frame rows and columns starting at the
        // box's corner.
        int rows = tex.getBoundingBox().height;
        int columns = tex.getBoundingBox().width;

        int currx;
        int curry = basey;
        int rgb;
        for (int pcury = 0; pcury < rows; pcury++) {
            // Rows outside the frame are skipped as a whole; columns are left to plotPixel's
            // bounds check.
            if ((curry < height) && (curry >= 0)) {
                currx = basex;
                for (int pcurx = 0; pcurx < columns; pcurx++) {
                    rgb = bi.getRGB(pcurx, pcury);
                    if (flag != 0) {
                        return;
                    }
                    // Exact match: a TYPE_INT_RGB image reports alpha 0xFF, so pure black pixels
                    // match and any other shade is not copied.
                    if (rgb == OPAQUE_BLACK) {
                        plotPixel(currx, curry, Double.NEGATIVE_INFINITY, color, false);
                    }
                    currx++;
                }
            }
            curry++;
            if (flag != 0) {
                return;
            }
        }
    }

    /**
     * Draws the text straight onto a Graphics2D instead of the frame: the baseline starts at (tx +
     * box x - offsetX, ty + box y - offsetY) and is rotated about that point. The graphics color,
     * and after a stretch the text's font, are put back afterwards.
     */
    public void renderText(TextNode text, Graphics2D g2d, int antialias, double strech, int tx, int ty) {
        Font cur = null;
        Color c = null;
        c = g2d.getColor();
        // Only a stretch above 1 enlarges the font, by multiplying its size; the original Font is
        // kept in cur and restored at the end.
        if (strech > 1.0) {
            cur = text.getFont();
            Font newFont = cur.deriveFont((float) (strech * cur.getSize()));
            text.setFont(newFont);
        }
        int x = text.getBoundingBox().x;
        int y = text.getBoundingBox().y;
        // The layout is built with the graphics' font render context, so its metrics match the
        // target it is drawn on.
        TextLayout layout = new TextLayout(text.getText(), text.getFont(), g2d.getFontRenderContext());
        g2d.setColor(new Color(text.getColor()));
        float bx = (float) (tx + x - text.getOffsetX());
        float by = (float) (ty + y - text.getOffsetY());
        // The rotation is undone by rotating back by the same angle about the same point, which
        // returns the caller's transform apart from rounding.
        g2d.rotate(text.getRotationAngle(), bx, (by - 0 * text.getOffsetY()));
        layout.draw(g2d, bx, by);
        g2d.rotate(-text.getRotationAngle(), bx, (by - 0 * text.getOffsetY()));
        g2d.setColor(c);
        if (cur != null) {
            text.setFont(cur);
        }
    }

    /**
     * Builds the pixel list of a one-pixel line with a midpoint decision variable f, in scaled x
     * and y, with interpolated depth and the line color. The array length comes from spanLength;
     * when swap is set the array is filled from its end. Nearly vertical and nearly horizontal
     * lines take dedicated loops; the rest split by the sign of delta_y and by which axis is
     * longer.
     */
    private Pixel[] generateLinePixels(Line line, int scale) {
        // Local variables
        int flag = interrupted;
        int alpha = 0;
        int index = 0;
        double startZ = 0;
        int isSteep = 0;
        int slot;

        // Create copies of the line vertices and scale them
        Vertex v1 = new Vertex(
                line.getVertex(0).vec.x * scale, line.getVertex(0).vec.y * scale,
                line.getVertex(0).vec.z);

        Vertex v2 = new Vertex(
                line.getVertex(1).vec.x * scale, line.getVertex(1).vec.y * scale,
                line.getVertex(1).vec.z);

        // After the swap below v1 is the left endpoint, so delta_x is never negative and the cases
        // only test delta_y.
        int swap = 0;

        // 1. If (x1 > x2) Then swap points 1 and 2
        if (v1.vec.x > v2.vec.x) {
            Vertex temp;

            temp = v1;
            v1 = v2;
            v2 = temp;

            // Note that we have swapped starting and end point
            swap = 1;
        }

        // 2. Calculate line slope
        double delta_x = v2.vec.x - v1.vec.x;
        double delta_y = v2.vec.y - v1.vec.y;
        double slope = delta_y / delta_x;

        // 3. Calculate intercept m of y = slope * x + m, and e = m * dx
        double m = v1.vec.y - (slope * v1.vec.x);
        // m is the y intercept, and e = m * delta_x lets f be evaluated as delta_y * x - delta_x *
        // y + e, which is delta_x times how far the line's y at x lies from y.
        double e = m * delta_x;

        // 4. Count the pixels of the line
        int size = spanLength(delta_x, delta_y, v1.vec, v2.vec);

        // 5. Initialize the array of pixels
        Pixel[] tempArray = new Pixel[size];

        // 6. Prepare Z-Buffering data
        double deltaZ = 1.0 / (size - 1);
        deltaZ *= v2.vec.z - v1.vec.z;
        double nextZ = v1.vec.z;

        // 7. Handle the case where line is completely vertical
        if (DoubleComparator.equals(delta_x, 0.0, 1.0)) {
            // A line whose delta_x DoubleComparator matches to zero with the 1.0 argument is drawn
            // as one column at the rounded start x, walking down from the upper endpoint.
            if (v1.vec.y > v2.vec.y) {
                Vertex temp;

                temp = v1;
                v1 = v2;
                v2 = temp;

                // Note that we swapped starting and end point
                swap = 1;
            }

            int pixelX = (int) (v1.vec.x + 0.5);
            int pixelY = (int) (v1.vec.y + 0.5);
            int endY = (int) (v2.vec.y + 0.5);
            double delta2_y = v2.vec.y - v1.vec.y;

            double deltaZ2 = v2.vec.z - v1.vec.z;

            // Z values at the rounded end points
            double firstZ = v1.vec.z + ((pixelY - v1.vec.y) * deltaZ2) / delta2_y;
            // Depth is taken at the rounded first and last rows rather than at the exact
            // endpoints, then stepped evenly over size - 1 steps. Example: y from 2.3 to 6.3 with
            // depth 0 to 4 gives rows 2..6, firstZ -0.3, end depth 3.7 and a step of 1.0.
            double stepZ = (v2.vec.z + ((endY - v2.vec.y) * deltaZ2) / delta2_y - firstZ) / (size - 1);
            double nextZ2 = firstZ;

            // With swap clear, pixel i goes to slot i; otherwise to size - i - 1, which reverses
            // the order.
            if (swap == 0) {
                // From lower pixel to upper pixel.
                for (int i = 0; i < size; i++) {
                    if (flag != 0) {
                        return tempArray;
                    }
                    tempArray[i] = new Pixel(pixelX, i + pixelY, nextZ2, line.getColor(), alpha, currentUserData);
                    nextZ2 += stepZ;
                }
            } else {
                // From upper pixel to lower pixel.
                for (int i = 0; i < size; i++) {
                    if (flag != 0) {
                        return tempArray;
                    }
                    tempArray[size - i - 1] = new Pixel(pixelX, i + pixelY, nextZ2, line.getColor(), alpha, currentUserData);
                    nextZ2 += stepZ;
                }
            }
            return tempArray;
        }

        // 8. Handle the case where line is completely horizontal
        if (DoubleComparator.equals(delta_y, 0.0, 1.0)) {
            // Always want to draw from left to right
            if (v1.vec.x > v2.vec.x) {
                Vertex temp;

                temp = v1;
                v1 = v2;
                v2 = temp;

                // Note that we swapped starting and end point
                swap = 1;
            }

            // A line whose delta_y matches zero the same way is drawn as one row at the rounded
            // start y, left to right, with depth handled as in the vertical case.
            int pixelX = (int) (v1.vec.x + 0.5);
            int pixelY = (int) (v1.vec.y + 0.5);
            int endX = (int) (v2.vec.x + 0.5);
            double delta2_x = v2.vec.x - v1.vec.x;

            double deltaZ2 = v2.vec.z - v1.vec.z;

            // Z values at the rounded end points
            double firstZ = v1.vec.z + ((pixelX - v1.vec.x) * deltaZ2) / delta2_x;
            double stepZ = (v2.vec.z + ((endX - v2.vec.x) * deltaZ2) / delta2_x - firstZ) / (size - 1);
            double nextZ2 = firstZ;

            if (swap == 0) {
                // From left pixel to right pixel.
                for (int i = 0; i < size; i++) {
                    if (flag != 0) {
                        return tempArray;
                    }
                    tempArray[i] = new Pixel(i + pixelX, pixelY, nextZ2, line.getColor(), alpha, currentUserData);
                    nextZ2 += stepZ;
                }
            } else {
                // From right pixel to left pixel.
                for (int i = 0; i < size; i++) {
                    if (flag != 0) {
                        return tempArray;
                    }
                    tempArray[size - i - 1] = new Pixel(i + pixelX, pixelY, nextZ2, line.getColor(), alpha, currentUserData);
                    nextZ2 += stepZ;
                }
            }
            return tempArray;
        }

        // 9. If slope \ is positive then:
        if (delta_y > 0.0) {
            // Steep line: step along Y
            if (delta_y > delta_x) {
                // Initialize values
                double b = -delta_x;
                // Reached when y grows to the right and the y run exceeds the x run: the line
                // advances one row per pixel, and f decides whether x also advances, adding b when
                // staying in the column and c when stepping right.
                double c = delta_y - delta_x;

                // After swapping vertex P1 and P2, then we should use size - i - 1
                // instead of i.
                if (swap == 0) {
                    slot = index;
                    if (flag != 0) {
                        slot = size - index - 1;
                    }
                } else {
                    slot = size - index - 1;
                }

                // Calculate starting f(x, y)
                int currentY = (int) (v1.vec.y + 0.5);
                // The starting x is the line's x at the rounded start row, solved from y = slope *
                // x + m and rounded; f is then evaluated half a column right and one row down from
                // that pixel.
                int currentX = (int) ((m - currentY) / -slope + 0.5);
                double f = (delta_y * (currentX + 0.5)) - (delta_x * (currentY + 1.0)) + e;

                int endY = (int) (v2.vec.y + 0.5);

                double diffY = v2.vec.y - v1.vec.y;
                double diffZ = v2.vec.z - v1.vec.z;
                double firstZ = v1.vec.z + ((currentY - v1.vec.y) * diffZ) / diffY;
                // Same depth scheme as the vertical case: depth at the rounded end rows, stepped
                // once per row.
                double stepZ = (v2.vec.z + ((endY - v2.vec.y) * diffZ) / diffY - firstZ) / (size - 1);
                double currentZ = firstZ;

                // Putting first pixel
                tempArray[slot] = new Pixel(currentX, currentY, currentZ, line.getColor(), alpha, currentUserData);

                // Done if only one pixel
                if (size == 1) {
                    return tempArray;
                }

                while (currentY < endY) {
                    currentY++;
                    currentZ += stepZ;
                    if (flag != 0) {
                        return tempArray;
                    }

                    if (f >= 0) {
                        f += b;
                    } else {
                        f += c;
                        currentX++;
                    }

                    index++;
                    if (swap == 0) {
                        slot = index;
                        if (flag != 0) {
                            slot = size - index - 1;
                        }
                    } else {
                        slot = size - index - 1;
                    }

                    tempArray[slot] = new Pixel(currentX, currentY, currentZ, line.getColor(), alpha, currentUserData);
                }
                if (flag == 0) {
                    return tempArray;
                }
            }

            // Flat line: step along X
            double b = delta_y;
            // Reached when y grows to the right but its run does not exceed the x run: one column
            // per pixel, with y stepping down a row whenever f is non-negative.
            double c = delta_y - delta_x;

            if (swap == 0) {
                slot = index;
                if (flag != 0) {
                    slot = size - index - 1;
                }
            } else {
                slot = size - index - 1;
            }

            // Calculate starting f(x, y)
            int currentX = (int) (v1.vec.x + 0.5);
            int currentY = (int) ((slope * currentX) + m + 0.5);
            double f = (delta_y * (currentX + 1.0)) - (delta_x * (currentY + 0.5)) + e;

            int endX = (int) (v2.vec.x + 0.5);

            // Walk the line once to find the Y of the last pixel
            int lastY = currentY;
            // A dry run of the same decision steps finds the row of the last pixel, so a depth at
            // that row can be computed like firstZ.
            double walkF = f;
            double walkX = currentX;
            while (walkX < endX) {
                walkX += 1.0;
                if (walkF < 0) {
                    walkF += b;
                } else {
                    walkF += c;
                    lastY++;
                }
            }

            double diffY = v2.vec.y - v1.vec.y;
            double diffZ = v2.vec.z - v1.vec.z;
            double firstZ = v1.vec.z + ((currentY - v1.vec.y) * diffZ) / diffY;
            double lastZ = v2.vec.z + ((lastY - v2.vec.y) * diffZ) / diffY;
            double stepZ = (lastZ - firstZ) / (lastY - currentY);
            double currentZ = firstZ;

            // Putting first pixel
            tempArray[slot] = new Pixel(currentX, currentY, currentZ, line.getColor(), alpha, currentUserData);

            // Done if only one pixel
            if (size == 1) {
                return tempArray;
            }

            while (currentX < endX) {
                currentX++;
                index++;
                if (flag != 0) {
                    return tempArray;
                }

                if (f < 0) {
                    f += b;
                } else {
                    f += c;
                    currentY++;
                    currentZ += stepZ;
                }

                if (stepZ > 0) {
                    Math.min(currentZ, currentZ - stepZ);
                } else {
                    Math.min(currentZ, currentZ + stepZ);
                }

                if (currentX == endX) {
                    double endZ = lastZ;
                }

                if (swap == 0) {
                    slot = index;
                    if (flag != 0) {
                        slot = size - index - 1;
                    }
                } else {
                    slot = size - index - 1;
                }

                // Recompute Z value from the X position
                double along = currentX - (v1.vec.x + 0.5);
                // The depth stored with each pixel is recomputed from its column as the fraction
                // of the way from the rounded start toward endX. Example: v1.x 2.0, endX 10, depth
                // 0 to 8, column 6: along 3.5, total 7.5, depth 8 * 3.5 / 7.5, about 3.73.
                double total = endX - (v1.vec.x + 0.5);
                double zDiff = v2.vec.z - v1.vec.z;
                double pixelZ = v1.vec.z + zDiff * along / total;

                tempArray[slot] = new Pixel(currentX, currentY, pixelZ, line.getColor(), alpha, currentUserData);
            }
            if (flag == 0) {
                return tempArray;
            }
        }

        // 10. If slope / is negative and flat then:
        if (-delta_y < delta_x) {
            // Initialize values
            double b = delta_y;
            // Reached when y falls toward the right and its run is shorter than the x run: one
            // column per pixel, with y stepping up a row whenever f is negative.
            double c = delta_y + delta_x;

            if (swap == 0) {
                slot = index;
                if (flag != 0) {
                    slot = size - index - 1;
                }
            } else {
                slot = size - index - 1;
            }

            // Calculate starting f(x, y)
            int currentX = (int) (v1.vec.x + 0.5);
            int currentY = (int) ((currentX * slope) + m + 0.5);
            // f is evaluated one column right and half a row up from the start pixel.
            double f = (delta_y * (currentX + 1)) - (delta_x * (currentY - 0.5)) + e;

            int endX = (int) (v2.vec.x + 0.5);

            // Walk the line once to find the Y of the last pixel
            int lastY = currentY;
            double walkF = f;
            double walkX = currentX;
            while (walkX < endX) {
                walkX += 1.0;
                if (walkF < 0) {
                    walkF += c;
                    lastY--;
                } else {
                    walkF += b;
                }
            }

            double diffY = v2.vec.y - v1.vec.y;
            double diffZ = v2.vec.z - v1.vec.z;
            double firstZ = v1.vec.z + ((currentY - v1.vec.y) * diffZ) / diffY;
            double lastZ = v2.vec.z + ((lastY - v2.vec.y) * diffZ) / diffY;
            // The dry run counted rows upward, so the row count is currentY - lastY here.
            double stepZ = (lastZ - firstZ) / (currentY - lastY);
            double currentZ = firstZ;

            // Putting first pixel
            tempArray[slot] = new Pixel(currentX, currentY, currentZ, line.getColor(), alpha, currentUserData);

            // Done if only one pixel
            if (size == 1) {
                return tempArray;
            }

            while (currentX < endX) {
                index++;
                currentX++;
                if (flag != 0) {
                    return tempArray;
                }

                if (f < 0) {
                    currentY--;
                    f += c;
                    currentZ += stepZ;
                } else {
                    f += b;
                }

                if (stepZ > 0) {
                    Math.min(currentZ, currentZ - stepZ);
                } else {
                    Math.min(currentZ, currentZ + stepZ);
                }

                if (currentX == endX) {
                    double endZ = lastZ;
                }

                if (swap == 0) {
                    slot = index;
                    if (flag != 0) {
                        slot = size - index - 1;
                    }
                } else {
                    slot = size - index - 1;
                }

                // Recompute Z value from the X position
                double along = currentX - (v1.vec.x + 0.5);
                double total = endX - (v1.vec.x + 0.5);
                double zDiff = v2.vec.z - v1.vec.z;
                double pixelZ = v1.vec.z + zDiff * along / total;

                tempArray[slot] = new Pixel(currentX, currentY, pixelZ, line.getColor(), alpha, currentUserData);
            }
            if (flag == 0) {
                return tempArray;
            }
        }

        // 11. Otherwise (slope / is negative and steep):
        double b = delta_x;
        // Remaining case: y falls toward the right with a run at least as long as the x run; one
        // row up per pixel, with x stepping right whenever f is non-negative.
        double c = delta_y + delta_x;

        if (swap == 0) {
            slot = index;
            if (flag != 0) {
                slot = size - index - 1;
            }
        } else {
            slot = size - index - 1;
        }

        // Calculate starting f(x, y)
        int currentY = (int) (v1.vec.y + 0.5);
        int currentX = (int) ((m - currentY) / -slope + 0.5);
        // f is evaluated half a column right and one row up from the start pixel.
        double f = (delta_y * (currentX + 0.5)) - (delta_x * (currentY - 1.0)) + e;

        int endY = (int) (v2.vec.y + 0.5);

        double diffY = v2.vec.y - v1.vec.y;
        double diffZ = v2.vec.z - v1.vec.z;
        double firstZ = v1.vec.z + ((currentY - v1.vec.y) * diffZ) / diffY;
        double stepZ = (v2.vec.z + ((endY - v2.vec.y) * diffZ) / diffY - firstZ) / (size - 1);
        double currentZ = firstZ;

        // Putting first pixel
        tempArray[slot] = new Pixel(currentX, currentY, currentZ, line.getColor(), alpha, currentUserData);

        // Done if only one pixel
        if (size == 1) {
            return tempArray;
        }

        // Walks upward from the rounded start row to endY, which lies above it.
        while (currentY > endY) {
            // subtract on every scan upwards
            currentY--;
            index++;
            currentZ += stepZ;

            if (f < 0) {
                f += b;
            } else {
                f += c;
                currentX++;
            }

            if (swap == 0) {
                slot = index;
                if (flag != 0) {
                    slot = size - index - 1;
                }
            } else {
                slot = size - index - 1;
            }

            tempArray[slot] = new Pixel(currentX, currentY, currentZ, line.getColor(), alpha, currentUserData);
            if (flag != 0) {
                break;
            }
        }
        return tempArray;
    }

    /**
     * Turns each pixel into a 2x2 block by adding its right, lower and lower-right neighbors,
     * skipping any location already taken, so the first pixel to claim a location keeps its depth
     * and color. An empty array, or a scale that is neither 1 nor at least 2, gives null; scale 1
     * returns the input array itself. Example: pixel (3, 4) in a frame 10 wide claims locations
     * 43, 44, 53 and 54.
     */
    private Pixel[] expandPixels(Pixel[] pixels, int scale) {
        int flag = interrupted;
        if (pixels.length == 0) {
            return null;
        }
        // Set before the scale checks, so even a scale-1 call leaves it at the first pixel's user
        // data.
        currentUserData = pixels[0].getUserData();
        if (scale == 1) {
            return pixels;
        }
        if (!(scale >= 2)) {
            return null;
        }

        Collection<Pixel> ar = new ArrayList<Pixel>();
        Collection<Integer> set = new HashSet<Integer>();

        for (Pixel p : pixels) {
            // Locations use the frame width, so a neighbor one past the last column gets the same
            // number as the first pixel of the next row.
            int location = p.getY() * width + p.getX();
            boolean seen = set.contains(location);
            if (flag != 0) {
                break;
            }
            if (!seen) {
                ar.add(p);
                set.add(location);
            }
            {
                Pixel neighbor = new Pixel(p.getX() + 1, p.getY(), p.getZ(), p.getColor(), p.getAlpha(), currentUserData);
                location = neighbor.getY() * width + neighbor.getX();
                if (!set.contains(location)) {
                    ar.add(neighbor);
                    set.add(location);
                }
            }

            {
                Pixel neighbor = new Pixel(p.getX(), p.getY() + 1, p.getZ(), p.getColor(), p.getAlpha(), currentUserData);
                location = neighbor.getY() * width + neighbor.getX();
                if (!set.contains(location)) {
                    ar.add(neighbor);
                    set.add(location);
                }
            }

            {
                Pixel neighbor = new Pixel(p.getX() + 1, p.getY() + 1, p.getZ(), p.getColor(), p.getAlpha(), currentUserData);
                location = neighbor.getY() * width + neighbor.getX();
                if (!set.contains(location)) {
                    ar.add(neighbor);
                    set.add(location);
                }
            }
        }
        Pixel[] cur = new Pixel[ar.size()];
        ar.toArray(cur);
        return cur;
    }

    /**
     * Plots each pixel as a 2x2 block through plotPixel with the same first-claim-wins set. Only
     * scale 2 and above draw anything: an empty array, scale 1 and smaller scales return first,
     * though currentUserData is still set when the array is not empty.
     */
    private void plotPixels(Pixel[] pixels, int scale, boolean uz) {
        int flag = interrupted;
        if (pixels.length == 0) {
            return;
        }
        currentUserData = pixels[0].getUserData();
        if (scale == 1) {
            return;
        }
        if (!(scale >= 2)) {
            return;
        }

        Collection<Integer> set = new HashSet<Integer>();

        for (Pixel p : pixels) {
            int x = p.x;
            int y = p.y;
            double z = p.getZ();
            int color = p.color;
            int location = y * width + x;
            if (!set.contains(location)) {
                plotPixel(x, y, z, color, uz);
                set.add(location);
            }
            {
                location = y * width + (x + 1);
                if (!set.contains(location)) {
                    plotPixel(x + 1, y, z, color, uz);
                    set.add(location);
                }
            }
            {
                location = (y + 1) * width + x;
                if (!set.contains(location)) {
                    plotPixel(x, y + 1, z, color, uz);
                    set.add(location);
                }
            }
            {
                location = (y + 1) * width + (x + 1);
                if (!set.contains(location)) {
                    plotPixel(x + 1, y + 1, z, color, uz);
                    set.add(location);
                }
            }
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Counts the pixels of a line along its longer axis, from the rounded start to the rounded end
     * inclusive, with p1 expected to be the left endpoint. Example: p1 (0.4, 1.6) and p2 (5.5,
     * 2.0) form a flat line and give 6 - 0 + 1 = 7. For a steep line falling in y toward the
     * right, rows are counted from p2 up to p1.
     */
    private static int spanLength(double deltax, double deltay, Vector3d p1, Vector3d p2) {
        int flag = interrupted;
        int length;
        if (deltay > 0.0) {
            // If y-run > x-run then
            if (deltay > deltax) {
                length = ((int) (p2.y + 0.5) - (int) (p1.y + 0.5)) + 1;
                if (flag == 0) {
                    return length;
                }
            }
            length = ((int) (p2.x + 0.5) - (int) (p1.x + 0.5)) + 1;
            if (flag == 0) {
                return length;
            }
        }
        if (-deltay < deltax) {
            length = ((int) (p2.x + 0.5) - (int) (p1.x + 0.5)) + 1;
            if (flag == 0) {
                return length;
            }
        }
        return ((int) (p1.y + 0.5) - (int) (p2.y + 0.5)) + 1;
    }

    /**
     * Fills the frame with clearColor by doubling: one pixel is written, then blocks copied from
     * the start of the array, each twice as long as the last, until the rest fits in one final
     * copy. Example: a 10-pixel frame copies 1, 2 and 4 pixels to offsets 1, 2 and 4, then the
     * last 2 to offset 8. prepare must run first; an interruption leaves the frame partly cleared.
     */
    public void clear() {
        int flag = interrupted;
        // Chunks size
        int bufferSize, paintedChunkSize, chunkStart, currentChunkSize;
        // Init buffer size and chunk
        bufferSize = colorBuffer.length - 1;
        chunkStart = 1;
        currentChunkSize = 1;
        // paint one pixel
        colorBuffer[0] = clearColor;
        for (; ; ) {
            if (currentChunkSize >= bufferSize) {
                break;
            }
            paintedChunkSize = currentChunkSize;
            System.arraycopy(colorBuffer, 0, colorBuffer, chunkStart, paintedChunkSize);
            // bufferSize counts the pixels still unfilled from chunkStart on; the loop stops once
            // the next doubled block would be at least that many.
            bufferSize -= paintedChunkSize;
            chunkStart += paintedChunkSize;
            currentChunkSize <<= 1;
            if (flag != 0) {
                return;
            }
        }
        System.arraycopy(colorBuffer, 0, colorBuffer, chunkStart, bufferSize);
    }

    /**
     * Same doubling fill for depth, using colorBuffer's length, which equals zBuffer's because
     * prepare allocates both with the same size.
     */
    public void clearZBuffer() {
        // Chunks size
        int bufferSize, paintedChunkSize, chunkStart, currentChunkSize;
        int flag = interrupted;
        // Init buffer size and chunk
        bufferSize = colorBuffer.length - 1;
        chunkStart = 1;
        currentChunkSize = 1;
        // paint one pixel
        zBuffer[0] = clearDepth;
        for (; ; ) {
            if (currentChunkSize >= bufferSize) {
                break;
            }
            paintedChunkSize = currentChunkSize;
            System.arraycopy(zBuffer, 0, zBuffer, chunkStart, paintedChunkSize);
            bufferSize -= paintedChunkSize;
            chunkStart += paintedChunkSize;
            currentChunkSize <<= 1;
            if (flag != 0) {
                return;
            }
        }
        System.arraycopy(zBuffer, 0, zBuffer, chunkStart, bufferSize);
    }

    public void performAntiAliasing(boolean b) {
    }

    /**
     * Calls the producer's update before returning the image built over it in prepare; prepare
     * must have run first, or imageProducer is null.
     */
    public Image getImage() {
        imageProducer.update();
        return image;
    }

    /**
     * Opens a window on the first call and shows buf as grayscale, reusing that window on later
     * calls.
     */
    private static void showDebugValues(double[] buf, int width, int height) {
        if (debugFrame == null) {
            debugFrame = new JDebugFrame();
            debugFrame.setVisible(true);
        }
        debugFrame.setData(buf, width, height);
        debugFrame.invalidate();
        debugFrame.repaint();
    }

    /**
     * Window that draws a depth array as grayscale, one screen pixel per value.
     */
    private static class JDebugFrame extends JFrame {

        private double[] values;
        private int width, height;

        /**
         * The range comes from the finite values only; each finite value maps to 255 - (v - min) /
         * range * 255, so the nearest depth is white and the farthest black, and infinite values
         * are drawn black. Example: min 0, max 10, value 2.5 gives 255 - 63 = 192.
         */
        @Override
        public void paint(Graphics g) {
            int flag = interrupted;
            double min = Float.POSITIVE_INFINITY,
                    max = Float.NEGATIVE_INFINITY,
                    range;

            for (int i = 0; i < width * height; i++) {
                double v = values[i];
                if (flag != 0) {
                    break;
                }
                if (!Double.isInfinite(v)) {
                    if (min > values[i]) {
                        min = values[i];
                    }
                    if (max < values[i]) {
                        max = values[i];
                    }
                }
            }
            range = max - min;

            boolean sad = false;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    double rtd = values[y * width + x];
                    sad = Double.isInfinite(rtd);
                    if (flag != 0) {
                        return;
                    }
                    int color;
                    if (sad) {
                        g.setColor(Color.BLACK);
                        g.drawLine(x, y, x, y);
                        continue;
                    }
                    color = (int) ((rtd - min) / range * 255.0);
                    color = 255 - color;
                    g.setColor(new Color(color, color, color));
                    g.drawLine(x, y, x, y);
                }
            }
        }

        /**
         * Keeps the array by reference, so a later paint shows its contents at that time, and
         * sizes the window to the data.
         */
        public void setData(double[] buf, int width, int height) {
            this.values = buf;
            this.width = width;
            this.height = height;
            setSize(width, height);
        }
    }

    /**
     * Only records the new size; the buffers and image keep their old size until prepare runs
     * again.
     */
    public void setSize(int width, int height) {
        if ((this.width != width) || (this.height != height)) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Does nothing while either dimension is zero, keeping any earlier buffers. Otherwise it
     * allocates fresh buffers and a new producer and image over the color buffer; the new arrays
     * hold Java's default zeros, so clear and clearZBuffer are needed before the first frame.
     */
    public void prepare() {
        if ((width == 0) || (height == 0)) {
            return;
        }
        // Prepare and allocate buffers
        colorBuffer = new int[width * height];
        zBuffer = new double[width * height];
        imageProducer = new SimpleImageProducer(width, height, colorModel, colorBuffer);
        image = Toolkit.getDefaultToolkit().createImage(imageProducer);
    }

    /**
     * Writes color only, without bounds or depth checks.
     */
    @Deprecated
    public void setPixel(Pixel p) {
        colorBuffer[p.getY() * width + p.getX()] = p.getColor();
    }

    public void setClearColor(int clearColor) {
        this.clearColor = clearColor;
    }

    /**
     * Linear interpolation: a at t = 0, b at t = 1; lerp(2, 6, 0.25) gives 3.
     */
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * The int cast truncates toward zero, so this equals floor only for non-negative values: 2.7
     * gives 2, but -1.5 gives -1.
     */
    private double floorValue(double d) {
        return (int) d;
    }

    /**
     * Example: 3.25 gives 0.25; a negative input gives a negative result, -1.25 giving -0.25.
     */
    private double fractionalPart(double d) {
        return d - floorValue(d);
    }

    /**
     * Example: 3.25 gives 0.75, the share of the line's weight on the lower-numbered pixel.
     */
    private double inverseFraction(double d) {
        return 1.0 - fractionalPart(d);
    }

    /**
     * Converts pixel coverage to the transparency argument of FastColor.blend: full coverage gives
     * 0, the value treated as opaque elsewhere, and coverage 0.25 gives (int) (255 * 0.75) = 191.
     * Coverage above 1 is capped.
     */
    int alphaFromCoverage(double a) {
        return (int) (255.0 * (1.0 - Math.min(a, 1.0)));
    }

    /**
     * Clamps coverage to 1, converts it to a transparency the same way as alphaFromCoverage, and
     * splits the color into channels for plotPixelAlpha.
     */
    @Deprecated
    private void plotAntialiasedPixel(int x, int y, double z, boolean uz, int color, double alpha) {
        if (alpha > 1.0) {
            alpha = 1.0;
        }
        Color c = new Color(color);
        // Plot the pixel
        plotPixelAlpha(x, y, z, (int) (255.0 * (1.0 - alpha)), c.getRed(), c.getGreen(), c.getBlue(), uz);
    }

    /**
     * Draws an anti-aliased line by stepping along its longer axis one pixel at a time and
     * blending the color into the two pixels that straddle the exact minor coordinate, each
     * weighted by how close the line passes. Depth is tested with the high bias but never written,
     * so later fills can cover the line.
     */
    public void renderLineWu(LineEx line, boolean useZBuffer, int scale) {
        int flag = interrupted;

        // Local variables
        int x;
        int y;

        // Get line data
        double x1 = line.getVertex(0).vec.x * scale;
        double y1 = line.getVertex(0).vec.y * scale;
        double z1 = line.getVertex(0).vec.z;

        double x2 = line.getVertex(1).vec.x * scale;
        double y2 = line.getVertex(1).vec.y * scale;
        double z2 = line.getVertex(1).vec.z;

        // Only x and y were scaled; depth stays in the units the depth buffer holds.
        double dx = x2 - x1;
        double dy = y2 - y1;

        // Get color data
        int color = line.getColor();
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;

        // Local variables
        int width, height;
        double[] zbuf;
        int[] cbuf;

        // Prepare for low-level pixel action
        width = this.width;
        height = this.height;

        zbuf = zBuffer;
        cbuf = colorBuffer;

        // Main algorithm
        if (Math.abs(dx) >= Math.abs(dy)) {
            // The x run is at least the y run: one column per step.
            double xe, ye, ze;
            int xStart;

            // Swap in case we have to draw right to left
            if (x2 < x1) {
                double temp;

                temp = x2;
                x2 = x1;
                x1 = temp;

                temp = y2;
                y2 = y1;
                y1 = temp;

                temp = z2;
                z2 = z1;
                z1 = temp;
            }

            // Prepare for the main loop
            xStart = (int) Math.round(x1);
            xe = (int) Math.round(x2);

            // The first column is the rounded start, and y and depth are advanced from x1 to that
            // column. Example: x1 2.6 rounds to 3, so dyf is 0.4 / (x2 - x1) of the whole run.
            double bres = 1.0 / avoidZero(x2 - x1);
            double dyf = (xStart - x1) * bres;

            double dyda = y2 - y1;
            dyda *= bres;
            ye = y1 + (dyf * (y2 - y1));


            double dzda = z2 - z1;
            dzda *= bres;
            ze = z1 + (dyf * (z2 - z1));

            if (useZBuffer) {
                for (x = xStart; x <= xe; x++) {
                    // A line at y = 5.25 gets coverage 0.75 in row 5 and 0.25 in row 6, which
                    // alphaFromCoverage turns into 63 and 191.
                    y = (int) floorValue(ye);
                    int firsty = y * width + x;
                    if (flag != 0) {
                        break;
                    }

                    // 1. Blend and plot first pixel
                    if (ze <= (zbuf[firsty] + DEPTH_BIAS_HIGH)) {
                        cbuf[firsty] = FastColor.blend(cbuf[firsty], red, green, blue, alphaFromCoverage(inverseFraction(ye)));
                    }

                    // 2. Blend and plot second pixel
                    int secondy = (y + 1) * width + x;
                    // The lower pixel is skipped on the last row.
                    if (y + 1 < height && ze <= (zbuf[secondy] + DEPTH_BIAS_HIGH)) {
                        cbuf[secondy] = FastColor.blend(cbuf[secondy], red, green, blue, alphaFromCoverage(fractionalPart(ye)));
                    }

                    // 3. Adjust Y and Z
                    ye += dyda;
                    ze += dzda;
                    if (flag != 0) {
                        // On interruption this also increments the chart-wide counter in
                        // AbstractChartObject before leaving the loop.
                        AbstractChartObject.interrupted++;
                        break;
                    }
                }
            } else {
                for (x = xStart; x <= xe; x++) {
                    y = (int) floorValue(ye);

                    // 1. Blend and plot first pixel
                    int firsty = y * width + x;
                    cbuf[firsty] = FastColor.blend(cbuf[firsty], red, green, blue, alphaFromCoverage(inverseFraction(ye)));

                    // 2. Blend and plot second pixel
                    int secondy = (y + 1) * width + x;
                    if (flag != 0) {
                        return;
                    }

                    if (y + 1 < height) {
                        cbuf[secondy] = FastColor.blend(cbuf[secondy], red, green, blue, alphaFromCoverage(fractionalPart(ye)));
                    }

                    // 3. Adjust Y and Z
                    ye += dyda;
                    ze += dzda;
                    if (flag != 0) {
                        break;
                    }
                }
            }
            if (flag == 0) {
                return;
            }
        }

        // Steep case: one row per step, blending the two columns on either side of the exact x.
        double xe, ye, ze;
        int yStart;

        // Swap in case we have to draw bottom to top
        if (y2 < y1) {
            double temp;

            temp = x2;
            x2 = x1;
            x1 = temp;

            temp = y2;
            y2 = y1;
            y1 = temp;

            temp = z2;
            z2 = z1;
            z1 = temp;
        }

        // Prepare
        yStart = (int) Math.round(y1);
        ye = (int) Math.round(y2);

        // Same prestep as the flat case, from y1 to the rounded first row.
        double bres = 1.0 / avoidZero(y2 - y1);
        double dxf = (yStart - y1) * bres;

        double dxda = x2 - x1;
        dxda *= bres;
        xe = x1 + (dxf * (x2 - x1));

        double dzda = z2 - z1;
        dzda *= bres;
        ze = z1 + (dxf * (z2 - z1));

        if (useZBuffer) {
            for (y = yStart; y <= ye; y++) {
                x = (int) floorValue(xe);
                int firstx = y * width + x;
                if (flag != 0) {
                    return;
                }

                // 1. Blend and plot first pixel
                if (ze <= (zbuf[firstx] + DEPTH_BIAS_HIGH)) {
                    cbuf[firstx] = FastColor.blend(cbuf[firstx], red, green, blue, alphaFromCoverage(inverseFraction(xe)));
                }

                // 2. Blend and plot second pixel
                int secondx = y * width + x + 1;
                if ((x + 1) < width && ze <= (zbuf[secondx] + DEPTH_BIAS_HIGH)) {
                    cbuf[secondx] = FastColor.blend(cbuf[secondx], red, green, blue, alphaFromCoverage(fractionalPart(xe)));
                }

                // 3. Adjust X and Z
                xe += dxda;
                ze += dzda;
                if (flag != 0) {
                    break;
                }
            }
            if (flag == 0) {
                return;
            }
        }
        for (y = yStart; y <= ye; y++) {
            x = (int) floorValue(xe);

            // 1. Blend and plot first pixel
            int firstx = y * width + x;
            cbuf[firstx] = FastColor.blend(cbuf[firstx], red, green, blue, alphaFromCoverage(inverseFraction(xe)));

            // 2. Blend and plot second pixel
            int secondx = y * width + x + 1;
            if ((x + 1) < width) {
                cbuf[secondx] = FastColor.blend(cbuf[secondx], red, green, blue, alphaFromCoverage(fractionalPart(xe)));
            }

            // 3. Adjust X and Z
            xe += dxda;
            ze += dzda;
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Draws a one-pixel-wide line without blending: at each step along the longer axis it writes
     * the line color at the rounded minor coordinate. With depth testing, a pixel at most 2.0
     * behind the stored depth takes both color and depth; without it only the color is written.
     */
    public void renderLineSimple(LineEx line, boolean useZBuffer, int scale) {
        int flag = interrupted;

        double x1 = line.getVertex(0).vec.x * scale;
        double y1 = line.getVertex(0).vec.y * scale;
        double z1 = line.getVertex(0).vec.z;

        double x2 = line.getVertex(1).vec.x * scale;
        double y2 = line.getVertex(1).vec.y * scale;
        double z2 = line.getVertex(1).vec.z;

        int color = line.getColor();

        // Local variables
        int width;
        double[] zbuf;
        int[] cbuf;

        // Prepare for low-level pixel action
        width = this.width;

        zbuf = zBuffer;
        cbuf = colorBuffer;

        // Same axis choice and prestep as renderLineWu.
        if (Math.abs(x2 - x1) >= Math.abs(y2 - y1)) {
            double xe, ye, ze;
            int xStart;

            // Swap in case we have to draw right to left
            if (x2 < x1) {
                double temp;

                temp = x2;
                x2 = x1;
                x1 = temp;

                temp = y2;
                y2 = y1;
                y1 = temp;

                temp = z2;
                z2 = z1;
                z1 = temp;
            }

            // Prepare for the main loop
            xStart = (int) Math.round(x1);
            xe = (int) Math.round(x2);

            double bres = 1.0 / avoidZero(x2 - x1);
            double dyf = (xStart - x1) * bres;

            double dyda = y2 - y1;
            dyda *= bres;
            ye = y1 + (dyf * (y2 - y1));


            double dzda = z2 - z1;
            dzda *= bres;
            ze = z1 + (dyf * (z2 - z1));
            int xInt;


            if (useZBuffer) {
                // The minor coordinate is rounded to the nearest row, so each column gets exactly
                // one pixel.
                for (xInt = xStart; xInt <= xe; xInt++) {
                    // 1. Plot pixel
                    int firsty = (int) Math.round(ye) * width + xInt;
                    if (flag != 0) {
                        break;
                    }
                    // Z-Buffer test
                    if (!(ze > (zbuf[firsty] + DEPTH_BIAS_HIGH))) {
                        zbuf[firsty] = ze;
                        cbuf[firsty] = color;
                    }

                    // 2. Adjust Y and Z
                    ye += dyda;
                    ze += dzda;
                    if (flag != 0) {
                        break;
                    }
                }
            } else {
                for (xInt = xStart; xInt <= xe; xInt++) {
                    // 1. Plot pixel
                    cbuf[(int) Math.round(ye) * width + xInt] = color;

                    // 2. Adjust Y and Z
                    ye += dyda;
                    ze += dzda;
                    if (flag != 0) {
                        return;
                    }
                }
            }
            if (flag == 0) {
                return;
            }
        }

        double xe, ye, ze;
        int yStart;

        // Swap in case we have to draw bottom to top
        if (y2 < y1) {
            double temp;

            temp = x2;
            x2 = x1;
            x1 = temp;

            temp = y2;
            y2 = y1;
            y1 = temp;

            temp = z2;
            z2 = z1;
            z1 = temp;
        }

        yStart = (int) Math.round(y1);
        ye = (int) Math.round(y2);

        // Prepare
        if ((x1 > (width - 1))
                || (x2 > (width - 1))) {
            // In the steep case, a line whose scaled x passes width - 1 at either end is not drawn
            // at all.
            return;
        }

        double bres = 1.0 / avoidZero(y2 - y1);
        double dxf = (yStart - y1) * bres;

        double dxda = x2 - x1;
        dxda *= bres;
        xe = x1 + (dxf * (x2 - x1));

        double dzda = z2 - z1;
        dzda *= bres;
        ze = z1 + (dxf * (z2 - z1));
        int yInt;


        if (useZBuffer) {
            for (yInt = yStart; yInt <= ye; yInt++) {
                // 1. Plot pixel
                int firstx = yInt * width + (int) Math.round(xe);
                if (flag != 0) {
                    return;
                }

                // Z-Buffer test
                if (!(ze > (zbuf[firstx] + DEPTH_BIAS_HIGH))) {
                    zbuf[firstx] = ze;
                    cbuf[firstx] = color;
                }

                // 2. Adjust X and Z
                xe += dxda;
                ze += dzda;
                if (flag != 0) {
                    break;
                }
            }
            if (flag == 0) {
                return;
            }
        }
        for (yInt = yStart; yInt <= ye; yInt++) {
            // 1. Plot pixel
            cbuf[yInt * width + (int) Math.round(xe)] = color;

            // 2. Adjust X and Z
            xe += dxda;
            ze += dzda;
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Draws a line of the given width as a filled rectangle made of two opaque flat triangles. The
     * line's own vertices are first pushed outward along the line by half the width, when the new
     * x stays below the frame width, so the LineEx is changed by the call. The corners lie half
     * the width to either side along the cross product of the line direction with (0, 0, -1),
     * which is perpendicular to the line in the x-y plane.
     */
    public void renderWideLine(LineEx line, double width, boolean useZBuffer, int scale) {
        int flag = interrupted;
        double diff = width / 2.0d;
        Vertex v0 = line.getVertex(0);
        Vertex v1 = line.getVertex(1);
        Vector3d normal = new Vector3d(0.0, 0.0, -1.0);

        Vector3d q1 = Vector3d.sub(v0.vec(), v1.vec()).normalize();
        Vector3d q2 = Vector3d.scale(diff, Vector3d.crossProduct(q1, normal).normalize());

        // Subtracting -diff * q1 adds it, so v0 moves away from v1; the next step moves v1 away
        // from v0. Example: a width of 4 extends each end by 2.
        Vector3d newPosition = Vector3d.sub(v0.vec(), Vector3d.scale(-diff, q1));
        if (newPosition.x < this.width) {
            v0.setPosition(newPosition);
        }
        newPosition = Vector3d.sub(v1.vec(), Vector3d.scale(diff, q1));
        if (newPosition.x < this.width) {
            v1.setPosition(newPosition);
        }

        Vertex v0a, v0b, v1a, v1b;
        v0a = v0.getCopy();
        v0a.setPosition(Vector3d.add(v0a.vec(), q2));
        v0b = v0.getCopy();
        v0b.setPosition(Vector3d.sub(v0b.vec(), q2));
        v1a = v1.getCopy();
        v1a.setPosition(Vector3d.add(v1a.vec(), q2));
        v1b = v1.getCopy();
        v1b.setPosition(Vector3d.sub(v1b.vec(), q2));

        int color = line.getColor();
        // The two triangles share the diagonal v1a-v0b and together cover the four corners. They
        // go through the lightmap with the normal (0, 0, -1), which selects index 32639.
        rasterizeFlatTriangle(v0a, v1a, v0b, normal, color, 0, 0, useZBuffer, scale);
        rasterizeFlatTriangle(v1a, v0b, v1b, normal, color, 0, 0, useZBuffer, scale);
        // A nonzero chart-wide interruption is carried into this class's counter as the snapshot
        // taken on entry plus one.
        if (AbstractChartObject.interrupted != 0) {
            flag++;
            interrupted = flag;
        }
    }

}
