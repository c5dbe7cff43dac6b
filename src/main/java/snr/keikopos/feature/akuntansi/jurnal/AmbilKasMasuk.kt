/*
 * Takes the first allTransactions snapshot, dropping rows whose isDeleted is nonzero; null if
 * empty.
 */
package snr.keikopos.feature.akuntansi.jurnal

import kotlinx.coroutines.flow.firstOrNull
import snr.keikopos.shared.repository.KasMasukRepository

internal suspend fun ambilKasMasuk(kasMasukRepo: KasMasukRepository) =
    kasMasukRepo.allTransactions.firstOrNull()?.filter { it.isDeleted == 0 }
