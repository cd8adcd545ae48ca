/*
 * Maps each shape constant to a chart engine shape. getShape switches on the constant and calls a
 * private static factory, which constructs a new instance on every call, so no Shape2D object is
 * shared between callers.
 */
package lt.selmera.chart.style.enums;

import lt.selmera.chart.chart2D.engine.Bar2D;
import lt.selmera.chart.chart2D.engine.Circle;
import lt.selmera.chart.chart2D.engine.Ellipse;
import lt.selmera.chart.chart2D.engine.ErrorBar;
import lt.selmera.chart.chart2D.engine.LineBar2D;
import lt.selmera.chart.chart2D.engine.Pyramid2D;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.engine.X2D;

public enum Shapes implements StyleObject {
    BAR_SHAPE, PYRAMID_SHAPE, ERROR_BAR_SHAPE, LINE_BAR_SHAPE, ELLIPSE_SHAPE, CIRCLE_SHAPE, X_SHAPE;
    
    public Shape2D getShape() {
        switch (this) {
            case BAR_SHAPE :
                return createBarShape();
            case PYRAMID_SHAPE :
                return createPyramidShape();
            case ERROR_BAR_SHAPE :
                return createErrorBarShape();
            case LINE_BAR_SHAPE :
                return createLineBarShape();
            case ELLIPSE_SHAPE :
                return createEllipseShape();
            case CIRCLE_SHAPE :
                return createCircleShape();
            case X_SHAPE :
                return createXShape();
            // All seven constants have a case above; a constant without one would land here and
            // get an IllegalArgumentException.
            default :
                throw new IllegalArgumentException("Invalid shape");
        }
    }
    
    private static Shape2D createBarShape() {
        return new Bar2D();
    }
    
    private static Shape2D createPyramidShape() {
        return new Pyramid2D();
    }
    
    private static Shape2D createErrorBarShape() {
        return new ErrorBar();
    }
    
    private static Shape2D createLineBarShape() {
        return new LineBar2D();
    }
    
    private static Shape2D createEllipseShape() {
        return new Ellipse();
    }
    
    private static Shape2D createCircleShape() {
        return new Circle();
    }
    
    private static Shape2D createXShape() {
        return new X2D();
    }
}
