/*
 * Comparator for DiagnosisAnomalyEntry that orders entries by getLastSeenAt, largest first,
 * whatever mode holds.
 */
package app.sync;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ItemComparator implements Comparator {
    public final int mode;

    public ItemComparator(int i) {
        this.mode = i;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (mode) {
            case 0:
                // The arguments are swapped so larger values come first. compareValues treats null
                // as smallest, so entries without a time sort last.
                return ComparisonsKt.compareValues(((DiagnosisAnomalyEntry) second).getLastSeenAt(), ((DiagnosisAnomalyEntry) first).getLastSeenAt());
            default:
                return ComparisonsKt.compareValues(((DiagnosisAnomalyEntry) second).getLastSeenAt(), ((DiagnosisAnomalyEntry) first).getLastSeenAt());
        }
    }
}
