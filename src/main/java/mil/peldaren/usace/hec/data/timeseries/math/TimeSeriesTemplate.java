/*
 * Carries an identifier and a time window in epoch milliseconds; the tests show fillTails
 * extending a series so that it covers both ends of this window, including the end times
 * themselves. The object keeps its values unchanged after construction.
 */
package mil.peldaren.usace.hec.data.timeseries.math;

import java.time.Instant;

import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;

/**
 * The identifier and time window, in epoch milliseconds, that a time series is fitted to.
 */
public final class TimeSeriesTemplate {

    private final TimeSeriesIdentifier _timeSeriesIdentifier;
    private final long _startTime;
    private final long _endTime;

    public TimeSeriesTemplate(TimeSeriesIdentifier timeSeriesIdentifier, long startTime, long endTime) {
        _timeSeriesIdentifier = timeSeriesIdentifier;
        _startTime = startTime;
        _endTime = endTime;
    }

    public TimeSeriesIdentifier getTimeSeriesIdentifier() {
        return _timeSeriesIdentifier;
    }

    public long getStartTime() {
        return _startTime;
    }

    public long getEndTime() {
        return _endTime;
    }

    @Override
    public String toString() {
        // Instant.toString prints both ends in UTC, whatever the identifier's zone is.
        return _timeSeriesIdentifier + " " + Instant.ofEpochMilli(_startTime) + " " + Instant.ofEpochMilli(_endTime);
    }
}
