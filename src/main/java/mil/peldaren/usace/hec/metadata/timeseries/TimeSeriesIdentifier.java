package mil.peldaren.usace.hec.metadata.timeseries;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Optional;

import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.Interval;
import mil.peldaren.usace.hec.metadata.IntervalOffset;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.constants.NumericalConstants;

/**
 * Names a time series and gives its interval, interval offset, interval time zone and units.
 */
public final class TimeSeriesIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String _name;
    private final Interval _interval;
    /**
     * The only field that is not final. Every holder of this identifier sees the offset once it is
     * filled in.
     */
    private IntervalOffset _intervalOffset;
    private final ZoneId _intervalZoneId;
    /**
     * May be null, in which case the values carry no units to convert from.
     */
    private final Units _units;

    public TimeSeriesIdentifier(String name, Interval interval, IntervalOffset intervalOffset, ZoneId intervalZoneId,
                                Units units) {
        _name = name;
        _interval = interval;
        _intervalOffset = intervalOffset;
        _intervalZoneId = intervalZoneId;
        _units = units;
    }

    public Interval getInterval() {
        return _interval;
    }

    public IntervalOffset getIntervalOffset() {
        return _intervalOffset;
    }

    /**
     * The zone whose wall clock the interval times follow, empty when none was given.
     */
    public Optional<ZoneId> getIntervalZoneId() {
        return Optional.ofNullable(_intervalZoneId);
    }

    /**
     * The units the values are given in, or null.
     */
    public Units getUnits() {
        return _units;
    }

    /**
     * When the interval offset is undefined and the start time is defined, the offset becomes
     * the start time's distance, on the zone's wall clock, from the start of its interval.
     */
    public void updateUndefinedIntervalOffsetWithStartTime(Instant startTime) throws DataSetIllegalArgumentException {
        // A defined offset is never replaced, and an undefined start time leaves the offset
        // undefined.
        if (_intervalOffset.isDefined() || NumericalConstants.UNDEFINED_INSTANT.equals(startTime)) {
            return;
        }
        // The wall-clock grid needs a zone, so a series with times but no zone cannot be built.
        ZoneId zoneId = getIntervalZoneId().orElseThrow(() -> new DataSetIllegalArgumentException(
                "Unable to find the interval offset of " + _name + " without a time zone"));
        // The undefined offset measures from the plain interval start. For 00:15 UTC hourly, that
        // start is 00:00.
        Instant intervalStart = _interval.getTimeOnPreviousOrCurrentInterval(startTime, IntervalOffset.UNDEFINED, zoneId);
        // The difference is taken on the wall clock, so 00:15 gives PT15M whatever the zone's
        // offset.
        _intervalOffset = new IntervalOffset(Duration.between(intervalStart.atZone(zoneId).toLocalDateTime(),
                startTime.atZone(zoneId).toLocalDateTime()));
    }

    @Override
    public String toString() {
        return _name;
    }
}
