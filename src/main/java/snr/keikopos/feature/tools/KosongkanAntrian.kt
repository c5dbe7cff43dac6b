/*
 * Clears the unprinted entries through the repository, reloads the in-memory queue with the
 * supplied loader, then shows an Info snackbar with the count the repository returned.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.LabelQueueRepository

/** [muatUlang] memuat ulang isi [antrian] dari [repo] setelah antrian dikosongkan. */
internal suspend fun kosongkanAntrian(
    repo: LabelQueueRepository,
    snackbar: SnackbarHostState,
    antrian: SnapshotStateList<LabelQueueEntity>,
    level: MutableState<ToastLevel>,
    muatUlang: suspend (LabelQueueRepository, SnapshotStateList<LabelQueueEntity>) -> Unit,
) {
    val n = repo.kosongkanBelumCetak()
    // The reload runs after clearing, so the list matches what remains in the repository before
    // the message appears.
    muatUlang(repo, antrian)
    level.value = ToastLevel.Info
    snackbar.showSnackbar("$n item antrian dikosongkan")
}
