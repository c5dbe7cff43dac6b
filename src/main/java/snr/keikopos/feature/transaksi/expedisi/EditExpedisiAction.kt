/*
 * Opens the form dialog in edit mode for one expedisi item.
 */
package snr.keikopos.feature.transaksi.expedisi

import snr.keikopos.db.entities.ExpedisiEntity

internal class EditExpedisiAction(
    private val item: ExpedisiEntity,
    private val setIsEdit: (Boolean) -> Unit,
    private val setEditItem: (ExpedisiEntity?) -> Unit,
    private val setShowFormDialog: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        setIsEdit(true)
        // The mode and the item are set before the dialog opens.
        setEditItem(item)
        setShowFormDialog(true)
    }
}
