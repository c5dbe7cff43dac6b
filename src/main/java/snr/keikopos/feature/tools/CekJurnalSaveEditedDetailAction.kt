/*
 * Wraps saveEditedDetail as a no-argument callback bound to one JurnalDetailEntity. When invoked,
 * it forwards every held dependency and state holder as it is and passes detail.id as the
 * detailId.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.JurnalChecker
import androidx.compose.material3.SnackbarHostState

data class CekJurnalSaveEditedDetailAction(
    private val detail: JurnalDetailEntity,
    private val scope: CoroutineScope,
    private val db: KeikoDatabase,
    private val snackbarHostState: SnackbarHostState,
    private val detailDetailsState: MutableState<List<JurnalDetailEntity>>,
    private val editedKodeAkunState: MutableState<String>,
    private val editedNamaAkunState: MutableState<String>,
    private val detailHeadState: MutableState<JurnalHeadEntity?>,
    private val editingDetailIdState: MutableState<String?>,
    private val toastLevelState: MutableState<ToastLevel?>,
    private val resultState: MutableState<JurnalChecker.CheckResult?>
) : () -> Unit {
    /**
     * As a data class, two actions built from equal detail, scope, database and state holders
     * compare equal.
     */
    override fun invoke() {
        saveEditedDetail(
            scope = scope,
            db = db,
            snackbarHostState = snackbarHostState,
            detailDetailsState = detailDetailsState,
            editedKodeAkunState = editedKodeAkunState,
            editedNamaAkunState = editedNamaAkunState,
            detailHeadState = detailHeadState,
            editingDetailIdState = editingDetailIdState,
            toastLevelState = toastLevelState,
            resultState = resultState,
            detailId = detail.id
        )
    }
}
