/*
 * Wraps one journal issue and the screen's shared state holders into a no-argument callback. When
 * invoked, the callback hands all of them to cekJurnalScreenLoadDetail together with the issue's
 * transaction number.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.JurnalChecker

/**
 * Implements () -> Unit so an instance can be passed wherever a plain click lambda is expected.
 * Each invocation repeats the same call with the same captured holders.
 */
internal class CekJurnalDetailAction(
    private val issue: JurnalChecker.JurnalIssue,
    private val scope: CoroutineScope,
    private val db: KeikoDatabase,
    private val snackbarHostState: SnackbarHostState,
    private val allAkunKodesState: MutableState<List<String>>,
    private val detailHeadState: MutableState<JurnalHeadEntity?>,
    private val detailDetailsState: MutableState<List<JurnalDetailEntity>>,
    private val showDetailState: MutableState<Boolean>,
    private val toastLevelState: MutableState<ToastLevel?>
) : () -> Unit {
    override fun invoke() {
        // Only issue.noTrx is read from the issue. The MutableState holders are passed by
        // reference, so anything the callee writes into them is seen by every composable reading
        // the same holders.
        cekJurnalScreenLoadDetail(
            scope = scope,
            db = db,
            snackbarHostState = snackbarHostState,
            allAkunKodesState = allAkunKodesState,
            detailHeadState = detailHeadState,
            detailDetailsState = detailDetailsState,
            showDetailState = showDetailState,
            toastLevelState = toastLevelState,
            noTrx = issue.noTrx
        )
    }
}
