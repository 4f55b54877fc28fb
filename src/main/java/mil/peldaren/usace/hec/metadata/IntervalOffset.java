package mil.peldaren.usace.hec.metadata;

import java.io.Serializable;
import java.time.Duration;

/**
 * Where the times of a series stand after the start of their intervals, or undefined.
 */
public final class IntervalOffset implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds a null duration. Grid arithmetic reads it as zero.
     */
    public static final IntervalOffset UNDEFINED = new IntervalOffset(null);

    private final Duration _duration;

    public IntervalOffset(Duration duration) {
        _duration = duration;
    }

    public boolean isDefined() {
        return _duration != null;
    }

    public boolean isUndefined() {
        return _duration == null;
    }

    /**
     * The offset as a duration, zero when undefined.
     */
    Duration getDuration() {
        // Zero makes an undefined offset fall on the plain interval grid counted from the origin.
        return isDefined() ? _duration : Duration.ZERO;
    }

    @Override
    public String toString() {
        return isDefined() ? _duration.toString() : "undefined";
    }
}
