/*
 * Adapts mulaiEditBaris to an (Int) -> Unit callable that takes the row index. fokusNominal, the
 * row list, editIdx, posisiDebet and four entry-text states are fixed at construction.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal class MulaiEditBarisAction(
    private val fokusNominal: FocusRequester,
    private val rows: MutableState<List<JurnalRow>>,
    private val editIdx: MutableIntState,
    private val posisiDebet: MutableState<Boolean>,
    private val entriAkun: MutableState<String>,
    private val entriNamaAkun: MutableState<String>,
    private val entriKet: MutableState<String>,
    private val entriNominal: MutableState<String>,
) : (Int) -> Unit {
    /**
     * Unlike BatalEditBarisAction, which carries fokusAkun, this passes fokusNominal. The index
     * goes unchecked to mulaiEditBaris, which decides how the row fills the entry states.
     */
    override fun invoke(index: Int) {
        mulaiEditBaris(
            fokusNominal = fokusNominal,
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
