package mil.peldaren.usace.hec.metadata.constants;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * Constants shared by data sets.
 */
public final class NumericalConstants {

    /** The time of a series without times. */
    public static final Instant UNDEFINED_INSTANT = Instant.ofEpochMilli(Long.MIN_VALUE);

    public static final ZoneId UTC_ZONEID = ZoneOffset.UTC;

    /**
     * True only for Long.MIN_VALUE, the epoch milliseconds of UNDEFINED_INSTANT.
     */
    public static boolean isNotValidValue(long value) {
        return value == Long.MIN_VALUE;
    }
}
