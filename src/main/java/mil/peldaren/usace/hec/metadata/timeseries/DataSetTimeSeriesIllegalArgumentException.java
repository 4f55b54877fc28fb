package mil.peldaren.usace.hec.metadata.timeseries;

import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;

/**
 * Thrown when a time series is given times, values or quality it cannot take.
 */
public class DataSetTimeSeriesIllegalArgumentException extends DataSetIllegalArgumentException {

    /**
     * Checked. Thrown for bad times, values or quality handed to a series.
     */
    public DataSetTimeSeriesIllegalArgumentException(String message) {
        super(message);
    }
}
