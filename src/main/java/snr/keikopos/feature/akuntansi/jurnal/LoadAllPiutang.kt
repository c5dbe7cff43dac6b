/*
 * Suspends for the first list piutangFlow emits and returns it, or null if the flow completes
 * without emitting.
 */
package snr.keikopos.feature.akuntansi.jurnal

import kotlinx.coroutines.flow.firstOrNull
import snr.keikopos.models.PiutangModel
import snr.keikopos.shared.repository.PiutangRepository

internal suspend fun loadAllPiutang(
    piutangRepo: PiutangRepository
): List<PiutangModel>? = piutangRepo.piutangFlow.firstOrNull()
