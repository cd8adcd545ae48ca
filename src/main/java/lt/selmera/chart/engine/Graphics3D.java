/*
 * Routes drawing either into a 3D scene or straight to the wrapped Graphics2D. Between startScene
 * and endScene, 3D primitives, strings and rotations are not applied at once: primitives and
 * strings are collected as Entity3D objects built with the current entity style map, which the
 * overridden setters keep in step with the Graphics2D state, while 2D primitives still go to the
 * superclass. endScene clears the active flag and hands the collected entities, clip planes and
 * bounds to Engine3D, then empties the list. While the shared HotSpotMap.hotSpotFlag is non-zero,
 * several paths continue past the scene branch instead of returning.
 */
package lt.selmera.chart.engine;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.engine.Engine3D;
import lt.selmera.chart.chart3D.engine.Entity3D;
import lt.selmera.chart.chart3D.engine.Entity3D.EntityStyle;
import lt.selmera.chart.chart3D.engine.Entity3D.PrimitiveRole;
import lt.selmera.chart.chart3D.engine.vecmath.Plane;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.math.geom.AxisLine3D;
import lt.selmera.math.geom.GridPolygon3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Primitive2D;
import lt.selmera.math.geom.Primitive3D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.Text3D;

/**
 * Graphics3D extends JavaGraphics: 3D primitives are collected as scene
 * entities and rendered by the 3D engine, 2D primitives are drawn in
 * Graphics2D.
 * 
 */
public class Graphics3D extends JavaGraphics {

	/**
	 * Keys of the parameter map handed to the engine; renderChartScene fills only BACKGROUND.
	 */
	public enum SceneParams {
		BACKGROUND, ANTIALIASING, IMAGE, PROJECTION
	}

	/**
	 * Scene viewport: it limits the clip during rendering and its integer bounds go to the engine;
	 * it stays a unit square until setBounds is called.
	 */
	private Rectangle2D bounds = new Rectangle2D(0.0, 0.0, 1.0, 1.0);
	/**
	 * True between startScene and endScene; rotate and the three-argument drawString read it to
	 * choose between collecting for the scene and acting on Graphics2D.
	 */
	private boolean sceneActive = false;

	// engine core
	private Engine3D engine;
	/**
	 * Current style state, one value per EntityStyle key; each new Entity3D receives this map, and
	 * draw and fill add child-related keys and then remove them.
	 */
	private Map<EntityStyle, Object> entityStyles = new EnumMap<EntityStyle, Object>(EntityStyle.class);
	/**
	 * Entities of the current scene; emptied by startScene and again after each render.
	 */
	private ArrayList<Entity3D> entities = new ArrayList<Entity3D>();
	/**
	 * Rotation in radians summed by rotate during a scene and given to 3D text; startScene does
	 * not reset it.
	 */
	private double rotation = 0.0;
	/**
	 * Origin recorded by the three-argument rotate and set as the anchor of text from
	 * drawString(str, x, y, z).
	 */
	private Point2D anchorPoint = new Point2D();
	/**
	 * Planes handed to the engine for clipping; callers add to it through getClipPlanes after
	 * startScene, which empties it.
	 */
	private List<Plane> clipPlanes = new ArrayList<Plane>();
	/**
	 * When true, entities are sorted at render time whatever the chart's canElementsOverlap
	 * returns.
	 */
	private boolean fastSort = false;
	private Chart3D chart = null;

	/**
	 * Creates the 3D Graphics object
	 * 
	 * @param g
	 *            Graphics2D
	 */
	public Graphics3D(Graphics2D g) {
		super(g);
		engine = new Engine3D();

	}

	/**
	 * Starts a 3D scene
	 * 
	 * @param c
	 */
	public void startScene(Chart<?> c) {
		// Only a Chart3D is stored; for any other chart the previously stored one stays.
		if (c instanceof Chart3D)
			chart = (Chart3D) c;
		sceneActive = true;
		entities.clear();
		clipPlanes.clear();
	}

	/**
	 * Ends the active 3D scene
	 * 
	 * @param c
	 */
	public void endScene(Chart<?> c) {
		if (c instanceof Chart3D)
			chart = (Chart3D) c;
		sceneActive = false;
		// Renders with the argument cast to Chart3D rather than the stored field, so the caller
		// must pass a Chart3D here.
		renderChartScene((Chart3D) c);
	}

	@Override
	public void draw(Primitive p) {
		// 3D primitives are collected as entities with the current styles
		int flag = HotSpotMap.hotSpotFlag;
		// An axis line carries its ticks and labels as child entries; a non-null title is appended
		// to the list that getLabels returned.
		if (p instanceof AxisLine3D) {
			AxisLine3D ax = (AxisLine3D) p;
			entityStyles.put(EntityStyle.CHILD_LINES, ax.getTicks());
			entityStyles.put(EntityStyle.CHILD_TEXT, ax.getLabels());
			if (ax.getTitle() != null) {
				((ArrayList) entityStyles.get(EntityStyle.CHILD_TEXT)).add(ax.getTitle());
			}

			entityStyles.put(EntityStyle.PRIMITIVE_ROLE, PrimitiveRole.AXIS_LINE);
			entities.add(new Entity3D(ax, entityStyles, true));

			// Removing the child keys keeps this axis's ticks and labels off the entities
			// collected next.
			entityStyles.remove(EntityStyle.CHILD_LINES);
			entityStyles.remove(EntityStyle.CHILD_TEXT);
			// With the flag at zero the axis is only collected; otherwise control goes on to the
			// later type checks.
			if (flag == 0)
				return;

		}
		// Other 3D primitives are collected with role OTHER; here the third Entity3D argument is
		// false, where fill passes true.
		if (p instanceof Primitive3D) {
			entityStyles.put(EntityStyle.PRIMITIVE_ROLE, PrimitiveRole.OTHER);
			Primitive3D p3 = (Primitive3D) p;
			entities.add(new Entity3D(p3, entityStyles, false));
			if (flag == 0)
				return;

		}
		if (p instanceof Primitive2D)
			super.draw(p);

	}

	public boolean isFastSort() {
		return fastSort;
	}

	public void setFastSort(boolean fastSort) {
		this.fastSort = fastSort;
	}

	@Override
	public void fill(Primitive p) {
		int flag = HotSpotMap.hotSpotFlag;
		// A grid plane adds its lines, role GRID_PLANE and chart center, and all three keys are
		// removed once the entity is built.
		if (p instanceof GridPolygon3D) {
			GridPolygon3D gp = (GridPolygon3D) p;
			entityStyles.put(EntityStyle.CHILD_LINES, gp.getLines());
			entityStyles.put(EntityStyle.PRIMITIVE_ROLE, PrimitiveRole.GRID_PLANE);
			entityStyles.put(EntityStyle.CHART_CENTER, gp.getChartCenter());
			entities.add(new Entity3D(gp, entityStyles, true));
			entityStyles.remove(EntityStyle.CHILD_LINES);
			entityStyles.remove(EntityStyle.PRIMITIVE_ROLE);
			entityStyles.remove(EntityStyle.CHART_CENTER);
			if (flag == 0)
				return;

		}
		if (p instanceof Primitive3D) {
			entityStyles.put(EntityStyle.PRIMITIVE_ROLE, PrimitiveRole.OTHER);
			Primitive3D p3 = (Primitive3D) p;
			entities.add(new Entity3D(p3, entityStyles, true));
			if (flag == 0)
				return;

		}
		if (p instanceof Primitive2D)
			super.fill(p);

	}

	private void renderChartScene(Chart3D chart) {
		// initialize the Scene parameters
		EnumMap<SceneParams, Object> sceneParams = new EnumMap<SceneParams, Object>(SceneParams.class);
		// Background is the chart's own only in FILL_PAINT mode with a non-null background and a
		// zero flag; every other case uses white.
		if (chart != null && chart.getPaintMode() == PaintMode.FILL_PAINT && chart.getPaintStyle().getBackground() != null) {
			sceneParams.put(SceneParams.BACKGROUND, chart.getPaintStyle().getBackground());
			if (HotSpotMap.hotSpotFlag != 0) {
				sceneParams.put(SceneParams.BACKGROUND, Color.WHITE);
			}
		} else {
			sceneParams.put(SceneParams.BACKGROUND, Color.WHITE);
		}

		// Rendering clip is the current clip intersected with bounds, or bounds alone when no clip
		// is set: a clip from 0 to 100 on each axis with bounds from 50 to 250 leaves the square
		// from 50 to 100. The saved clip is restored after rendering.
		Shape saveClip = g.getClip();
		Area area = new Area(saveClip != null ? saveClip : bounds);
		area.intersect(new Area(bounds));
		g.setClip(area);

		boolean sortEntities = fastSort || !chart.canElementsOverlap();
		boolean doOutlines = chart.needsOutlineOffseting();
		// The outline offset switch on the shared render pipeline is on only during this render,
		// so later renders start with it off.
		if (doOutlines)
			engine.getCore().getRenderPipeline().doOffsetOutlines = true;
		engine.renderScene(g, entities, sceneParams, bounds.getBounds(), clipPlanes, sortEntities, chart.getAntiAliasing().getScale(),
				chart.getScaleLevel(), chart.isSmoothLines(), chart.isSmoothFonts());
		if (doOutlines)
			engine.getCore().getRenderPipeline().doOffsetOutlines = false;
		g.setClip(saveClip);
		// Clearing after the render keeps one scene's entities out of the next.
		entities.clear();

	}

	public void repaint() {
	}

	@Override
	public void dispose() {

	}

	/**
	 * Each style setter updates Graphics2D through the superclass and records the value under its
	 * EntityStyle key, so entities collected afterwards carry it.
	 */
	@Override
	public void setPaint(Paint paint) {
		super.setPaint(paint);
		entityStyles.put(EntityStyle.PAINT, paint);
	}

	@Override
	public void setColor(Color c) {
		super.setColor(c);
		entityStyles.put(EntityStyle.COLOR, c);
	}

	@Override
	public void setComposite(Composite comp) {
		super.setComposite(comp);
		entityStyles.put(EntityStyle.COMPOSITE, comp);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		entityStyles.put(EntityStyle.FONT, font);

	}

	@Override
	public void setStroke(Stroke s) {
		super.setStroke(s);
		entityStyles.put(EntityStyle.STROKE, s);

	}

	@Override
	public void setRenderingHints(RenderingHints hints) {
		super.setRenderingHints(hints);
		entityStyles.put(EntityStyle.RENDERINGHINTS, hints);
	}

	public void drawString(String str, double x, double y, double z) {
		// set anchor point & rotation of the last drawn string
		Text3D text = new Text3D(str, new Point3D(x, y, z));
		text.setAnchorPoint(anchorPoint);
		text.setRotation(rotation);
		entities.add(new Entity3D(text, entityStyles, false));

	}

	public void drawString(String str, double x, double y, double z, double width, double height, double rot) {
		double sin = Math.sin(rot);
		double cos = Math.cos(rot);

		// Start point is moved back by half the width along the text direction and by half the
		// height across it, so the box centres on (x, y): with rot 0 the text starts at (x -
		// width/2, y + height/2); with rot π/2, at (x - height/2, y - width/2).
		Text3D text = new Text3D(str, new Point3D(x - width / 2d * cos - height / 2d * sin, y - width / 2d * sin + height / 2d * cos, z));
		text.setAnchorPoint(new Point3D(x, y, z));
		// The point passed in becomes the anchor, and the per-call angle is added to the
		// accumulated rotation.
		text.setRotation(rotation + rot);
		entities.add(new Entity3D(text, entityStyles, false));
		if (AbstractChartObject.hotSpotFlag != 0)
			HotSpotMap.hotSpotFlag++;
	}

	public void drawString(String str, double x, double y) {
		// Inside a scene the string becomes 3D text at z = 0; outside one, or with a non-zero
		// flag, it is drawn on Graphics2D with float coordinates.
		if (sceneActive) {
			drawString(str, x, y, 0d);
			if (HotSpotMap.hotSpotFlag == 0)
				return;

		}
		g.drawString(str, (float) x, (float) y);
	}

	public void drawChars(char[] data, int offset, int len, double x, double y, double z) {

	}

	@Override
	public void drawChars(char[] data, int offset, int len, double x, double y) {
		drawChars(data, offset, len, x, y, 0d);
	}

	@Override
	public AbstractGraphics create() {
		// Returns this same object rather than a copy, so rotation, styles and collected entities
		// set through the result stay on this instance.
		return this;
	}

	@Override
	public void rotate(double radAngle) {

		// During a scene the angle only adds to the text rotation; Graphics2D is rotated only
		// outside a scene or with a non-zero flag.
		if (sceneActive) {
			rotation += radAngle;
			if (HotSpotMap.hotSpotFlag == 0)
				return;
		}

		g.rotate(radAngle);
	}

	@Override
	public void rotate(double radAngle, double originX, double originY) {
		if (sceneActive) {
			// Sets the shared anchor point in place, so text collected afterwards uses this
			// origin.
			anchorPoint.set(originX, originY);
			rotation += radAngle;
			if (HotSpotMap.hotSpotFlag == 0)
				return;
		}

		g.rotate(radAngle, originX, originY);
	}

	public List<Plane> getClipPlanes() {
		// Returns the live list, so planes a caller adds take part in the next render.
		return clipPlanes;
	}

	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

}
