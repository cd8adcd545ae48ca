/*
 * Turns chart entities into drawable primitives and hands them to an EngineCore for drawing.
 * renderScene drives each call. It empties the per-frame lists and sets the clear colour from the
 * scene parameters. It then sorts each entity into text nodes, grid faces, axis lines, plain lines
 * or filled faces. Finally it clips the plain lines and faces against the given planes and passes
 * all five lists to the core's repaint. The lists are instance fields, so each call overwrites the
 * previous frame's primitives.
 */
package lt.selmera.chart.chart3D.engine;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.chart3D.engine.Entity3D.EntityStyle;
import lt.selmera.chart.chart3D.engine.Entity3D.PrimitiveRole;
import lt.selmera.chart.chart3D.engine.core.EngineCore;
import lt.selmera.chart.chart3D.engine.core.Material;
import lt.selmera.chart.chart3D.engine.core.primitives.AxisLine;
import lt.selmera.chart.chart3D.engine.core.primitives.FaceEx;
import lt.selmera.chart.chart3D.engine.core.primitives.GridFace;
import lt.selmera.chart.chart3D.engine.core.primitives.LineEx;
import lt.selmera.chart.chart3D.engine.core.primitives.TextNode;
import lt.selmera.chart.chart3D.engine.core.primitives.Vertex;
import lt.selmera.chart.chart3D.engine.vecmath.GeomMath;
import lt.selmera.chart.chart3D.engine.vecmath.Plane;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.engine.Graphics3D;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Text3D;

public class Engine3D {

	private EngineCore core = null;

	/**
	 * Per-frame primitive lists, emptied at the start of every renderScene; clipByPlanes replaces
	 * lines and faces with new lists rather than editing them in place.
	 */
	private ArrayList<TextNode> textNodes = new ArrayList<TextNode>();
	private ArrayList<LineEx> lines = new ArrayList<LineEx>();
	private ArrayList<FaceEx> faces = new ArrayList<FaceEx>();
	private ArrayList<GridFace> gridFaces = new ArrayList<GridFace>();
	private ArrayList<AxisLine> axisLines = new ArrayList<AxisLine>();

	public Engine3D() {
		core = new EngineCore();
	}

	/**
	 * Applies the planes in list order, each working on the output of the previous one, so a
	 * primitive must survive every plane to be drawn. Only lines and faces are clipped; grid
	 * faces, axis lines and text nodes pass through untouched.
	 */
	private void clipByPlanes(List<Plane> clipPlanes) {
		for (Iterator itor = clipPlanes.iterator(); itor.hasNext();) {
			Plane plane = (Plane) itor.next();
			ArrayList<FaceEx> newFaces = new ArrayList<FaceEx>();

			ArrayList<LineEx> newLines = new ArrayList<LineEx>();

			for (LineEx line : lines) {
				// left counts endpoints on the negative side of the plane: a line with both ends
				// there is dropped, one with none is kept whole, and a straddling line is split.
				int left = 0;
				for (int vInd = 0; vInd < 2; vInd++) {
					double d = plane.findDistance(line.getVertex(vInd).vec);
					// distances within the tolerance count as lying on the plane
					int sign = Double.compare(Math.abs(d), GeomMath.epsilon);
					if (sign < 0) {
						d = 0;
					}
					left += (d < 0) ? 1 : 0;
				}
				if (left == 0) {
					newLines.add(line);
					continue;
				}
				if (left == 2) {
					continue;
				}
				List<Vertex> result = new ArrayList<Vertex>();
				GeomMath.splitLine(line, plane, result);
				// The clipped line is kept only when splitLine yields exactly two vertices; it
				// takes the original line's colour.
				if (result.size() == 2) {
					LineEx newLine = new LineEx();
					newLine.setVertices(result.get(0), result.get(1));
					newLine.setColor(line.getColor());
					newLines.add(newLine);
				}
			}
			lines = newLines;
			for (FaceEx face : faces) {
				// Same test for faces: all vertices negative drops the face, none negative keeps
				// it, and a mix sends it to clipFace.
				int left = 0;
				for (Vertex v : face.v) {
					double d = plane.findDistance(v.vec);
					int sign = Double.compare(Math.abs(d), GeomMath.epsilon);
					if (sign < 0) {
						d = 0;
					}
					left += (d < 0) ? 1 : 0;
				}
				if (left == 0) {
					newFaces.add(face);
					continue;
				}
				if (left == face.v.length) {
					continue;
				}
				newFaces.addAll(clipFace(face, plane));
			}
			faces = newFaces;
		}
	}

	// builds the scene primitives from the entities and renders them
	public void renderScene(Graphics2D g,
							List<Entity3D> entities,
							EnumMap<Graphics3D.SceneParams, Object> sceneParams,
							Rectangle vcanvas,
							List<Plane> clipPlanes,
							boolean fastSort,
							int antialias,
							double scaleLevel,
							boolean smoothLines,
							boolean smoothFonts) {

		// Clearing first matters because the lists are fields; without it primitives from the
		// previous frame would be drawn again.
		textNodes.clear();
		lines.clear();
		faces.clear();
		gridFaces.clear();
		axisLines.clear();

		applyBackground(sceneParams);

		for (Entity3D ent : entities) {
			if (ent.getPrimitive() instanceof Text3D) {
				addTextNode(ent);
			} else {
				addPrimitive(ent, g);
			}
		}

		// Clipping runs after all entities are collected and before repaint, so the core only sees
		// the clipped lines and faces.
		clipByPlanes(clipPlanes);

		core.repaint(g, gridFaces, axisLines, faces, lines, textNodes, vcanvas, fastSort, antialias, scaleLevel, smoothLines, smoothFonts);

	}

	/**
	 * Turns the vertex list from splitFace into faces that share the original material. Three or
	 * four vertices give one face. Five are fanned from the first vertex into triangles (0,1,2),
	 * (0,2,3) and (0,3,4). Any other count yields no face.
	 */
	private List<FaceEx> clipFace(FaceEx face, Plane plane) {
		List<FaceEx> result = new ArrayList<FaceEx>();
		List<FaceEx> source = new ArrayList<FaceEx>();
		source.add(face);

		for (FaceEx f : source) {
			List<Vertex> res = new ArrayList<Vertex>();
			List<Vertex> unused = new ArrayList<Vertex>();
			GeomMath.splitFace(f, plane, res, unused);

			if (res.size() == 4) {
				FaceEx newFace = new FaceEx(4);
				newFace.setVertices(res.get(0), res.get(1), res.get(2), res.get(3));
				newFace.setMaterial(f.getMaterial());
				result.add(newFace);
			}

			if (res.size() == 3) {
				FaceEx newFace = new FaceEx(3);
				newFace.setVertices(res.get(0), res.get(1), res.get(2));
				newFace.setMaterial(f.getMaterial());
				result.add(newFace);
			}

			if (res.size() == 5) {
				FaceEx newFace = new FaceEx(3);
				newFace.setVertices(res.get(0), res.get(1), res.get(2));
				newFace.setMaterial(f.getMaterial());
				result.add(newFace);

				newFace = new FaceEx(3);
				newFace.setVertices(res.get(0), res.get(2), res.get(3));
				newFace.setMaterial(f.getMaterial());
				result.add(newFace);

				newFace = new FaceEx(3);
				newFace.setVertices(res.get(0), res.get(3), res.get(4));
				newFace.setMaterial(f.getMaterial());
				result.add(newFace);
			}
		}
		return result;
	}

	public EngineCore getCore() {
		return core;
	}

	/**
	 * Reads colour and font from the attributes, defaulting to black and 12-point plain Courier,
	 * and places the text at the entity's first point only; an entity with no points adds nothing.
	 */
	private void addTextNode(Entity3D ent) {
		Color color = (ent.getAttributes().get(Entity3D.EntityStyle.COLOR) == null) ? new Color(0)
				: (Color) ent.getAttributes().get(Entity3D.EntityStyle.COLOR);
		Font font = ent.getAttributes().get(Entity3D.EntityStyle.FONT) == null ? new Font("Courier", Font.PLAIN, 12) : (Font) ent.getAttributes().get(
				Entity3D.EntityStyle.FONT);

		Iterator<Point3D> itor = ent.getList().iterator();
		if (itor.hasNext()) {
			Point3D pts = itor.next();
			Text3D t3d = (Text3D) ent.getPrimitive();
			TextNode tempTextNode = new TextNode(t3d.text, font, color.getRGB(), t3d.getRotation());
			tempTextNode.setPosition(pts);
			textNodes.add(tempTextNode);
		}
	}

	/**
	 * Sorts one non-text entity by its PRIMITIVE_ROLE attribute; an entity whose role matches none
	 * of the three branches adds nothing.
	 */
	private void addPrimitive(Entity3D ent, Graphics2D g) {
		Color color = (Color) ent.getAttributes().get(Entity3D.EntityStyle.COLOR);
		if (color == null) {
			color = new Color(0);
		}
		// Material alpha is 255 minus the scaled COMPOSITE alpha, so a composite alpha of 0.5
		// gives 255 - 127 = 128 and a composite alpha of 1.0 gives 0.
		Material material = (color == null) ? new Material(0) : new Material(color.getRGB());
		if (color != null) {
			material.setAlpha(255 - (int) (255 * ((AlphaComposite) ent.getAttributes().get(EntityStyle.COMPOSITE)).getAlpha()));
		}
		List<Point3D> pointList = ent.getList();
		Vertex[] vertices = new Vertex[pointList.size()];
		for (int i = pointList.size() - 1; i >= 0; i--) {
			Point3D p = pointList.get(i);
			vertices[i] = new Vertex(p);
		}
		// A grid plane needs at least four points, and its CHILD_LINES and CHART_CENTER attributes
		// must be present.
		if (ent.attributes.get(EntityStyle.PRIMITIVE_ROLE) == PrimitiveRole.GRID_PLANE) {
			GridFace gridFace = new GridFace();
			gridFace.setMaterial(material);
			gridFace.setVertices(vertices[0], vertices[1], vertices[3], vertices[2]); // vertices 2 and 3 are swapped on purpose
			List<LineEx> theLines = gridFace.getLines();
			for (Line3D line3d : (ArrayList<Line3D>) ent.attributes.get(Entity3D.EntityStyle.CHILD_LINES)) {
				// Only child lines that carry a colour become lines of the grid face; the same
				// rule applies to axis tick lines below.
				if (line3d.color != null) {
					LineEx tmpLine = new LineEx(new Vertex(line3d.x1, line3d.y1, line3d.z1), new Vertex(line3d.x2, line3d.y2, line3d.z2), line3d.color.getRGB());
					theLines.add(tmpLine);
				}
			}
			Point3D chartCenter = ((Point3D) ent.attributes.get(Entity3D.EntityStyle.CHART_CENTER));
			gridFace.setChartCenter(new Vector3d(chartCenter));
			gridFaces.add(gridFace);
		} else if (ent.attributes.get(EntityStyle.PRIMITIVE_ROLE) == PrimitiveRole.AXIS_LINE) {
			AxisLine axisLine = new AxisLine();
			axisLine.setColor(color.getRGB());
			axisLine.setVertices(vertices[0], vertices[1]);
			List<LineEx> theTickLines = axisLine.getTickLines();
			for (Line3D line3d : (ArrayList<Line3D>) ent.attributes.get(Entity3D.EntityStyle.CHILD_LINES)) {
				if (line3d.color != null) {
					LineEx tickLine = new LineEx(new Vertex(line3d.x1, line3d.y1, line3d.z1), new Vertex(line3d.x2, line3d.y2, line3d.z2), line3d.color.getRGB());
					theTickLines.add(tickLine);
				}
			}
			// Each axis label is prepared against the current Graphics2D before it is stored with
			// the axis.
			for (Text3D text3d : (ArrayList<Text3D>) ent.attributes.get(Entity3D.EntityStyle.CHILD_TEXT)) {
				TextNode tn = new TextNode(text3d.text, text3d.getFont(), text3d.getColor().getRGB(), text3d.getRotation());
				tn.setPosition(text3d.get3DPoints().get(0));
				tn.prepare(g);
				axisLine.getTextNodes().add(tn);
			}
			axisLines.add(axisLine);
		} else if (ent.attributes.get(EntityStyle.PRIMITIVE_ROLE) == PrimitiveRole.OTHER) {
			// Per-vertex colours from a Polygon3D switch the material to smooth shading; the
			// colour array needs at least one entry per point.
			int[] colors = (!(ent.getPrimitive() instanceof Polygon3D)) ? null : ((Polygon3D) ent.getPrimitive()).colors;
			if (colors != null) {
				material.flatShading = false;
				for (int i = pointList.size() - 1; i >= 0; i--) {
					vertices[i].color = colors[i];
				}
			}
			// One point draws nothing and two points make a single line.
			if (vertices.length < 2)
				return;

			if (vertices.length == 2) {
				LineEx line = new LineEx();
				line.setVertices(vertices[0], vertices[1]);
				line.setColor(color.getRGB());
				lines.add(line);
				return;
			}

			// Unfilled shapes become an open polyline: n points give n-1 segments and no closing
			// edge back to the first point.
			if (!ent.isToFill()) {
				for (int i = 0; i < pointList.size() - 1; i++) {
					LineEx line = new LineEx();
					line.setVertices(vertices[i], vertices[i + 1]);
					line.setColor(color.getRGB());
					lines.add(line);
				}
			} else {
				// Filled shapes are read as a strip of point pairs. Each step takes points j, j+1,
				// j+3, j+2 so the vertices go round the quad, and an odd point count adds a
				// closing triangle. For five points mod is 1 and rest is 2. The loop builds one
				// quad from points 0,1,3,2 and leaves j at 2, so the triangle uses points 2,3,4.
				int mod = pointList.size() % 2;
				int rest = pointList.size() - mod - 2;
				int j = 0;
				List<FaceEx> list = new ArrayList<FaceEx>();
				for (j = 0; j < rest; j += 2) {
					FaceEx faceEx = new FaceEx(4);
					// A face is added only when setVertices reports success.
					if (faceEx.setVertices(vertices[j], vertices[j + 1], vertices[j + 3], vertices[j + 2])) {
						faceEx.setMaterial(material);
						list.add(faceEx);
					}
				}
				if (mod == 1) { // an odd point count leaves one closing triangle
					FaceEx faceEx = new FaceEx(3);
					if (faceEx.setVertices(vertices[j], vertices[j + 1], vertices[j + 2])) {
						faceEx.setMaterial(material);
						list.add(faceEx);
					}
				}
				// Back-face removal runs only when the material's transparency is below 255.
				if (material.getTransparency() < 255) {
					removeBackFaces(list);
				}
				faces.addAll(list);
			}
		}
	}

	/**
	 * A missing BACKGROUND parameter clears to white.
	 */
	private void applyBackground(EnumMap<Graphics3D.SceneParams, Object> params) {
		// apply background
		Object background = params.get(Graphics3D.SceneParams.BACKGROUND);
		if (background == null) {
			core.getRenderPipeline().getRasterizer().setClearColor(0xFFFFFF);
		} else {
			core.getRenderPipeline().getRasterizer().setClearColor(((Color) background).getRGB());
		}
	}

	// remove back (far) faces of surface, but leave lines (like borders, axis,
	// etc)
	private void removeBackFaces(List<FaceEx> faces) {
		// Removes faces whose normal has a positive dot product with (0,0,1). i is stepped back
		// after each removal so the element that shifts into slot i is still tested.
		for (int i = 0; i < faces.size(); i++) {
			double angle = Vector3d.dot(faces.get(i).normal, new Vector3d(0, 0, 1));
			if (DoubleComparator.greaterThan(angle, 0)) {
				faces.remove(i);
				i--;
			}
		}
	}
}
