/*
 * Passes the given expedisi item's id to the setter, which marks that item as awaiting delete
 * confirmation.
 */
package snr.keikopos.feature.transaksi.expedisi

import snr.keikopos.db.entities.ExpedisiEntity

internal class ConfirmDeleteAction(
    private val item: ExpedisiEntity,
    private val setShowDeleteConfirmId: (String?) -> Unit
) : () -> Unit {
    override fun invoke() {
        setShowDeleteConfirmId(item.id)
    }
}
