/*
 * Soft-deletes any target, reloads, then closes the dialog and resets edit and form state.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.dao.MejaDao
import snr.keikopos.db.entities.MejaEntity

internal suspend fun deleteMejaAndReset(
    mejaDao: MejaDao,
    deleteTarget: MejaEntity?,
    loadData: suspend () -> Unit,
    setShowDeleteConfirm: (Boolean) -> Unit,
    setDeleteTarget: (MejaEntity?) -> Unit,
    setEditItem: (MejaEntity?) -> Unit,
    setFormNomor: (String) -> Unit,
    setFormNama: (String) -> Unit,
    setFormKapasitas: (String) -> Unit,
    setFormLokasi: (String) -> Unit,
) {
    // Null target skips only delete and reload; resets below still run.
    deleteTarget?.let {
        mejaDao.softDelete(it.id)
        loadData()
    }
    setShowDeleteConfirm(false)
    setDeleteTarget(null)
    setEditItem(null)
    setFormNomor("")
    setFormNama("")
    // Capacity and location reset to these values, not blanks.
    setFormKapasitas("4")
    setFormLokasi("INDOOR")
}
