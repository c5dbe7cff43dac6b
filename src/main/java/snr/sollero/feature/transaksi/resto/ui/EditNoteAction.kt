/*
 * Zero-argument callback that passes the whole captured cart item to onEditNote.
 */
package snr.sollero.feature.transaksi.resto.ui

import snr.sollero.feature.transaksi.resto.CartItem

internal class EditNoteAction(
    private val onEditNote: (CartItem) -> Unit,
    private val item: CartItem,
) : () -> Unit {
    override fun invoke() = onEditNote(item)
}
