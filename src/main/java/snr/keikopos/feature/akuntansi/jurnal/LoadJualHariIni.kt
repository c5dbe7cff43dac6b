/*
 * Forwards currentDayStr and akhirHari unchanged to getHeadsByPeriod and returns the JualHeadModel
 * list it produces.
 */
package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.models.JualHeadModel
import snr.keikopos.shared.repository.JualRepository

internal suspend fun loadJualHariIni(
    jualRepo: JualRepository,
    currentDayStr: String,
    akhirHari: String
): List<JualHeadModel> = jualRepo.getHeadsByPeriod(currentDayStr, akhirHari)
