/*
 * Takes the first allTransactions snapshot, keeping rows with isDeleted 0; null if nothing
 * emitted.
 */
package snr.keikopos.feature.akuntansi.jurnal

import kotlinx.coroutines.flow.firstOrNull
import snr.keikopos.shared.repository.KasKeluarRepository

internal suspend fun ambilKasKeluar(kasKeluarRepo: KasKeluarRepository) =
    kasKeluarRepo.allTransactions.firstOrNull()?.filter { it.isDeleted == 0 }
