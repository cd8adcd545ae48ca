package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.legend.IndexedEntityLegendSymbolFactory;
import lt.selmera.chart.legend.symbols.LegendBarSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperInverter;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.marker.BaloonLabelMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.LabeledMarkerConstraints;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ArrayDataModelChangeEvent;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Bar series implementation
 * 
 */
public class BarSeries
    extends MarkerDecorableSeries<SeriesPaintTags, Projector2D>
    implements AbstractBarSeries<Projector2D>
{
  private static final long serialVersionUID = 6226789009693653878L;

  protected ArrayDataModel model;

  protected PlaneMapper mapper;

  protected int seriesCount = 1;

  protected int seriesIndex = 0;

  protected final static Hashtable<AxisMapper, Float> barSpacings =
      new Hashtable<AxisMapper, Float>();

  protected final static Hashtable<AxisMapper, Float> seriesSpacings =
      new Hashtable<AxisMapper, Float>();

  protected double barWidth = 0d;

  transient IndexedClipList clipList;

  private IndexedEntityLegendSymbolFactory legendSymbolFactory;

  /**
   * Construct a new Bar series with default settings of BarSeries attributes
   * All additional information like markers is empty
   * 
   * @param model
   *          ArrayDataModel to display
   * @param metaModel
   *          MetaModel for the series
   * @param xMapper
   *          Map point X coords
   * @param yMapper
   *          Map point Y coords
   * @param mapper
   *          PlaneMapper defining relation between X and Y coords
   */
  public BarSeries(ArrayDataModel model, MetaDataModel metaModel, AxisMapper xMapper,
      AxisMapper yMapper, PlaneMapper mapper)
  {
    super(model, metaModel, xMapper, yMapper);
    style.setTag("bar2D");
    style.setObject("primitive", Shapes.BAR_SHAPE.getShape());
    style.setObject("strategy", new BarStrategy());
    this.model = model;
    this.mapper = mapper;
    this.xMapper = xMapper;
    this.yMapper = yMapper;
    if( (xMapper instanceof CountableAxisMapper) )
    {
      setOrientation(Orientation.VERTICAL);
    }
    else if( (yMapper instanceof CountableAxisMapper) )
    {
      setOrientation(Orientation.HORIZONTAL);
    }

    if( style.getBackground() == null )
    {
      style.setBackground(getSeriesColor());
    }
    initLegendSymbol();
    updateBaseValue();
  }

  public BarSeries(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper, PlaneMapper mapper)
  {
    this(model, new MetaDataModel(), xMapper, yMapper, mapper);
  }

  /**
   * Construct a new Bar series with default settings of BarSeries attributes
   * All additional information like markers is empty
   * 
   * @param model
   *          ArrayDataModel to display
   * @param xMapper
   *          Map point X coords
   * @param yMapper
   *          Map point Y coords
   */
  public BarSeries(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper)
  {
    this(model, null, xMapper, yMapper, new PlaneMapper2D());
  }

  /**
   * Construct a new Bar series with default settings of BarSeries attributes
   * All additional information like markers is empty
   * 
   * @param model
   *          ArrayDataModel to display
   * @param metaModel
   *          to extend the model with additional information
   * @param xMapper
   *          Map point X coords
   * @param yMapper
   *          Map point Y coords
   */
  public BarSeries(ArrayDataModel model, MetaDataModel metaModel, AxisMapper xMapper,
      AxisMapper yMapper)
  {
    this(model, metaModel, xMapper, yMapper, new PlaneMapper2D());
  }

  @Override
  protected void handleDataModelChangeEvent(DataModelChangeEvent e)
  {
    AbstractBarStrategy strategy = (AbstractBarStrategy)style.getObject("strategy");
    if( clipList != null && e instanceof ArrayDataModelChangeEvent )
    {
      Rectangle2D area = null;
      ArrayDataModelChangeEvent event = (ArrayDataModelChangeEvent)e;
      switch(event.getAction())
      {
        case ADDED:
          for(int i = event.getFirstIndex(); i <= event.getLastIndex(); i++)
          {
            if( area == null )
            {
              area = strategy.getBarBoundaries(i, baseValue);
            }
            else
            {
              area.add(strategy.getBarBoundaries(i, baseValue));
            }
          }
          if( area == null )
            return;
          repaint(area);
          // All entries from the first index on are shifted in logical sense so the
          // clip list must reflect the update
          clipList.insertIndexes(event.getFirstIndex(), event.getLastIndex());
          return;
        case DELETED:
          repaint(clipList.getClipBounds(event.getFirstIndex(), event.getLastIndex()));
          clipList.removeIndexes(event.getFirstIndex(), event.getLastIndex());
          return;
        case CHANGED:
          area = clipList.getClipBounds(event.getFirstIndex(), event.getLastIndex());
          Rectangle2D newArea = null;
          for(int i = event.getFirstIndex(); i <= event.getLastIndex(); i++)
          {
            if( newArea == null )
            {
              newArea = strategy.getBarBoundaries(i, baseValue);
            }
            else
            {
              newArea.add(strategy.getBarBoundaries(i, baseValue));
            }
          }

          if( newArea != null )
          {
            if( area != null )
              Rectangle2D.union(area, newArea, newArea);
            repaint(newArea);
          }
          return;
        default:
          break;
      }
    }
    // Other changes repaint the whole series
    repaint();
  }

  @Override
  public void repaint(Rectangle2D boundaries)
  {
    // the boundaries are in chart units; the view repaints whole pixels, the bars' outline included
    Rectangle2D area = boundaries == null ? null : getProjector().project(boundaries).getBounds2D();
    if (area != null) area.grow(2, 2);
    super.repaint(area);
  }

  public LegendSymbol createLegendSymbol(int index)
  {
    return this.legendSymbolFactory.createLegendSymbol(index);
  }

  protected void initLegendSymbol()
  {
    this.symbol = new LegendBarSymbol((Shape2D)style.getObject("primitive"), style);
    this.legendSymbolFactory = new IndexedEntityLegendSymbolFactory() {
      public LegendSymbol createLegendSymbol(int index)
      {
        return new LegendBarSymbol(String.valueOf(index),
            (Shape2D)BarSeries.this.style.getObject("primitive"), BarSeries.this.style);
      }
    };
  }

  @Override
  public void draw(AbstractGraphics g)
  {
    super.draw(g);
	((LegendBarSymbol)this.symbol).setShape((Shape2D)style.getObject("primitive"));
    HotSpotMap hsp = getChart().container().getHotSpotMap();
    hsp.clearEntity(this);
    clipList = new IndexedClipList();

    // Category axis mapper, used for bar and series spacing
    AxisMapper secondaryMapper;

    Orientation orientation = (Orientation)style.getProperty("orientation");
    switch(orientation)
    {
      case VERTICAL:
        secondaryMapper = xMapper;
        break;
      default:
        secondaryMapper = yMapper;
        break;
    }

    AbstractBarStrategy strategy = (AbstractBarStrategy)style.getObject("strategy");
    if( colorMapper != null )
    {
    	switch (colorMapper.getValueType()) {
		case KEY:
			colorMapper.setMapper(xMapper);
			break;
		default:
			colorMapper.setMapper(yMapper);
			break;
		}
    }
    strategy.draw(g, getProjector(), mapper, hsp, showNullValues, style, seriesCount, seriesIndex,
        baseValue, getBarSpacing(secondaryMapper), getSeriesSpacing(secondaryMapper), this, clipList, colorMapper);
  }

  /**
   * Defines number of bar series and it's identity to allow proper offset.
   * 
   * @param seriesCount
   *          number of bar series.
   * @param seriesIndex
   *          number of this particular series.
   */
  public void layout(int seriesCount, int seriesIndex)
  {
    this.seriesCount = seriesCount;
    this.seriesIndex = seriesIndex;
  }

  @Override
  public void dispose()
  {
    mapper = null;
    super.dispose();
  }

  @Override
  public void invalidate()
  {
    super.invalidate();
  }

  /**
   * Sets spacing between bars of this series. Values are limited to the range 0..1,
   * where 0 means no space between bars. Default value is 0.3
   * 
   * @param spacing
   *          number between 0 and 1, defining spacing between bars.
   */
  public static void setBarSpacing(AxisMapper mapper, float spacing)
  {
    if( spacing > 1f )
      spacing = 1f;
    if( spacing < 0f )
      spacing = 0f;
    barSpacings.put(mapper, spacing);
  }

 /**
  * getBarSpacing
  * @param mapper AxisMapper
  * @return float
  */
 public static float getBarSpacing(AxisMapper mapper) {
    Float spacing = barSpacings.get(mapper);
    if (spacing != null)
      return spacing;
    else
      return 0.3f;
  }

  /**
   * Returns spacing between bar series per group.
   * 
   * @param mapper
   *          AxisMapper.
   * @return space between bar series.
   */
  public static float getSeriesSpacing(AxisMapper mapper)
  {
    Float spacing = seriesSpacings.get(mapper);
    if( spacing != null )
      return (spacing).floatValue();
    else
      return 0.2f;
  }

  /**
   * Sets spacing between bar series per group.
   * 
   * @param mapper
   *          AxisMapper.
   * @param spacing
   *          space between bar series.
   */
  public static void setSeriesSpacing(AxisMapper mapper, float spacing)
  {
    if( spacing > 1f )
      spacing = 1f;
    if( spacing < -1f )
      spacing = -1f;
    seriesSpacings.put(mapper, Float.valueOf(spacing));
  }

  public static void removeBarSpacing(AxisMapper mapper)
  {
    barSpacings.remove(mapper);
  }

  public static void removeSeriesSpacing(AxisMapper mapper)
  {
    seriesSpacings.remove(mapper);
  }

  @Override
  public MarkerConstraints[] getMarkerConstraints()
  {
    ArrayList<MarkerConstraints> cons = new ArrayList<MarkerConstraints>();
    boolean oldStackedByValue = false;
    if( model instanceof StackedDataModel )
    {
      StackedDataModel sdm = (StackedDataModel)model;
      oldStackedByValue = sdm.isStackedByValue();
      ArrayDataModel adm = model;
      while(adm != null)
      {
        if( adm instanceof StackedDataModel )
        {
          StackedDataModel asdm = (StackedDataModel)adm;
          if( asdm.isStackedByValue() )
          {
            sdm.setStackedByValue(true);
            break;
          }
          adm = asdm.getBottomModel();
        }
        else
          break;
      }
    }
    Marker marker = (Marker)style.getObject("marker");
    if( marker != null )
    {
      boolean showNullValues = getShowNullValues();
      for(int i = 0; i < model.getPointCount(); i++)
      {
        // If series shows nulls and either key or value is null then we must find if
        // null value should be drawn.
        if( showNullValues
            && ((model.getValueAt(DataColumnType.KEY, i) != null && model.getValueAt(
                DataColumnType.VALUE, i) == null) || (model.getValueAt(DataColumnType.KEY, i) == null && model
                .getValueAt(DataColumnType.VALUE, i) != null)) )
        {
          if( calculateNullValue(this, i) == null )
            continue;
        }
        else if( model.getValueAt(DataColumnType.KEY, i) == null
            || model.getValueAt(DataColumnType.VALUE, i) == null )
          continue; // Either key or value is null - we should not draw

        MarkerConstraints mc = null;
        if( marker instanceof LabeledMarker || marker instanceof BaloonLabelMarker )
          mc = new LabeledMarkerConstraints();
        else
          mc = new MarkerConstraints();

        Rectangle2D bounds = getStrategy().getBarBoundaries(i, baseValue);
        if( bounds != null )
        {
          Point2D location;
          if( getOrientation().equals(Orientation.VERTICAL) )
            location =
                new Point2D(bounds.x + bounds.width / 2d, bounds.y + bounds.height);
          else
            location =
                new Point2D(bounds.x + bounds.width, bounds.y
                    + bounds.height / 2d);

          // Dissalow creating marker constaints for markers out of axis bounds
          double tolerance = 0.01;
          if( location.y < 0d - tolerance || location.y > 1d + tolerance || location.x < 0d - tolerance
              || location.x > 1d + tolerance )
            continue;

          mc.setLocation(location);
          mc.setEntity(new MarkerEntity(i));
          cons.add(mc);
        }
      }
      if( model instanceof StackedDataModel )
      {
        ((StackedDataModel)model).setStackedByValue(oldStackedByValue);
      }
      MarkerConstraints[] res = new MarkerConstraints[cons.size()];
      for(int i = 0; i < res.length; i++)
        res[i] = cons.get(i);
      return res;
    }
    if( model instanceof StackedDataModel )
    {
      ((StackedDataModel)model).setStackedByValue(oldStackedByValue);
    }
    return null;
  }

  public Orientation getOrientation()
  {
    return (Orientation)style.getProperty("orientation");
  }

  public void setOrientation(Orientation orientation)
  {
    style.setProperty("orientation", orientation);
    updateBaseValue();
  }

  public void setStrategy(BarStrategies strategy)
  {
    style.setObject("strategy", strategy.getStrategy());
    style.setObject("primitive", strategy.getStrategy().getDefaultShape());
  }

  public AbstractBarStrategy getStrategy()
  {
    return (AbstractBarStrategy)style.getObject("strategy");
  }

  public void setPrimitive(Shapes primitive)
  {
    style.setObject("primitive", primitive.getShape());
  }

  private void updateBaseValue()
  {
    AxisMapper amapper;
    switch(getOrientation())
    {
      case VERTICAL:
        amapper = yMapper;
        break;
      default:
        amapper = xMapper;
    }
    AxisMapper inner = amapper;
    while( inner instanceof AxisMapperInverter )
      inner = ((AxisMapperInverter)inner).getMapper();
    if( inner instanceof MathAxisMapper )
    {
      baseValue = Double.valueOf(0d);
    }
    else
    {
      baseValue = amapper.mapBack(0d);
    }
  }
 
  public AxisMapper getGroupKey()
  {
    if(this.getOrientation() == Orientation.VERTICAL)
    {
      return this.xMapper;
    }
    else
    {
      return this.yMapper;
    }
  }
  
  @Override
  public void setBaseValue(Object baseValue)
  {
    AxisMapper amapper;
    switch(getOrientation())
    {
      case VERTICAL:
        amapper = yMapper;
        break;
      default:
        amapper = xMapper;
    }
    if( baseValue == null )
      throw new IllegalArgumentException("Base value can't be null.");
    // Check if amapper supports provided value type.
    if( amapper instanceof MathAxisMapper )
    {
      if( (baseValue instanceof Number)
          && ((Double.isInfinite(((Number)baseValue).doubleValue()))
          || (Double.isNaN(((Number)baseValue).doubleValue()))
          || Math.abs(((Number)baseValue).doubleValue()) == Double.MAX_VALUE) )
        throw new IllegalArgumentException(
            "Base value must be finite number between (-Double.MAX_VALUE..Double.MAX_VALUE).");
      if( !(baseValue instanceof Number) )
        throw new IllegalArgumentException("Incorrect base value for the mapper");
      this.baseValue = baseValue;
    }
    else if( amapper instanceof DateListAxisMapper || amapper instanceof DateAxisMapper )
    {
      if( !(baseValue instanceof Date) )
        throw new IllegalArgumentException("Incorrect base value for the mapper");
      this.baseValue = baseValue;
    }
    else if( amapper instanceof LogAxisMapper )
    {
      if( (baseValue instanceof Number)
          && ((Double.isInfinite(((Number)baseValue).doubleValue()))
          || (Double.isNaN(((Number)baseValue).doubleValue()))
          || Math.abs(((Number)baseValue).doubleValue()) == Double.MAX_VALUE
          || ((Number)baseValue).doubleValue() <= 0d) )
        throw new IllegalArgumentException(
            "Base value must be finite number between (-Double.MAX_VALUE..Double.MAX_VALUE).");
      if( !(baseValue instanceof Number) )
        throw new IllegalArgumentException("Incorrect base value for the mapper");
      this.baseValue = baseValue;
    }
    else
      this.baseValue = baseValue;
  }

  @Override
  public Object getMaxValue(DataColumnType columnType)
  {
    MinMaxValues baseMinMax = minMaxValues.get(columnType);
    MinMaxValues strategyMinMax = getStrategy().getMinMaxValues().get(columnType);
    Object strategyMaxValue = strategyMinMax != null ? strategyMinMax.getMax() : null;
    if( strategyMaxValue != null ) // Strategy minMax overrides baseMinMax
    {
      double _max = ((Number)strategyMaxValue).doubleValue();

      // Correct max value if necessary
      if( baseMinMax != null && baseMinMax.getMax() != null )
      {
        _max = Math.max(_max, ((Number)baseMinMax.getMax()).doubleValue());
      }
      return mapMinMaxValue(columnType, _max);
    }
    else
      // if not we return standard
      return super.getMaxValue(columnType);
  }

  @Override
  public Object getMinValue(DataColumnType columnType)
  {
    MinMaxValues baseMinMax = minMaxValues.get(columnType);
    MinMaxValues strategyMinMax = getStrategy().getMinMaxValues().get(columnType);
    Object strategyMinValue = strategyMinMax != null ? strategyMinMax.getMin() : null;
    if( strategyMinValue != null ) // Strategy minMax overrides baseMinMax
    {
      double _min = ((Number)strategyMinValue).doubleValue();
      // Correct min value if necessary
      if( baseMinMax != null && baseMinMax.getMin() != null )
      {
        _min = Math.min(_min, ((Number)baseMinMax.getMin()).doubleValue());
      }
      return mapMinMaxValue(columnType, _min);
    }
    else
      // if not we return standard
      return super.getMinValue(columnType);
  }
}
