package mil.peldaren.usace.hec.data.timeseries;

import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;
import mil.peldaren.usace.hec.metadata.timeseries.IntervalOffsetMismatchException;

/**
 * A time series of values at a regular interval, built with a {@link TimeSeriesBuilder}.
 */
public final class RegularTimeSeries extends AbstractRegularTimeSeries {

    private static final long serialVersionUID = 1L;

    /**
     * Reached only through TimeSeriesBuilder.build. The checked exceptions report the builder's
     * rules on zone, times, interval, window and units.
     */
    RegularTimeSeries(TimeSeriesBuilder timeSeriesBuilder) throws
            DataSetIllegalArgumentException, IntervalOffsetMismatchException, DataSetTimeSeriesException {
        super(timeSeriesBuilder);
    }
}
