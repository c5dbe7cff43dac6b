/*
 * Orders EDCModel values by noAccount, compared in lowercase so letter case does not change the
 * order.
 */
package snr.keikopos.feature.master

import kotlin.comparisons.compareValues
import snr.keikopos.models.EDCModel

class EdcNoAccountComparator : Comparator<EDCModel> {
    override fun compare(o1: EDCModel, o2: EDCModel): Int {
        return compareValues(o1.noAccount.lowercase(), o2.noAccount.lowercase())
    }
}
