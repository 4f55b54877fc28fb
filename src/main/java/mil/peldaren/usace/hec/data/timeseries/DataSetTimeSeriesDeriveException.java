package mil.peldaren.usace.hec.data.timeseries;

import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;

/**
 * Thrown when a time series cannot derive new values, such as values in other units.
 */
public class DataSetTimeSeriesDeriveException extends DataSetTimeSeriesException {

    /**
     * Thrown by changeUnits when the two units have different bases.
     */
    public DataSetTimeSeriesDeriveException(String message) {
        super(message);
    }
}
