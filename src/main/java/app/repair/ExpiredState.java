/*
 * ExpiryState carrying a seconds count, with value equality on that count.
 */
package app.repair;

public final class ExpiredState extends ExpiryState {
    public final double seconds;

    public ExpiredState(double seconds) {
        this.seconds = seconds;
    }

    /**
     * Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, keeping equals
     * consistent with Double.hashCode.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ExpiredState self)) {
            return false;
        } else return Double.compare(this.seconds, self.seconds) == 0;
    }

    @Override
    public final int hashCode() {
        return Double.hashCode(seconds);
    }

    @Override
    public final String toString() {
        // 12.5 seconds prints as Expired(expiredForSeconds=12.5).
        return "Expired(expiredForSeconds=" + seconds + ')';
    }
}
