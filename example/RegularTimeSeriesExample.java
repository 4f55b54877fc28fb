/*
 * Runs one hourly flow series through three stages and prints it after each one. It is built from
 * a single start time and four values, padded with missing values to a wider window, and then
 * stripped of its screened rejected and missing values. All three steps change the same
 * RegularTimeSeries object in place, so each printout shows every step before it. The identifier
 * starts with an undefined interval offset, which the build turns into PT15M from the 00:15 start.
 */
import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

import mil.peldaren.usace.hec.data.timeseries.Quality;
import mil.peldaren.usace.hec.data.timeseries.RegularTimeSeries;
import mil.peldaren.usace.hec.data.timeseries.TimeSeriesBuilder;
import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.Interval;
import mil.peldaren.usace.hec.metadata.IntervalOffset;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;

/**
 * Builds an hourly flow series from a start time and values, fills its tails to a wider
 * template, then removes its rejected and missing values.
 */
public class RegularTimeSeriesExample {

    public static void main(String[] args) throws Exception {
        Interval hourly = new Interval("1Hour", 1, ChronoUnit.HOURS);
        ZoneId zoneId = ZoneId.of("UTC");
        TimeSeriesIdentifier identifier = new TimeSeriesIdentifier("Putah Creek.Flow.Inst.1Hour", hourly,
                IntervalOffset.UNDEFINED, zoneId, new Units("cfs", "m3/s", 0.028316846592));
        Instant start = Instant.parse("2026-01-01T00:15:00Z");

        // With only one time, the builder steps the four values by the interval from it, placing
        // them at 00:15, 01:15, 02:15 and 03:15.
        RegularTimeSeries series = new TimeSeriesBuilder()
                .withTimeSeriesIdentifier(identifier)
                .withTimes(new long[] {start.toEpochMilli()})
                .withValues(new double[] {120.0, 135.5, 150.0, 142.0})
                .withQuality(new Quality(new int[] {3, 17, 3, 5})) // 17: rejected, 5: missing
                .build();
        print("Built", series);

        // The window runs from 22:15 the day before to 05:15, two hours past each end, so two
        // missing values go on each side and the series grows from four values to eight.
        series.fillTails(new TimeSeriesTemplate(identifier, start.minus(2, ChronoUnit.HOURS).toEpochMilli(),
                start.plus(5, ChronoUnit.HOURS).toEpochMilli()));
        print("Tails filled", series);

        series.removeRejectedAndMissingValues(false);
        print("Rejected and missing removed", series);
    }

    private static void print(String title, RegularTimeSeries series) {
        System.out.println(title + ": " + series + " in " + series.getUnits() + ", offset "
                + series.getTimeSeriesIdentifier().getIntervalOffset());
        long[] times = series.getTimes();
        int[] quality = new int[times.length];
        // Without quality the codes stay all zero; with quality, the code array is read index by
        // index, so it needs at least as many codes as there are times.
        series.getQuality().ifPresent(q -> Arrays.setAll(quality, q::getIntegerAt));
        for (int i = 0; i < times.length; i++) {
            System.out.println("  " + Instant.ofEpochMilli(times[i]) + "  " + series.getValues()[i] + "  " + quality[i]);
        }
    }
}
