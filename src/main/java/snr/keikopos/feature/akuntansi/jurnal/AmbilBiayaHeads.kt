/*
 * Takes one snapshot of biayaFlow: its first value, or null if empty.
 */
package snr.keikopos.feature.akuntansi.jurnal

import kotlinx.coroutines.flow.firstOrNull
import snr.keikopos.shared.repository.BiayaOperasionalRepository

internal suspend fun ambilBiayaHeads(biayaRepo: BiayaOperasionalRepository) =
    biayaRepo.biayaFlow.firstOrNull()
