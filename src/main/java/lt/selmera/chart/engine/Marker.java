package lt.selmera.chart.engine;

import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Marker interface represents a point marker -> it has some predefined location
 * (point) on the Chart, direction (up, down, center) and style to draw it.
 * 
 * [Constructing, Layouting, Drawing] is splitted into objects to give some
 * definite stages on which events should be take place. Some calculation are
 * done in the construction, other in layout.
 * 
 */
public interface Marker extends StyleEditorEntity {

	/**
	 * Resets this marker to default non initialized state before calling
	 * prepare.
	 */
	public void reset();

	/**
	 * Entity marker is drawing.
	 * 
	 * @param entity
	 */
	public void setEntity(ChartEntity entity);

	/**
	 * Sets the Point defining the location for this marker to be drawn in the
	 * due time.
	 * 
	 * This point is optional - some Markers does not need to have any location
	 * defined ie. image markers.
	 * 
	 * @param projector
	 *            Projector of the chart.
	 * @param location
	 *            GeneralPoint where marker will be drawn - The point should
	 *            contain general i.e. not converted chart points.
	 */
	public void setLocation(Projector projector, GeneralPoint location);

	/**
	 * Prepares this marker for drawing. Influences bounds property of this
	 * marker. Normally set location precedes this method.
	 * 
	 * @param g
	 *            Graphics objects for creating graphics.
	 */
	public void prepare(AbstractGraphics g);

	/**
	 * Draws the marker on the chart.
	 * 
	 * @param g
	 *            Graphics to draw on
	 * @param linePaintTag
	 *            SeriesPaintTag used for the marker.
	 * @param paintStyle
	 *            Style object to be set to the marker.
	 */
	public void draw(AbstractGraphics g, SeriesPaintTags linePaintTag, Style paintStyle);

	/**
	 * Draws the marker on the chart.
	 * 
	 * @param g
	 *            Graphics to draw on
	 * @param linePaintTag
	 *            SeriesPaintTag used for the marker.
	 */
	public void draw(AbstractGraphics g, SeriesPaintTags linePaintTag);

	public Rectangle2D getBounds();

	/**
	 * Sets horizontal and vertical align for the object.
	 * 
	 * @param hAlign
	 *            Horizontal align.
	 * @param vAlign
	 *            Vertical align.
	 */
	public void setTextAlignment(Alignment hAlign, Alignment vAlign);

	public MetaDataModel getMetaModel();

	public void setMetaModel(MetaDataModel model);

	public PaintStyle<AbstractPaintTags> getPaintStyle();

	/**
	 * Sets the object transparency in percents. Object is partially drawn and
	 * interacts with surrounding backgoround.
	 * 
	 * @param value
	 *            (0-100) percents to use in rendering.
	 */
	public void setTransparencyValue(int value);

	/**
	 * Gets the shape transparency properties.
	 */
	public int getTransparencyValue();

	/**
	 * Declares if this object is visible or not. Rendering process will skip
	 * this object if invisible
	 * 
	 * @return boolean value to declare visibility
	 */
	public boolean isVisible();

	/**
	 * Sets a map into point aggregator.
	 * 
	 * @param objectsMap
	 *            Object aggregator.
	 */
	public void setChartObjectsMap(ChartObjectsMap objectsMap);

	/**
	 * Clears the chart object maps and all recorded data stored in it.
	 */
	public void clearChartObjectsMap();

	/**
	 * Disposes the marker.
	 */
	public void dispose();

}
