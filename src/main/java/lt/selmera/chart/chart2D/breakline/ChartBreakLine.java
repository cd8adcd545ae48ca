package lt.selmera.chart.chart2D.breakline;

import java.awt.Color;

import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.exception.InvalidParameterException;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Chart object that presents a break in the data set. 
 * It draws the break line with one of the predefined strategies specified at {@link BreakLineStrategies}
 * 
 * @see JaggedBreakLineStrategy
 * @see SimpleBreakLineStrategy
 * @see SinusoidBreakLineStrategy
 */
public class ChartBreakLine extends AbstractChartObject<ChartPaintTags> 
{
	private static final long serialVersionUID = -442536895195599708L;
	protected Axis2DY axis;
	protected double from, to;
	protected double breakBottom;
	protected double breakTop;
	protected BreakLineStrategy strategy;
	protected int margin                    = 12;
	protected double[] proportion           = { 0.5, 0.5 };
	protected Orientation orientation       = Orientation.HORIZONTAL;
	/**
	 * Constructor
	 * 
	 * @param axis - the axis to which this breakline belongs 
	 * @param from
	 * @param to
	 * @throws InvalidParameterException if the axis mapper is not of type {@link MathAxisMapper}
	 */
	public ChartBreakLine(Axis2DY axis, double from, double to) throws InvalidParameterException 
	{
		strategy            = BreakLineStrategies.SINUSOID.getStrategy();
		this.style.setTag("breakline");
		this.style.setBackground(DefaultPaintTags.DEFAULT.getTag(), Color.WHITE);
		this.style.setForeground(DefaultPaintTags.DEFAULT.getTag(), Color.WHITE);
		this.axis = axis;
		this.from = from;
		this.to = to;
		if(!(axis.getMapper() instanceof MathAxisMapper)) 
			throw new InvalidParameterException("Only MathAxisMapper is supported");
		this.setStrategy(BreakLineStrategies.SIMPLE);
	}
	public boolean isWithinAxisRange() 
	{
		MathAxisMapper mapper = (MathAxisMapper)axis.getMapper();
		return !(from <= mapper.getRange().getMinimum()) && !(to >= mapper.getRange().getMaximum());
	}

	public Axis2DY getAxis() {

		return axis;
	}
	public double getFrom() 
	{
		return from;
	}
	public double getTo() 
	{
		return to;
	}
	public void draw(AbstractGraphics g) 
	{
	
		Projector2D projector = (Projector2D) getChart().projector().clone();
		Point2D pTop = (Point2D) projector.project(new Point2D(0, breakBottom));
		Point2D pBot = (Point2D) projector.project(new Point2D(1, breakTop));
		Rectangle2D cb = new Rectangle2D(pTop.x - 4, pTop.y, pBot.x - pTop.x + 4, pBot.y - pTop.y);
		strategy.draw(g, orientation, this.getPaintStyle().getPaintMode(), cb, style, pTop, pBot);
	}
	
	/**
	 * Use this method to set break line type. Default is the simple break line
	 * 
	 * @param strategy - Breakline strategy to be used
	 */
	public void setStrategy(BreakLineStrategies strategy) 
	{
		this.strategy = strategy.getStrategy();
	}
    /**
     * Sets the margin
     */	
	public void setMargin(int margin) 
	{
		this.margin = margin;
	}

	public int getMargin() 
	{
		return margin;
	}
	/**
	 * Sets the proportion.
	 * @param proportion
	 * @see ChartBreakLine#breakBottom
	 * @see ChartBreakLine#breakTop
	 */
	public void setProportion(double[] proportion) 
	{
		this.proportion = proportion;
	}
	
	public double[] getProportion() 
	{
		return proportion;
	}
	
	@Override
	public int getSortPosition() 
	{		
		return 6;
	}

	public void setBreakPosition(double bottom, double top) 
	{
		this.breakBottom = bottom;
		this.breakTop = top;
	}
}
