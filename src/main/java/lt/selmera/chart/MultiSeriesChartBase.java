/*
 * Keeps the chart objects of a chart that draws several series in one list, ordered by each
 * object's sort position. Setting or adding objects binds each one to this chart, makes its style
 * a child of the chart's style, then invalidates. Painting always lays out first. Layout gives
 * each object its own graphics copy, then groups bar series by group key so that each bar gets a
 * slot index and a slot count. Activation binds the kept objects to the chart and deactivation
 * unbinds them, while dispose also disposes the objects and drops the list.
 */
package lt.selmera.chart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractMarkerSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.ChartSeries;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.NullViewContainer;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.spc.SPCLinesExceedStrategy;
import lt.selmera.chart.style.tags.AbstractPaintTags;

public abstract class MultiSeriesChartBase<PaintTags extends AbstractPaintTags, GeneralProjector extends Projector> extends AbstractChart<PaintTags, GeneralProjector>
{
    /**
     * Orders objects by ascending sort position; Collections.sort is stable, so objects with equal
     * positions keep the order they were passed in.
     */
    private static Comparator<ChartObject> positionComparator = new Comparator<ChartObject>()
    {
        public int compare( ChartObject obj1, ChartObject obj2 )
        {
            return obj1.getSortPosition() - obj2.getSortPosition();
        }
    };

    /**
     * Null means the chart holds no objects; reset and dispose return it to null, and getObjects
     * then yields an empty array.
     */
    private List<ChartObject> objects = null;
    /**
     * Cleared at the end of dispose so finalize does not dispose a second time.
     */
    private boolean needsDispose = true;

    /**
     * Generate all legend entries for the series
     * 
     * @return An array of legend entries
     */
    public LegendEntry[] createLegendEntries()
    {
        // With no list the size is 0, so the loop is skipped and an empty array is returned.
        int size = ( objects == null ) ? 0 : objects.size();
        List<LegendEntry> entries = new ArrayList<LegendEntry>( size );

        for( int i = 0; i < size; i++ )
        {
            boolean series = objects.get( i ) instanceof ChartSeries;
            if( series )
            {
                if (objects.get( i ) instanceof LineSeries){
                	// Hidden lines and lines with a SPCLinesExceedStrategy are not shown in the legend.
                	LineSeries line = (LineSeries) objects.get( i );
                	if (line.isVisible() && !(line != null && line.getStyle() != null
                			&& line.getStyle().getObject("strategy") != null
                			&& line.getStyle().getObject("strategy") instanceof SPCLinesExceedStrategy)) {
                	
                		// Entries are appended in list order, that is by sort position, and a
                		// series returning null adds nothing.
                		final LegendEntry[] seriesEntries = ((ChartSeries) objects.get( i )).createLegendEntries();
                		if( seriesEntries != null )
                		{	
                            Collections.addAll( entries, seriesEntries );
                		}
                	}
                } else {
                	// Series other than line series add their entries with no visibility check.
                	final LegendEntry[] seriesEntries = ((ChartSeries) objects.get( i )).createLegendEntries();
                	if( seriesEntries != null )
                	{	
                        Collections.addAll( entries, seriesEntries );
                	}
                }
             
            }
        }
        return entries.toArray( new LegendEntry[entries.size()] );
    }

    /**
     * Set the state of this chart to hold the specified data objects. The
     * existing objects are removed.
     * 
     * @param chartObjects
     *            An array of ChartObject instances
     */
    public void setObjects( ChartObject[] chartObjects )
    {
        // Unbinds and drops any previous objects first, so the new array fully replaces the old
        // content.
        reset();

        objects = new ArrayList<>( chartObjects.length );
        for( int i = 0; i < chartObjects.length; i++ )
        {
            // Null elements are skipped, so the list can be shorter than the array.
            if( chartObjects[ i ] != null )
                objects.add( chartObjects[ i ] );
        }

        // Sorting comes before binding so that drawing order, which follows list order, matches
        // sort position.
        Collections.sort( objects, positionComparator );

        for( ChartObject object: objects )
        {
            object.setChart( this );
            style.addChild( object.getStyle() );
        }

        invalidate();
    }

    /**
     * Add a new object to the chart
     * 
     * @param object
     *            A data object
     */
    public void addObject( ChartObject object )
    {
        if( objects == null )
        {
            objects = new ArrayList<>();
            objects.add( object );
        }
        else
        {
            // Counts the leading objects whose sort position is not greater than the new one's, so
            // the new object lands after all objects with an equal position; for example positions
            // 1, 2, 2, 5 and a new 2 give insert 3, just before 5.
            int insert = 0;
            for( Iterator<?> iter = objects.iterator(); iter.hasNext(); )
            {
                ChartObject cur = (ChartObject) iter.next();

                // already in the list - nothing to add
                if( cur.equals( object ) )
                    return;

                if( object.getSortPosition() >= cur.getSortPosition() )
                    insert++;
                else
                    break;
            }
            objects.add( insert, object );
        }
        object.setChart( this );
        style.addChild( object.getStyle() );

        invalidate();
    }

    /**
     * Remove the specified object from this chart
     * 
     * @param object
     *            A data object
     */
    public void removeObject( ChartObject object )
    {
        // Removal uses equals; the object is unbound from this chart even if it was not in the
        // list.
        objects.remove( object );
        object.setChart( null );

        invalidate();
    }

    /**
     * Replace one object with another
     * 
     * @param object
     *            The old data object
     * @param newObject
     *            The new data object
     */
    public void replaceObject( ChartObject object, ChartObject newObject )
    {
        // An old object that is not in the list leaves the chart unchanged; otherwise the new
        // object takes the same index whatever its own sort position.
        int index = objects.indexOf( object );
        if( index < 0 )
            return;
        objects.set( index, newObject );
        style.addChild( newObject.getStyle() );

        object.setChart( null );

        // The new object is bound to this chart only when the chart has a real container, not
        // NullViewContainer.instance.
        if( container() != NullViewContainer.instance )
        {
            newObject.setChart( this );
        }

        invalidate();
    }

    /**
     * Swap two objects' drawing order
     * 
     * @param object1
     *            Object one
     * @param object2
     *            Object two
     */
    public void shiftObjects( ChartObject object1, ChartObject object2 )
    {
        // Both objects must be present, otherwise nothing changes; the swap can leave the list out
        // of sort position order.
        int index1 = objects.indexOf( object1 );
        int index2 = objects.indexOf( object2 );
        if( index1 < 0 || index2 < 0 )
            return;
        Collections.swap( objects, index1, index2 );
        invalidate();
    }

    /**
     * Get the array of chart objects held by this chart.
     * 
     * @return An array of ChartObject instances
     */
    public ChartObject[] getObjects()
    {
        if( objects == null )
            return new ChartObject[0];
        // Returns a fresh array, so changing it does not change the chart's list.
        return objects.toArray( new ChartObject[objects.size()] );
    }

    /**
     * Reset the state of this chart, i.e. remove all chart objects
     */
    public void reset()
    {
        // Each object is unbound before the list is cleared and set to null.
        if( objects != null )
        {
            for( ChartObject object: objects )
                object.setChart( null );
            objects.clear();
        }
        objects = null;
    }

    @Override
    public void deactivate()
    {
        // The list is kept, so a later activate can bind the same objects again.
        super.deactivate();
        if( objects != null )
        {
            for( final ChartObject object: objects )
                object.setChart( null );
        }
    }

    @Override
    public void activate()
    {
        super.activate();
        if( objects != null )
        {
            for( final ChartObject obj: objects )
                obj.setChart( this );
        }
    }

    @Override
    protected void layout( AbstractGraphics graphics )
    {
        // The chart's own layout runs before its objects are laid out.
        super.layout( graphics );

        layoutObjects( graphics );
    }

    protected void layoutObjects( AbstractGraphics graphics )
    {
        if( objects == null )
            return;

        for( ChartObject object: objects )
        {
            // Each object works on its own graphics copy, which is disposed right after, so
            // settings one object makes do not reach the next.
            AbstractGraphics gfx = graphics.create();
            object.layout( gfx );
            gfx.dispose();
        }

        // Bar slots are computed only after every object has done its own layout.
        layoutBarSeries();
    }

    @Override
    protected void paintChart( AbstractGraphics graphics )
    {
        // Layout runs on every paint, so positions are recomputed before drawing.
        layout( graphics );

        if( objects == null )
            return;

        for( ChartObject object: objects )
        {
            AbstractGraphics gfx = graphics.create();

            // Only AbstractChartObject instances that are still bound to a chart are drawn; others
            // just get their graphics copy disposed.
            if( ( object instanceof AbstractChartObject ) && ( object.getChart() != null ) )
            {
                AbstractChartObject obj = (AbstractChartObject) object;
                // The style's listeners stay suspended while the object draws and its markers are
                // drawn, and are resumed afterwards.
                obj.style.suspendListeners();

                /*
                 * Clip to the projection area unless the object sits at the axis sort position
                 */
                if( obj.getSortPosition() != AbstractChartObject.AXIS_SORT_POSITION )
                    gfx.clip( projector().getProjectionArea() );

                if( obj.isVisible() )
                    obj.draw( gfx );

                /*
                 * Visible marker series at the marker series sort position also draw their markers
                 */
                if( obj.getSortPosition() == AbstractChartObject.MARKER_SERIES_SORT_POSITION )
                {
                    if( obj.isVisible() && ( obj instanceof AbstractMarkerSeries ) )
                    {
                        ( (AbstractMarkerSeries) obj ).drawMarkers( gfx );
                    }
                }

                obj.style.resumeListeners();
            }

            gfx.dispose();
        }
    }

    @Override
    public void dispose()
    {
        // Deactivation unbinds the objects and this chart's hot spot entries are cleared before
        // the objects themselves are disposed.
        deactivate();
        container().getHotSpotMap().clearEntity( this );

        if( objects != null )
        {
            for( ChartObject object: objects )
                object.dispose();
            objects.clear();
        }
        objects = null;

        super.dispose();

        needsDispose = false;
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Runs dispose on collection only if dispose was not already called.
        if( needsDispose )
            dispose();

        super.finalize();
    }

    /**
     * Lays out bar series per group key; stacked series are placed in the slot of their bottom series.
     */
    private void layoutBarSeries()
    {
        // Bar series on a model that is not stacked on a bottom model go into groups; bar series
        // stacked on a bottom model go into stackGroups; both tables are keyed by the series'
        // group key.
        Hashtable<AxisMapper, ArrayList<AbstractBarSeries>> groups = new Hashtable<>();
        Hashtable<AxisMapper, ArrayList<AbstractBarSeries>> stackGroups = new Hashtable<>();
        for( ChartObject object: objects )
        {
            if( object instanceof AbstractBarSeries )
            {
                AbstractBarSeries next = (AbstractBarSeries) object;
                DataModel model = next.getDataModel();
                AxisMapper key = next.getGroupKey();

                if( !( model instanceof StackedDataModel && ( (StackedDataModel) model ).getBottomModel() != null ) )
                {
                    ArrayList<AbstractBarSeries> group = groups.get( key );
                    if( group == null )
                    {
                        group = new ArrayList<>();
                        group.add( next );
                        groups.put( key, group );
                    }
                    else
                    {
                        group.add( next );
                    }
                }
                else
                {
                    ArrayList<AbstractBarSeries> group = stackGroups.get( key );
                    if( group == null )
                    {
                        group = new ArrayList<>();
                        group.add( next );
                        stackGroups.put( key, group );
                    }
                    else
                    {
                        group.add( next );
                    }
                }
            }
        }

        final Enumeration<AxisMapper> keys = groups.keys();
        while( keys.hasMoreElements() )
        {
            final AxisMapper key = keys.nextElement();
            final List<AbstractBarSeries> stackGroup = stackGroups.get( key );
            final List<AbstractBarSeries> bars = groups.get( key );

            // Each base bar gets slot i out of bars.size(); for example three base bars under one
            // key are laid out as (3, 0), (3, 1) and (3, 2).
            for( int i = 0; i < bars.size(); i++ )
            {
                bars.get( i ).layout( bars.size(), i );

                DataModel model = bars.get( i ).getDataModel();
                if( model instanceof StackedDataModel )
                {
                    // Walks up the chain of top models, and each stacked series whose model
                    // matches a model in the chain takes the same slot as its base bar.
                    model = ( (StackedDataModel) model ).getTopModel();
                    while( model != null )
                    {
                        // A key with no stacked series ends the walk straight away.
                        if( stackGroup == null )
                            break;
                        for( int j = 0; j < stackGroup.size(); j++ )
                        {
                            if( stackGroup.get( j ).getDataModel().equals( model ) )
                            {
                                stackGroup.get( j ).layout( bars.size(), i );
                                // The matched series is removed so that it is laid out once and
                                // later searches stay shorter.
                                stackGroup.remove( j );
                                break;
                            }
                        }
                        model = ( (StackedDataModel) model ).getTopModel();
                    }
                }
            }

            // Stacked series whose chain starts from no base bar under the same key are never laid
            // out here; the lists are cleared once the key is done.
            if( stackGroup != null )
                stackGroup.clear();
            bars.clear();
        }

        groups.clear();
        stackGroups.clear();
    }

    /**
     * Return the series contained in this object with the specified class. Note, if there are multiple series of this
     * type in this object, this method will only return the first one.
     * 
     * @param clz
     *            A series class
     * @return An instance of the series
     */
    @Deprecated
    public ChartObject findObject( Class<?> clz )
    {
        // Matches the exact runtime class only, not subclasses, returns the first match in list
        // order, and returns null when none matches.
        for( ChartObject object: objects )
        {
            if( clz.equals( object.getClass() ) )
                return object;
        }
        return null;
    }

    /**
     * Return a list of the chart objects contained in this object.
     * 
     * @return A list of ChartObjects.
     */
    public List<ChartObject> getContainingObjects()
    {
        // Returns the internal list itself, not a copy, so changes by the caller change the chart;
        // it is null when the chart holds no objects.
        return objects;
    }
}
