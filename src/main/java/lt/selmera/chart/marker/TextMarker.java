/*
 * Draws a text label at a data position on a chart. The position is mapped through the two axis
 * mappers and the plane mapper, then projected to screen coordinates. The label box is shifted
 * around that point by the alignment settings. The text is painted inside the box, and the box is
 * recorded in the chart's object map. The position, alignment and text are set independently and
 * only take effect on the next draw.
 */
package lt.selmera.chart.marker;

import java.awt.geom.Dimension2D;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class TextMarker extends AbstractChartObject<MarkerTextPaintTags>
{
	
	protected final PlaneMapper mapper;
	/**
	 * Either of these may be null when the Axis passed to the first constructor is null;
	 * getProjector skips its vertical adjustment when yMapper is null.
	 */
	protected final AxisMapper xMapper, yMapper;
	/**
	 * Data-space coordinates; a null value makes draw use 0 on that axis instead of calling the
	 * mapper.
	 */
	protected Object xPos, yPos;
	protected Alignment xAlignment = Alignment.CENTER;
	protected Alignment yAlignment = Alignment.CENTER;
	/**
	 * Built on the inherited style at field initialisation, which runs before the constructor sets
	 * the "textMarker" tag.
	 */
	protected TextStyle<MarkerTextPaintTags> textStyle = new TextStyle<MarkerTextPaintTags>(style);
	protected AbstractTextPainter textPainter;
	
	public TextMarker(String text,Axis xAxis,Axis yAxis)
	{
		this(text,new PlaneMapper2D(),xAxis == null ? null : xAxis.getMapper(),yAxis == null ? null : yAxis.getMapper());
	}
	
	public TextMarker(String text,PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper)
	{
		super();
		style.setTag("textMarker");
		this.mapper = mapper;
		this.xMapper = xMapper;
		this.yMapper = yMapper;
		textPainter = new TextPainter(text);
	}
	
	public void setText(String text)
	{
		// Replaces the painter outright; its alignment is set again on every draw, so nothing is
		// lost.
		textPainter = new TextPainter(text);
	}
	
	public void setPosition(Object xPos, Object yPos)
	{
		this.xPos = xPos;
		this.yPos = yPos;
	}
	
	public void setAlignment(Alignment xAlignment, Alignment yAlignment)
	{
		this.xAlignment = xAlignment;
		this.yAlignment = yAlignment;
	}
	
	public Alignment getHAlignment()
	{
		return this.xAlignment;
	}
	
	public Alignment getVAlignment()
	{
		return this.yAlignment;
	}
	
	/**
	 * Starts from a clone of the chart's projector rather than the chart's projector itself, then
	 * narrows the projection area vertically to the y mapper's projection range. Example: area
	 * y=0, height=100, range [0.2, 0.8] gives y = 0 + 100 - 100*0.8 = 20 and height = 100*0.6 =
	 * 60. The range maximum therefore lands at the top of the area.
	 */
	public Projector getProjector()
	{
		Projector projector = (Projector)getChart().projector().clone();
		
		if (yMapper != null) {
            final Rectangle2D projectionArea = projector.getProjectionArea();
            projectionArea.y =
                projectionArea.y
                    + projectionArea.height
                    - projectionArea.height
                    * yMapper.getProjectionRange().getMaximum().doubleValue();
            projectionArea.height *=
                (yMapper.getProjectionRange().getMaximum().doubleValue() - yMapper
                    .getProjectionRange().getMinimum().doubleValue());

            projector.setProjectionArea(projectionArea);

        }
		
		return projector;
	}

	
	public void draw(AbstractGraphics g)
	{
		final boolean compatMode = AbstractMarker.compatMode;
		
		// Draft mode skips the marker entirely, so its previous map entry is also left in place.
		if (getChart().isDraftMode()) return;
		ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();

		
        // First remove previous Map
        chartObjectsMap.clearChartObject(this, MarkerTextPaintTags.DEFAULT);

        
        // Rendering hints and composite come from paintStyle, while the font and colour come from
        // textStyle.
        Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());
        Graphics2DFallback.strategy.setComposite(g, paintStyle.getComposite());

        g.setFont(textStyle.getFont());
        
        double uXPos = 0;
        double uYPos = 0;
        
        if (xPos != null && xMapper != null) {
            uXPos = xMapper.map(xPos);
        }
        
        if (yPos != null && yMapper != null) {
            uYPos = yMapper.map(yPos);
        }
        
        // The clip is the narrowed area from getProjector, so text outside the y mapper's range is
        // cut off.
        final Projector projector = getProjector();
        g.setClip(projector.getProjectionArea());

        final GeneralPoint zero = mapper.map(0.0, 0.0);
        // The mapped point is offset from the plane mapper's image of the origin, then projected
        // to a screen point.
        Point2D p2 = (Point2D)projector.project(mapper.map(uXPos, uYPos,
        														 zero));
        
        double x = p2.x;
        double y = p2.y;
        Dimension2D size = textPainter.getMinimumSize(g);
		double dx = size.getWidth();
        double dy = size.getHeight();
                
        // LEFT places the whole box to the left of the point and right-aligns the text inside it.
        // Example: point x=100, width 40 gives box x=60. CENTER gives 80, and any other value
        // leaves the box starting at 100.
        if (xAlignment == Alignment.LEFT) {
        	  x -= dx;
        	  textPainter.setHorizontalAlignment(Alignment.RIGHT);
        	  // Compat mode changes only the text alignment inside the box, not the box offset.
        	  if (compatMode) {
        		  // in compat mode the text is left aligned
        		  textPainter.setHorizontalAlignment(Alignment.LEFT);
        	  }
        }
        else if (xAlignment == Alignment.CENTER) {
        	x -= dx / 2;
        	textPainter.setHorizontalAlignment(Alignment.CENTER);
        	if (compatMode) {
        		textPainter.setHorizontalAlignment(Alignment.LEFT);
        	}
        }
        else {
        	textPainter.setHorizontalAlignment(Alignment.LEFT);
        }
        
        // TOP puts the box above the point (y decreases upward on screen), so the text is
        // bottom-aligned to sit against the point.
        if (yAlignment == Alignment.TOP) {
        	  y -= dy;
        	  textPainter.setVerticalAlignment(Alignment.BOTTOM);
        	  if (compatMode) {
        		  // in compat mode the text is top aligned
        		  textPainter.setVerticalAlignment(Alignment.TOP);
        	  }
        }
        else if (yAlignment == Alignment.CENTER) {
        	y -= dy / 2;
        	textPainter.setVerticalAlignment(Alignment.CENTER);
        	if (compatMode) {
        		 textPainter.setVerticalAlignment(Alignment.TOP);
        	}
        }
        else {
        	textPainter.setVerticalAlignment(Alignment.TOP);
        }
        
        // The background is filled before the text so the text is painted over it.
        if (paintStyle.getBackground() != null) {
            g.setColor(paintStyle.getBackground());
            g.fill(new Rectangle2D(x, y, dx, dy));
        }
        
        Rectangle2D rect = new Rectangle2D(x, y, dx, dy);

        g.setColor(textStyle.getColor());
        
        textPainter.paint(g, rect);
        
        // Registers the final box so the entry cleared at the start of draw always matches the
        // latest paint.
        chartObjectsMap.mapChartObject(this, MarkerTextPaintTags.DEFAULT, rect);        
	}
	
	public TextStyle<MarkerTextPaintTags> getTextStyle()
	{
		return textStyle;
	}
	
	@Override
	public int getSortPosition()
	{
		return 4;
	}
	
	@Override
	public AbstractStyle getStyle(StyleType styleType)
	{
		// Only TEXT is served here; every other style type falls through to the superclass.
		if (styleType == StyleType.TEXT) {
            return textStyle;
        }

        return super.getStyle(styleType);
	}
}
