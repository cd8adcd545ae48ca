/*
 * Holds one shared strategy object that applies Java2D rendering state to an AbstractGraphics. It
 * replaces null arguments with fixed defaults: empty rendering hints, SrcOver compositing and a
 * default BasicStroke. It also builds colours with a replaced alpha.
 */
package lt.selmera.chart.text;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.Map;

import lt.selmera.chart.engine.AbstractGraphics;

public final class Graphics2DFallback {
  /**
   * A single static instance shared by all callers; the strategy holds no per-call state.
   */
  public static final Strategy strategy = new Java15Strategy();

  private static class Java15Strategy implements Strategy {
    private static final Stroke defaultStroke = new BasicStroke();
    private static final RenderingHints defaultHints = new RenderingHints(new java.util.HashMap());

    public void setAntialiasing(AbstractGraphics g, boolean on) {
      Map<RenderingHints.Key, Object> map = new java.util.HashMap<RenderingHints.Key, Object>();
      // addRenderingHints merges this one key into the existing hints, so other hints already set
      // on g are kept.
      map.put(RenderingHints.KEY_ANTIALIASING, on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
      g.addRenderingHints(map);
    }

    public void setHints(AbstractGraphics g, Object hints) {
      // Null restores an empty hint set; any other object must be RenderingHints, or the cast
      // throws ClassCastException.
      g.setRenderingHints((hints == null ? defaultHints : (RenderingHints) hints));
    }

    public void setComposite(AbstractGraphics g, Object composite) {
      if (composite == null) {
        composite = java.awt.AlphaComposite.SrcOver;
      }
      g.setComposite((Composite) composite);
    }

    public void setStroke(AbstractGraphics g, Object stroke) {
      if (stroke == null) {
        stroke = defaultStroke;
      }
      g.setStroke((Stroke) stroke);
    }

    public Color setTransparency(Color c, int alpha) {
      // The red, green and blue channels are kept and alpha is replaced; java.awt.Color rejects
      // alpha outside 0 to 255 with IllegalArgumentException.
      return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }
  };

  public interface Strategy {
    public void setAntialiasing(AbstractGraphics g, boolean on);

    public void setHints(AbstractGraphics g, Object hints);

    public void setComposite(AbstractGraphics g, Object composite);

    public void setStroke(AbstractGraphics g, Object stroke);

    public Color setTransparency(Color c, int alpha);
  }

}
