/*
 * Bundles a geometric primitive with its point list, a fill flag and style attributes keyed by
 * EntityStyle. Engine3D reads these attributes to choose the colour, font, transparency and role
 * of each entity, and builds its drawing primitives from the point list.
 */
package lt.selmera.chart.chart3D.engine;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Primitive3D;

public class Entity3D {

    public enum EntityStyle {
        STROKE, FONT, COMPOSITE, PAINT, RENDERINGHINTS, COLOR, CHILD_LINES, CHILD_TEXT, PRIMITIVE_ROLE, CHART_CENTER
    }

    /**
     * Decides how Engine3D builds the entity: as a grid plane, as an axis line with ticks and
     * labels, or as plain lines and faces.
     */
    public enum PrimitiveRole {
        GRID_PLANE, AXIS_LINE, OTHER
    }

    protected List<Point3D> list;
    protected Primitive3D primitive;
    /**
     * The constructor copies the caller's entries into this EnumMap, so later changes to the
     * caller's map are not seen here.
     */
    protected Map<EntityStyle, Object> attributes = new EnumMap<EntityStyle, Object>(EntityStyle.class);
    protected boolean toFill = false;

    public Entity3D(Primitive3D primitive, Map<EntityStyle, Object> attributes, boolean toFill) {
        list = primitive.get3DPoints();
        this.toFill = toFill;
        this.primitive = primitive;
        this.attributes.putAll(attributes);
    }

    @Override
    public String toString() {
        return primitive.toString();
    }

    @Override
    protected void finalize() throws Throwable {
        list.clear();
        primitive = null;
        super.finalize();
    }

    public Map<EntityStyle, Object> getAttributes() {
        return attributes;
    }

    public List<Point3D> getList() {
        return list;
    }

    public Primitive3D getPrimitive() {
        return primitive;
    }

    public boolean isToFill() {
        return toFill;
    }

}
