/*
 * Takes one snapshot of hutangFlow, returning null if it emits nothing.
 */
package snr.keikopos.feature.akuntansi.jurnal

import kotlinx.coroutines.flow.firstOrNull
import snr.keikopos.shared.repository.HutangRepository

internal suspend fun ambilHutang(hutangRepo: HutangRepository) = hutangRepo.hutangFlow.firstOrNull()
