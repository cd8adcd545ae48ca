package lt.selmera.chart.chart2D.engine;

public class Circle extends Shape2D {

    protected void initShape() {
        double dh = bounds.height - bounds.width;
        if (dh > 0) {
            bounds.y += dh / 2.0;
            bounds.height = bounds.width;
        }
        if (dh < 0) {
            bounds.x -= dh / 2.0;
            bounds.width = bounds.height;
        }
        shapeList.add(new Elipse(bounds));
    }
}
