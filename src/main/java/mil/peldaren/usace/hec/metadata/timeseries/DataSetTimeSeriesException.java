package mil.peldaren.usace.hec.metadata.timeseries;

/**
 * Thrown when a time series cannot do what it is asked.
 */
public class DataSetTimeSeriesException extends Exception {

    /**
     * Checked. The base of the errors a time series reports.
     */
    public DataSetTimeSeriesException(String message) {
        super(message);
    }
}
