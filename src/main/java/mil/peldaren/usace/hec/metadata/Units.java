package mil.peldaren.usace.hec.metadata;

import java.io.Serializable;

/**
 * Units of values, convertible to the other units of the same base.
 */
public final class Units implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String _name;
    private final String _baseName;
    private final double _factor; // one of these units in the base unit

    public Units(String name, String baseName, double factor) {
        _name = name;
        _baseName = baseName;
        _factor = factor;
    }

    public boolean isConvertibleTo(Units units) {
        // Compares base names only. "cfs" and "cms" share "m3/s"; "ft" on "m" does not.
        return _baseName.equals(units._baseName);
    }

    /**
     * Converts a value in these units into the given units of the same base.
     */
    public double convert(double value, Units to) {
        // Passes through the base unit: 100 cfs to cms is 100 * 0.028316846592 / 1 = 2.8316846592.
        return value * _factor / to._factor;
    }

    @Override
    public String toString() {
        return _name;
    }
}
