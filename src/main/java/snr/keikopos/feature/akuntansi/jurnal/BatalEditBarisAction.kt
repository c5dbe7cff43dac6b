/*
 * Wraps the batalEditBaris call as a no-argument callable that holds fokusAkun, posisiDebet, the
 * four entry-text states, editIdx and the row list, so callers pass one object instead of eight
 * states.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal class BatalEditBarisAction(
    private val fokusAkun: FocusRequester,
    private val posisiDebet: MutableState<Boolean>,
    private val entriAkun: MutableState<String>,
    private val entriNamaAkun: MutableState<String>,
    private val entriKet: MutableState<String>,
    private val entriNominal: MutableState<String>,
    private val editIdx: MutableIntState,
    private val rows: MutableState<List<JurnalRow>>,
) : () -> Unit {
    /**
     * Each held state is passed by name, and batalEditBaris decides what it resets.
     */
    override fun invoke() {
        batalEditBaris(
            fokusAkun = fokusAkun,
            posisiDebet = posisiDebet,
            entriAkun = entriAkun,
            entriNamaAkun = entriNamaAkun,
            entriKet = entriKet,
            entriNominal = entriNominal,
            editIdx = editIdx,
            rows = rows
        )
    }
}
