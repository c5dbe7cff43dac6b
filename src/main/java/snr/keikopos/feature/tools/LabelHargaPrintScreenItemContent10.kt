/*
 * Shows the queue entry at index as an AntrianHargaRow with isPdf set to false. Its select and
 * delete callbacks are handler objects built from the same scope, repository, entry and shared
 * antrian list, which those handlers receive to work with.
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
private fun LazyItemScope.LabelHargaPrintScreenItemContent10(
    items: List<LabelQueueEntity>,
    index: Int,
    scope: CoroutineScope,
    repo: LabelQueueRepository,
    antrian: SnapshotStateList<LabelQueueEntity>
) {
    // items[index] throws IndexOutOfBoundsException when index lies outside items.
    val baris = items[index]

    AntrianHargaRow(

        item = baris,

        isPdf = false,

        onSelectedChange =
            remember(scope, repo, baris) {
                // The remember keys leave out antrian, so the cached handler keeps the list it
                // first captured until scope, repo or baris changes.
                LabelHargaPrintScreenRowSelect10(
                    scope = scope,
                    repo = repo,
                    baris = baris,
                    antrian = antrian
                )
            },

        onDelete =
            remember(scope, repo, baris) {
                // The delete handler is cached under the same keys, so it is rebuilt only when
                // scope, repo or the row entity changes.
                LabelHargaPrintScreenRowAction10(
                    scope = scope,
                    repo = repo,
                    baris = baris,
                    antrian = antrian
                )
            }
    )
}
