package lt.selmera.chart.chart2D.axis;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.TextPaintMode;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.chart.style.tags.AxisTextPaintTags;

/**
 * Manages access to the title paint settings (keys begin with title).
 * 
 */
public class TitleSettings extends AbstractStyle<AxisTextPaintTags> {
  private Style style;

  protected TitleSettings(Style style) {
    this.style = style;
  }

  @Deprecated
  public void setTitleOffset(int offset) {
    setOffset(offset);
  }

  @Deprecated
  public int getTitleOffset() {
    return getOffset();
  }

  /**
   * Set the offset of the title in pixels.
   * 
   * @param offset the offset of the title in pixels
   */
  public void setOffset(int offset) {
    style.setFlag("title", "offset", offset);
  }

  public int getOffset() {
    return style.getFlag("title", "offset");
  }

  /**
   * Set the horizontal alignment of the title
   * 
   * @param alignment the horizontal alignment of the title
   */
  public void setHorizontalAlignment(Alignment alignment) {
    this.style.setProperty("title", "halign", alignment);
  }

  /**
   * @return the horizontal alignment of the title.
   */
  public Alignment getHorizontalAlignment() {
    return (Alignment) this.style.getProperty("title", "halign");
  }

  /**
   * Set the vertical alignment of the title.
   * 
   * @param alignment the vertical alignment of the title.
   */
  public void setVerticalAlignment(Alignment alignment) {
    this.style.setProperty("title", "valign", alignment);
  }

  /**
   * @return the vertical alignment of the title.
   */
  public Alignment getVerticalAlignment() {
    return (Alignment) this.style.getProperty("title", "valign");
  }

  @Deprecated
  public void setTitlePosition(TitlePosition position) {
    setPosition(position);
  }

  /**
   * Set the position of the axis title
   * 
   * @param position the position of the axis title.
   */
  public void setPosition(TitlePosition position) {
    this.style.setProperty("title", "position", position);
  }

  @Deprecated
  public TitlePosition getTitlePosition() {
    return getPosition();
  }

  /**
   * @return the position of the axis title
   */
  public TitlePosition getPosition() {
    return (TitlePosition) this.style.getProperty("title", "position");
  }

  /**
   * Set the {@code TextPaintMode} of the title.
   * 
   * @param paintMode the {@code TextPaintMode} of the title.
   */
  public void setTextPaintMode(TextPaintMode paintMode) {
    this.style.setProperty("title", "mode", paintMode);
  }

  /**
   * @return the {@code TextPaintMode} of the title.
   */
  public TextPaintMode getTextPaintMode() {
    return (TextPaintMode) this.style.getProperty("title", "mode");
  }

  public double getRotationAngle() {
    return ((Number) this.style.getObject("title", "rotation")).doubleValue();
  }

  public void setRotationAngle(double angle) {
    this.style.setObject("title", "rotation", angle);
  }

  @Override
  public void dispose() {
    style = null;
    super.dispose();
  }
}
