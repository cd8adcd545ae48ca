/*
 * Fills the whole bounds with one ellipse, without squaring it as Circle does.
 */
package lt.selmera.chart.chart2D.engine;

public class Ellipse extends Shape2D {

    protected void initShape() {
        shapeList.add(new Elipse(bounds));
    }
}
