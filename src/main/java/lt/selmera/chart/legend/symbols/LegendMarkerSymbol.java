package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.DirectProjector;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Represents a marker legend symbol. The marker is drawn in the center of the symbol; nothing is
 * drawn if there is no marker. A labeled marker is replaced by its nested marker.
 */
public class LegendMarkerSymbol extends LegendSymbol {

    protected AbstractMarker marker;

    /**
     * Creates a marker symbol that does not have any marker.
     */
    public LegendMarkerSymbol() {

    }

    /**
     * Creates a marker symbol for with the marker provided.
     *
     * @param marker Marker to be drawn at the center of the symbol
     */
    public LegendMarkerSymbol(AbstractMarker marker) {
        this.marker = marker;
    }

    @Override
    public int getPreferredHeight(AbstractGraphics g) {
        return 10;
    }

    @Override
    public int getPreferredWidth(AbstractGraphics g) {
        return 10;
    }


    @Override
    public void draw(AbstractGraphics g, Style style, Rectangle2D d, PaintMode paintMode) {
        if(marker instanceof LabeledMarker) {
            LabeledMarker lm = (LabeledMarker) marker;
            if (lm.getNestedMarker() instanceof AbstractMarker) {
                marker = (AbstractMarker) lm.getNestedMarker();
                if(LegendBoxSymbol.alternateFlag) marker = null;
            } else {
                marker = null;
            }
        }
        if (marker != null) {
            marker.setLocation(DirectProjector.instance, new Point2D(d.x + d.width / 2.0, d.y + d.height / 2.0));
            marker.prepare(g);
            marker.draw(g, SeriesPaintTags.DEFAULT);
            marker.reset();
        }
    }

}
