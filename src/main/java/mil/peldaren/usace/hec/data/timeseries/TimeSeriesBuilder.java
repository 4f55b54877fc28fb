package mil.peldaren.usace.hec.data.timeseries;

import java.time.Instant;

import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.constants.NumericalConstants;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;
import mil.peldaren.usace.hec.metadata.timeseries.IntervalOffsetMismatchException;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;

/**
 * Builds a regular time series from its identifier, its times and values, and optionally
 * their quality, the units wanted and a time window to fill.
 */
public final class TimeSeriesBuilder {

    private TimeSeriesIdentifier _timeSeriesIdentifier;
    private long[] _times;
    private double[] _values;
    private Quality _quality;
    /**
     * Null keeps the units of the identifier, with no conversion.
     */
    private Units _units;
    /**
     * The undefined instant means no window, so no tail is filled at that end.
     */
    private Instant _startTime = NumericalConstants.UNDEFINED_INSTANT;
    private Instant _endTime = NumericalConstants.UNDEFINED_INSTANT;

    public TimeSeriesBuilder withTimeSeriesIdentifier(TimeSeriesIdentifier timeSeriesIdentifier) {
        _timeSeriesIdentifier = timeSeriesIdentifier;
        return this;
    }

    /**
     * Every time in epoch milliseconds, or one start time followed by several values.
     */
    public TimeSeriesBuilder withTimes(long[] times) {
        // Kept as given, not copied. With one time, the values step by the interval from it: one
        // time and three hourly values give t, t+1h and t+2h.
        _times = times;
        return this;
    }

    public TimeSeriesBuilder withValues(double[] values) {
        _values = values;
        return this;
    }

    public TimeSeriesBuilder withQuality(Quality quality) {
        _quality = quality;
        return this;
    }

    /**
     * The units the values are to be converted into.
     */
    public TimeSeriesBuilder withUnits(Units units) {
        _units = units;
        return this;
    }

    /**
     * The start of the time window to fill with missing values.
     */
    public TimeSeriesBuilder withStartTime(Instant startTime) {
        _startTime = startTime;
        return this;
    }

    /**
     * The end of the time window to fill with missing values.
     */
    public TimeSeriesBuilder withEndTime(Instant endTime) {
        _endTime = endTime;
        return this;
    }

    /**
     * Each call builds a new series from the current fields. Missing zone, values without times,
     * repeated, decreasing or off-interval times, and a window starting after a time all fail
     * here.
     */
    public RegularTimeSeries build() throws
            DataSetIllegalArgumentException, IntervalOffsetMismatchException, DataSetTimeSeriesException {
        return new RegularTimeSeries(this);
    }

    /**
     * These package-private readers feed the series constructor only.
     */
    TimeSeriesIdentifier timeSeriesIdentifier() {
        return _timeSeriesIdentifier;
    }

    long[] times() {
        return _times;
    }

    double[] values() {
        return _values;
    }

    Quality quality() {
        return _quality;
    }

    Units units() {
        return _units;
    }

    Instant startTime() {
        return _startTime;
    }

    Instant endTime() {
        return _endTime;
    }
}
