/*
 * Collects the clickable regions of a rendered chart and writes them out as HTML AREA tags. Links
 * are registered with defineLink. When the chart maps an entity, findLink picks the defined link
 * for that entity or for the closest entity containing it, and a LinkSpot holding the link, entity
 * and shape is stored in the inherited map. renderMap writes the stored spots in reverse order,
 * and polygon areas with more vertices than maxPolygonPoints are first reduced by simplify.
 * mapLegend(false) makes the mapping methods skip legend entities.
 */
package lt.selmera.chart.servlet;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Properties;

import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.SimpleHotSpotMap;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class ImageMap extends SimpleHotSpotMap {
    /**
     * This caps the vertex count written into a poly area; the default is 90.
     */
    private int maxPolygonPoints = 90;

    protected ArrayList<ImageMapLink> definedLinks = new ArrayList<ImageMapLink>();
    private boolean includeLegend = true;

    public void setMaxPolygonPoints(int points) {
        maxPolygonPoints = points;
    }

    public void defineLink(ImageMapLink link) {
        definedLinks.add(link);
    }

    /**
     * The map is scanned backwards, so removing a spot does not shift entries not yet visited. The
     * cast expects every map entry to be a LinkSpot.
     */
    public void undefineLink(ImageMapLink link) {
        definedLinks.remove(link);
        for (int i = map.size() - 1; i >= 0; i--) {
            if (((LinkSpot) map.get(i)).link == link) {
                map.remove(i);
            }
        }
    }

    public void mapEntity(ChartEntity e, Rectangle2D bounds) {
        Properties ps = new Properties();
        e.fillEntitySheet(ps);
        // An entity counts as legend when its property sheet has "legend" equal to "true". An
        // entity with no matching link is skipped without error.
        if (!includeLegend && ps.getProperty("legend","").equals("true")) {
            return;
        }

        ImageMapLink link = findLink(e);
        if (link != null) {
            mapEntity(new LinkSpot(link, e, bounds));
        }
    }

    public void mapEntity(ChartEntity e, Polygon2D bounds) {
        Properties ps = new Properties();
        e.fillEntitySheet(ps);
        if (!includeLegend && ps.getProperty("legend","").equals("true")) {
            return;
        }
        ImageMapLink link = findLink(e);
        if (link != null) {
            mapEntity(new LinkSpot(link, e, bounds));
        }
    }

    public void mapEntity(ChartEntity e, Shape bounds) {
        Properties ps = new Properties();
        e.fillEntitySheet(ps);
        if (!includeLegend && ps.getProperty("legend","").equals("true")) {
            return;
        }
        ImageMapLink link = findLink(e);
        if (link != null) {
            mapEntity(new LinkSpot(link, e, bounds));
        }
    }

    public void mapLegend(boolean include) {
        includeLegend = include;
    }

    /**
     * Links are scanned newest first, and an equal entity returns at once. Otherwise a containing
     * link replaces the current pick unless it also contains that pick, so the innermost wins.
     * Example: links [chart, series] and a point in the series: the series is picked first and is
     * kept, because the chart contains the series.
     */
    private ImageMapLink findLink(ChartEntity e) {
        ImageMapLink link = null;
        for (int i = definedLinks.size() - 1; i >= 0; i--) {
            ImageMapLink l = definedLinks.get(i);
            if (l.getEntity().equals(e))
                return l;
            if (contains(l.getEntity(), e)) {
                if (link == null || !contains(l.getEntity(), link.getEntity())) {
                    link = l;
                }
            }
        }
        return link;
    }

    /**
     * Gives the extra length of going from point 1 through point 2 to point 3 instead of straight
     * from 1 to 3. For (0,0),(1,0),(2,0) this is 1+1-2 = 0, and for (0,0),(1,1),(2,0) it is about
     * 0.83.
     */
    private static double detourLength(double x1, double y1, double x2, double y2, double x3, double y3) {
        double d12x = x1 - x2;
        double d12y = y1 - y2;

        double d23x = x3 - x2;
        double d23y = y3 - y2;

        double d13x = x3 - x1;
        double d13y = y3 - y1;

        return Math.sqrt(d12x * d12x + d12y * d12y) + Math.sqrt(d23x * d23x + d23y * d23y) - Math.sqrt(d13x * d13x + d13y * d13y);
    }

    private GeneralPath simplify(GeneralPath path) {
        double[] xp = Polygon2D.getXPoints(path);
        double[] yp = Polygon2D.getYPoints(path);

        int n = xp.length;

        if (n <= maxPolygonPoints) {
            return path;
        }

        // Each pass drops the vertex with the smallest detour, with neighbours wrapping around
        // because the polygon is closed. The tail shifts left over it, and on a tie the first
        // index wins because the test is strict.
        while (n > maxPolygonPoints) {
            int bestIndex = 0;
            double bestDistance = Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                double d = detourLength(xp[(i - 1 + n) % n], yp[(i - 1 + n) % n],
                        xp[i], yp[i],
                        xp[(i + 1) % n], yp[(i + 1) % n]);

                if (d < bestDistance) {
                    bestDistance = d;
                    bestIndex = i;
                }
            }
            System.arraycopy(xp, bestIndex + 1, xp, bestIndex, n - bestIndex - 1);
            System.arraycopy(yp, bestIndex + 1, yp, bestIndex, n - bestIndex - 1);
            n -= 1;
        }
        // Only the first n array entries are used, since the tails of the arrays still hold
        // shifted leftovers.
        Polygon2D pl = new Polygon2D(xp, yp, n);
        pl.close();
        return pl.getPath();
    }

    protected String buildHTMLdef(GeneralPath path) {
        path = simplify(path);
        StringBuffer str = new StringBuffer();

        double[] xp = Polygon2D.getXPoints(path);
        double[] yp = Polygon2D.getYPoints(path);
        int n = xp.length;
        for (int i = 0; i < n; i++) {
            if (i != 0) {
                str.append(',');
            }
            str.append(xp[i]).append(',').append(yp[i]);
        }
        // The coords are written as x,y pairs joined by commas, for example "0.0,0.0,2.0,0.0".
        return "shape=\"poly\" coords=\"" + str + '\"';
    }

    protected String buildHTMLdef(Rectangle2D r) {
        // The rect coords are left, top, right, bottom, so (10,20) with width 30 and height 5
        // gives 10,20,40,25.
        return "shape=\"rect\" coords=\"" +
                (r.x) + ',' + (r.y) + ',' + (r.x + r.width) + ',' + (r.y + r.height) + '\"';
    }

    public String renderMap() {
        StringBuffer str = new StringBuffer();
        // Spots are written from the last stored to the first, with a newline between tags and
        // none after the last.
        for (int i = map.size() - 1; i >= 0; i--) {
            str.append(((LinkSpot) map.get(i)).toAreaTag());
            if (i != 0) {
                str.append('\n');
            }
        }
        return str.toString();
    }


    private class LinkSpot extends SimpleHotSpotMap.HotSpot {
        public ImageMapLink link;

        public LinkSpot(ImageMapLink link, ChartEntity e, Shape shape) {
            super(e,shape);
            this.link = link;
        }

        public LinkSpot(ImageMapLink link, ChartEntity e, Polygon2D bounds) {
            super(e, bounds.getPath());
            this.link = link;
        }

        public LinkSpot(ImageMapLink link, ChartEntity e, Rectangle2D bounds) {
            super(e, bounds);
            this.link = link;
        }

        private String toAreaTag() {
            String def;
            // A GeneralPath becomes a poly area, any other shape becomes its bounding rectangle,
            // and a null shape falls back to the inherited rectangle.
            if (shape != null && shape instanceof GeneralPath) {
                def = buildHTMLdef((GeneralPath) shape);
            }
            else if (shape != null) {
                Rectangle2D bounds2D = new Rectangle2D(shape.getBounds2D());
                def = buildHTMLdef(bounds2D);
            }
            else {
                def = buildHTMLdef(rectangle);
            }
            return "<AREA " + link.buildHTMLdef(entity) + ' ' + def + '>';
        }
    }
}
