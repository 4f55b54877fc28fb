package mil.peldaren.usace.hec.metadata.timeseries;

import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;

/**
 * Thrown when times do not agree with the interval offset of a time series.
 */
public class IntervalOffsetMismatchException extends DataSetIllegalArgumentException {

    /**
     * Checked. A subtype of DataSetIllegalArgumentException, so callers catching that also catch
     * this.
     */
    public IntervalOffsetMismatchException(String message) {
        super(message);
    }
}
