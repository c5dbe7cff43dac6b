/*
 * Takes the first snapshot of allFlow, keeps entities whose isDeleted is 0 and maps each through
 * toModel; null if the flow emits nothing.
 */
package snr.keikopos.feature.akuntansi.jurnal

import kotlinx.coroutines.flow.firstOrNull
import snr.keikopos.db.entities.toModel
import snr.keikopos.models.UangMukaSupplierModel
import snr.keikopos.shared.repository.UangMukaSupplierRepository

internal suspend fun loadAllUangMukaSupplier(
    uangMukaSupplierRepo: UangMukaSupplierRepository
): List<UangMukaSupplierModel>? = uangMukaSupplierRepo.allFlow.firstOrNull()
    ?.filter { it.isDeleted == 0 }
    ?.map { entity -> entity.toModel() }
