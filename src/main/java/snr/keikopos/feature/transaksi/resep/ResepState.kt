/*
 * Immutable screen state: the recipe list, the selected head with its details, and flags for
 * loading, detail visibility and status filtering.
 */
package snr.keikopos.feature.transaksi.resep

import snr.keikopos.db.entities.ResepDetailEntity
import snr.keikopos.db.entities.ResepHeadEntity

data class ResepState(
    val resepList      : List<ResepHeadEntity> = emptyList(),
    val selectedHead   : ResepHeadEntity?      = null,
    val selectedDetails: List<ResepDetailEntity> = emptyList(),
    val showDetail     : Boolean               = false,
    val isLoading      : Boolean               = true,
    val filterStatus   : String?               = null
) {
    /**
     * Recomputed on every read; a null filter returns all heads, otherwise only heads whose status
     * exactly matches.
     */
    val filteredList: List<ResepHeadEntity> get() =
        if (filterStatus == null) resepList
        else resepList.filter { it.status == filterStatus }
}
