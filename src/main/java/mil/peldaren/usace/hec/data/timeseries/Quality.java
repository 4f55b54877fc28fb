package mil.peldaren.usace.hec.data.timeseries;

import java.io.Serializable;

/**
 * The quality of each value of a time series, as one integer code a value.
 */
public final class Quality implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Bit flags. Code 17 is 16 + 1 (screened, rejected), 5 is 4 + 1 (screened, missing), and 3 is
     * screened with neither flag set.
     */
    private static final int SCREENED = 1;
    private static final int MISSING = 4;
    private static final int REJECTED = 16;

    private final int[] _codes;

    /**
     * Quality of the given number of values, all empty.
     */
    public Quality(int size) {
        _codes = new int[size];
    }

    public Quality(int[] codes) {
        // Shares the given array, so later changes to it show in this quality.
        _codes = codes;
    }

    public static int emptyQualityValue() {
        return 0;
    }

    public int getSize() {
        return _codes.length;
    }

    public int getIntegerAt(int index) {
        return _codes[index];
    }

    public void setIntegerAt(int code, int index) {
        _codes[index] = code;
    }

    /**
     * Whether the value at the index is screened and found missing or rejected.
     */
    boolean isMissingOrRejectedAt(int index) {
        // A missing or rejected bit counts only with the screened bit: code 4 alone gives false.
        return (_codes[index] & SCREENED) != 0 && (_codes[index] & (MISSING | REJECTED)) != 0;
    }
}
