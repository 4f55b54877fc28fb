package mil.peldaren.usace.hec.metadata;

/**
 * Thrown when a data set is given an argument it cannot take.
 */
public class DataSetIllegalArgumentException extends Exception {

    /**
     * Checked. The base of the offset-mismatch and time series argument exceptions.
     */
    public DataSetIllegalArgumentException(String message) {
        super(message);
    }
}
