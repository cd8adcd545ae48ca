/*
 * Maps a list of dates, assumed to be in ascending time order, onto an axis where every date gets
 * an equal slot by its index rather than by its time. A shared view range holds the visible window
 * as fractions of the whole list. A listener turns each range change into first and last visible
 * indices and notifies mapping listeners. Nested scales put marks where a calendar field changes
 * between neighbouring dates, and each scale lazily builds a finer one. Each time unit uses its
 * custom format if one is set, otherwise a default pattern, and preferred sizes measure the first
 * date in every format.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.util.DoubleComparator;

/**
 * This class maps data points on time axis. It has special means for formating
 * dates so it will differ only the most relevant difference.
 * 
 */
public class DateListAxisMapper extends CountableAxisMapper {
	private static final long serialVersionUID = -2377926796506241874L;

	/**
	 * Registered on the view range in the constructor, so every later range event recomputes the
	 * visible indices.
	 */
	private final AxisMapperRangeListener rangeListener = new RangeListener();

	private AxisMapperRange viewRange;
	private Date[] dates;
	/**
	 * Visible index window derived from the view range. The window is inclusive, so lastIndex can
	 * be one below firstIndex when nothing is visible.
	 */
	private int firstIndex, lastIndex;
	private double startOffset, endOffset;
	/**
	 * The top-level scale is built in these units. Sub-scales get one unit finer each level until
	 * finestScaleUnits is reached.
	 */
	private int startingScaleUnits = Calendar.YEAR;
	private int finestScaleUnits = Calendar.SECOND;
	private Calendar calendar;
	/**
	 * Used only by formatKey. It holds the last non-null format passed to setDateFormat, whatever
	 * time unit that call named.
	 */
	private DateFormat defaultFormat;
	private Hashtable<Integer, DateFormat> customFormats = new Hashtable<Integer, DateFormat>();
	private Hashtable<Integer, SimpleDateFormat> defaultFormats = new Hashtable<Integer, SimpleDateFormat>();
	/**
	 * Cached top-level scale. Any change to dates, units or the visible window sets it to null so
	 * getScale rebuilds its marks.
	 */
	private AxisScale scale;
	private boolean showAllTicks = false;

	public DateListAxisMapper(Date[] dates) {
		this(dates, new SimpleAxisMapperRange());
	}

	/**
	 * The null check comes first, so a bad array leaves no listener registered. updateIndexRange
	 * must run last because it reads both dates and viewRange.
	 */
	public DateListAxisMapper(Date[] dates, AxisMapperRange viewRange) {
		for (Date d : dates)
			if (d == null)
				throw new IllegalArgumentException(
						"There are null values in the date array.");
		initDefaultFormats();
		this.dates = dates;
		this.viewRange = viewRange;
		viewRange.addListener(rangeListener);
		calendar = Calendar.getInstance();
		updateIndexRange();
	}

	private void initDefaultFormats() {
		defaultFormats.put(Calendar.YEAR, new SimpleDateFormat("yyyy"));
		defaultFormats.put(Calendar.MONTH, new SimpleDateFormat("MMM"));
		defaultFormats.put(Calendar.DATE, new SimpleDateFormat("dd"));
		defaultFormats.put(Calendar.WEEK_OF_MONTH, new SimpleDateFormat("W"));
		defaultFormats.put(Calendar.HOUR, new SimpleDateFormat("hh"));
		defaultFormats.put(Calendar.HOUR_OF_DAY, new SimpleDateFormat("HH"));
		defaultFormats.put(Calendar.MINUTE, new SimpleDateFormat("mm"));
		defaultFormats.put(Calendar.SECOND, new SimpleDateFormat("ss"));
		defaultFormats.put(Calendar.MILLISECOND, new SimpleDateFormat("SSS"));
	}

	/**
	 * Returns the scale one unit finer than the given units. HOUR and HOUR_OF_DAY both step down
	 * to MINUTE, and MILLISECOND yields null, meaning no finer level exists.
	 */
	private DateScale createScale(int units) {
		switch (units) {
		case Calendar.YEAR:
			return new DefaultDateScale(Calendar.MONTH);
		case Calendar.MONTH:
			return new DefaultDateScale(Calendar.DATE);
		case Calendar.DATE:
			return new DefaultDateScale(Calendar.HOUR_OF_DAY);
		case Calendar.HOUR_OF_DAY:
		case Calendar.HOUR:
			return new DefaultDateScale(Calendar.MINUTE);
		case Calendar.MINUTE:
			return new DefaultDateScale(Calendar.SECOND);
		case Calendar.SECOND:
			return new DefaultDateScale(Calendar.MILLISECOND);
		case Calendar.MILLISECOND:
			return null;
		default:
			throw new IllegalArgumentException("Illegal date scale units");
		}
	}

	/**
	 * Accepts the same eight fields that createScale handles. WEEK_OF_MONTH is rejected here, even
	 * though it has a default pattern.
	 */
	private void checkScaleUnits(int scaleUnits) {
		switch (scaleUnits) {
		case Calendar.YEAR:
		case Calendar.MONTH:
		case Calendar.DATE:
		case Calendar.HOUR_OF_DAY:
		case Calendar.HOUR:
		case Calendar.MINUTE:
		case Calendar.SECOND:
		case Calendar.MILLISECOND:
			return;

		default:
			throw new IllegalArgumentException("Illegal date scale units");
		}
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public void setStartingScaleUnits(int startingScaleUnits) {
		checkScaleUnits(startingScaleUnits);
		this.startingScaleUnits = startingScaleUnits;
		scale = null;
	}

	public void setFinestScaleUnits(int finestScaleUnits) {
		checkScaleUnits(finestScaleUnits);
		this.finestScaleUnits = finestScaleUnits;
		scale = null;
	}

	/**
	 * A null format removes only the custom entry for that unit. defaultFormat keeps its last
	 * value.
	 */
	public void setDateFormat(DateFormat format, int timeUnit) {
		checkScaleUnits(timeUnit);
		if (format != null) {
			customFormats.put(timeUnit, format);
			defaultFormat = format;
		} else
			customFormats.remove(timeUnit);

	}

	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * Returns only a custom format and never the built-in default, so the result is null until one
	 * has been set.
	 */
	public DateFormat getDateFormat(int timeUnit) {
		checkScaleUnits(timeUnit);
		return customFormats.get(timeUnit);
	}

	public AxisMapperRange getViewRange() {
		return viewRange;
	}

	/**
	 * Replaces all registered dates with new dates.
	 * 
	 * @param dates
	 *            new dates.
	 */
	public void setDates(Date[] dates) {
		for (Date d : dates)
			if (d == null)
				throw new IllegalArgumentException(
						"There are null values in the date array.");
		this.dates = dates;
		double min = viewRange.getMinimum();
		double max = viewRange.getMaximum();
		// If the range is not already the full list, it is reset to [0,1] and the range listener
		// is left to recompute. Otherwise nothing about the range changes, so the indices are
		// recomputed and the change is fired here.
		if (!(DoubleComparator.equals(min, 0) && DoubleComparator.equals(max, 1))) {
			viewRange.setRange(0, 1);
		} else {
			updateIndexRange();
			fireMappingChanged();
		}
		scale = null;
		
	}

	/**
	 * Add specified date.
	 * 
	 * @param date
	 *            date to add.
	 */
	public void addDate(Date date) {
		if (date == null)
			throw new IllegalArgumentException("Null is not allowed for the dates.");
		// Linear scan for the first date later than the new one, which keeps the array in
		// ascending order. Example: times [10,20,30] plus 25 stops at index 2 and gives
		// [10,20,25,30]. An empty array inserts at 0.
		int index = 0;
		while (index < dates.length) {
			long d1 = dates[index].getTime();
			long d2 = date.getTime();
			int result;
			if (d1 < d2)
				result = -1;
			else if (d1 == d2)
				result = 0;
			else
				result = 1;
			// Duplicates are detected by equal millisecond values.
			if (result == 0)
				throw new IllegalArgumentException(
						"This date already was added to the date list.");
			if (result > 0)
				break;
			index++;
		}
		Date[] tmp = new Date[dates.length + 1];
		System.arraycopy(dates, 0, tmp, 0, index);
		System.arraycopy(dates, index, tmp, index + 1, dates.length - index);
		tmp[index] = date;
		dates = tmp;
		scale = null;
		updateIndexRange();
		fireMappingChanged();
	}

	/**
	 * Changes visible range to specified.
	 * 
	 * @param startTime
	 *            starting minimum time
	 * @param endTime
	 *            maximum time
	 * @see #getViewRange()
	 */
	public void setVisibleRange(Date startTime, Date endTime) {
		long minTime = dates[0].getTime(), maxTime = dates[dates.length - 1]
				.getTime();
		// Both bounds are clamped into the span of the first and last date. A window that
		// collapses after clamping is rejected, including one lying wholly before or wholly after
		// the data.
		long sTime = Math.max(Math.min(startTime.getTime(), maxTime), minTime), eTime = Math
				.min(Math.max(endTime.getTime(), minTime), maxTime);
		if (sTime == eTime)
			throw new IllegalArgumentException(
					"Visible range must be greater than 0 miliseconds");
		// indexOf returns the first date at or after the given time. If eTime falls between two
		// dates, the later one becomes lastIndex.
		firstIndex = indexOf(dates, sTime);
		lastIndex = Math.max(0, indexOf(dates, eTime));
		startOffset = endOffset = 0;
		// The range covers whole slots. Example: 10 dates with indices 2..5 give [0.2, 0.6].
		double minRange = (double) firstIndex / (double) dates.length;
		double maxRange = ((double) lastIndex + 1d) / (double) dates.length;

		viewRange.setRange(minRange, maxRange);

		scale = null;
	}

	/**
	 * Converts the fractional range into slot units, where date i occupies [i, i+1). Visible dates
	 * are those whose slot centre lies inside. Example: 10 dates with range [0.25,0.75] give min
	 * 2.5 and max 7.5, so firstIndex is ceil(2.0)=2 and lastIndex is floor(7.0)=7.
	 */
	private void updateIndexRange() {
		double min = dates.length * viewRange.getMinimum();
		double max = dates.length * viewRange.getMaximum();
		int newFirstIndex = (int) Math.ceil(min - 0.5);
		int newLastIndex = (int) Math.floor(max - 0.5);
		if (firstIndex != newFirstIndex || lastIndex != newLastIndex)
			scale = null;
		firstIndex = newFirstIndex;
		lastIndex = newLastIndex;
		// Offsets are measured as fractions of the visible width. With the numbers above,
		// startOffset is (2-2.5)/5 = -0.1 and endOffset is 0.1.
		startOffset = (firstIndex - min) / (max - min);
		endOffset = (max - lastIndex) / (max - min);
	}

	/**
	 * Maps Date object to coordinate axis.
	 * 
	 * @param element
	 *            the Date to map.
	 * @return position on the coordinate axis.
	 */
	public double map(Object element) {
		// Requires an exact millisecond match. A time after the last date makes indexOf throw, and
		// a time between two dates fails the equality check.
		long time = ((Date) element).getTime();
		int index = indexOf(dates, time);
		if (dates[index].getTime() != time)
			throw new IllegalArgumentException("Can't map this time: " + element);
		return map(index);
	}

	protected double map(int keyIndex) {
		if (dates.length == 0)
			throw new IllegalArgumentException(
					"0 dates are register in the mapper. "
							+ "Can't perform mapping.");
		if (keyIndex < 0 || keyIndex >= dates.length)
			throw new IllegalArgumentException(
					"Index of the dates list element should be between 0 and max index of the list.");
		// Scales the whole list by the zoom factor and shifts it so the range minimum lands at 0.
		// Each date sits at its slot centre. Example: 4 dates with range [0.5,1] give visibleWidth
		// 2 and elementWidth 0.5, so index 2 maps to 1.0+0.25-1.0 = 0.25. Dates outside the window
		// map outside [0,1].
		double visibleWidth = 1d / (viewRange.getMaximum() - viewRange.getMinimum());
		double elementWidth = visibleWidth / dates.length;
		double elementOffset = elementWidth / 2;
		return elementWidth * keyIndex + elementOffset
				- viewRange.getMinimum() * visibleWidth;
	}

	/**
	 * Maps position from the coordinate axis to Date object.
	 * 
	 * @param position
	 *            position on the coordinate axis.
	 * @return Date object corresponding to specified <code>position</code>.
	 */
	@Override
	public Object mapBack(double position) {
		if (Double.isNaN(position) || Double.isInfinite(position) || position < 0 || position > 1)
			throw new IllegalArgumentException(
					"Position on the coordinate axis should be from range [0..1].");
		double visibleWidth = 1d / (viewRange.getMaximum() - viewRange.getMinimum());
		double elementWidth = visibleWidth / dates.length;
		double elementOffset = elementWidth / 2;
		// Inverts map(int) and rounds to the nearest slot. The cap is needed at the right edge.
		// Example: 4 dates on the full range, position 1 gives 3.5, which rounds to 4 and is
		// capped to 3. Position 0 gives -0.5, which rounds to 0.
		int index = (int) Math.min(Math.round((position + viewRange.getMinimum()
				* visibleWidth - elementOffset)
				/ elementWidth), dates.length - 1);
		return dates[index];
	}

	public int getElementCount() {
		return dates.length;
	}

	public String formatKey(Object key) {
		// Falls back to the platform's default date-time format when no custom format has been
		// set.
		DateFormat format = defaultFormat != null ? defaultFormat : DateFormat.getDateTimeInstance();
		return format.format((Date) key);
	}

	/**
	 * Shared by every date scale. Marks, when present, are absolute indices into dates. Without
	 * marks, each visible date is a mark and mark numbers count from firstIndex.
	 */
	abstract class DateScale implements AxisScale, Serializable {
		private Integer[] marks;
		protected AxisScale subScale;
		protected boolean customFormat = false;
		protected DateFormat format;
		protected Locale locale = Locale.getDefault();

		public DateScale() {
			marks = null;
		}

		protected void setMarks(Integer[] marks) {
			this.marks = marks;
		}

		public double mapMark(int mark) {
			if (marks != null && marks.length > mark)
				return DateListAxisMapper.this.map(marks[mark].intValue());
			else
				return DateListAxisMapper.this.map(dates[mark + firstIndex]);
		}

		/**
		 * With marks, the position is normalised between the first and last mark, then shifted by
		 * half a step before truncation. Example: marks at 0.1, 0.5 and 0.9 with position 0.5 give
		 * (0.5+1/6)*2 = 1.33, which is mark 1. The result is always clamped to a valid mark.
		 */
		public int findNearestMark(double position) {
			if (marks != null && marks.length > 0) {
				double visibleWidth = mapMark(marks.length - 1) - mapMark(0);
				double elementOffset = 0.5 / marks.length;
				double pos = (position - mapMark(0)) / visibleWidth;
				int index = (int) ((pos + elementOffset) * (marks.length - 1));
				return Math.min(marks.length - 1, Math.max(0, index));
			} else {
				int labelCount = lastIndex - firstIndex;
				double x1 = startOffset;
				double x2 = 1 - startOffset - endOffset;
				double elementOffset = 0.5 / labelCount;
				double pos = (position - x1) / x2;
				int index = (int) ((pos + elementOffset) * labelCount);
				return Math.min(labelCount, Math.max(0, index));
			}
		}

		public int getMarkCount() {
			if (marks != null)
				return marks.length;
			else
				return (lastIndex - firstIndex) + 1;
		}

		public String getLabelAt(int index) {
			// The format is rebuilt on every call from its pattern and the current locale. Its
			// time zone is copied over, but other settings of the old instance are not.
			if (format instanceof SimpleDateFormat) {
					TimeZone timeZone = format.getTimeZone();
					format = new SimpleDateFormat(
							((SimpleDateFormat) format).toPattern(), locale);
					format.setTimeZone(timeZone);
			}
			if (marks != null && marks[index] != null)
				return format.format(dates[marks[index]]);
			else {
				// Without marks, index counts from the first visible date. With marks, it picks
				// the stored absolute index.
				calendar.setTime(dates[index + firstIndex]);
				return format.format(dates[index + firstIndex]);
			}
		}

		public void setLocale(Locale aLocale) {
			this.locale = aLocale;
		}

		public Locale getLocale() {
			return locale;
		}

		public boolean isCustomFormat() {
			return customFormat;
		}

		@Override
		public double[] mapMarkTicks(int mark) {
			return new double[] { mapMark(mark) };
		}
	}

	/**
	 * One scale level for a single calendar field. The constructor computes its marks from the
	 * visible window as it is at construction time.
	 */
	class DefaultDateScale extends DateScale {
		private static final long serialVersionUID = 7614893251968217491L;
		private int scaleUnits;

		public DefaultDateScale(final int scaleUnits) {
			this.scaleUnits = scaleUnits;
			if (customFormats.get(scaleUnits) != null) {
				customFormat = true;
				this.format = customFormats.get(scaleUnits);
			} else
				this.format = defaultFormats.get(scaleUnits);
			// When all ticks are shown at the finest level, marks stay null, so every visible date
			// becomes a mark.
			if (showAllTicks && finestScaleUnits == scaleUnits)
				return;
			ArrayList<Integer> marks = new ArrayList<Integer>();
			// Starting from the date just before the window means the first visible date gets no
			// mark if it shares the field value. Example: MONTH values 0,0,1,1,2 across the window
			// with no earlier date give marks at indices 0, 2 and 4. Only the field value is
			// compared, not the whole date.
			int previousUnitValue = -1;
			if (firstIndex > 0) { // unit value of the date just before the visible range
				calendar.setTime(dates[firstIndex - 1]);
				previousUnitValue = calendar.get(scaleUnits);
			}
			for (int i = firstIndex; i <= lastIndex; i++) {
				// This reuses the mapper's shared calendar, so its time is left at the last
				// visible date.
				calendar.setTime(dates[i]);
				int unitValue = calendar.get(scaleUnits);
				if (unitValue != previousUnitValue) {
					marks.add(Integer.valueOf(i));
					previousUnitValue = unitValue;
				}
			}
			super.setMarks(marks.toArray(new Integer[marks.size()]));
		}

		/**
		 * Built once and cached. Returns null at the finest units. The child is created from the
		 * window current at that moment.
		 */
		public AxisScale getSubScale() {
			if (subScale == null) {
				if(finestScaleUnits == scaleUnits){
					return null;
				}
				subScale = createScale(scaleUnits);
			}
			return subScale;
		}

		@Override
		public String getLabelAt(int index, Locale locale) {
			super.locale = locale;
			// The first call without a custom format switches to the default pattern in the given
			// locale and marks the format as custom, so later calls skip this branch.
			if(!customFormat || format == null){
				this.format = new SimpleDateFormat(defaultFormats.get(scaleUnits).toPattern(),locale);
				customFormat = true;
				return getLabelAt(index);
			}
			return getLabelAt(index);
		}

	}

	/**
	 * Resets the cached scale so the next getScale applies the new setting.
	 */
	public void showAllTicks(boolean enabled) {
		showAllTicks = enabled;
		scale = null;
	}

	public AxisScale getScale() {
		if (scale == null)
			scale = new DefaultDateScale(startingScaleUnits);
		return scale;
	}

	/**
	 * Binary search for the lowest index whose time is at or after the target, assuming ascending
	 * order. Example: [10,20,30] with target 25 narrows to index 2 and returns it. With target 35
	 * it ends on 30 and throws. An empty array fails when reading dates[0].
	 */
	private static int indexOf(Date[] dates, long time) {
		int index1 = 0, index2 = dates.length - 1;
		while (index1 < index2) {
			int index = (index1 + index2) / 2;
			long time1 = dates[index].getTime();
			int cmp;
			if (time < time1)
				cmp = -1;
			else if (time == time1)
				cmp = 0;
			else
				cmp = 1;
			if (cmp > 0) {
				index1 = index + 1;
			} else {
				index2 = index;
			}
		}
		long time1 = dates[index1].getTime();
		int res = 0;
		if (time1 < time)
			res = -1;
		else if (time1 == time)
			res = 0;
		else
			res = 1;
		if (res < 0)
			throw new IllegalArgumentException(
					"Can't find specified date. It is not in the mapper list.");
		else
			return index1;
	}

	/**
	 * @return the added dates.
	 */
	public Date[] getDates() {
		// Returns the mapper's own array, not a copy.
		return dates;
	}

	class RangeListener implements AxisMapperRangeListener, Serializable {

		private static final long serialVersionUID = -5052370480838247519L;

		/**
		 * Notifies listeners during adjustment without recomputing the indices. The recomputation
		 * happens in rangeChanged.
		 */
		public void rangeAdjusting(AxisMapperRange range) {
			fireMappingChanged();
		}

		public void rangeShifted(AxisMapperRange range) {
			rangeChanged(range);
		}

		/**
		 * Indices are always refreshed, but listeners are notified only once adjustment has
		 * finished.
		 */
		public void rangeChanged(AxisMapperRange range) {
			updateIndexRange();
			if (!range.isAdjusting()) {
				fireMappingChanged();
			}
		}
	}

	@Override
	public Object[] getRegisteredKeys() {
		return dates;
	}

	/**
	 * Counts every registered date, not only the visible ones.
	 */
	@Override
	public int getLabelCount() {
		return dates.length;
	}

	/**
	 * Builds nine formats in a fixed order from years down to milliseconds, each preferring a
	 * custom format. WEEK_OF_MONTH always uses its default, because setDateFormat rejects that
	 * unit.
	 */
	protected Format[] getFormats() {
		ArrayList<Format> formatsList = new ArrayList<Format>();

		Format format = customFormats.get(Calendar.YEAR);
		if (format == null) {
			format = defaultFormats.get(Calendar.YEAR);
		}
		formatsList.add(format);

		format = customFormats.get(Calendar.MONTH);
		if (format == null) {
			format = defaultFormats.get(Calendar.MONTH);
		}
		formatsList.add(format);

		format = customFormats.get(Calendar.DATE);
		if (format == null) {
			format = defaultFormats.get(Calendar.DATE);
		}
		formatsList.add(format);

		format = customFormats.get(Calendar.WEEK_OF_MONTH);
		if (format == null) {
			format = defaultFormats.get(Calendar.WEEK_OF_MONTH);
		}
		formatsList.add(format);

		format = customFormats.get(Calendar.HOUR);
		if (format == null) {
			format = defaultFormats.get(Calendar.HOUR);
		}
		formatsList.add(format);

		format = customFormats.get(Calendar.HOUR_OF_DAY);
		if (format == null) {
			format = defaultFormats.get(Calendar.HOUR_OF_DAY);
		}
		formatsList.add(format);

		format = customFormats.get(Calendar.MINUTE);
		if (format == null) {
			format = defaultFormats.get(Calendar.MINUTE);
		}
		formatsList.add(format);

		format = customFormats.get(Calendar.SECOND);
		if (format == null) {
			format = defaultFormats.get(Calendar.SECOND);
		}
		formatsList.add(format);

		format = customFormats.get(Calendar.MILLISECOND);
		if (format == null) {
			format = defaultFormats.get(Calendar.MILLISECOND);
		}
		formatsList.add(format);

		return formatsList.toArray(new Format[formatsList.size()]);
	}

	@Override
	public double getPreferredHeight(AbstractGraphics canvas,
			AbstractTextPainter painter) {
		// Only the first registered date is measured, in each of the nine formats, and the tallest
		// result wins. An empty list gives 0.
		final Object[] keys = this.getRegisteredKeys();
		if (keys != null && keys.length > 0) {
			final Object key = keys[0];
			final Format[] formats = getFormats();
			double result = 0;
			for (Format format : formats) {
				result = Math.max(getTextHeigh(canvas, painter, key, format),
						result);
			}
			return result;
		}
		return 0;
	}

	@Override
	public double getPreferredWidth(AbstractGraphics canvas,
			AbstractTextPainter painter) {
		// Same approach as the height, taking the widest text of the first date over all formats.
		final Object[] keys = this.getRegisteredKeys();
		if (keys != null && keys.length > 0) {
			final Object key = keys[0];
			final Format[] formats = getFormats();
			double result = 0;
			for (Format format : formats) {
				result = Math.max(getTextWidth(canvas, painter, key, format),
						result);
			}
			return result;
		}
		return 0;
	}
}
