/*
 * Renders a 3D chart scene through a ChartRenderPipeline into an offscreen raster, then copies
 * that raster onto a Graphics2D. The raster is antialias times the target rectangle plus a
 * one-pixel border. When supersampling, it is drawn back scaled down with bicubic interpolation,
 * and text and debug shapes are then painted on top at screen resolution. All instances share one
 * static Lightmap, lit by a single white light along +z, which is built by the first constructor
 * call and loaded into every pipeline. Debug shapes also live in a static list: callers clear it
 * with beginDebugShapes and fill it with addDebugShape before repaint.
 */
package lt.selmera.chart.chart3D.engine.core;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart3D.engine.core.primitives.AxisLine;
import lt.selmera.chart.chart3D.engine.core.primitives.FaceEx;
import lt.selmera.chart.chart3D.engine.core.primitives.GridFace;
import lt.selmera.chart.chart3D.engine.core.primitives.LineEx;
import lt.selmera.chart.chart3D.engine.core.primitives.TextNode;
import lt.selmera.chart.chart3D.engine.core.renderpipeline.ChartRenderPipeline;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

public final class EngineCore {

	private ChartRenderPipeline renderPipeline = new ChartRenderPipeline();

	/** shapes painted over the rendered image for debugging */
	private static List<Shape> debugShapes = new ArrayList<Shape>();

	/** light map defines how light would diffuse and highlight surfaces */
	
	private static Lightmap lightmap = null;

	/**
	 * Initializes new software engine core, preparing the shared light map
	 * on first use.
	 */

	public EngineCore() {
		// Only the first instance builds the map, and later instances reuse it; the static field
		// is assigned only after prepare has finished on the local map.
		if (lightmap == null) {
			Lightmap map = new Lightmap();
			Light light = new Light(new Vector3d(0, 0, 1), 0xFFFFFF, 0xFFFFFF,
					0, 4096);
			map.prepare(light);
			lightmap = map;
		}
		renderPipeline.loadLightMap(lightmap);
	}

	public ChartRenderPipeline getRenderPipeline() {
		return renderPipeline;
	}

	public void repaint(Graphics2D g, List<GridFace> gridFaces,
			List<AxisLine> axisLines, List<FaceEx> faceList,
			List<LineEx> lineList, List<TextNode> textList, Rectangle rect,
			boolean fastSort, int antialias, double scaleLevel, boolean smoothLines, boolean smoothFonts) {
		// The raster gets one extra pixel on each side, all scaled by antialias; for a 100x50 rect
		// with antialias 2 it is 204x104.
		renderPipeline.getRasterizer().setSize((rect.width + 2)*antialias, (rect.height + 2)*antialias);
		// Clipping starts at offset antialias and covers (width-1)*antialias by
		// (height-1)*antialias, which is 198x98 in the same example, so drawing stays inside the
		// border.
		renderPipeline.setClipBounds(new Rectangle(1*antialias, 1*antialias, (rect.width - 1)*antialias, (rect.height - 1)*antialias));
		renderPipeline.renderScene(g, gridFaces, axisLines, faceList, lineList,
				textList, fastSort, antialias, scaleLevel, smoothLines, smoothFonts);
		
		// apply image buffer to graphics
		Composite oldComp = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
		Image img = renderPipeline.getRasterizer().getImage();
		
		if (antialias > 1) {
			Object hints = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			// Drawing the (width+2)*antialias raster into a (width+2)-wide box shrinks it by
			// exactly the antialias factor, matching the border sizing above.
			g.drawImage(img, rect.x, rect.y, rect.width + 2, rect.height + 2, null);
			if (hints != null) {
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hints);
			}
			if (Rasterizer.interrupted!=0) {
				g.drawImage(img, rect.x, rect.y, null);
			}
		} else {
			g.drawImage(img, rect.x, rect.y, null);				
		}
		
		g.setComposite(oldComp);
		
		// Texts are painted here, directly at screen resolution, whenever the raster was
		// supersampled, the scale level is raised or smooth fonts are on.
		if (antialias > 1 || scaleLevel > 1 || smoothFonts) {
			renderPipeline.renderTexts(g, rect.x, rect.y, antialias,
					scaleLevel);
		}
		
		drawDebugShapes(g, rect.x, rect.y);
	}

	public static void addDebugShape(Shape shape) {
		debugShapes.add(shape);
	}

	public static void beginDebugShapes() {
		debugShapes.clear();
	}

	private void drawDebugShapes(Graphics2D g, int tx, int ty) {
		int interrupt = Rasterizer.interrupted;
		Color color = g.getColor();
		g.setColor(Color.PINK);

		AffineTransform transform = g.getTransform();
		for(Shape shape : debugShapes){
			g.fill(shape);
			if (interrupt!=0){
				return;
			}
			if (interrupt!=0){
				break;
			}
		}
		g.setTransform(transform);
		g.setColor(color);
	}
}
