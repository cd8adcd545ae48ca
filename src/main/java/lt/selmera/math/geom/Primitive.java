/*
 * Shared contract: an AWT Shape that is serializable, disposable and reports double bounds.
 */
package lt.selmera.math.geom;

import java.awt.Shape;
import java.io.Serializable;

public interface Primitive extends Shape, Serializable {

    void dispose();

    java.awt.geom.Rectangle2D getBounds2D();


}
