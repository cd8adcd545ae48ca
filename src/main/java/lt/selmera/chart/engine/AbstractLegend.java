/*
 * Provides the common state and behaviour of chart legends: an ordered list of LegendEntry
 * objects, layout, orientation, alignment, word wrapping, optional label sorting and a move cursor
 * for scrolling. Concrete legends supply sizing and the ways entries are added, while this class
 * removes, sorts and unmaps them. A mapped entry is cleared from the container's HotSpotMap
 * through a LegendEntryEntity wrapper that compares equal by the referenced entity alone. Style
 * changes invalidate the legend through a listener, and dispose unmaps and clears all entries
 * before the superclass disposes.
 */
package lt.selmera.chart.engine;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.legend.LegendLayout;
import lt.selmera.chart.legend.symbols.NullLegendSymbol;
import lt.selmera.chart.models.SortDirection;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.StylesheetListener;
import lt.selmera.chart.style.StylesheetListenerAdapter;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.LegendPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.view.ExpandableDecoration;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Base superclass for legends.<br>
 */
public abstract class AbstractLegend extends AbstractView<LegendPaintTags> implements ExpandableDecoration {

	/**
	 * The object's Style
	 */
	public final Style style = new Style(getClass().getName());

	/**
	 * The object's default text style. Uses PaintStyle
	 */
	protected TextStyle<LegendPaintTags> textStyle;

	/**
	 * The listener to the object's style
	 */
	private transient StylesheetListener styleListener;

	/**
	 * Legend labels and symbols
	 */
	protected ArrayList<LegendEntry> entries;

	/**
	 * Layout in which the legend will be painted (EXPANDED or COMPACT)
	 */
	protected LegendLayout layout;

	/**
	 * Horizontal alignment of legend
	 */
	protected Alignment horizontalLabelAlignment;

	/**
	 * Vertical alignment of legend
	 */
	protected Alignment verticalLabelAlignment;

	/**
	 * Legend's orientation (HORIZONTAL or VERTICAL)
	 */
	protected Orientation orientation;

	/**
	 * Actual legend size if defined
	 */
	protected Dimension actualSize;
	

	/**
	 * Legend's bounds
	 */
	protected Rectangle2D drawBounds;

	protected int margin;


	/**
	 * Specifies where to start drawing the legend's elements from
	 */
	protected double scrollRange;

	/**
	 * Moving mouse with this pressed scrolls the legend elements
	 */
	protected Point mouseClick;

	/**
	 * Savepoint for legend elements scrolling
	 */
	protected Point lastPt;

	/**
	 * Currently selected entry
	 */
	protected LegendEntry currentSelection;

	/**
	 * Current cursor
	 */
	protected transient Cursor tempCursor;

	/**
	 * The move cursor
	 */
	protected transient Cursor moveCursor;

	/**
	 * If cursor was changed or not
	 */
	protected boolean cursorChanged;

	/**
	 * String painter used for ordinary strings drawing
	 */
	protected AbstractTextPainter textPainter;

	/**
	 * Wordwrapping
	 */
	protected boolean wordWrappingEnabled;

	/**
	 * Describes if labels should be sorted
	 */
	protected SortDirection labelSorting;

	/**
	 * This holds the preferred size given through either setPreferredSize overload. null, as set
	 * in the constructor, means none was given.
	 */
	protected Dimension dimension;

	public void setPreferredSize(Dimension dimension) {
		// The Dimension is stored as passed, not copied, so later changes by the caller to that
		// object show through.
		this.dimension = dimension;
	}

	@Override
	public void setPreferredSize(int width, int height) {
		dimension = new Dimension(width, height);
	}

	/**
	 * Returns Legend's size, calculates in automatically if not set
	 * @return Legend's size.
	 */
	@Override
	public abstract Dimension getPreferredSize(AbstractGraphics g);


	/**
	 * Sets Legend's Orientation. {@link Orientation#HORIZONTAL} by default.
	 * @param orientation - Legend's Orientation
	 */
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	/**
	 * Returns Legend's Orientation. {@link Orientation#HORIZONTAL} by default.
	 * @return Legend's Orientation
	 */
	public Orientation getOrientation() {
		return this.orientation;
	}

	/**
	 * Sets Legend's layout. {@link LegendLayout#COMPACT_LAYOUT} by default.
	 * @param layout - Legend's LegendLayout
	 */
	public void setLayout(LegendLayout layout) {
		this.layout = layout;
		// The move cursor image depends on orientation, and setOrientation does not reload it. Set
		// the orientation before the layout, or call initCursor again after changing orientation.
		initCursor();
	}

	/**
	 * Return's Legend's layout
	 * @return Legend's LegendLayout
	 */
	public LegendLayout getLayout() {
		return this.layout;
	}

	/**
	 * Initializes the cursor (just in case we are not in headless mode)
	 */
	public void initCursor() {
		try {
			// On a HeadlessException moveCursor becomes null, and callers must expect that.
			moveCursor = loadMoveCursor();
		} catch (HeadlessException e) {
			// If we cant load cursor, just dont use it
			moveCursor = null;
		}
	}

	private Cursor loadMoveCursor() {
		// Horizontal legends load movesr.gif and all others load movesn.gif. getResourceAsStream
		// resolves the name relative to this class's package.
		String cursorURL = orientation == Orientation.HORIZONTAL ? "movesr.gif" : "movesn.gif";

		InputStream is = AbstractLegend.class.getResourceAsStream(cursorURL);
		if (is != null) {
			try {
				// Only one branch runs, so the stream is read once. The hotspot is pixel (1,1),
				// and only the cursor name differs between orientations.
				return orientation == Orientation.VERTICAL ? Toolkit.getDefaultToolkit().createCustomCursor(ImageIO.read(is), new Point(1, 1), "moveSNCursor")
						: Toolkit.getDefaultToolkit().createCustomCursor(ImageIO.read(is), new Point(1, 1), "moveEWCursor");

			} catch (IOException e) {
				// do nothing - just dont use custom cursor
			} catch (HeadlessException ex) {
				// do nothing - just dont use custom cursor	        	
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					// do nothing - the stream is no longer needed
				}
			}
		}

		// This is reached when the resource is missing, or when reading the image or creating the
		// custom cursor failed.
		return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
	}

	/**
	 * Adds a new legend entry but without legend symbol
	 * @param label Legend label, that will be added.
	 */
	public abstract void addSeparator(String label);

	/**
	 * Adds a new legend entry with no label and without legend symbol
	 */
	public abstract void addSeparator();

	/**
	 * Creates and adds a new legend entry and associates a "legend symbol"
	 * for it. This is a legend entry for specific series.
	 * @param label Legend label, that will be added.
	 * @param symbol Symbol that will be associated with this legend entry
	 */
	public abstract void addEntry(String label, LegendSymbol symbol);

	/**
	 * Adds the given legend entry.
	 * @param legendEntry the legend entry to add
	 */
	public abstract void addEntry(LegendEntry legendEntry);

	/**
	 * Creates and adds a legend entries
	 * @param legendEntries array of legend entries
	 */
	public abstract void addEntries(LegendEntry[] legendEntries);

	/**
	 * Sets the X alignment
	 * @param horizontalAlignment Horizontal alignment of the corresponding component.
	 */
	public void setHorizontalAlignment(Alignment horizontalAlignment) {
		// This goes straight to the text painter. setLabelAlignment, by contrast, only stores the
		// label alignment fields and does not touch the painter.
		textPainter.setHorizontalAlignment(horizontalAlignment);
	}

	/**
	 * Sets the Y alignment
	 * @param verticalAlignment Vertical alignment of the corresponding component.
	 */
	public void setVerticalAlignment(Alignment verticalAlignment) {
		textPainter.setVerticalAlignment(verticalAlignment);
	}

	/**
	 * Sets the X and Y alignments of the legend.
	 * @param horizontalAlignment Horizontal alignment of the corresponding component.
	 * @param verticalAlignment Vertical alignment of the corresponding component.
	 */
	public void setLabelAlignment(Alignment horizontalAlignment, Alignment verticalAlignment) {
		this.horizontalLabelAlignment = horizontalAlignment;
		this.verticalLabelAlignment = verticalAlignment;
	}

	/**
	 * Returns legend label vertical alignment.
	 * @return Label vertical alignment.
	 */
	public Alignment getLabelVAlignment() {
		return this.verticalLabelAlignment;
	}

	/**
	 * Returns legend label horizontal alignment.
	 * @return Label horizontal alignment.
	 */
	public Alignment getLabelHAlignment() {
		return this.horizontalLabelAlignment;
	}

	/**
	 * Creates a new legend.
	 */
	public AbstractLegend() {
		super();
		int flag = HotSpotMap.controlFlag;
		style.setTag("legend");
		styleListener = new StylesheetListenerImpl();

		// Init vars
		entries = new ArrayList<LegendEntry>();
		// The defaults are compact layout, centred labels, horizontal orientation, margin 0, no
		// scrolling, no wrapping, unsorted labels and no preferred size. The move cursor is not
		// loaded here and stays null until setLayout, initCursor or deserialisation.
		layout = LegendLayout.COMPACT_LAYOUT;
		horizontalLabelAlignment = Alignment.CENTER;
		verticalLabelAlignment = Alignment.CENTER;
		orientation = Orientation.HORIZONTAL;
		margin = 0;
		scrollRange = 0.0;
		mouseClick = null;
		lastPt = null;
		cursorChanged = false;
		textPainter = new TextPainter();
		wordWrappingEnabled = false;
		labelSorting = SortDirection.UNSORTED;
		dimension = null; 

		// Init style
		style.setTag("legend");
		// Both styles are built on the legend-tagged Style declared in this class.
		paintStyle = new PaintStyle(style);
		textStyle = new TextStyle(style);

		// The listener is added once the styles exist, so every later stylesheet change calls
		// invalidate.
		style.addListener(styleListener);
		if (flag != 0) {
			AbstractChartObject.instanceCount++;
		}
	}

	/**
	 * Disposing legend removes all labels and mappings
	 */
	@Override
	public void dispose() {
		// The listener is removed first, so disposing the style cannot trigger an invalidate.
		style.removeListener(styleListener);
		style.dispose();

		// Remove all entries, unmaps them from hotspotmap
		removeAllEntries();

		// The entries are already unmapped and cleared by the time the superclass disposes.
		super.dispose();
	}

	/**
	 * Unmaps the entries from the hotspot map
	 */
	private void unmapAllEntries() {
		int flag = HotSpotMap.controlFlag;

		Iterator<LegendEntry> iter = entries.iterator();

		while (iter.hasNext()) {
			LegendEntry entry = iter.next();

			// Remove all entries from hot spot mappings
			if (entry.getSymbol() != null) {

				unmapEntry(entry);

			}

			if (flag != 0)
				break;

		}

	}

	/**
	 * This only acts on entries that have both a symbol and a referenced entity; any other entry
	 * is left alone.
	 */
	protected void unmapEntry(LegendEntry entry) {
		// Remove all entries from hot spot mappings
		if (entry.getSymbol() != null) {

			// Get refEntity and clear mapping for that entity now
			ChartEntity refEntity = entry.getReferencedEntity();

			if (refEntity != null) {
				// A fresh wrapper can stand in for the mapped one because LegendEntryEntity.equals
				// compares only the referenced entity. This works as far as the hot spot map
				// matches entities by equals.
				LegendEntryEntity legendEntryEntity = new LegendEntryEntity(refEntity, entry);
				container().getHotSpotMap().clearEntity(legendEntryEntity);
			}

		}
	}

	/**
	 * Removes all legend entries and unmaps them from the hotspot map
	 */
	public void removeAllEntries() {

		// Unmap all entries from hotspotmap
		unmapAllEntries();

		// The list is cleared only after unmapping, because unmapping walks the entries.
		entries.clear();

	}

	/////////////////////////////////////
	// Chart Object Methods
	/////////////////////////////////////

	/**
	 * Returns all entries.
	 * @return Enumeration containing all entries
	 */
	public Enumeration<LegendEntry> getEntries() {
		// The enumeration reads the live list. Adding or removing entries while enumerating makes
		// the underlying iterator throw ConcurrentModificationException.
		return Collections.enumeration(entries);
	}

	/**
	 * Removes the entry from the legend
	 * @param legendEntry The entry to remove
	 */
	public void removeEntry(LegendEntry legendEntry) {
		// The entry is unmapped before removal. ArrayList.remove drops the first equal entry and
		// silently does nothing for an entry not in the list.
		unmapEntry(legendEntry);
		entries.remove(legendEntry);
	}

	/**
	 * Returns the specified entry
	 * @param index Index of the entry
	 * @return the entry
	 */
	public LegendEntry getEntry(int index) {
		// An index outside 0 to size-1 throws IndexOutOfBoundsException.
		return entries.get(index);
	}

	/**
	 * Sets current selection and calls invalidate()
	 * @param s_entry - Selected Entry
	 */
	public void setCurrentSelection(LegendEntry s_entry) {
		// The comparison is by reference, so selecting the same entry again does not invalidate.
		// Passing null clears the selection.
		if (this.currentSelection != s_entry) {
			this.currentSelection = s_entry;
			invalidate();
		}
	}


	public TextStyle<LegendPaintTags> getTextStyle() {
		return textStyle;
	}


	/**
	 * Adds or deletes word wrapping for this string
	 * @param state if true, word wrapping is set on
	 */
	public void setWordWrappingEnabled(boolean state) {
		wordWrappingEnabled = state;
		// The state is kept both here and in the text painter, which does the actual wrapping.
		textPainter.setWrappingEnabled(state);
	}

	/**
	 * Returns word wrapping state
	 * @return true, if  word wrapping is set on, otherwise false
	 */
	public boolean getWordWrappingEnabled() {
		return wordWrappingEnabled;
	}

	public boolean isHorizontallyExpandable() {
		// The legend stretches in both directions only in EXPANDED_LAYOUT; any other layout keeps
		// it at its own size.
		return getLayout() == LegendLayout.EXPANDED_LAYOUT;
	}

	public boolean isVerticallyExpandable() {
		return getLayout() == LegendLayout.EXPANDED_LAYOUT;
	}

	/**
	 * Restores the object and reinitializes the cursor.
	 */
	protected void readObject(ObjectInputStream in) throws IOException {
		try {
			// Transient fields are not restored by defaultReadObject, so the move cursor is
			// rebuilt here; tempCursor stays null. A ClassNotFoundException is printed, not
			// rethrown.
			in.defaultReadObject();
			initCursor();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the style associated with the given type.
	 * Necessary for text style editor
	 * @param type The type.
	 * @return The style or null.
	 */
	@Override
	public AbstractStyle getStyle(StyleType type) {
		// Only TEXT is handled here. Paint and its sub-styles come from the superclass.
		if (type == StyleType.TEXT) 
			return textStyle;
		return super.getStyle(type);
	}

	/**
	 * Sorts the entries by label in the current label sorting direction
	 */
	protected void sortLabels() {

		// Sort, if we need to
		if (labelSorting != SortDirection.UNSORTED) {

			// Only entries with a real symbol are sorted; the others keep their positions
			ArrayList<LegendEntry> sorted = new ArrayList<LegendEntry>();
			for (LegendEntry entry : entries)
				if (hasSymbol(entry))
					sorted.add(entry);

			// Sort with comparator
			Collections.sort(sorted, new Comparator<LegendEntry>() {

				// Entries with no symbol or a NullLegendSymbol, such as separators, are not
				// passed to this comparator; they stay where they are.
				public int compare(LegendEntry o1, LegendEntry o2) {

					switch (labelSorting) {
					case ASCENDING:
						return compareLabels(o1.getLabel(), o2.getLabel());
					case DESCENDING:
						// Descending order negates the ascending result, so numeric and text
						// fallback rules apply the same way in reverse.
						return -compareLabels(o1.getLabel(), o2.getLabel());
					case UNSORTED:
						return 0;
					}

					return 0;

				}

				// Compares numerically when both labels are numbers, otherwise as strings
				public int compareLabels(String s1, String s2) {
					// When both labels parse as doubles they are compared as numbers. For example,
					// "9" versus "10" gives -1, so ascending order puts 9 before 10, not after as
					// text would. Values that DoubleComparator treats as equal count as ties.
					try {
						double d1 = Double.parseDouble(s1);
						double d2 = Double.parseDouble(s2);

						if (DoubleComparator.equals(d1, d2))
							return 0;
						else if (d1 > d2)
							return 1;
						else
							return -1;

					} catch (Exception e) {

						// If either label is not a number, plain String ordering is used. For
						// example, "10" versus "a" gives -1 because '1' sorts before 'a'.
						if (s1.equals(s2))
							return 0;
						else if (s1.compareTo(s2) > 0)
							return 1;
						else
							return -1;

					}
				}
			});

			int k = 0;
			for (int i = 0; i < entries.size(); i++)
				if (hasSymbol(entries.get(i)))
					entries.set(i, sorted.get(k++));

		}
	}

	private static boolean hasSymbol(LegendEntry entry) {
		return entry.getSymbol() != null && !(entry.getSymbol() instanceof NullLegendSymbol);
	}

	public SortDirection getLabelSorting() {
		return labelSorting;
	}

	public void setLabelSorting(SortDirection labelSorting) {
		this.labelSorting = labelSorting;
		// Setting the direction sorts the current entries at once.
		sortLabels();
	}

	class StylesheetListenerImpl extends StylesheetListenerAdapter implements Serializable {
		public void stylesheetChanged(Stylesheet stylesheet) {
			invalidate();
		}
	}

	public List<LegendEntry> getContainingObjects() {
		// This returns the backing list itself. Changes made through it bypass removeEntry and so
		// skip hot spot unmapping.
		return entries;
	}

	/**
	 * Connection between chart legend and series.
	 *
	 */
	public class LegendEntryEntity implements ChartEntity{

		/**
		 * Referenced entity
		 */
		private final ChartEntity chartEntity;

		/**
		 * Legend entry
		 */
		private final LegendEntry legendEntry;

		/**
		 * Constructs legend entry entity for the given entity and legend entry
		 * @param chartEntity referenced entity
		 * @param legendEntry legend entry
		 */
		public LegendEntryEntity(ChartEntity chartEntity, LegendEntry legendEntry){
			// This pairs a referenced chart entity with the legend entry that stands for it in the
			// hot spot map.
			this.chartEntity = chartEntity;
			this.legendEntry = legendEntry;
		}

		public ChartEntity getParentEntity() {
			// The referenced entity is reported as the parent, which links a legend hot spot to
			// the entity it names.
			return chartEntity;
		}

		public String getDescription() {
			return chartEntity.getDescription();
		}

		/**
		 * Returning null means the full description, taken from the referenced entity, is used as
		 * the hot spot label.
		 */
		public String getShortDescription() {
			// Not used
			return null;
		}

		public void fillEntitySheet(Properties sheet) {
			// This marks the sheet so its properties can be told apart as coming from a legend hot
			// spot.
			sheet.setProperty("legend", "true");
		}

		@Override
		public boolean equals(Object obj) {

			if(obj == null)
				return false;

			// Exact class equality is checked, so a subclass instance never equals a plain
			// wrapper.
			if (getClass() != obj.getClass()){
				return false;
			}
			LegendEntryEntity compared = (LegendEntryEntity) obj;
			// legendEntry is ignored, so any two wrappers for the same referenced entity are
			// equal.
			return chartEntity.equals(compared.chartEntity);
		}

		/**
		 * @return the legendEntry
		 */
		public LegendEntry getLegendEntry() {
			return legendEntry;
		}

	}

}
