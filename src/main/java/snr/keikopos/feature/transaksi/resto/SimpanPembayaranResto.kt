/*
 * Saves the cart as an order tagged "SPLIT" with the waiter and selected table, then shows one
 * snackbar for the outcome: confirmation, low-stock warnings or failure.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.global.formatCurrency

suspend fun simpanPembayaranResto(
    items: List<CartItem>,
    total: Double,
    taxConfig: MutableState<RestoTaxConfig>,
    selectedMeja: MutableState<MejaEntity?>,
    namaPelayan: MutableState<String>,
    snackbarHostState: SnackbarHostState,
    nama: String
) {
    // The subtotal comes from the cart, not from total. For example, 2×15000 plus 1×20000 gives
    // 50000.
    val sub = items.sumOf { it.harga * it.qty }
    // The current tax config turns this subtotal into the tax, service, PPN and grand total values
    // passed below.
    val splitTax = taxConfig.value.hitung(sub)
    // If any warnings come back, only they are shown, and the transaction number is not.
    RestoOrderAction.saveOrder(
        items, selectedMeja.value, "SPLIT", namaPelayan.value, sub,
        splitTax.pajakDaerah, splitTax.service, splitTax.ppn, splitTax.grandTotal, "tunai", total
    ).fold(
        onSuccess = { (noTrx, warnings) ->
            if (warnings.isEmpty())
                snackbarHostState.showSnackbar("$nama bayar Rp ${total.formatCurrency()} — $noTrx")
            else
                snackbarHostState.showSnackbar("Stok minim: ${warnings.joinToString("; ")}")
        },
        onFailure = { snackbarHostState.showSnackbar("Gagal: ${it.message}") }
    )
}
