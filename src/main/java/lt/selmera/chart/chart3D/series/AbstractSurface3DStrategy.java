package lt.selmera.chart.chart3D.series;

import java.awt.Color;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.LegendBoxSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.style.tags.SurfacePaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.util.ColorUtil;

/**
 * Superclass of strategies to paint a surface.
 *
 */
public abstract class AbstractSurface3DStrategy implements Serializable {

	/**
	 * The model used to plot the series.
	 */
	protected MatrixDataModel data;

	/**
	 * The x, y and z mappers for this series.
	 */
	protected AxisMapper xMapper;

	protected AxisMapper yMapper;

	protected AxisMapper zMapper;

	/**
	 * The x points of points representing the model of the surface plot.
	 */
	protected Point3D points [][];

	/**
	 * The triangles shown as surface.
	 */
	protected Polygon3D triangles [];

	protected ArrayList<Polygon3D> wall_fill_polygons=null;

	protected ArrayList<Polygon3D> wall_outline_polygons=null;

	/**
	 * The color values associated with the triangulate method.
	 */
	protected Double colorsValue [];

	/**
	 * The row list associated with the triangulate method.
	 */
	protected Integer rowList [];

	/**
	 * The column list associated with the triangulate method.
	 */
	protected Integer columnList [];

	/**
	 * The column number.
	 */
	protected int columns = 0;

	/**
	 * The row number.
	 */
	protected int rows = 0;


	/**
	 * The min value of the z axis on the drawable area.
	 */
	protected double min = Double.MAX_VALUE;

	/**
	 * The max value of the z axis on the drawable area.
	 */
	protected double max = -Double.MAX_VALUE;

  /**
	 * Min and max values per each DataColumnType.
	 */
	protected Hashtable<DataColumnType, MinMaxValues> minMaxValues = new Hashtable<DataColumnType, MinMaxValues>();

	/**
	 * Strategy abstract API to create the triangles and the x points representing the surface plot.
	 */
	protected abstract void triangxxx();

	/**
	 * Strategy abstract API to initialize the points array.
	 */
	protected abstract void pointer();

	/**
	 * Perform initialization/pre-render work before the standard surface drawing proceeds.
	 * Default implementation does nothing and returns true. Subclasses may override.
	 * @return true if standard drawing should proceed, false to skip it
	 */
	protected boolean preDraw() {
		return true;
	}


	/**
	 * Draw the series.
	 * This is the strategy interface to be implemented.
	 * @param graphics The graphics to draw on.
	 * @param data The data to use for drawing.
	 * @param projector The projector to use for calculations.
	 * @param xMapper The mapper from x values to graphical coordinates.
	 * @param yMapper The mapper from y values to graphical coordinates.
	 * @param zMapper The mapper from z values to graphical coordinates.
	 * @param mapper The mapper from values to graphical coordinates.
	 * @param map The hotspot map to use for mapping graphical elements.
	 * @param style The style to use for drawing the series.
	 * @param series The series to draw.
	 */
	public void draw(AbstractGraphics graphics, MatrixDataModel data, Projector projector, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper, PlaneMapper mapper, HotSpotMap map, Style style, Surface3DSeries series) {

	  ChartObjectsMap mp = series.getChart().container().getChartObjectsMap();
	  mp.clearChartObject(series, SeriesPaintTags.DEFAULT);
	  mp.clearChartObject(series, SeriesPaintTags.NULL);
	  mp.clearChartObject(series, SeriesPaintTags.LABEL);
	  mp.clearChartObject(series, SeriesPaintTags.CONNECTOR);

		updateLegendStyle(series);

		initMinMaxValues();

		this.xMapper = xMapper;
		this.yMapper = yMapper;
		this.zMapper = zMapper;
		this.data = data;

		columns = data.getPointCount(MatrixDimensions.COLUMNS);
		rows = data.getPointCount(MatrixDimensions.ROWS);

		points = new Point3D [rows] [columns];

		//Initialize the points array.
		pointer();

		// Allow subclasses to perform initialization work before standard surface drawing
		if (!preDraw()) {
			return;
		}

		//Calculate the surface colors and points.
		triangxxx();

		int nc = series.getColorPalette().length - 1;
		int triangles_number = triangles.length;
		SurfaceShadingMode shading_mode = series.getShadingMode();
		Color colorPalette [] = series.getColorPalette();
		Area surface = new Area();
		Area surfaceArea = null;
		double x=series.getChart().getX();
		double y=series.getChart().getY();
		MetaDataModel md=series.getMetaDataModel();
		boolean hasRowStyle = SeriesHelper.getMetaData(data, DataColumnType.STYLE, rowList[0].intValue(), columnList[0].intValue()) !=null;

		boolean hasSeriesStyle = SeriesHelper.getMetaData(series.getMetaDataModel(), data, DataColumnType.STYLE, 0) !=null;

		ArrayList<Polygon3D> polys = new ArrayList<Polygon3D>(triangles_number);

		ArrayList<Color> colors = new ArrayList<Color>(triangles_number);

		for(int t=0;t<triangles_number;t++) {

			Polygon3D p = triangles[t];

			//Only draw non null triangles and no NaN values
			if(p!=null && !Double.isNaN(colorsValue[t].doubleValue())) {
				int depth_sel = quantifyDepth(colorsValue[t].doubleValue(),min,max,nc);

				if(hasRowStyle)
				{
					AbstractStyles iStyle=(AbstractStyles)SeriesHelper.getMetaData(data,DataColumnType.STYLE,rowList[t].intValue(), columnList[t].intValue());

					if(iStyle!=null)
					{
						colors.add(iStyle.getStyle().getBackground());
					}
					else
					{
				     	colors.add(colorPalette [depth_sel]);
				    }
				}
				else if(hasSeriesStyle)
				{
					AbstractStyles iStyle=(AbstractStyles)SeriesHelper.getMetaData(series.getMetaDataModel(),data,DataColumnType.STYLE,depth_sel);
					if(iStyle!=null)
					{
						colors.add(iStyle.getStyle().getBackground());
					}
					else
					{
				     	colors.add(colorPalette [depth_sel]);
				    }
				}
				else
				   	colors.add(colorPalette [depth_sel]);

				Polygon3D pprojected=projectPolygon(projector,p);

				if(shading_mode == SurfaceShadingMode.SMOOTH) {
					int nPoints=p.size();
					int colorHSB [] = new int [nPoints];
					for(int k=0;k<nPoints;k++) {
						colorHSB [k] = colorPalette [quantifyDepth(p.getPoint(k).y,min,max,nc)].getRGB();
					}
					pprojected.colors=colorHSB;
				}
				polys.add(pprojected);

				surfaceArea = new Area(pprojected.transformTo2D(x,y));
				surface.add(surfaceArea);
				map.mapEntity(new IndexedChartElementEntity(series,md,data,depth_sel),surfaceArea);
			}
		}
		if (!series.isWireFrame()) {
			ShapePainter.paintSurface(
				graphics,
				SeriesPaintTags.DEFAULT,
				polys,
				colors,
				series.getPaintStyle().getPaintMode(),
				style);
		}
		ShapePainter.paintSurfaceFrame(graphics, SeriesPaintTags.DEFAULT, polys, style);

		if (!surface.isEmpty()) {
			mp.mapChartObject(series, SeriesPaintTags.DEFAULT, surface);
		}

	}

	/**
	 * Quantify the depth of the series by calculates their depth color with respect to the depth and the depth limits.
	 * @param depht double that represents the depht of the element to paint.
	 * @param depth_min the min depth of the surface.
	 * @param depth_max the max depth of the surface.
	 * @param depth_range the depth selected accordingly.
	 * @return The calculated depth.
	 */
	protected int quantifyDepth(double depht,double depth_min,double depth_max,int depth_range) {
		int selected_range = 0;
		if(DoubleComparator.equals(depth_max, depth_min)) {
			selected_range = 0;
		} else {
			double relfactor = (depht - depth_min)/ (depth_max-depth_min);
			selected_range = Math.round((float) (relfactor*depth_range));
		}
		return selected_range;
	}

	/**
	 * Returns the value of a point in the <code>data</code> ModelData.
	 * @param x the row index
	 * @param y the column index
	 * @return Double : the value of the point in this matrix
	 */
	protected double getMatrixData(int x, int y) {
		double value = Double.NaN;
		Object o = data.getValueAt(DataColumnType.KEY, x, y);
		if(o instanceof Number) {
			value = ((Number) o).doubleValue();
		}
		return value;
	}

	protected Polygon3D projectPolygon(Projector projector, Polygon3D polygon) {
		Polygon3D polygon2 = new Polygon3D();

		for (int i=0;i<polygon.size();i++) {
			Point3D p = new Point3D(
			polygon.getXpoints().get(i).doubleValue(),
			polygon.getYpoints().get(i).doubleValue(),
			polygon.getZpoints().get(i).doubleValue()
			);
			polygon2.addPoint((Point3D) projector.project(p));
		}
		return polygon2;
	}

	protected void calculateMinMax(MatrixDataModel data,AxisMapper zMapper) {
		this.data = data;

		for (int row=0;row<data.getPointCount(MatrixDimensions.ROWS);row++) {
			for(int column=0;column<data.getPointCount(MatrixDimensions.COLUMNS);column++) {
				Double zd=getMatrixData(row,column);
				if(Double.isNaN(zd.doubleValue()) || Double.isInfinite(zd.doubleValue())) {
					continue;
				}
				zd=zMapper.map(zd);
				if(zd.doubleValue()<min) {
					min = zd.doubleValue();
				}
				if(zd.doubleValue()>max) {
					max = zd.doubleValue();
				}
			}
		}
	}

	/**
	 * This method change the colours of the legend keys, according to the colour palette.
	 * @param series The series to draw.
	 */
	protected void updateLegendStyle(Surface3DSeries series) {
		LegendEntry entries [] = series.getLegendEntries();
		Color colorPalette [] = series.getColorPalette();
		if (entries == null || colorPalette.length == 0) {
			return;
		}
		int i,j;
		double step_range = 1;
		if (entries.length > 2) { // entry in calc method 'createLegendEntries' for series' label
			step_range = (double)(colorPalette.length -1) / (double) (entries.length -2);
		}
		for (i=1;i<entries.length;i++) {
			if (entries [i] != null && entries [i].getSymbol() != null) {
				LegendBoxSymbol lbs = (LegendBoxSymbol) entries [i].getSymbol();

				Object user_per_cell_style = SeriesHelper.getMetaData(series.getMetaDataModel(), data, DataColumnType.STYLE, i-1);

				//wireframe symbols are unfilled
				if(series.isWireFrame())  {
					lbs.getStyle().setBackground(null);
				} else if (user_per_cell_style != null) {
					lbs.getStyle().setBackground(((AbstractStyles)user_per_cell_style).getStyle().getBackground());
				} else {
					double c = (i-1)*step_range;
					j = (int)Math.round(c);
					if(j<colorPalette.length-2) {
						lbs.getStyle().setBackground(ColorUtil.interpolateHSB(
							colorPalette [j],
							colorPalette [j+1],
							c-j));
					} else {
						lbs.getStyle().setBackground(ColorUtil.interpolateHSB(
							colorPalette [j],
							colorPalette [j],
							c-j));
					}
				}
			}
		}
	}


	/**
	 * Creates the legend entries: the series name at position 0, then one entry per palette color.
	 * @param series
	 * @param labelFormat
	 * @return the legend entries
	 */
    public LegendEntry[] createLegendEntries(final Surface3DSeries series, final String labelFormat) {
        calculateMinMax(series.getDataModel().castToMatrix(), series.getYMapper());
        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(series.getChart().getLocale());
        if (labelFormat != null) {
            df.applyPattern(labelFormat);
        }
		int paletteSize = series.getColorPalette().length;
		LegendEntry []entries = new LegendEntry[paletteSize + 1];

		if (series.getName() != null && !series.getName().equals("")) {
			entries[0]= new LegendEntry(series.getName(), null);
		}

        MathAxisMapper mapper = (MathAxisMapper) series.getYMapper();
        double range = ((Number) mapper.mapBack(max)).doubleValue() - ((Number) mapper.mapBack(min)).doubleValue();
        if (range == 0) {
            // then using min value
            range = ((Number) mapper.mapBack(min)).doubleValue();
        }
		for (int i=0; i < paletteSize; i++) {
            Color color = series.getColorPalette()[i];

            Object user_per_cell_style = SeriesHelper.getMetaData(series.getMetaDataModel(), data, DataColumnType.STYLE, i);
            if(user_per_cell_style != null) {
                color = ((AbstractStyles)user_per_cell_style).getStyle().getBackground();
            }

            if (series.isWireFrame()) {
                color = null;
            }
            LegendBoxSymbol legendBoxSymbol = new LegendBoxSymbol(color);
            String name1=df.format(Math.round((2*i * range / (2*paletteSize)) * 100) / 100d);
            String name2=df.format(Math.round((2*(i+1) * range / (2*paletteSize)) * 100) / 100d);
			LegendEntry le = new LegendEntry(name1,name2,legendBoxSymbol);
			le.setReferencedEntity(new IndexedChartElementEntity(series,null,series.getDataModel(),i));

			entries[i+1] = le ;
		}

		return entries;
	}

    protected Hashtable<DataColumnType, MinMaxValues> getMinMaxValues() {
    	return this.minMaxValues;
    }

 protected void initMinMaxValues() {
    	minMaxValues.put(DataColumnType.KEY, new MinMaxValues());
    	minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
    	minMaxValues.put(DataColumnType.EXTENT, new MinMaxValues());
    }


 /**
	 * Paints the solid built from the walls under the surface.
	 * @param graphics
	 * @param projector
	 * @param map
	 * @param style
	 * @param series
	 */
	public void drawSolid(AbstractGraphics graphics, Projector projector, HotSpotMap map, Style style, Surface3DSeries series) {
		if(!series.isSolid() || series.getStrategy() instanceof Surface3DWithHolesStrategy) {
			return;
		}

		buildWallPolygons();

		for (int i=0;i < wall_fill_polygons.size(); i++)
		{
            Polygon3D p =this.projectPolygon(projector,wall_fill_polygons.get(i));

			ShapePainter.paintFill(
                    graphics,
                    SurfacePaintTags.SOLID,
                    series.getPaintStyle().getPaintMode(),
                    p,
                    style,
                    i);

		}
		for (int i=0;i <wall_outline_polygons.size(); i++)
		{
            Polygon3D p =this.projectPolygon(projector,wall_outline_polygons.get(i));
			ShapePainter.paintOutline(
                    graphics,
                    SurfacePaintTags.SOLID,
                    p,
                    style,
                    i);

		}
	}

	/**
	 * Creates the wall polygons of the solid: the floor and four side walls as fill polygons,
	 * and the outline chain plus the vertical corner edges as outline polygons.
	 */

	private void buildWallPolygons()
	{
		wall_fill_polygons = new ArrayList<Polygon3D>();
		wall_outline_polygons = new ArrayList<Polygon3D>();

		int wall1index = 0;
		int wall2index = columns - 1;
		int row1index  =    0;
		int row2index  =    rows - 1;

		//Top edges of the four walls
		Polygon3D f0out = new Polygon3D();
		Polygon3D f1out = new Polygon3D();
		Polygon3D f2out = new Polygon3D();
		Polygon3D f3out = new Polygon3D();

		//Filled faces: the floor and the four walls
		Polygon3D floor = new Polygon3D();
		Polygon3D f2 = new Polygon3D();
		Polygon3D f1 = new Polygon3D();

		Polygon3D f3 = new Polygon3D();

		Polygon3D f0 = new Polygon3D();

		//Vertical edges at the four corners
		Polygon3D ceil1 = new Polygon3D();
		Polygon3D ceil2 = new Polygon3D();
		Polygon3D ceil3 = new Polygon3D();
		Polygon3D ceil0 = new Polygon3D();

		//Outline chain around the solid
		Polygon3D outline = new Polygon3D();
		Polygon3D emptyOutline = new Polygon3D();

		Point3D p = new Point3D();

		//Walls along the first and the last column
		for(int i=0;i<rows;i++)
		{
			p.set(points[i][wall1index]);
			p.setY(0);
			floor.addPoint(p);

			//Base and top of the first wall
			f1.addPoint(p);
			f1.addPoint(points[i][wall1index]);
			f1out.addPoint(points[i][wall1index]);

			p.set(points[i][wall2index]);
			p.setY(0);
			floor.addPoint(p);

			//Base and top of the second wall
			f2.addPoint(p);
			f2.addPoint(points[i][wall2index]);
			f2out.addPoint(points[i][wall2index]);
		}

		//Walls along the first and the last row
		for(int j=0;j<columns;j++)
		{
			p.set(points[row1index][j]);
			p.setY(0);
			f3.addPoint(p);
			f3.addPoint(points[row1index][j]);
			f3out.addPoint(points[row1index][j]);

			p.set(points[row2index][j]);
			p.setY(0);
			f0.addPoint(p);
			f0.addPoint(points[row2index][j]);
			f0out.addPoint(points[row2index][j]);
		}

		//Corner edges; the chain runs along their bottom ends
		ceil1.addPoint(new Point3D(points[0][0].x,points[0][0].y,points[0][0].z));
		p.set(points[0][0]);
		p.setY(0);
		ceil1.addPoint(p);
		outline.addPoint(p);


		ceil2.addPoint(new Point3D(points[rows-1][0].x,points[rows-1][0].y,points[rows-1][0].z));
		p.set(points[rows-1][0]);
		p.setY(0);
		ceil2.addPoint(p);
		outline.addPoint(p);

		ceil3.addPoint(new Point3D(points[rows-1][columns-1].x,points[rows-1][columns-1].y,points[rows-1][columns-1].z));
		p.set(points[rows-1][columns-1]);
		p.setY(0);
		ceil3.addPoint(p);
		outline.addPoint(p);

		ceil0.addPoint(new Point3D(points[0][columns-1].x,points[0][columns-1].y,points[0][columns-1].z));
		p.set(points[0][columns-1]);
		p.setY(0);
		ceil0.addPoint(p);
		outline.addPoint(p);

		p.set(points[0][0]);
		p.setY(0);
		outline.addPoint(p);

		wall_outline_polygons.add(outline);

		//Concatenate the top edge of the first wall
		for(int i=0;i<f1out.size();i++) {
			outline.addPoint(f1out.getXpoints().get(i).doubleValue(),
					   f1out.getYpoints().get(i).doubleValue(),
					   f1out.getZpoints().get(i).doubleValue());
		}

		//Concatenate the top edge of the last row wall
		for(int i=0;i<f0out.size();i++) {
			outline.addPoint(f0out.getXpoints().get(i).doubleValue(),
					   f0out.getYpoints().get(i).doubleValue(),
					   f0out.getZpoints().get(i).doubleValue());
		}

		//Concatenate the top edge of the second wall, reversed
		for(int i=f2out.size()-1;i>=0;i--) {
			outline.addPoint(f2out.getXpoints().get(i).doubleValue(),
					   f2out.getYpoints().get(i).doubleValue(),
					   f2out.getZpoints().get(i).doubleValue());
		}

		//Concatenate the top edge of the first row wall, reversed
		for(int i=f3out.size()-1;i>=0;i--) {
			outline.addPoint(f3out.getXpoints().get(i).doubleValue(),
					   f3out.getYpoints().get(i).doubleValue(),
					   f3out.getZpoints().get(i).doubleValue());
		}

		wall_outline_polygons.add(emptyOutline);
		wall_outline_polygons.add(ceil1);
		wall_outline_polygons.add(ceil2);
		wall_outline_polygons.add(ceil3);
		wall_outline_polygons.add(ceil0);

		wall_fill_polygons.add(floor);
		wall_fill_polygons.add(f3);
		wall_fill_polygons.add(f1);
		wall_fill_polygons.add(f2);
		wall_fill_polygons.add(f0);
	}

	/**
	 * Draws the markers contained in a data matrix.
	 * @param graphics
	 * @param projector
	 * @param matrixData
	 * @param style
	 * @param series
	 */
	public void drawMarkers(AbstractGraphics graphics, Projector projector, ArrayDataModel matrixData, Style style, Surface3DSeries series) {
		if (matrixData == null) {
			return;
		}
		Marker marker = (Marker) style.getObject("marker");
		int column = 0;
		int row = 0;
		double diffX = 0d;
		double diffY = 0d;

		Point3D p = new Point3D();

		double matrixUnitX = ( ((Double) xMapper.mapBack(1.0d)).doubleValue() - ((Double) xMapper.mapBack(0.0d)).doubleValue())/(rows-1);
		double matrixUnitY = ( ((Double) zMapper.mapBack(1.0d)).doubleValue() - ((Double) zMapper.mapBack(0.0d)).doubleValue())/(columns-1);
		double originX = xMapper.map(xMapper.getProjectionRange().getMinimum());
		double originY = zMapper.map(zMapper.getProjectionRange().getMinimum());


		for (int i = 0 ;i < matrixData.getPointCount(); i++) {
			row = ((Number) matrixData.getValueAt(DataColumnType.KEY, i)).intValue();
			column = ((Number) matrixData.getValueAt(DataColumnType.VALUE, i)).intValue();
			double z=Double.NaN;
			if (matrixData.getValueAt(DataColumnType.EXTENT, i)!=null)
			{
			    z = ((Number) matrixData.getValueAt(DataColumnType.EXTENT, i)).doubleValue();
   			}
			if (row < rows && column < columns) {
				if(!Double.isNaN(z))
		        {

						diffX = xMapper.map(row * matrixUnitX) - originX;
    					diffY = zMapper.map(column * matrixUnitY) - originY;
	    				p.set(diffX,yMapper.map(Double.valueOf(z)), diffY);

		        		marker.setLocation(projector,p);
    					marker.draw(graphics, SeriesPaintTags.DEFAULT);

				}
				else
				{
					if (points [row][column] != null) {
						p.set(points [row][column]);
						marker.setLocation(projector,p);
						marker.draw(graphics, SeriesPaintTags.DEFAULT);
					}
				}

			}
		}
	}
}
