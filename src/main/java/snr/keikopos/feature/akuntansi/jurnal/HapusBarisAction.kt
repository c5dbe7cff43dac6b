/*
 * Adapts hapusBaris to an (Int) -> Unit callable. The row index arrives at call time, while the
 * row list, editIdx, posisiDebet and four entry-text states are fixed at construction.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class HapusBarisAction(
    private val rows: MutableState<List<JurnalRow>>,
    private val editIdx: MutableIntState,
    private val posisiDebet: MutableState<Boolean>,
    private val entriAkun: MutableState<String>,
    private val entriNamaAkun: MutableState<String>,
    private val entriKet: MutableState<String>,
    private val entriNominal: MutableState<String>,
) : (Int) -> Unit {
    /**
     * The index is forwarded unchecked, so any bounds handling belongs to hapusBaris.
     */
    override fun invoke(index: Int) {
        hapusBaris(
            rows = rows,
            editIdx = editIdx,
            posisiDebet = posisiDebet,
            entriAkun = entriAkun,
            entriNamaAkun = entriNamaAkun,
            entriKet = entriKet,
            entriNominal = entriNominal,
            index = index
        )
    }
}
