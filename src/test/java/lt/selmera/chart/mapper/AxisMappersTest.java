/*
 * Tests that each axis mapper turns a value into a fraction of the axis and back, and that its
 * scale gives marks, sub marks and labels. Numeric, logarithmic, date, date-list, label and
 * grouped-label mappers are each checked on small known ranges, and the inverter is checked
 * against the label mappers. The labels helper reads every mark label in a fixed locale. The year
 * helper builds a two-level label tree that two tests share.
 */
package lt.selmera.chart.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Job 18: each axis mapper maps values to [0..1] and back, and gives a scale with labels. */
public class AxisMappersTest {

    /**
     * One day in milliseconds is 86,400,000. The 24L literal keeps the product in long, so
     * multiples such as 10 * DAY cannot overflow int.
     */
    static final long DAY = 24L * 3600 * 1000;

    /**
     * Reads marks 0 to getMarkCount() - 1 in US locale, so numeric labels do not depend on the
     * machine's locale.
     */
    static List<String> labels(AxisScale scale) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < scale.getMarkCount(); i++) {
            list.add(scale.getLabelAt(i, Locale.US));
        }
        return list;
    }

    @Test
    void mathMapperMapsLinearlyAndLabelsItsSteps() {
        MathAxisMapper m = new MathAxisMapper(0, 10);
        // On 0..10 the value 2.5 maps to 2.5 / 10 = 0.25, and 0.75 maps back to 7.5.
        assertEquals(0.25, m.map(2.5), 1e-9);
        assertEquals(7.5, ((Number) m.mapBack(0.75)).doubleValue(), 1e-9);
        List<String> l = labels(m.getScale());
        assertTrue(l.contains("0") && l.contains("10"), l.toString());
        // zooming to [2, 4] maps 3 to the middle
        m.setVisibleRange(2, 4);
        // The visible range 2..4 gives (3 - 2) / (4 - 2) = 0.5.
        assertEquals(0.5, m.map(3.0), 1e-9);
        // a value outside widens the range
        m = new MathAxisMapper(0, 10);
        // The exact new maximum is not checked. The test only requires that 20 now fits within 1
        // and that 10 moves below 0.9, e.g. 10 / 20 = 0.5 if the maximum becomes 20.
        m.updateRange(20);
        assertTrue(m.map(20.0) <= 1.0 && m.map(10.0) < 0.9);
    }

    @Test
    void logMapperMapsDecadesEvenly() {
        LogAxisMapper m = new LogAxisMapper(1, 100);
        // On 1..100, log10(10) / log10(100) = 1 / 2.
        assertEquals(0.5, m.map(10.0), 1e-9);
        // On 1..1e6, halfway on the log scale is 10^3 = 1000.
        assertEquals(1000.0, ((Number) new LogAxisMapper(1, 1e6).mapBack(0.5)).doubleValue(), 1e-6);
        // A logarithm with base 1 is undefined, so this base is rejected.
        assertThrows(IllegalArgumentException.class, () -> m.setBase(1));
        assertTrue(m.getScale().getMarkCount() >= 3);
    }

    @Test
    void dateMapperMapsTimeLinearly() {
        Date a = new Date(0), b = new Date(10 * DAY);
        DateAxisMapper m = new DateAxisMapper(a, b);
        // Day 3 of a ten-day span gives 0.3. The long comparison on the next line needs mapBack to
        // land on exactly 5 days.
        assertEquals(0.3, m.map(new Date(3 * DAY)), 1e-9);
        assertEquals(5 * DAY, ((Date) m.mapBack(0.5)).getTime());
        // Only Date values are accepted. An Integer is rejected.
        assertThrows(IllegalArgumentException.class, () -> m.map(5));
        assertTrue(m.getScale().getMarkCount() > 0);
    }

    @Test
    void logScaleSubMarksAndExponentLabelsBelowOne() {
        LogAxisMapper m = new LogAxisMapper(0.01, 100);
        // The first two sub marks of the lowest decade must sit where 0.02 and 0.03 map.
        assertEquals(m.map(0.02), m.getScale().getSubScale().mapMark(0), 1e-9);
        assertEquals(m.map(0.03), m.getScale().getSubScale().mapMark(1), 1e-9);
        assertEquals("1.0E-2", labels(m.getScale()).get(0));
        // a custom format with decimal numbers outlives the scale it was set on
        m.setCustomNumberFormat(new java.text.DecimalFormat("0.00", java.text.DecimalFormatSymbols.getInstance(Locale.US)));
        m.setNumberFormat(lt.selmera.chart.style.enums.AxisNumberFormat.DECIMAL);
        m.setBase(10);
        // getScale() is read after setBase, so the custom format must carry over to the scale
        // returned then.
        assertEquals("0.01", m.getScale().getLabelAt(0));
    }

    @Test
    void dateMapperMarksWeeksBefore2000() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so both dates fall at midnight in the default time zone.
        c.clear();
        c.set(1990, Calendar.JANUARY, 1);
        Date a = c.getTime();
        c.set(1990, Calendar.MARCH, 1);
        DateAxisMapper m = new DateAxisMapper(a, c.getTime());
        m.setStartingScaleUnits(Calendar.MONTH);
        m.setFinestScaleUnits(Calendar.WEEK_OF_MONTH);
        // Jan 1 to Mar 1 1990 spans 59 days, about 8.4 weeks, so week-level sub marks give at
        // least eight.
        assertTrue(m.getScale().getSubScale().getMarkCount() >= 8);
    }

    @Test
    void dateListMapperGivesEachDateAnEqualSlot() {
        Date[] dates = new Date[4];
        for (int i = 0; i < 4; i++) {
            dates[i] = new Date(i * 7 * DAY);
        }
        DateListAxisMapper m = new DateListAxisMapper(dates);
        // Four dates get slots 0.25 wide, and dates[2] sits at the centre of its slot: 2 * 0.25 +
        // 0.125 = 0.625.
        assertEquals(0.625, m.map(dates[2]), 1e-9);
        // every position inside a slot maps back to the date of that slot
        for (int i = 0; i < 4; i++) {
            assertEquals(dates[i], m.mapBack(i * 0.25 + 0.01));
            assertEquals(dates[i], m.mapBack(i * 0.25 + 0.24));
        }
        // Day 1 is not one of the listed dates, so it cannot be mapped.
        assertThrows(IllegalArgumentException.class, () -> m.map(new Date(DAY)));
    }

    @Test
    void dateListMapperKeepsAddedDatesInOrder() {
        Date[] dates = new Date[4];
        for (int i = 0; i < 4; i++) {
            dates[i] = new Date(i * 7 * DAY);
        }
        DateListAxisMapper m = new DateListAxisMapper(new Date[] {dates[0], dates[2], dates[3]});
        m.addDate(dates[1]);
        // The added date is placed between dates[0] and dates[2], at index 1, so its centre is
        // 0.25 + 0.125 = 0.375.
        assertEquals(0.375, m.map(dates[1]), 1e-9);
        // 0.6 lies in slot 2, which spans 0.5 to 0.75.
        assertEquals(dates[2], m.mapBack(0.6));
        assertEquals(DateFormat.getDateTimeInstance().format(dates[0]), m.formatKey(dates[0]));
        // the visible range starts at the requested date
        m.setVisibleRange(dates[2], dates[3]);
        // Two visible dates get slots 0.5 wide, so the first centre is 0.25.
        assertEquals(0.25, m.map(dates[2]), 1e-9);
        // a start between two dates begins the range at the later one
        m.setVisibleRange(new Date(dates[1].getTime() + DAY), dates[3]);
        assertEquals(0.25, m.map(dates[2]), 1e-9);
    }

    @Test
    void labelMapperAndInverter() {
        LabelAxisMapper m = new LabelAxisMapper(new Object[] {"a", "b", "c", "d"});
        // "b" is index 1 of four slots: 0.25 + 0.125 = 0.375.
        assertEquals(0.375, m.map("b"), 1e-9);
        assertEquals("c", m.mapBack(0.6));
        assertEquals(List.of("a", "b", "c", "d"), labels(m.getScale()));
        assertThrows(IllegalArgumentException.class, () -> m.map("x"));

        AxisMapperInverter inv = new AxisMapperInverter(m);
        // The inverter gives 1 - 0.375 = 0.625. Going back, 0.9 becomes 0.1, which is slot 0, "a".
        assertEquals(0.625, inv.map("b"), 1e-9);
        assertEquals("a", inv.mapBack(0.9));
        AxisScale s = inv.getScale();
        assertEquals(1 - m.getScale().mapMark(0), s.mapMark(0), 1e-9);
    }

    @Test
    void groupedLabelsMapperHasOneScalePerLevel() throws Exception {
        GroupedLabelsAxisMapper m = new GroupedLabelsAxisMapper(year());
        AxisScale top = m.getScale();
        assertEquals(List.of("2024"), labels(top));
        AxisScale quarters = top.getSubScale();
        assertEquals(List.of("Q1", "Q2"), labels(quarters));
        AxisScale months = quarters.getSubScale();
        assertEquals(List.of("Jan", "Feb", "Mar", "Apr", "May"), labels(months));
        // Q1 holds three of five months: its mark sits in the middle of them, its ticks at its ends
        assertEquals(0.3, quarters.mapMark(0), 1e-9);
        double[] ticks = quarters.mapMarkTicks(0);
        assertEquals(0.0, ticks[0], 1e-9);
        assertEquals(0.6, ticks[1], 1e-9);
        // Apr is the fourth of five months, each 0.2 wide: 3 * 0.2 + 0.1 = 0.7.
        assertEquals(0.7, m.map("Apr"), 1e-9);
    }

    @Test
    void groupedLabelsNearestMarkAndInvertedTicksFollowTheGroupWidths() throws Exception {
        AxisScale quarters = new GroupedLabelsAxisMapper(year()).getScale().getSubScale();
        // 0.5 lies inside Q1 (0..0.6)
        assertEquals(0, quarters.findNearestMark(0.5));
        double[] ticks = new AxisMapperInverter(new GroupedLabelsAxisMapper(year())).getScale().getSubScale().mapMarkTicks(0);
        assertEquals(2, ticks.length);
        assertEquals(1.0, ticks[0], 1e-9);
        // Inverting Q1's ticks 0 and 0.6 gives 1.0 and 0.4, kept in the same order, so the first
        // tick is now the larger one.
        assertEquals(0.4, ticks[1], 1e-9);
    }

    /** 2024 &gt; Q1 (Jan, Feb, Mar), Q2 (Apr, May). */
    public static LabelsGroup year() throws Exception {
        LabelsGroup q1 = new LabelsGroup("Q1");
        for (String s : new String[] {"Jan", "Feb", "Mar"}) {
            q1.add(new LabelsGroup(s));
        }
        LabelsGroup q2 = new LabelsGroup("Q2");
        for (String s : new String[] {"Apr", "May"}) {
            q2.add(new LabelsGroup(s));
        }
        LabelsGroup y = new LabelsGroup("2024");
        y.add(q1);
        y.add(q2);
        return y;
    }
}
