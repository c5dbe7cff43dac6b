/*
 * Returns the first list emitted by returBeliFlow, suspending until it arrives, or null when the
 * flow completes empty.
 */
package snr.keikopos.feature.akuntansi.jurnal

import kotlinx.coroutines.flow.firstOrNull
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.shared.repository.ReturBeliRepository

internal suspend fun loadAllReturBeli(
    returBeliRepo: ReturBeliRepository
): List<ReturBeliHeadModel>? = returBeliRepo.returBeliFlow.firstOrNull()
