/*
 * Returns the first list emitted by returJualFlow, suspending until it arrives, or null when the
 * flow completes empty.
 */
package snr.keikopos.feature.akuntansi.jurnal

import kotlinx.coroutines.flow.firstOrNull
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.shared.repository.ReturJualRepository

internal suspend fun loadAllReturJual(
    returJualRepo: ReturJualRepository
): List<ReturJualHeadModel>? = returJualRepo.returJualFlow.firstOrNull()
