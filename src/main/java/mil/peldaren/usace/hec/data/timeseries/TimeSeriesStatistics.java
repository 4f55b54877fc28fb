package mil.peldaren.usace.hec.data.timeseries;

import java.io.Serializable;

/**
 * Statistics of a time series, out of date once its values change.
 */
class TimeSeriesStatistics implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts true, so a new series has no statistics taken as current.
     */
    private boolean _outOfDate = true;

    /**
     * To be called whenever the values change.
     */
    void setOutOfDate() {
        _outOfDate = true;
    }
}
