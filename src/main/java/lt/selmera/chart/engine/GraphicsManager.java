package lt.selmera.chart.engine;

import java.awt.Graphics2D;

/**
 * GraphicsManager returns graphics implementation that needs to be used later
 * on.
 * 
 */
public final class GraphicsManager {

	public static enum GraphicsType {
		JAVA, GRAPHICS3D, SVG
	}

	private GraphicsType graphicsType = GraphicsType.JAVA;
	private static final GraphicsManager instance = new GraphicsManager();

	private GraphicsManager() {
	}

	/**
	 * Get instance of the graphics manager.
	 * 
	 * @return GraphicsManager Instance of the graphics manager.
	 */
	public static GraphicsManager getInstance() {
		return instance;
	}

	public AbstractGraphics getGraphics(Graphics2D g2d, View view) {
		int flag = HotSpotMap.hotSpotFlag;
		if (view != null && view.getGraphicsType() != null) {
			graphicsType = view.getGraphicsType();
			if (flag != 0)
				graphicsType = GraphicsType.JAVA;
		} else {
			graphicsType = GraphicsType.JAVA;
		}

		switch (graphicsType) {
		case GRAPHICS3D:
			JavaGraphics jg = new Graphics3D(g2d);
			if (flag != 0)
				break;
			return jg;
		default:
			break;
		}
		return new JavaGraphics(g2d);

	}
}
