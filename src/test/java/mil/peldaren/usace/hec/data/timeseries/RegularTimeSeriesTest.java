/*
 * Checks each route through TimeSeriesBuilder and the changes made after a build, starting from T0
 * at 00:15 UTC. Listed times get their gaps filled, a single start time is stepped by the
 * interval, a window pads both ends, and target units convert everything except missing values.
 * fillTails and removeRejectedAndMissingValues are run on series that were already built, and
 * serialization is checked with a round trip. Each helper call makes a fresh identifier, because a
 * build can change an undefined interval offset on the identifier it is given. The later tests
 * cover the rejections made by the builder and calendar stepping across daylight saving time and
 * months.
 */
package mil.peldaren.usace.hec.data.timeseries;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.Interval;
import mil.peldaren.usace.hec.metadata.IntervalOffset;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.constants.NumericalConstants;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;
import org.junit.jupiter.api.Test;

class RegularTimeSeriesTest {

    /**
     * Must equal the missing marker in AbstractTimeSeries exactly, because most of the array
     * checks here compare doubles without a tolerance.
     */
    private static final double MISSING = -3.4028234663852886E38;
    private static final Interval HOURLY = new Interval("1Hour", 1, ChronoUnit.HOURS);
    private static final Interval DAILY = new Interval("1Day", 1, ChronoUnit.DAYS);
    private static final ZoneId UTC = ZoneId.of("UTC");
    /**
     * Fifteen minutes past the hour, so any series starting at T0 with an undefined offset gets
     * the offset PT15M.
     */
    private static final Instant T0 = Instant.parse("2026-01-01T00:15:00Z");

    /**
     * Epoch milliseconds n hours from T0; a negative n gives times before T0, as the fillTails
     * windows use.
     */
    private static long hour(int hours) {
        return T0.plus(hours, ChronoUnit.HOURS).toEpochMilli();
    }

    private static TimeSeriesBuilder builder(TimeSeriesIdentifier identifier, long... times) {
        return new TimeSeriesBuilder().withTimeSeriesIdentifier(identifier).withTimes(times);
    }

    private static TimeSeriesBuilder hourly(long... times) {
        // The identifier has no units and an undefined offset in UTC, so building from it only
        // places times and never converts values.
        return builder(new TimeSeriesIdentifier("Creek.Flow", HOURLY, IntervalOffset.UNDEFINED, UTC, null), times);
    }

    private static int[] codes(RegularTimeSeries series) {
        // Fails the test if the series has no quality.
        Quality quality = series.getQuality().orElseThrow();
        return IntStream.range(0, quality.getSize()).map(quality::getIntegerAt).toArray();
    }

    // the jobs

    @Test
    void buildFromTimesFillsTheGapOnTheFirstTimesOffset() throws Exception {
        // There is no value at hour 2, so the expected result holds a missing value in that slot
        // between 2 and 4.
        RegularTimeSeries series = hourly(hour(0), hour(1), hour(3)).withValues(new double[] {1, 2, 4}).build();

        assertArrayEquals(new double[] {1, 2, MISSING, 4}, series.getValues());
        long[] times = {hour(0), hour(1), hour(2), hour(3)};
        assertArrayEquals(times, series.getTimes());
        assertEquals(Arrays.stream(times).mapToObj(Instant::ofEpochMilli).toList(), List.copyOf(series.getInstants()));
        assertEquals(T0, series.getStartTime().toInstant());
        assertEquals(Instant.ofEpochMilli(hour(3)), series.getEndTime().toInstant());
        // 00:15 minus the 00:00 start of its interval gives PT15M.
        assertEquals("PT15M", series.getTimeSeriesIdentifier().getIntervalOffset().toString());
    }

    @Test
    void buildFromStartTimeStepsByTheInterval() throws Exception {
        RegularTimeSeries series = hourly(hour(0)).withValues(new double[] {1, 2, 3}).build();
        assertArrayEquals(new long[] {hour(0), hour(1), hour(2)}, series.getTimes());

        // A defined zero offset puts interval times on the hour, so a start at 00:15 cannot be
        // placed and the build must throw.
        TimeSeriesBuilder offTheOffset = builder(new TimeSeriesIdentifier("Creek.Flow", HOURLY,
                new IntervalOffset(Duration.ZERO), UTC, null), hour(0)).withValues(new double[] {1, 2});
        assertThrows(DataSetTimeSeriesIllegalArgumentException.class, offTheOffset::build);
    }

    @Test
    void buildWithinATimeWindowFillsBothEnds() throws Exception {
        // The window from 00:05 to 04:25 snaps inward to the times 00:15 and 04:15, giving five
        // slots: one missing slot before the data and two after it.
        RegularTimeSeries series = hourly(hour(1), hour(2)).withValues(new double[] {1, 2})
                .withQuality(new Quality(new int[] {3, 3}))
                .withStartTime(T0.minus(10, ChronoUnit.MINUTES))
                .withEndTime(Instant.ofEpochMilli(hour(4)).plus(10, ChronoUnit.MINUTES)).build();
        assertArrayEquals(new double[] {MISSING, 1, 2, MISSING, MISSING}, series.getValues());
        // Padded slots get the empty quality code 0, while the given codes keep their places.
        assertArrayEquals(new int[] {0, 3, 3, 0, 0}, codes(series));
        assertEquals(T0, series.getStartTime().toInstant());

        // The times start at hour 0 but the window starts at hour 2, and the build must reject
        // that rather than trim the times.
        TimeSeriesBuilder twoTimesBefore = hourly(hour(0), hour(1), hour(2), hour(3)).withValues(new double[4])
                .withStartTime(Instant.ofEpochMilli(hour(2))).withEndTime(Instant.ofEpochMilli(hour(5)));
        assertThrows(DataSetTimeSeriesIllegalArgumentException.class, twoTimesBefore::build);
    }

    @Test
    void buildWithUnitsConvertsAllButMissingValues() throws Exception {
        Units cfs = new Units("cfs", "m3/s", 0.028316846592);
        TimeSeriesIdentifier identifier = new TimeSeriesIdentifier("Creek.Flow", HOURLY, IntervalOffset.UNDEFINED, UTC, cfs);
        RegularTimeSeries series = builder(identifier, hour(0), hour(2)).withValues(new double[] {100, 200})
                .withUnits(new Units("cms", "m3/s", 1)).build();
        // 100 × 0.028316846592 = 2.8316846592 and 200 gives 5.6633693184; the filled gap at hour 1
        // stays at the marker, and the tolerance absorbs floating-point rounding.
        assertArrayEquals(new double[] {2.8316846592, MISSING, 5.6633693184}, series.getValues(), 1e-9);

        TimeSeriesBuilder feet = builder(identifier, hour(0)).withValues(new double[] {1, 2})
                .withUnits(new Units("ft", "m", 0.3048));
        // The base m of ft differs from the base m3/s of cfs, so changeUnits throws.
        assertThrows(DataSetTimeSeriesDeriveException.class, feet::build);
    }

    @Test
    void fillTailsExtendsTheSeriesToTheTemplate() throws Exception {
        RegularTimeSeries series = hourly(hour(0), hour(1)).withValues(new double[] {1, 2})
                .withQuality(new Quality(new int[] {3, 17})).build();
        series.fillTails(new TimeSeriesTemplate(series.getTimeSeriesIdentifier(), hour(-2), hour(3)));

        // Six hourly slots from hour −2 to hour 3, with the data in the middle two.
        assertArrayEquals(new double[] {MISSING, MISSING, 1, 2, MISSING, MISSING}, series.getValues());
        assertArrayEquals(new int[] {0, 0, 3, 17, 0, 0}, codes(series));
        assertArrayEquals(IntStream.rangeClosed(-2, 3).mapToLong(RegularTimeSeriesTest::hour).toArray(), series.getTimes());
        assertEquals(Instant.ofEpochMilli(hour(3)), series.getEndTime().toInstant());

        // The window starts after the series does, so only the end grows, to hour 4; the earlier
        // slots are not trimmed.
        series.fillTails(new TimeSeriesTemplate(series.getTimeSeriesIdentifier(), hour(0), hour(4))); // one end only
        assertArrayEquals(new double[] {MISSING, MISSING, 1, 2, MISSING, MISSING, MISSING}, series.getValues());

        TimeSeriesTemplate daily = new TimeSeriesTemplate(new TimeSeriesIdentifier("Creek.Flow", DAILY,
                IntervalOffset.UNDEFINED, UTC, null), hour(-48), hour(48));
        // A daily template does not match the hourly interval of the series, so the call must
        // throw.
        assertThrows(DataSetTimeSeriesException.class, () -> series.fillTails(daily));
    }

    @Test
    void removeRejectedAndMissingValuesReplacesThemForGood() throws Exception {
        // Among the codes, 17 is screened and rejected, 3 is screened and neither missing nor
        // rejected, and 5 is screened and missing.
        RegularTimeSeries series = hourly(hour(0)).withValues(new double[] {1, 2, 3, 4})
                .withQuality(new Quality(new int[] {17, 3, 5, 4})).build(); // 4: missing but not screened
        series.removeRejectedAndMissingValues(false);

        assertArrayEquals(new double[] {MISSING, 2, MISSING, 4}, series.getValues());
        // Removed slots take quality code 0, while the unscreened 4 is kept.
        assertArrayEquals(new int[] {0, 3, 0, 4}, codes(series));
        // Once the values have been replaced, asking afterwards to preserve them must throw.
        assertThrows(DataSetTimeSeriesException.class, () -> series.removeRejectedAndMissingValues(true));
    }

    @Test
    void serializationKeepsTheSeriesWhole() throws Exception {
        RegularTimeSeries series = hourly(hour(0)).withValues(new double[] {1, 2})
                .withQuality(new Quality(new int[] {3, 17})).build();
        // A Java serialization round trip, which needs every field in the chain to be
        // Serializable.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(series);
        }
        RegularTimeSeries copy = (RegularTimeSeries) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertArrayEquals(series.getTimes(), copy.getTimes());
        assertArrayEquals(series.getValues(), copy.getValues());
        assertArrayEquals(codes(series), codes(copy));
    }

    // the rules the builder checks

    @Test
    void buildRejectsWhatItCannotPlaceOnTheInterval() {
        // An undefined offset with no zone cannot be derived, because
        // updateUndefinedIntervalOffsetWithStartTime throws when the time zone is missing.
        TimeSeriesBuilder noZone = builder(new TimeSeriesIdentifier("Creek.Flow", HOURLY, IntervalOffset.UNDEFINED,
                null, null), hour(0), hour(1)).withValues(new double[2]);
        assertThrows(DataSetIllegalArgumentException.class, noZone::build);
        // No times but one value must be rejected.
        assertThrows(DataSetTimeSeriesIllegalArgumentException.class, hourly().withValues(new double[] {1})::build);

        String notIncreasing = assertThrows(DataSetTimeSeriesIllegalArgumentException.class,
                hourly(hour(0), hour(2), hour(1), hour(3)).withValues(new double[4])::build).getMessage();
        assertTrue(notIncreasing.contains("not increasing"), notIncreasing);
        String repeated = assertThrows(DataSetTimeSeriesIllegalArgumentException.class,
                hourly(hour(0), hour(0)).withValues(new double[2])::build).getMessage();
        assertTrue(repeated.contains("not unique"), repeated);
        // Expecting the superclass also accepts its subclasses
        // DataSetTimeSeriesIllegalArgumentException and IntervalOffsetMismatchException.
        String offInterval = assertThrows(DataSetIllegalArgumentException.class,
                hourly(hour(0), hour(1) + 60_000).withValues(new double[2])::build).getMessage();
        assertTrue(offInterval.contains("does not fall on the interval"), offInterval);
    }

    @Test
    void buildWithoutValuesGivesAnEmptySeries() throws Exception {
        // With no times and no values the build gives an empty series whose start and end are both
        // UNDEFINED_INSTANT.
        RegularTimeSeries series = hourly().build();

        assertEquals(0, series.getNumberValues());
        assertEquals(NumericalConstants.UNDEFINED_INSTANT, series.getStartTime().toInstant());
        assertEquals(NumericalConstants.UNDEFINED_INSTANT, series.getEndTime().toInstant());
    }

    // the interval's calendar

    @Test
    void dailySeriesKeepsItsWallClockHourAcrossDaylightSaving() throws Exception {
        ZoneId pacific = ZoneId.of("America/Los_Angeles"); // clocks spring forward on 2026-03-08
        // 07:00 PST is 15:00 UTC, while 07:00 PDT after the change is 14:00 UTC, so the expected
        // times are 24 hours apart and then 23 hours apart.
        long start = ZonedDateTime.of(2026, 3, 7, 7, 0, 0, 0, pacific).toInstant().toEpochMilli();
        RegularTimeSeries series = builder(new TimeSeriesIdentifier("Creek.Flow", DAILY, IntervalOffset.UNDEFINED,
                pacific, null), start).withValues(new double[3]).build();

        List<LocalDateTime> expected = List.of(LocalDateTime.parse("2026-03-07T07:00"),
                LocalDateTime.parse("2026-03-08T07:00"), LocalDateTime.parse("2026-03-09T07:00"));
        // The check is made on the local wall clock, because the instants themselves are not
        // evenly spaced.
        assertEquals(expected, Arrays.stream(series.getTimes())
                .mapToObj(time -> Instant.ofEpochMilli(time).atZone(pacific).toLocalDateTime()).toList());
    }

    @Test
    void monthlySeriesStepsByCalendarMonths() throws Exception {
        Interval monthly = new Interval("1Month", 1, ChronoUnit.MONTHS);
        RegularTimeSeries series = builder(new TimeSeriesIdentifier("Creek.Flow", monthly, IntervalOffset.UNDEFINED,
                UTC, null), Instant.parse("2026-03-01T00:00:00Z").toEpochMilli(),
                Instant.parse("2026-05-01T00:00:00Z").toEpochMilli()).withValues(new double[] {1, 3}).build();

        // Monthly steps put the filled gap on April 1, however many days each month has.
        assertArrayEquals(new double[] {1, MISSING, 3}, series.getValues());
        assertEquals(Instant.parse("2026-04-01T00:00:00Z"), series.getInstants().toArray()[1]);

        series.fillTails(new TimeSeriesTemplate(series.getTimeSeriesIdentifier(),
                Instant.parse("2026-01-01T00:00:00Z").toEpochMilli(), Instant.parse("2026-06-01T00:00:00Z").toEpochMilli()));
        // The January to June window adds January and February before the data and June after it,
        // with April still missing.
        assertArrayEquals(new double[] {MISSING, MISSING, 1, MISSING, 3, MISSING}, series.getValues());
    }
}
