/*
 * Soft-deletes the pending table entry, reloads, then closes the dialog and clears the target.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.dao.MejaDao
import snr.keikopos.db.entities.MejaEntity

internal suspend fun confirmDeleteMeja(
    mejaDao: MejaDao,
    deleteTarget: MejaEntity?,
    loadData: suspend () -> Unit,
    setShowDeleteConfirm: (Boolean) -> Unit,
    setDeleteTarget: (MejaEntity?) -> Unit,
) {
    // Null target returns early; dialog state stays untouched.
    val item = deleteTarget ?: return
    mejaDao.softDelete(item.id)
    loadData()
    setShowDeleteConfirm(false)
    setDeleteTarget(null)
}
