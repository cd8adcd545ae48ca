package lt.selmera.chart.chart2D.axis;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.tags.AxisPaintTags;

/**
 * <code>TickSettings</code> provides access to common tick settings like tick length, tick subcount and tick layout
 * 
 */
public class TickSettings extends AbstractStyle<AxisPaintTags> {
  private Style style;

  protected TickSettings(Style style) {
    this.style = style;
  }

  /**
   * Set the minimum spacing between ticks in pixels.
   * 
   * @param pixels the minimum space in pixels
   */
  public void setMinTickSpacing(int pixels) {
    this.style.setFlag("tick", "spacing", Math.max(pixels, 1));
  }
  
  /**
   * Set the offset of the tick from the axis in pixels. 
   * 
   * @param offset the offset of the tick from the axis in pixels
   */
  public void setTickOffset(int offset) {
    this.style.setFlag("tick", "offset", offset);
  }


  /**
   * @return the minimum space in pixels between two ticks
   */
  public int getMinTickSpacing() {
    return this.style.getFlag("tick", "spacing");
  }

  /**
   * @return the offset of the tick from the axis
   */
  public int getTickOffset() {
    return this.style.getFlag("tick", "offset");
  }

  /**
   * @return the tick layout
   */
  public TickLayout getTickLayout() {
    return (TickLayout) this.style.getProperty("tick", "layout");
  }

  /**
   * Set the tick layout
   * 
   * @param layout the tick layout
   */
  public void setTickLayout(TickLayout layout) {
    this.style.setProperty("tick", "layout", layout);
  }

  /**
   * @return the length of the tick in pixels
   */
  public int getTickLength() {
    return this.style.getFlag("tick", "length");
  }

  /**
   * Sets the length of the tick in pixels
   * 
   * @param tickLength must be positive or zero
   */
  public void setTickLength(int tickLength) {
    if (tickLength < 0) {
      throw new IllegalArgumentException("Tick must be positive or zero.");
    }
    this.style.setFlag("tick", "length", tickLength);
  }

  /**
   * Returns the value of the tick sub-count. This is the number of ticks between two regular major ticks.
   * 
   */
  public int getSubscaleTickCount() {
    return this.style.getFlag("tick", "count");
  }

  /**
   * Sets the number of subscale ticks.
   * 
   * @param numTicks the number of ticks, must be positive or zero
   */
  public void setSubscaleTickCount(int numTicks) {
    if (numTicks < 0) {
      throw new IllegalArgumentException("Tick number must be positive or zero.");
    }
    this.style.setFlag("tick", "count", numTicks);
  }

  /**
   * Returns if ticks are over or under the label (if enabled).
   * 
   * @return true if ticks are over label, false otherwise.
   */
  public boolean isTickOverLabel() {
    Object isOverLabel = this.style.getObject("tick", "isOverLabel");
    if (isOverLabel == null) {
      return false;
    }
    return (Boolean) isOverLabel;
  }

  /**
   * Set with {@code true} to draw ticks over labels.
   * 
   * @param isOver true if ticks are draw over label, false otherwise
   */
  public void setTickOverLabel(boolean isOver) {
    this.style.setObject("tick", "isOverLabel", isOver);
  }

  /**
   * Returns if the middle subtick is highlighted or not.
   * 
   * @return true middle subtick should be highlighted, false otherwise.
   */
  public boolean getHighlightMiddleSubtick() {
    Object isHighlighted = this.style.getObject("tick", "isMiddleHighlighted");
    if (isHighlighted == null) {
      return false;
    }
    return (Boolean) isHighlighted;
  }

  /**
   * Set whether to highlight or not the middle subtick.
   * 
   * @param isHighlighted true if the middle tick is highlighted, false otherwise.
   */
  public void setHighlightMiddleSubtick(boolean isHighlighted) {
    this.style.setObject("tick", "isMiddleHighlighted", isHighlighted);
  }
  
}
