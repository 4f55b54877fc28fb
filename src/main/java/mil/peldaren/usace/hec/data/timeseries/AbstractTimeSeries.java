/*
 * Holds the state that every time series shares: an identifier, the current units, the values, an
 * optional quality and a preserve flag; subclasses own the times and the operations that reshape
 * them. The values start as an empty array and the quality as null, so a series counts as having
 * no quality until setQuality is called. Two helpers return masked copies, one of the values and
 * one of the quality, built from the same isMissingOrRejectedAt test so that they stay aligned
 * index by index. changeUnits rewrites the values in place of the old array and always records the
 * new units, even when no conversion happens.
 */
package mil.peldaren.usace.hec.data.timeseries;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.NavigableSet;
import java.util.Optional;

import mil.peldaren.usace.hec.data.timeseries.math.TimeSeriesTemplate;
import mil.peldaren.usace.hec.metadata.DataSetIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.Units;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesException;
import mil.peldaren.usace.hec.metadata.timeseries.DataSetTimeSeriesIllegalArgumentException;
import mil.peldaren.usace.hec.metadata.timeseries.IntervalOffsetMismatchException;
import mil.peldaren.usace.hec.metadata.timeseries.TimeSeriesIdentifier;

/**
 * Superclass holding the identifier, units, values and quality common to time series.
 */
abstract class AbstractTimeSeries implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The marker for a missing value; changeUnits compares against it exactly and skips it, so it
     * must be written as this same constant.
     */
    static final double MISSING_VALUE = -3.4028234663852886E38;

    private final TimeSeriesIdentifier _timeSeriesIdentifier;
    private Units _units;
    private double[] _values = new double[0];
    private Quality _quality;
    private final TimeSeriesStatistics _timeSeriesStatistics = new TimeSeriesStatistics();
    private boolean _preserveRejectedAndMissingValues = true;

    /**
     * The units come from the identifier and may be null; the builder's target units are not
     * applied here.
     */
    AbstractTimeSeries(TimeSeriesBuilder timeSeriesBuilder) {
        _timeSeriesIdentifier = timeSeriesBuilder.timeSeriesIdentifier();
        _units = _timeSeriesIdentifier.getUnits();
    }

    public abstract ZonedDateTime getStartTime();

    public abstract ZonedDateTime getEndTime();

    public abstract long[] getTimes();

    public abstract NavigableSet<Instant> getInstants();

    abstract void set(long[] times, double[] values, Quality quality, long startTimeWindow, long endTimeWindow)
            throws DataSetTimeSeriesIllegalArgumentException, IntervalOffsetMismatchException,
            DataSetIllegalArgumentException;

    abstract void setInternal(long[] times, double[] values, Quality quality)
            throws DataSetTimeSeriesIllegalArgumentException;

    /**
     * Extends the series with missing values to the time window of the template.
     */
    public abstract void fillTails(TimeSeriesTemplate template)
            throws DataSetTimeSeriesException, DataSetIllegalArgumentException;

    /**
     * Given false, replaces the values whose quality says missing or rejected by the missing value.
     */
    public abstract void removeRejectedAndMissingValues(boolean preserveRejectedAndMissingValues)
            throws DataSetTimeSeriesException, DataSetIllegalArgumentException, IntervalOffsetMismatchException;

    public TimeSeriesIdentifier getTimeSeriesIdentifier() {
        return _timeSeriesIdentifier;
    }

    public Units getUnits() {
        return _units;
    }

    /**
     * Returns the stored array itself, so writing to it changes the series.
     */
    public double[] getValues() {
        return _values;
    }

    public int getNumberValues() {
        return _values.length;
    }

    public Optional<Quality> getQuality() {
        return Optional.ofNullable(_quality);
    }

    public boolean hasQuality() {
        return _quality != null;
    }

    public boolean getPreserveRejectedAndMissingValues() {
        return _preserveRejectedAndMissingValues;
    }

    /**
     * Stores the reference without copying, and so does setQuality.
     */
    void setValues(double[] values) {
        _values = values;
    }

    void setQuality(Quality quality) {
        _quality = quality;
    }

    void setPreserveRejectedAndMissingValues(boolean preserveRejectedAndMissingValues) {
        _preserveRejectedAndMissingValues = preserveRejectedAndMissingValues;
    }

    TimeSeriesStatistics getTimeSeriesStatistics() {
        return _timeSeriesStatistics;
    }

    /**
     * A copy of the values, with the missing value where the quality says missing or rejected.
     */
    double[] getValuesWithQualityFlagsApplied() {
        double[] values = _values.clone();
        // A null quality ends the loop before its first pass, giving a plain copy; otherwise the
        // quality needs at least as many codes as there are values.
        for (int i = 0; _quality != null && i < values.length; i++) {
            // Only screened codes count: 17 (screened plus rejected) and 5 (screened plus missing)
            // become the marker, while 4 (missing but unscreened) keeps its value.
            if (_quality.isMissingOrRejectedAt(i)) {
                values[i] = MISSING_VALUE;
            }
        }
        return values;
    }

    /**
     * A copy of the quality, emptied where it says missing or rejected; null without quality.
     */
    Quality getQualityClearedForValuesWithQualityFlagsApplied() {
        if (_quality == null) {
            return null;
        }
        // Sized from the quality, not the values; for example, {17, 3, 5, 4} becomes {0, 3, 0, 4}.
        int[] codes = new int[_quality.getSize()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = _quality.isMissingOrRejectedAt(i) ? Quality.emptyQualityValue() : _quality.getIntegerAt(i);
        }
        return new Quality(codes);
    }

    boolean needToChangeUnits(Units units) {
        // Compares by identity, so a distinct Units object with the same name still counts as a
        // change; null means keep the current units.
        return units != null && units != _units;
    }

    /**
     * Converts the values, but the missing ones, into the given units of the same base.
     */
    void changeUnits(Units units) throws DataSetTimeSeriesDeriveException {
        // With no current units the values are left as they are and only the new units are
        // recorded.
        if (_units != null) {
            // Units with different base names cannot convert, for example a series in cfs (base
            // m3/s) asked for ft (base m).
            if (!_units.isConvertibleTo(units)) {
                throw new DataSetTimeSeriesDeriveException("Cannot convert " + this + " from " + _units + " to " + units);
            }
            // Converting a copy leaves any array already handed out by getValues unchanged.
            double[] values = _values.clone();
            for (int i = 0; i < values.length; i++) {
                if (values[i] != MISSING_VALUE) {
                    // For example, 100 cfs to cms gives 100 × 0.028316846592 / 1 = 2.8316846592.
                    values[i] = _units.convert(values[i], units);
                }
            }
            _values = values;
        }
        _units = units;
    }

    @Override
    public String toString() {
        return _timeSeriesIdentifier.toString();
    }
}
