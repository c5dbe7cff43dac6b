/*
 * Renders one queue entry at the given index as an AntrianHargaRow with isPdf set to true. Its
 * select and delete callbacks are remembered handlers that receive the scope, repository, entry
 * and shared antrian list.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.shared.repository.LabelQueueRepository

@Composable
private fun LazyItemScope.LabelHargaPrintScreenItemContent11(
    items: List<LabelQueueEntity>,
    index: Int,
    scope: CoroutineScope,
    repo: LabelQueueRepository,
    antrian: SnapshotStateList<LabelQueueEntity>
) {
    // An index outside items throws IndexOutOfBoundsException here.
    val baris = items[index]

    AntrianHargaRow(

        item = baris,

        isPdf = true,

        onSelectedChange =
            remember(scope, repo, baris) {
                // antrian is passed in but is not a remember key, so a new list instance alone
                // does not rebuild this handler.
                LabelHargaPrintScreenRowSelect11(
                    scope = scope,
                    repo = repo,
                    baris = baris,
                    antrian = antrian
                )
            },

        onDelete =
            remember(scope, repo, baris) {
                // The delete handler is rebuilt only when scope, repo or baris changes.
                LabelHargaPrintScreenRowAction11(
                    scope = scope,
                    repo = repo,
                    baris = baris,
                    antrian = antrian
                )
            }
    )
}
