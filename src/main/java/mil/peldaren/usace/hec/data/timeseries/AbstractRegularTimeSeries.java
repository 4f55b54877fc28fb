package mil.peldaren.usace.hec.data.timeseries;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Optional;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.Interval;
import mil.peldaren.usace.hec.metadata.IntervalOffset;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.constants.NumericalConstants;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.timeseries.IntervalOffsetMismatchException;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;

/**
 * Superclass containing common functionality of regular time series.
 */
abstract class AbstractRegularTimeSeries extends AbstractTimeSeries {

    private static final Logger LOGGER = Logger.getLogger(AbstractRegularTimeSeries.class.getName());

    private static final long serialVersionUID = 6922360891519218122L;

    private ZonedDateTime _startTime; // time of the first value in the time series


    AbstractRegularTimeSeries(TimeSeriesBuilder regularTimeSeriesBuilder) throws
            DataSetIllegalArgumentException, IntervalOffsetMismatchException, DataSetTimeSeriesException {
        super(regularTimeSeriesBuilder);
        if (regularTimeSeriesBuilder.times() == null
                || regularTimeSeriesBuilder.times().length == 0 && regularTimeSeriesBuilder.values() != null
                && regularTimeSeriesBuilder.values().length > 0) {
            throw new DataSetTimeSeriesIllegalArgumentException("Cannot build a time series with an empty time array");
        }
        // A single time with several values is taken as the start time, and the remaining times
        // are generated on the interval from it.
        if (regularTimeSeriesBuilder.times().length == 1 && regularTimeSeriesBuilder.values().length > 1) {
            initialize(regularTimeSeriesBuilder.times()[0], regularTimeSeriesBuilder.values(),
                    regularTimeSeriesBuilder.timeSeriesIdentifier().getInterval(),
                    regularTimeSeriesBuilder.startTime().toEpochMilli(), regularTimeSeriesBuilder.endTime().toEpochMilli(), regularTimeSeriesBuilder.quality(),
                    regularTimeSeriesBuilder.units());
        } else if (regularTimeSeriesBuilder.times().length > 0) {
            initialize(regularTimeSeriesBuilder.startTime().toEpochMilli(), regularTimeSeriesBuilder.endTime().toEpochMilli(), regularTimeSeriesBuilder.times(),
                    regularTimeSeriesBuilder.values(), regularTimeSeriesBuilder.quality(),
                    regularTimeSeriesBuilder.units());
        } else { // regularTimeSeriesBuilder.times().length == 0
            ZoneId zoneId = regularTimeSeriesBuilder.timeSeriesIdentifier().getIntervalZoneId().orElseThrow(() -> new DataSetIllegalArgumentException("Unable to calculate a predictable interval time series without a time zone"));
            _startTime = ZonedDateTime.ofInstant(NumericalConstants.UNDEFINED_INSTANT, zoneId);
        }
    }

    private void initialize(long startTimeWindow, long endTimeWindow, long[] times,
                            double[] values, Quality quality, Units units) throws DataSetIllegalArgumentException,
            IntervalOffsetMismatchException, DataSetTimeSeriesIllegalArgumentException, DataSetTimeSeriesDeriveException {
        // without a start and end time, make sure the set() method does not try to extend the times
        if (startTimeWindow == Long.MIN_VALUE || endTimeWindow == Long.MIN_VALUE) {
            startTimeWindow = times[0];
            endTimeWindow = times[times.length - 1];
        }
        set(times, values, quality, startTimeWindow, endTimeWindow);

        if (needToChangeUnits(units)) {
            changeUnits(units);
        }
    }

    private void initialize(long startTime, double[] values,
                            Interval interval, Long startTimeWindow, long endTimeWindow, Quality quality,
                            Units units) throws DataSetIllegalArgumentException, DataSetTimeSeriesIllegalArgumentException,
            IntervalOffsetMismatchException, DataSetTimeSeriesDeriveException {
        // this is a time series of regular data
        // so we need a start time and values.
        TimeSeriesIdentifier timeSeriesIdentifier = getTimeSeriesIdentifier();
        IntervalOffset intervalOffset = timeSeriesIdentifier.getIntervalOffset();

        ZoneId intervalZoneId = timeSeriesIdentifier.getIntervalZoneId().orElseThrow(() -> new DataSetIllegalArgumentException("Unable to calculate a predictable interval time series without a time zone"));
        if (NumericalConstants.isNotValidValue(startTime)) {
            throw new DataSetTimeSeriesIllegalArgumentException("Unable to apply values to time series when template time window is undefined");
        }
        // With a defined offset the start must already lie on it. For example, with an hourly
        // interval and a 15 minute offset, 10:20 snaps back to 10:15, differs from the start, and
        // is rejected.
        if (intervalOffset.isDefined()) {
            long previousInterval =
                    timeSeriesIdentifier.getInterval().getTimeOnPreviousOrCurrentInterval(startTime, intervalOffset,
                            TimeZone.getTimeZone(intervalZoneId));
            if (previousInterval != startTime) {
                throw new DataSetTimeSeriesIllegalArgumentException("Start time is off of the interval offset, unable to build time series. Start time: "
                        + Instant.ofEpochMilli(startTime).atZone(intervalZoneId) + " Offset: " + intervalOffset);
            }
        }

        _startTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startTime), intervalZoneId);

        // determine the times based on start time and number of values
        long[] times = getTimes(startTime, values.length, interval);
        // getTimes returns null when a next interval time cannot be determined.
        if (times == null) {
            throw new DataSetTimeSeriesIllegalArgumentException("Error calculating times array from start time and time window");
        }

        // without a time window, use the calculated times as the window,
        // so that set() does not push the values into unintended places.
        // if the user supplies a time window shorter, the setting of the times array will drop the excess data.
        if (startTimeWindow == Long.MIN_VALUE || endTimeWindow == Long.MIN_VALUE) {
            startTimeWindow = times[0];
            endTimeWindow = times[times.length - 1];
        }

        set(times, values, quality, startTimeWindow, endTimeWindow);

        if (needToChangeUnits(units)) {
            changeUnits(units);
        }
    }

    /**
     * When the interval offset is undefined and the start time of the time
     * series is undefined, the undefined interval offset of the time series
     * identifier is updated with the start time.
     */
    private void updateIntervalOffsetFromBaseSec() throws DataSetIllegalArgumentException {
        TimeSeriesIdentifier timeSeriesIdentifier = getTimeSeriesIdentifier();
        IntervalOffset intervalOffset = timeSeriesIdentifier.getIntervalOffset();
        if (intervalOffset.isUndefined()) {
            Instant startTime = this.getStartTime().toInstant();
            if (NumericalConstants.UNDEFINED_INSTANT.equals(startTime)) {
                timeSeriesIdentifier.updateUndefinedIntervalOffsetWithStartTime(startTime);
            }
        }
    }


    /**
     * Query the private start time.
     * OVERRIDES method in AbstractTimeSeries
     */
    @Override
    public final ZonedDateTime getStartTime() {
		// For an empty series this is the undefined instant.
		return _startTime;
    }

    /**
     * OVERRIDES method in AbstractTimeSeries
     */
    @Override
    final void set(long[] times, double[] values, Quality quality, long startTimeWindow, long endTimeWindow)
            throws DataSetTimeSeriesIllegalArgumentException, IntervalOffsetMismatchException,
            DataSetIllegalArgumentException {

        Quality setQuality = null;
        // This format is used only in error messages. SimpleDateFormat uses the JVM default zone,
        // not the interval zone.
        SimpleDateFormat sdf = new SimpleDateFormat(" dd MMM yyyy  HH:mm:ss z");

        if (times.length != values.length) {
            throw new DataSetTimeSeriesIllegalArgumentException("Lengths of times and values not consistent: " + times.length
                    + " != " + values.length);
        }

        // Quality is optional; when it is null, the length check is skipped.
        if (quality != null && quality.getSize() != times.length) {
            throw new DataSetTimeSeriesIllegalArgumentException("Lengths of times and quality not consistent: " + times.length
                    + " != " + quality.getSize());
        }

        // An equal start and end is allowed and gives a window with a single point.
        if (startTimeWindow > endTimeWindow) {
            throw new DataSetTimeSeriesIllegalArgumentException("\nStart after end in Time window:\n Time Window: "
                    + sdf.format(new Date(startTimeWindow)) + " " + sdf.format(new Date(endTimeWindow)));
        }

        // these additional tests assume that the times are in ascending order.
        // if they can be out of order, then these tests need to come later
        if (times.length > 1 && (times[1] < startTimeWindow || times[times.length - 2] > endTimeWindow)) {
            throw new DataSetTimeSeriesIllegalArgumentException("\nTimes are outside of time window:\n First/Last Times: "
                    + sdf.format(new Date(times[0])) + " " + sdf.format(new Date(times[times.length - 1])) + "\n      Time Window: "
                    + sdf.format(new Date(startTimeWindow)) + " " + sdf.format(new Date(endTimeWindow))
            );
        }

        // Times must be strictly increasing. Going backwards and duplicates are reported
        // separately, each with the first offending index.
        for (int i = 1; i < times.length; i++) {
            if (times[i - 1] > times[i]) {
                throw new DataSetTimeSeriesIllegalArgumentException("Times not increasing at index: " + i);
            }
            if (times[i-1] == times[i]) {
                throw new DataSetTimeSeriesIllegalArgumentException("Times not unique at index: " + i);
            }
        }

        TimeSeriesIdentifier timeSeriesIdentifier = getTimeSeriesIdentifier();
        // This must run before getIntervalOffset() below, so that an undefined offset is first
        // fixed from the earliest supplied time.
        if (times.length > 0) {
            timeSeriesIdentifier.updateUndefinedIntervalOffsetWithStartTime(Instant.ofEpochMilli(times[0]));
        }

        Interval interval = timeSeriesIdentifier.getInterval();
        ZoneId zoneId = timeSeriesIdentifier.getIntervalZoneId().orElseThrow(() -> new DataSetIllegalArgumentException("Unable to calculate a predictable interval time series without a time zone"));
        IntervalOffset intervalOffset = this.getIntervalOffset();

        // if we were passed a time window, we created the times array to match this interval.  Maybe.
        // we need to make sure that the actual times and values align correctly with the existing times.
        // if we were passed a start time and no time window, then we might need to add data & nulls to fill up the array
        // if the times were set with illegal values, or a start time that is not on the designated offset. Maybe
        // so we'll check for all of that when we set up the array.
        //
        // There is room for the user to screw up, currently we assume they know what they are doing.

        Instant startTime = interval.getTimeOnNextOrCurrentInterval(Instant.ofEpochMilli(startTimeWindow), intervalOffset, zoneId);
        Instant endTime = interval.getTimeOnPreviousOrCurrentInterval(Instant.ofEpochMilli(endTimeWindow), intervalOffset, zoneId);
        int num = (int) interval.getNumIntervalPoints(startTime, endTime, zoneId);

        long[] setTimes;
        double[] setValues;
        // the length of one of the two arrays is going to change, and we need to sort them
        // in the event of a time window being supplied by ts factory.
        if (num != times.length) {

            Map<Long, Double> dataMap = new TreeMap<>();
            Map<Long, Integer> qualityMap = new TreeMap<>();

            for (int i = 0; i < times.length; i++) {
                dataMap.put(times[i], values[i]);
                if (quality != null) {
                    qualityMap.put(times[i], quality.getIntegerAt(i));
                }
            }

            // create the fake times consistent with the time window
            long[] intervalTimes = getTimes(startTime.toEpochMilli(), num, interval);
            for (long intervalTime : intervalTimes) {
                dataMap.putIfAbsent(intervalTime, MISSING_VALUE);

                if (quality != null ) {
                    qualityMap.putIfAbsent(intervalTime, Quality.emptyQualityValue());
                }
            }

            // the map keySet is created from a TreeMap, so it is already sorted by key
            setTimes = dataMap.keySet().stream().mapToLong(a -> a).toArray();
            setValues = dataMap.values().stream().mapToDouble(a -> a).toArray();

            if (quality != null ) {
                int[] ints = qualityMap.values().stream().mapToInt(a -> a).toArray();
                setQuality = new Quality(ints);
            }
        } else {
            // there are enough times in the array passed in to exactly match the time window.
            setTimes = times;
            setValues = values;
            setQuality = quality;
        }


        // all times must fall on interval (including on the calculated grid if restricted by startTimeWindow or endTimeWindow)
        testTimesOnInterval(setTimes);

        // set times, values and quality
        setInternal(setTimes, setValues, setQuality);

        updateIntervalOffsetFromBaseSec();
    }

    private void testTimesOnInterval(long[] setTimes) throws DataSetIllegalArgumentException {
        TimeSeriesIdentifier timeSeriesIdentifier = getTimeSeriesIdentifier();
        IntervalOffset intervalOffset = timeSeriesIdentifier.getIntervalOffset();

        // all times must fall on interval (including on the calculated grid if restricted by startTimeWindow or endTimeWindow)
        ZoneId zoneId = timeSeriesIdentifier.getIntervalZoneId().orElseThrow(() -> new DataSetIllegalArgumentException("Unable to calculate a predictable interval time series without a time zone"));
        Interval interval = timeSeriesIdentifier.getInterval();
        for (long setTime : setTimes) {
            Instant inst = Instant.ofEpochMilli(setTime);
            // A time is on the interval only if snapping it back to the previous or current
            // interval point leaves it unchanged.
            Instant timeOnInterval = interval.getTimeOnPreviousOrCurrentInterval(inst, intervalOffset, zoneId);
            if (!inst.equals(timeOnInterval)) {
                ZonedDateTime received = ZonedDateTime.ofInstant(inst, zoneId);
                String receivedDateTime = DateTimeFormatter.ISO_ZONED_DATE_TIME.format(received);
                throw new DataSetIllegalArgumentException("Time: " + receivedDateTime +
                        " does not fall on the interval for the time series: " + timeSeriesIdentifier + " with offset: " + intervalOffset);
            }
        }
    }


    /**
     * This performs the work of setting the times, values and quality set,
     * replacing values where quality indicates missing or rejected, and
     * updating time series statistics
     *
     * @param times as an array of long values
     * @param values double array of dataset values correlating to the time array
     * @param quality quality values correlating to the time array
     */
    @Override
    final void setInternal(long[] times, double[] values, Quality quality) throws DataSetTimeSeriesIllegalArgumentException {
        ZoneId intervalZoneId = getTimeSeriesIdentifier().getIntervalZoneId()
                .orElseThrow(() -> new DataSetTimeSeriesIllegalArgumentException("Unable to calcualte a predictable interval time series without a time zone"));
        if (times.length > 0) {
            // Only the first time is stored. getTimes() later rebuilds every time from _startTime
            // and the value count, so any gap or off-grid time must be resolved before this point.
            _startTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(times[0]), intervalZoneId);
        } else {
            _startTime = ZonedDateTime.ofInstant(NumericalConstants.UNDEFINED_INSTANT, intervalZoneId);
        }

        setValues(values);
        setQuality(quality);

        // Statistics are only marked stale here, not recomputed.
        getTimeSeriesStatistics().setOutOfDate();

        // replace any currently rejected/missing values in the data
        if (!getPreserveRejectedAndMissingValues()) {
            setValues(getValuesWithQualityFlagsApplied());
            setQuality(getQualityClearedForValuesWithQualityFlagsApplied());
        }
    }


    /**
     * private method for setting the values and quality arrays
     *
     */
    private void set(double[] values, Quality quality) throws DataSetIllegalArgumentException {
        TimeSeriesIdentifier timeSeriesIdentifier = getTimeSeriesIdentifier();
        // The current start time fixes an undefined offset before the values are replaced.
        timeSeriesIdentifier.updateUndefinedIntervalOffsetWithStartTime(_startTime.toInstant());

        // When not preserving, the values and quality are derived from the current state, and the
        // arguments are overwritten.
        if (!getPreserveRejectedAndMissingValues()) {
            values = getValuesWithQualityFlagsApplied();
            quality = getQualityClearedForValuesWithQualityFlagsApplied();
        }
        setValues(values);
        setQuality(quality);

        getTimeSeriesStatistics().setOutOfDate();

        // replace any currently rejected/missing values in the data
        if (!getPreserveRejectedAndMissingValues()) {
            setValues(getValuesWithQualityFlagsApplied());

            setQuality(getQualityClearedForValuesWithQualityFlagsApplied());
        }
    }

    /**
     * OVERRIDES method in AbstractTimeSeries
     */
    @Override
    public final long[] getTimes() {

        return getTimes(_startTime.toInstant().toEpochMilli(), this.getNumberValues(), this.getTimeSeriesIdentifier().getInterval());
    }

    @Override
    public final NavigableSet<Instant> getInstants() {

        return getTimes(_startTime.toInstant(), this.getNumberValues(), this.getTimeSeriesIdentifier().getInterval());
    }

    /**
     * Calculates the times of the given number of values on the interval,
     * starting at the given time. Returns null if a time can not be determined.
     */
    long[] getTimes(long startValuesTime, int numberOfValues, Interval interval) {

        // Zero values give an empty array, not null.
        long[] times = new long[numberOfValues];
        if (numberOfValues == 0) {
            return times;
        }

        times[0] = startValuesTime;

        try {
            // Without an interval zone, times are stepped in UTC.
            TimeZone intervalOffsetTimeZone =
                    TimeZone.getTimeZone(this.getTimeSeriesIdentifier().getIntervalZoneId().orElse(NumericalConstants.UTC_ZONEID));

            // Each time is stepped from the previous one through the interval, not by multiplying
            // a fixed length.
            for (int i = 1; i < numberOfValues; i++) {
                times[i] = interval.getNextIntervalTime(times[i - 1], intervalOffsetTimeZone);
            }
        } catch (DataSetIllegalArgumentException e) {
            times = null;
            LOGGER.log(Level.FINE, e, () -> "Error in determining next interval time for time series id: " + this.getTimeSeriesIdentifier());
        }

        return times;
    }

    private NavigableSet<Instant> getTimes(Instant startTime, int numberOfValues, Interval interval) {
        NavigableSet<Instant> times = new TreeSet<>();
        if (numberOfValues == 0) {
            return times;
        }
        times.add(startTime);

        try {
            ZoneId zoneId = getTimeSeriesIdentifier()
                    .getIntervalZoneId()
                    .orElse(NumericalConstants.UTC_ZONEID);

            for (int i = 1; i < numberOfValues; i++) {
                startTime = interval.getNextIntervalTime(startTime, zoneId);
                times.add(startTime);
            }
        } catch (DataSetIllegalArgumentException e) {
            times = new TreeSet<>();
            LOGGER.log(Level.FINE, e, () -> "Error in determining next interval time for time series id: " + this.getTimeSeriesIdentifier());
        }

        return times;
    }

    /**
     * updateIntervalOffsetFromBaseSec runs first, so callers never read a stale offset.
     */
    IntervalOffset getIntervalOffset() throws DataSetIllegalArgumentException {
        // make sure the time series identifier has this all calculated properly
        updateIntervalOffsetFromBaseSec();

        return this.getTimeSeriesIdentifier().getIntervalOffset();
    }

    @Override
    public final void fillTails(TimeSeriesTemplate template)
            throws DataSetTimeSeriesException, DataSetIllegalArgumentException {
        Interval templateInterval = template.getTimeSeriesIdentifier().getInterval();

        Interval interval = this.getTimeSeriesIdentifier().getInterval();

        // if template time window is not greater, nothing to do
        long lstartTime = this.getStartTime().toInstant().toEpochMilli();
        long lendTime = this.getEndTime().toInstant().toEpochMilli();

        long newStartTime = Math.min(template.getStartTime(), lstartTime);
        long newEndTime = Math.max(template.getEndTime(), lendTime);

        // Nothing is done when the template window lies within this series.
        if (newStartTime >= lstartTime && newEndTime <= lendTime) {
            return;
        }

        // check consistency of intervals
        if (!interval.equals(templateInterval)) {
            throw new DataSetTimeSeriesException("Cannot fill tails when intervals differ. \nDataSet: " + this.toString()
                    + "\nTemplate: " + template.toString());
        }

        IntervalOffset intervalOffset = this.getIntervalOffset();
        ZoneId zoneId = this.getTimeSeriesIdentifier().getIntervalZoneId()
                .orElseThrow(() -> new DataSetTimeSeriesIllegalArgumentException("Unable to calculate a predictable interval time series without a time zone"));
        TimeZone intervalOffsetTimeZone = TimeZone.getTimeZone(zoneId);

        // adjust template start/end times (if necessary) to align with this regular interval
        newStartTime = interval.getTimeOnNextOrCurrentInterval(newStartTime, intervalOffset, intervalOffsetTimeZone);
        newEndTime = interval.getTimeOnNextOrCurrentInterval(newEndTime, intervalOffset, intervalOffsetTimeZone);

        // newSize counts grid points from the aligned new start to the aligned new end, both ends
        // inclusive.
        int newSize = (int) interval.getNumIntervalPoints(newStartTime, newEndTime, intervalOffsetTimeZone);

        double[] newValues = new double[newSize];
        Quality newQuality = null;
        if (hasQuality()) {
            newQuality = new Quality(newSize);
        }

        int beginningTailNum = 0;

        if (newStartTime < lstartTime) {
            // number of ordinates to add before the existing start time
            beginningTailNum = (int) interval.getNumIntervalPoints(newStartTime, lstartTime, intervalOffsetTimeZone) - 1;

            for (int j = 0; j < beginningTailNum; j++) {
                newValues[j] = MISSING_VALUE;

                if (newQuality != null) {
                    // Tail entries get quality 0. The first argument is the quality value and the
                    // second is the index, as in the copy loop below.
                    newQuality.setIntegerAt(0, j);
                }
            }
        }

        Optional<Quality> originalQuality = this.getQuality();
        // Existing values are placed directly after the leading tail, keeping their original
        // quality when present.
        for (int k = 0; k < getValues().length; k++) {
            newValues[beginningTailNum + k] = getValues()[k];

            if (newQuality != null && originalQuality.isPresent()) {
                newQuality.setIntegerAt(originalQuality.get().getIntegerAt(k), beginningTailNum + k);
            }
        }

        if (newEndTime > lendTime) {
            // number of ordinates to add after the existing end time
            int endingTailNum = (int) interval.getNumIntervalPoints(lendTime, newEndTime, intervalOffsetTimeZone) - 1;

            for (int m = 0; m < endingTailNum; m++) {
                newValues[beginningTailNum + getValues().length + m] = MISSING_VALUE;

                if (newQuality != null) {
                    newQuality.setIntegerAt(0, beginningTailNum + getValues().length + m);
                }
            }
        }

        // The start moves to the new start so that regenerated times line up with the padded
        // values.
        _startTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(newStartTime), zoneId);
        setValues(newValues);

        setQuality(newQuality);

        getTimeSeriesStatistics().setOutOfDate();
    }

    @Override
    public void removeRejectedAndMissingValues(boolean preserveRejectedAndMissingValues) throws DataSetTimeSeriesException,
            DataSetIllegalArgumentException, IntervalOffsetMismatchException {
        boolean preserve = getPreserveRejectedAndMissingValues();

        // already set properly
        if (preserve == preserveRejectedAndMissingValues) {
            return;
        }

        // user is currently asking for values to be dropped back into the time series, but they have previously
        // been dropped out.
        // All previously rejected and missing data values have been removed and are lost.
        if (!preserve && preserveRejectedAndMissingValues) {
            throw new DataSetTimeSeriesException("\nCannot preserve rejected and missing values, because they have been removed previously");
        }

        // OK. user is asking to remove rejected and missing values, and they have not already been removed
        // now set the preserveRejectedAndMissingValues member variable false, and
        // force ts to reprocess all values
        setPreserveRejectedAndMissingValues(false);

        set(getValues(), getQuality().orElse(null));
    }

    @Override
    public ZonedDateTime getEndTime() {
        long[] times = this.getTimes();
        // An empty series reports the undefined instant in the zone of the start time.
        if (times.length == 0) {
            return ZonedDateTime.ofInstant(NumericalConstants.UNDEFINED_INSTANT, _startTime.getZone());
        }

        // The end time is derived from times regenerated from the start and count, not from a
        // stored value.
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(times[times.length - 1]), _startTime.getZone());
    }
}
