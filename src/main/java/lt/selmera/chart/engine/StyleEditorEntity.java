package lt.selmera.chart.engine;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.math.geom.Rectangle2D;

public interface StyleEditorEntity {

	AbstractStyle getStyle(StyleType type);

	Rectangle2D getChartObjectBounds();
        
        
        /**
        Returns the parent of this object.
        @return the parent of this object
        */
        Object getParent();
}
