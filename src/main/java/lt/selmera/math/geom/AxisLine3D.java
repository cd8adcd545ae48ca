/*
 * Models a 3D line used as a chart axis, carrying a list of label texts, a list of tick lines and
 * an optional title that callers fill in after construction.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

//******************************************************************************//
//  class AxisLine3D
//
public class AxisLine3D extends Line3D {

    private List<Text3D> labels = new ArrayList<Text3D>();
    private Text3D title = null;
    private List<Line3D> ticks = new ArrayList<Line3D>();

    public AxisLine3D(Point3D lineBegin, Point3D lineEnd) {
        super(lineBegin, lineEnd);
    }

    public void addLabelText(Text3D label) {
        labels.add(label);
    }

    public void addTickLine(Line3D tick) {
        ticks.add(tick);
    }

    public List<Text3D> getLabels() {
        // Returns the live list, so callers' changes alter this axis.
        return labels;

    }

    public void setLabels(List<Text3D> labels) {
        // Replaces the list wholesale; later addLabelText calls append to the given list.
        this.labels = labels;
    }

    public List<Line3D> getTicks() {
        return ticks;
    }

    public Text3D getTitle() {
        return title;
    }

    public void setTitle(Text3D title) {
        this.title = title;
    }
}
