package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Axis mapper for dates.
 */
public class DateAxisMapper extends AnalogAxisMapper<DateAxisRange> {
	private static final long serialVersionUID = 1921478998828095710L;
	private final AxisMapperRangeListener rangeListener = new RangeListener();
	private AxisMapperRange viewRange;
	private boolean stepMode = false;
	private int stepUnits, stepIncrement;
	private int startingScaleUnits = Calendar.YEAR, finestScaleUnits = Calendar.DAY_OF_MONTH;
	private Hashtable<Integer, DateFormat> userDateFormats = new Hashtable<Integer, DateFormat>(),
	defaultDateFormats = new Hashtable<Integer, DateFormat>();
	private Calendar calendar;
	private DateFormat dateFormat;
	private AxisScale cachedScale;
	private DateAxisRange range, visibleRange;

	/**
	 * Creates the date axis mapper with default range of current time and next 24 hours.
	 */
	public DateAxisMapper() {
		this(new Date(), new Date((new Date()).getTime() + 24 * 60 * 60 * 1000),
				new SimpleAxisMapperRange());
	}

	/**
	 * Creates the date axis mapper with specified date range.
	 * 
	 * @param minimum
	 *            the minimum date in the range
	 * @param maximum
	 *            the maximum date in the range
	 */
	public DateAxisMapper(Date minimum, Date maximum) {
		this(minimum, maximum, new SimpleAxisMapperRange());
	}

	/**
	 * Creates new date axis mapper.
	 * 
	 * @param minimum
	 *            minimum date
	 * @param maximum
	 *            maximum date
	 * @param viewRange
	 *            range of the visible part
	 */
	public DateAxisMapper(Date minimum, Date maximum, AxisMapperRange viewRange) {
		initDefaultFormats();
		this.viewRange = viewRange;
		viewRange.addListener(rangeListener);

		calendar = Calendar.getInstance();
		dateFormat = DateFormat.getInstance();
		range = new DateAxisRange(minimum, maximum);
		visibleRange = new DateAxisRange(minimum, maximum);
		updateVisibleRange();
	}

	private void initDefaultFormats() {
		defaultDateFormats.put(100, new SimpleDateFormat("yyyy"));
		defaultDateFormats.put(200, new SimpleDateFormat("MMM"));
		defaultDateFormats.put(500, new SimpleDateFormat("dd"));
		defaultDateFormats.put(400, new SimpleDateFormat("W"));
		defaultDateFormats.put(1000, new SimpleDateFormat("H':00'"));
		defaultDateFormats.put(1100, new SimpleDateFormat("H':00'"));
		defaultDateFormats.put(12000, new SimpleDateFormat("HH:mm"));
		defaultDateFormats.put(13000, new SimpleDateFormat("ss"));
		defaultDateFormats.put(1200, new SimpleDateFormat("HH:mm"));
		defaultDateFormats.put(1300, new SimpleDateFormat("ss"));

		defaultDateFormats.put(1400, new SimpleDateFormat("SSS"));
		defaultDateFormats.put(14000, new SimpleDateFormat("SS"));
		defaultDateFormats.put(140000, new SimpleDateFormat("S"));
	}

	private DateScale createScale(int scaleUnits) {
		switch (scaleUnits) {
		case Calendar.MILLISECOND: // 14
			return new DefaultDateScale(Calendar.MILLISECOND, 10);
		case Calendar.SECOND: // 13
			return new DefaultDateScale(Calendar.MILLISECOND, 100);
		case Calendar.MINUTE: // 12
			return new DefaultDateScale(Calendar.SECOND, 10);
		case Calendar.HOUR_OF_DAY: // 11
		case Calendar.HOUR: // 10
			return new DefaultDateScale(Calendar.MINUTE, 10);
		case Calendar.DAY_OF_MONTH: // 5
			return new DefaultDateScale(Calendar.HOUR_OF_DAY, 1);
		case Calendar.WEEK_OF_MONTH: // 4
			return new DefaultDateScale(Calendar.DAY_OF_MONTH, 1);
		case Calendar.MONTH: // 2
			if (finestScaleUnits != Calendar.WEEK_OF_MONTH) {
				return new DefaultDateScale(Calendar.DAY_OF_MONTH, 1);
			}
			return new DefaultDateScale(Calendar.WEEK_OF_MONTH, 1);
		case Calendar.YEAR: // 1
			return new DefaultDateScale(Calendar.MONTH, 1);
		default:
			throw new IllegalArgumentException("Illegal date scale units");
		}
	}

	private void checkScaleUnits(int units) {
		switch (units) {
		case Calendar.MILLISECOND: // 14
			break;
		case Calendar.SECOND: // 13
			break;
		case Calendar.MINUTE: // 12
			break;
		case Calendar.HOUR_OF_DAY: // 11
			break;
		case Calendar.HOUR: // 10
			break;
		case Calendar.DAY_OF_MONTH: // 5
			break;
		case Calendar.WEEK_OF_MONTH: // 4
			break;
		case Calendar.MONTH: // 2
			break;
		case Calendar.YEAR: // 1
			break;
		default:
			throw new IllegalArgumentException("Illegal date scale units");
		}
	}

	/**
	 * Sets the time zone of the axis mapper.
	 * 
	 * @param timezone
	 *            the time zone
	 */
	public void setTimeZone(TimeZone timezone) {
		calendar.setTimeZone(timezone);
		if (dateFormat != null) {
			dateFormat.setTimeZone(timezone);
		}
		for (DateFormat userFormat : userDateFormats.values()) {
			userFormat.setTimeZone(timezone);
		}
		cachedScale = null;
	}

	/**
	 * Sets the calendar of the date axis.
	 * 
	 * @param calendar
	 *            the calendar for the date mapper
	 */
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	/**
	 * Sets the date format for the scale units.
	 * 
	 * @param dateFormat
	 *            the format for date labels
	 * @param formatUnits
	 *            the scale units like Calendar.YEAR or Calendar.WEEK_OF_MONTH
	 */
	public void setDateFormat(DateFormat dateFormat, int formatUnits) {
		checkScaleUnits(formatUnits);
		if (dateFormat != null) {
			userDateFormats.put(formatUnits, dateFormat);
			dateFormat.setTimeZone(calendar.getTimeZone());
			this.dateFormat = dateFormat;
		} else {
			userDateFormats.remove(formatUnits);
		}
	}

	/**
	 * Returns the calendar for the axis mapper.
	 * 
	 * @return the calendar for the axis mapper
	 */
	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * Returns the date format for scale units.
	 * 
	 * @param formatUnits
	 *            the scale units like Calendar.YEAR or Calendar.WEEK_OF_MONTH
	 * @return the date format for the specified scale
	 */
	public DateFormat getDateFormat(int formatUnits) {
		checkScaleUnits(formatUnits);
		if (userDateFormats.get(formatUnits) != null) {
			return userDateFormats.get(formatUnits);
		}
		return defaultDateFormats.get(formatUnits * 100);
	}

	/**
	 * Returns the visible range .
	 * 
	 * @return the range that is visible
	 */
	public AxisMapperRange getViewRange() {
		return viewRange;
	}

	/**
	 * Returns the visible range of the chart. If the chart is not scrolled and zoom all simply the
	 * mapper range.
	 * 
	 * @see #getRange()
	 * 
	 * @return the visible range of the axis
	 */
	@Override
	public DateAxisRange getVisibleRange() {
		return visibleRange;
	}

	@Override
	public DateAxisRange getRange() {
		return range;
	}

	/**
	 * Sets the range for the chart.
	 * 
	 * @param minimum
	 *            the minimum date
	 * @param maximum
	 *            the maximum date
	 */
	public void setDateRange(Date minimum, Date maximum) {
		if (maximum.getTime() <= minimum.getTime()) {
			throw new IllegalArgumentException("The start date must be earlier than end date.");
		}

		range.setRange(minimum, maximum);
		setVisibleRange(minimum, maximum);
		fireMappingChanged();
	}

	private void updateVisibleRange() {
		double minMark = viewRange.getMinimum().doubleValue();
		double range = viewRange.getMaximum().doubleValue() - minMark;
		long x1 = (long) (this.range.getLongMinimum() + this.range.getRange() * minMark);
		long x2 = x1 + (long) (this.range.getRange() * range);
		if (x1 < x2) {
			visibleRange.setRange(new Date(x1), new Date(x2));
		}
		cachedScale = null;
	}

	/**
	 * Sets the visible range of the mapper.
	 * 
	 * @param minimum
	 *            the start date of the visible range
	 * @param maximum
	 *            the end date of the visible range
	 */
	public void setVisibleRange(Date minimum, Date maximum) {
		visibleRange.setRange(minimum, maximum);
		double min = (minimum.getTime() - range.getLongMinimum()) / (double) range.getRange();
		double max = (maximum.getTime() - range.getLongMinimum()) / (double) range.getRange();
		viewRange.setRange(min, max);
		cachedScale = null;
	}

	/**
	 * Sets the finest scale units for the axis. Axis will not show submarks with finer scale units
	 * than this.
	 * 
	 * @param units
	 *            the finest scale units the axis shows
	 */
	public void setFinestScaleUnits(int units) {
		checkScaleUnits(units);
		finestScaleUnits = units;
		cachedScale = null;
	}

	/**
	 * Sets the starting scale units for the axis.
	 * 
	 * @param units
	 *            the starting scale units for the axis
	 */
	public void setStartingScaleUnits(int units) {
		checkScaleUnits(units);
		startingScaleUnits = units;
		cachedScale = null;
	}

	/**
	 * This method locks the scale by units and number of subunits.
	 * 
	 * @param units
	 *            the units for the mark scale
	 * @param subunits
	 *            the increment of the units in a mark step; negative values are treated as 0
	 */
	public void setStepScale(int units, int subunits) {
		if (subunits < 0) {
			subunits = 0;
		}
		checkScaleUnits(units);
		stepMode = true;
		stepIncrement = subunits;
		stepUnits = units;
	}

	/**
	 * Returns the finnest scale units for the axis. Axis will not show submarks with finer scale
	 * units than this.
	 * 
	 * @return the finest scale units the axis shows
	 */
	public int getFinestScaleUnits() {
		return finestScaleUnits;
	}

	/**
	 * Returns the starting scale units for the axis.
	 * 
	 * @return the starting scale units for the axis
	 */
	public int getStartingScaleUnits() {
		return startingScaleUnits;
	}

	public double map(Object value) {
		if (!(value instanceof Date)) {
			throw new IllegalArgumentException("The key must be Date object");
		}
		return (((Date) value).getTime() - visibleRange.getLongMinimum()) / (double) visibleRange.getRange();
	}

	@Override
	public Object mapBack(double coordinate) {
		if (Double.isNaN(coordinate) || Double.isInfinite(coordinate)) {
			throw new IllegalArgumentException(
					"Position on the coordinate axis should be from range [0..1].");
		}
		long mappedValue = (long) (coordinate * visibleRange.getRange()) + visibleRange.getLongMinimum();
		return new Date(mappedValue);
	}

	public AxisScale getScale() {
		if (finestScaleUnits < startingScaleUnits) {
			throw new IllegalArgumentException("Fine and start scales are chosen incorrectly.");
		}
		if (stepMode) {
			return new StepScale();
		}
		if (cachedScale == null) {
			cachedScale = new DefaultDateScale(startingScaleUnits);
		}
		return cachedScale;
	}

	public String formatKey(Object input) {
		return dateFormat.format((Date) input);
	}

	// binary search for the first date not earlier than the key, limited to the last index
	private static int findDateIndex(Date[] dates, long key) {
		int low = 0;
		int high = dates.length - 1;

		while (low < high) {
			int mid = (low + high) >> 1;
			long midVal = dates[mid].getTime();
			int cmp = (key < midVal ? -1 : (key == midVal ? 0 : 1));

			if (cmp > 0) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		return low;
	}

	@Override
	protected Format[] getFormats() {
		List<Format> formats = new ArrayList<Format>();
		DateFormat dateFormat;

		dateFormat = userDateFormats.get(Calendar.YEAR);
		if (dateFormat == null) {
			dateFormat = defaultDateFormats.get(Calendar.YEAR * 100);
		}
		formats.add(dateFormat);
		dateFormat = userDateFormats.get(Calendar.MONTH);
		if (dateFormat == null) {
			dateFormat = defaultDateFormats.get(Calendar.MONTH * 100);
		}
		formats.add(dateFormat);
		dateFormat = userDateFormats.get(Calendar.DAY_OF_MONTH);
		if (dateFormat == null) {
			dateFormat = defaultDateFormats.get(Calendar.DAY_OF_MONTH * 100);
		}
		formats.add(dateFormat);
		dateFormat = userDateFormats.get(Calendar.WEEK_OF_MONTH);
		if (dateFormat == null) {
			dateFormat = defaultDateFormats.get(Calendar.WEEK_OF_MONTH * 100);
		}
		formats.add(dateFormat);
		dateFormat = userDateFormats.get(Calendar.HOUR);
		if (dateFormat == null) {
			dateFormat = defaultDateFormats.get(Calendar.HOUR * 100);
		}
		formats.add(dateFormat);
		dateFormat = userDateFormats.get(Calendar.HOUR_OF_DAY);
		if (dateFormat == null) {
			dateFormat = defaultDateFormats.get(Calendar.HOUR_OF_DAY * 100);
		}
		formats.add(dateFormat);
		dateFormat = userDateFormats.get(Calendar.MINUTE);
		if (dateFormat == null) {
			dateFormat = defaultDateFormats.get(Calendar.MINUTE * 1000);
		}
		formats.add(dateFormat);
		dateFormat = userDateFormats.get(Calendar.SECOND);
		if (dateFormat == null) {
			dateFormat = defaultDateFormats.get(Calendar.SECOND * 1000);
		}
		formats.add(dateFormat);

		dateFormat = userDateFormats.get(Calendar.MINUTE);
		if (dateFormat == null) {
			dateFormat = defaultDateFormats.get(Calendar.MINUTE * 100);
		}
		formats.add(dateFormat);
		dateFormat = userDateFormats.get(Calendar.SECOND);
		if (dateFormat == null) {
			dateFormat = defaultDateFormats.get(Calendar.SECOND * 100);
		}
		formats.add(dateFormat);

		dateFormat = userDateFormats.get(Calendar.MILLISECOND);
		if (dateFormat == null) {
			formats.add(defaultDateFormats.get(Calendar.MILLISECOND * 100));
			formats.add(defaultDateFormats.get(Calendar.MILLISECOND * 1000));
			formats.add(defaultDateFormats.get(Calendar.MILLISECOND * 10000));
		} else {
			formats.add(dateFormat);
		}
		return formats.toArray(new Format[formats.size()]);
	}

	/**
	 * The scale class for the time axis.
	 */
	public abstract class DateScale extends AnalogAxisScale implements Cloneable {
		protected final Date[] dates;
		protected DateFormat scaleDateFormat;
		protected Locale locale = Locale.getDefault();
		private final Date lowerBound, upperBound;
		protected boolean dateFormatSetByUser = false;
		protected AxisScale subScale;

		public void setLocale(Locale locale) {
			if (locale == null) {
				throw new IllegalArgumentException("The locale can't be null");
			}
			this.locale = locale;
		}

		/**
		 * Returns the locale for the axis mapper
		 * 
		 * @return the current locale of the mapper
		 */
		public Locale getLocale() {
			return locale;
		}

		protected void setLabelFormat(DateFormat labelFormat) {
			scaleDateFormat = labelFormat;
			scaleDateFormat.setTimeZone(calendar.getTimeZone());
			if (labelFormat != null) {
				dateFormatSetByUser = true;
			} else {
				dateFormatSetByUser = false;
			}
		}

		protected void setDefaultLabelFormat(DateFormat labelFormat) {
			scaleDateFormat = labelFormat;
			scaleDateFormat.setTimeZone(calendar.getTimeZone());
		}

		protected DateScale(int scaleUnits, int subunits) {
			if (subunits == 0 || (subunits % 10 != 0 && subunits != 1)) {
				throw new IllegalArgumentException("Wrong increment number. 1, 10, 100 is allowed");
			}

			calendar.setTime(visibleRange.getMinimum());
			Calendar largeCalendar = Calendar.getInstance();
			largeCalendar.clear();
			largeCalendar.set(Calendar.MILLISECOND, 0);
			largeCalendar.set(Calendar.SECOND, 0);
			largeCalendar.set(Calendar.MINUTE, 0);
			largeCalendar.set(Calendar.HOUR_OF_DAY, 0);
			largeCalendar.set(Calendar.DAY_OF_MONTH, 1);
			largeCalendar.set(Calendar.MONTH, 0);
			largeCalendar.set(Calendar.YEAR, 2000);
			largeCalendar.setTimeZone(calendar.getTimeZone());
			switch (scaleUnits) {
			case Calendar.MILLISECOND:
				largeCalendar.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
			case Calendar.SECOND:
				largeCalendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
			case Calendar.MINUTE:
				largeCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
			case Calendar.HOUR_OF_DAY:
			case Calendar.HOUR:
				largeCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
			case Calendar.WEEK_OF_MONTH:
			case Calendar.DAY_OF_MONTH:
				largeCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
			case Calendar.MONTH:
				largeCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
			case Calendar.YEAR:
				largeCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
			}
			if (scaleUnits >= Calendar.HOUR) {
				// checking for day light savings
				if (largeCalendar.getTimeZone().inDaylightTime(visibleRange.getMinimum()) != largeCalendar
						.getTimeZone().inDaylightTime(largeCalendar.getTime())) {
					largeCalendar.setTimeInMillis(largeCalendar.getTimeInMillis()
							- largeCalendar.getTimeZone().getDSTSavings());
				}
			}
			if (scaleUnits == Calendar.WEEK_OF_MONTH) {
				advanceCalendar(largeCalendar, Calendar.DAY_OF_MONTH, -7 - (largeCalendar
						.get(Calendar.DAY_OF_WEEK) - largeCalendar.getFirstDayOfWeek()));
			}
			advanceCalendar(largeCalendar, scaleUnits, (-largeCalendar.get(scaleUnits) % subunits));

			List<Date> marks = new ArrayList<Date>();
			Date mark;
			do {
				// is increasing in chart countain all the marks it counts with increment, from
				// first to the last in direction of the axis and returns marks that lay inside
				// specified range of mapper
				mark = largeCalendar.getTime();
				advanceCalendar(largeCalendar, scaleUnits, subunits);
				if (mark.before(visibleRange.getMinimum())) {
					continue;
				}
				if (mark.after(visibleRange.getMaximum())) {
					break;
				}
				marks.add(mark);
			} while (true);

			dates = marks.toArray(new Date[marks.size()]);

			advanceCalendar(largeCalendar, scaleUnits, -subunits);
			upperBound = largeCalendar.getTime();
			if (dates.length != 0) {
				largeCalendar.setTime(dates[0]);
			}
			largeCalendar.add(scaleUnits, -subunits);
			lowerBound = largeCalendar.getTime();
		}

		private void advanceCalendar(Calendar calendar, int scaleUnits, int incrementAmount) {
			if (incrementAmount > 0) {
				for (int i = 0; i < incrementAmount; i++) {
					calendar.add(scaleUnits, 1);
				}
			} else {
				calendar.add(scaleUnits, incrementAmount);
			}
		}

		protected String getLabelFor(Date markDate) {
			if (scaleDateFormat instanceof SimpleDateFormat) {
				TimeZone tz = scaleDateFormat.getTimeZone();
				scaleDateFormat = new SimpleDateFormat(((SimpleDateFormat) scaleDateFormat).toPattern(),
						locale);
				scaleDateFormat.setTimeZone(tz);
			}
			return scaleDateFormat.format(markDate);
		}

		public String getLabelAt(int index) {
			if (index == -1) {
				return getLabelFor(lowerBound);
			}
			if (index == dates.length) {
				return getLabelFor(upperBound);
			}
			return getLabelFor(dates[index]);
		}

		public double mapMark(int index) {
			long time;
			if (index == -1) {
				time = lowerBound.getTime();
				return (time - visibleRange.getLongMinimum()) / (double) visibleRange.getRange();
			}
			if (index == dates.length) {
				time = upperBound.getTime();
			} else {
				time = dates[index].getTime();
			}
			return (time - visibleRange.getLongMinimum()) / (double) visibleRange.getRange();
		}

		public int findNearestMark(double coordinate) {
			if (Double.isNaN(coordinate) || Double.isInfinite(coordinate) || coordinate < 0 || coordinate > 1) {
				throw new IllegalArgumentException("Argument should be from range [0..1]");
			}
			long val = visibleRange.getLongMinimum() + (long) (coordinate * visibleRange.getRange());
			int x = findDateIndex(dates, val);
			if (x > 0) {
				if (val - dates[x - 1].getTime() < dates[x].getTime() - val) {
					x--;
				}
			}
			return x;
		}

		public int getMarkCount() {
			return dates.length;
		}

		public AxisScale getSubScale() {
			return null;
		}

		public String getLabelAt(int mark, Locale locale) {
			this.locale = locale;
			return getLabelAt(mark);
		}

		public double[] mapMarkTicks(int mark) {
			return new double[] { mapMark(mark) };
		}
	}

	protected class StepScale extends DateScale {
		private static final long serialVersionUID = -6702126745356001761L;

		protected StepScale() {
			super(stepUnits, stepIncrement);
			if (userDateFormats.get(stepUnits) != null) {
				setLabelFormat(userDateFormats.get(stepUnits));
			} else {
				setLabelFormat(defaultDateFormats.get(stepUnits * 100));
			}
		}

		@Override
		public AxisScale getSubScale() {
			return null;
		}
	}

	protected class DefaultDateScale extends DateScale {
		private static final long serialVersionUID = -7167888126633544357L;
		private int scaleUnits;
		private int increment;

		protected DefaultDateScale(int scaleUnits) {
			this(scaleUnits, 1);
		}

		protected DefaultDateScale(int scaleUnits, int increment) {
			super(scaleUnits, increment);
			this.scaleUnits = scaleUnits;
			this.increment = increment;
			if (userDateFormats.get(scaleUnits) != null) {
				setLabelFormat(userDateFormats.get(scaleUnits));
			} else {
				setDefaultLabelFormat(defaultDateFormats.get(scaleUnits * 100 * increment));
			}
		}

		@Override
		public AxisScale getSubScale() {
			if (subScale == null) {
				if (finestScaleUnits != scaleUnits) {
					if (increment / 10 > 0) {
						subScale = (DefaultDateScale) clone();
					} else {
						subScale = createScale(scaleUnits);
					}
				}
			}
			return subScale;
		}

		@Override
		protected Object clone() {
			if (increment < 10) {
				throw new IllegalArgumentException(
						"Can't clone with increment <10. Used for to get finer scales.");
			}
			return new DefaultDateScale(scaleUnits, increment / 10);
		}

		@Override
		protected String getLabelFor(Date markDate) {
			if (scaleUnits == Calendar.WEEK_OF_MONTH) {
				calendar.setTime(markDate);
				return Integer.toString(calendar.get(Calendar.WEEK_OF_MONTH));
			}
			return super.getLabelFor(markDate);
		}
	}

	private class RangeListener implements AxisMapperRangeListener, Serializable {
		private static final long serialVersionUID = -1597770529414945137L;

		public void rangeAdjusting(AxisMapperRange range) {
			DateAxisMapper.this.fireMappingChanged();
		}

		public void rangeShifted(AxisMapperRange range) {
			rangeChanged(range);
		}

		public void rangeChanged(AxisMapperRange range) {
			DateAxisMapper.this.updateVisibleRange();
			if (!range.isAdjusting()) {
				DateAxisMapper.this.fireMappingChanged();
			}
		}
	}

}
