/*
 * Forwards currentDayStr and akhirHari unchanged to getHeadsByPeriod and returns the BeliHeadModel
 * list it produces.
 */
package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.models.BeliHeadModel
import snr.keikopos.shared.repository.BeliRepository

internal suspend fun loadBeliHariIni(
    beliRepo: BeliRepository,
    currentDayStr: String,
    akhirHari: String
): List<BeliHeadModel> = beliRepo.getHeadsByPeriod(currentDayStr, akhirHari)
