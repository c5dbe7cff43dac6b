/*
 * Orders EDCModel values by bank name, ignoring letter case.
 */
package snr.keikopos.feature.master

import kotlin.comparisons.compareValues
import snr.keikopos.models.EDCModel

class EdcBankComparator : Comparator<EDCModel> {
    override fun compare(o1: EDCModel, o2: EDCModel): Int {
        // A null bank counts as an empty string, so it sorts before every non-empty bank name.
        return compareValues(o1.bank?.lowercase() ?: "", o2.bank?.lowercase() ?: "")
    }
}
