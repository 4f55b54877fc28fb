package mil.peldaren.usace.hec.metadata;

import java.io.Serializable;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Objects;
import java.util.TimeZone;

/**
 * A regular interval: a whole number of one unit, such as minutes, hours, days, months or years.
 * Interval times lie on the wall-clock grid of a zone: whole intervals counted from a fixed
 * local origin, plus the interval offset, an undefined offset counting as zero.
 */
public final class Interval implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A local time, so the grid follows each zone's wall clock and not UTC.
     */
    private static final LocalDateTime ORIGIN = LocalDateTime.of(1970, 1, 1, 0, 0);

    private final String _name;
    private final long _amount;
    private final ChronoUnit _unit;

    public Interval(String name, long amount, ChronoUnit unit) {
        _name = name;
        _amount = amount;
        _unit = unit;
    }

    /**
     * The latest interval time at or before the given time.
     */
    public Instant getTimeOnPreviousOrCurrentInterval(Instant time, IntervalOffset intervalOffset, ZoneId zoneId) {
        ZonedDateTime zonedTime = time.atZone(zoneId);
        LocalDateTime shifted = zonedTime.toLocalDateTime().minus(intervalOffset.getDuration());
        // Counts whole units of wall-clock time since the origin.
        long units = _unit.between(ORIGIN, shifted);
        if (ORIGIN.plus(units, _unit).isAfter(shifted)) {
            units--; // between() rounds toward the origin, before it too
        }
        // floorDiv rounds down for negative counts too. With -1 hours and an amount of 6, the
        // index is -1, not 0.
        long index = Math.floorDiv(units, _amount);
        ZonedDateTime previous;
        do { // a local time in a daylight saving gap moves later, maybe past the time
            // The index is decremented after use, so each retry steps back one more interval.
            LocalDateTime local = ORIGIN.plus(index-- * _amount, _unit).plus(intervalOffset.getDuration());
            // The given time's offset is preferred, so in an overlap the earlier or later reading
            // is kept to match it.
            previous = ZonedDateTime.ofLocal(local, zoneId, zonedTime.getOffset());
        } while (previous.isAfter(zonedTime));
        return previous.toInstant();
    }

    public long getTimeOnPreviousOrCurrentInterval(long time, IntervalOffset intervalOffset, TimeZone timeZone) {
        return getTimeOnPreviousOrCurrentInterval(Instant.ofEpochMilli(time), intervalOffset, timeZone.toZoneId())
                .toEpochMilli();
    }

    /**
     * The earliest interval time at or after the given time.
     */
    public Instant getTimeOnNextOrCurrentInterval(Instant time, IntervalOffset intervalOffset, ZoneId zoneId) {
        Instant previous = getTimeOnPreviousOrCurrentInterval(time, intervalOffset, zoneId);
        // A time already on the interval is returned as it is. Otherwise the next time is one
        // interval after the previous one on the zone's calendar.
        return previous.equals(time) ? time : previous.atZone(zoneId).plus(_amount, _unit).toInstant();
    }

    public long getTimeOnNextOrCurrentInterval(long time, IntervalOffset intervalOffset, TimeZone timeZone) {
        return getTimeOnNextOrCurrentInterval(Instant.ofEpochMilli(time), intervalOffset, timeZone.toZoneId())
                .toEpochMilli();
    }

    /**
     * The time one interval after the given time in the zone.
     */
    public Instant getNextIntervalTime(Instant time, ZoneId zoneId) throws DataSetIllegalArgumentException {
        try {
            // Adding days or months to a zoned time keeps the local time. A daily step across a
            // spring change is 23 hours long.
            return time.atZone(zoneId).plus(_amount, _unit).toInstant();
        } catch (DateTimeException | ArithmeticException e) {
            throw new DataSetIllegalArgumentException("Cannot compute the time one " + _name + " interval after "
                    + time + ": " + e.getMessage());
        }
    }

    public long getNextIntervalTime(long time, TimeZone timeZone) throws DataSetIllegalArgumentException {
        return getNextIntervalTime(Instant.ofEpochMilli(time), timeZone.toZoneId()).toEpochMilli();
    }

    /**
     * The number of interval times from start to end, both on the interval and both included.
     */
    public long getNumIntervalPoints(Instant start, Instant end, ZoneId zoneId) {
        // Both times are taken to lie on the interval. For hourly times from 00:15 to 03:15 this
        // gives 3 / 1 + 1 = 4.
        return _unit.between(start.atZone(zoneId), end.atZone(zoneId)) / _amount + 1;
    }

    public long getNumIntervalPoints(long start, long end, TimeZone timeZone) {
        return getNumIntervalPoints(Instant.ofEpochMilli(start), Instant.ofEpochMilli(end), timeZone.toZoneId());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Interval interval && interval._amount == _amount && interval._unit == _unit;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_amount, _unit);
    }

    @Override
    public String toString() {
        return _name;
    }
}
