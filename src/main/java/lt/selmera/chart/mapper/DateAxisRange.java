/*
 * Holds a date interval whose maximum is strictly later than its minimum, and caches its length in
 * milliseconds for callers that divide by it. Constructors and updateRange all funnel through
 * setRange(Date, Date), so the ordering check applies to every change.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;
import java.util.Date;

/**
 * This class represents range of values with a minimum and maximum.
 */
public final class DateAxisRange implements Range<Date>, Serializable {
	private static final long serialVersionUID = -6408595116326911614L;
	private Date min, max;
	private long range;

	public DateAxisRange(Date min, Date max) {
		setRange(min, max);
	}

	public DateAxisRange(Range<Date> range) {
		setRange(range);
	}

	public void setRange(Range<Date> range) {
		setRange(range.getMinimum(), range.getMaximum());
	}

	/**
	 * Rejecting equal or reversed bounds keeps range above zero; for example, min 1000 and max
	 * 4000 give 3000.
	 */
	public void setRange(Date min, Date max) {
		if (min.getTime() == max.getTime()) {
			throw new IllegalArgumentException("Min and max must be different");
		}
		if (min.getTime() > max.getTime()) {
			throw new IllegalArgumentException("Min must be before the max ");
		}
		this.min = min;
		this.max = max;
		range = max.getTime() - min.getTime();
	}

	/**
	 * Widens the interval just enough to include the date; a date already inside leaves it
	 * unchanged.
	 */
	public void updateRange(Date anotherRangeItem) {
		setRange(new Date(Math.min(min.getTime(), anotherRangeItem.getTime())),
				new Date(Math.max(max.getTime(), anotherRangeItem.getTime())));
	}

	public final long getRange() {
		return range;
	}

	public final Date getMinimum() {
		return min;
	}

	public final Date getMaximum() {
		return max;
	}

	public final long getLongMinimum() {
		return min.getTime();
	}

	public final long getLongMaximum() {
		return max.getTime();
	}

	/**
	 * Both ends are excluded, so the minimum or maximum itself returns false.
	 */
	public final boolean inRange(Date value) {
		return value.after(min) && value.before(max);
	}

	@Override
	public String toString() {
		return "DateAxisRange[" + getMinimum() + ", " + getMaximum() + ']';
	}
}
