package snr.keikopos.feature.transaksi.returjual

import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.models.ReturJualModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.DateTimeUtils
import java.util.UUID

/**
 * Holds the sales-return cart and payment split, and rebuilds state as a new copy on every change.
 */
@StabilityInferred(parameters = 0)
class ReturJualViewModel(private val sessionManager: SessionManager) {

    fun addMultipleBarangs(items: Map<String, Pair<v_BarangModel, Double>>) {

        for ((_, pair) in items) {

            val (barang, rawQty) = pair
            // Quantities below 1, including zero and negatives, are raised to 1.
            val finalQty = rawQty.coerceAtLeast(1.0)

            val harga = barang.harga ?: 0.0
            val hpp = barang.hpp ?: 0.0

            // Only plain rows with no variant and no unit are merged; a product already in the
            // cart with a variant or unit gets a separate row.
            val existing = state.cartItems.firstOrNull {
                it.kodeBarang == barang.kode && it.varianId == null && it.unitId == null
            }

            if (existing != null) {

                // The whole row is recomputed from the merged quantity at the current price, e.g.
                // 2 in cart plus 3 at harga 1000 gives jumlah 5000.
                val qtyBaru = (existing.qty ?: 0.0) + finalQty
                val jumlahBaru = qtyBaru * harga
                val hppBaru = qtyBaru * hpp

                val updated = existing.copy(
                    qty = qtyBaru,
                    jumlah = jumlahBaru,
                    hpp = hppBaru
                )

                state = state.copy(
                    cartItems = state.cartItems.map {
                        if (it.id == existing.id) updated else it
                    }
                )

            } else {

                val newItem = ReturJualModel(
                    id = UUID.randomUUID().toString(),
                    fakturRetur = state.returHead.noTrx,
                    tgl = DateTimeUtils.getCurrentDateTimeString(),
                    no = state.cartItems.size + 1,
                    kodeBarang = barang.kode,
                    namaBarang = barang.nama ?: barang.kode,
                    qty = finalQty,
                    satuanAsli = barang.satuan,
                    harga = harga,
                    jumlah = harga * finalQty,
                    lokasi = state.selectedLokasi.ifBlank {
                        // Location falls back from the selected one to the session's, then to "TK"
                        // when both are blank.
                        sessionManager.getLokasi().ifBlank { "TK" }
                    },
                    noBatch = null,
                    tglExpired = null,
                    hpp = hpp * finalQty,
                    bkp = barang.bkp,
                    satuanJual = barang.satuan,
                    bkpSatuanJual = 1.0
                )

                state = state.copy(
                    cartItems = state.cartItems + newItem
                )
            }
        }

        // Payment is refreshed once after all items are applied, so the split reflects the final
        // cart.
        refreshPaymentFields()
        updateFocusTarget(ReturJualState.FocusTarget.Barcode)
    }

    fun addMultipleBarangsWithHarga(items: Map<String, Triple<v_BarangModel, Double, Double>>) {

        items.forEach { (_, triple) ->

            val (barang, qty, harga) = triple

            val rawQty = qty.coerceAtLeast(1.0)
            // Negative prices become 0; the quantity rule matches addMultipleBarangs.
            val finalHarga = harga.coerceAtLeast(0.0)
            val hpp = barang.hpp ?: 0.0

            val existingItem = state.cartItems.find {
                it.kodeBarang == barang.kode &&
                        it.varianId == null &&
                        it.unitId == null
            }

            if (existingItem != null) {

                // The price passed with this item is applied to the full merged quantity,
                // including units already in the row.
                val qtyBaru = (existingItem.qty ?: 0.0) + rawQty
                val jumlahBaru = qtyBaru * finalHarga

                val updatedItem = existingItem.copy(
                    qty = qtyBaru,
                    jumlah = jumlahBaru,
                    hpp = qtyBaru * hpp
                )

                state = state.copy(
                    cartItems = state.cartItems.map {
                        if (it.id == existingItem.id) updatedItem else it
                    }
                )

            } else {

                val newItem = ReturJualModel(
                    id = UUID.randomUUID().toString(),
                    fakturRetur = state.returHead.noTrx,
                    tgl = DateTimeUtils.getCurrentDateTimeString(),
                    no = state.cartItems.size + 1,
                    kodeBarang = barang.kode,
                    namaBarang = barang.nama ?: barang.kode,
                    qty = rawQty,
                    satuanAsli = barang.satuan,
                    harga = finalHarga,
                    jumlah = finalHarga * rawQty,
                    lokasi = state.selectedLokasi.ifBlank {
                        sessionManager.getLokasi().ifBlank { "TK" }
                    },
                    noBatch = null,
                    tglExpired = null,
                    hpp = hpp * rawQty,
                    bkp = barang.bkp,
                    satuanJual = barang.satuan,
                    bkpSatuanJual = 1.0
                )

                state = state.copy(
                    cartItems = state.cartItems + newItem
                )
            }
        }

        refreshPaymentFields()
        updateFocusTarget(ReturJualState.FocusTarget.Barcode)
    }

    /**
     * Restores the input defaults: quantity 1, no manual price, and all dialogs and selections
     * cleared.
     */
    private fun resetInput() {
        state = state.copy(
            barcodeInput = "",
            qtyInput = 1.0,
            hargaManualInput = 0.0,
            selectedBarang = null,
            orderSalesItemList = emptyList(),
            varianDialogVisible = false,
            varianList = emptyList(),
            selectedVarianId = null,
            searchInput = "",
            unitDialogVisible = false,
            unitList = emptyList(),
            selectedUnitId = null,
            unitFaktorInput = ""
        )
    }

    fun onNonTunaiChange(value: Double) {
        // Non-cash is kept within 0 to grandTotal and cash takes the rest, e.g. total 100000 with
        // input 120000 gives nonTunai 100000 and tunai 0.
        val safe = when {
            value.isNaN() -> 0.0
            value < 0.0 -> 0.0
            value > state.grandTotal -> state.grandTotal
            else -> value
        }
        val newTunai = state.grandTotal - safe
        state = state.copy(
            returHead = state.returHead.copy(
                totalBayar = state.grandTotal,
                tunai = newTunai,
                nonTunai = safe
            )
        )
    }

    // ===================== HELPER CALCULATION =====================
    private fun refreshPaymentFields() {
        val nominal = state.totalBayar

        // Potong nota and kredit carry no cash or non-cash payment
        if (state.metodeBayar == "potong_nota" || state.metodeBayar == "kredit") {
            state = state.copy(
                returHead = state.returHead.copy(
                    totalBayar = nominal,
                    tunai = 0.0,
                    nonTunai = 0.0
                )
            )
            return
        }

        // The earlier non-cash amount is kept but clamped to the new total, e.g. 80000 against a
        // total that drops to 50000 becomes 50000, with tunai 0.
        val safeNonTunai = (state.returHead.nonTunai ?: 0.0).let {
            when {
                it < 0.0 -> 0.0
                it > nominal -> nominal
                else -> it
            }
        }

        val newTunai = nominal - safeNonTunai

        state = state.copy(
            returHead = state.returHead.copy(
                totalBayar = nominal,
                nonTunai = safeNonTunai,
                tunai = newTunai
            )
        )
    }

    // ===================== BATCH DIALOG =====================
    fun openBatchDialog(index: Int) {
        // An out-of-range index or a row without a product code leaves the state unchanged.
        val item = state.cartItems.getOrNull(index) ?: return
        val kodeBarang = item.kodeBarang ?: return

        // Any failure loading batches still opens the dialog, with an empty batch list.
        val batches = try {
            runBlocking { sumberStok.batchBarang(kodeBarang) }
        } catch (e: Exception) { emptyList() }

        // The dialog starts from the row's current batch and expiry, using empty text when they
        // are null.
        state = state.copy(
            batchDialogVisible = true,
            batchDialogIndex = index,
            batchDialogNoBatch = item.noBatch ?: "",
            batchDialogExpired = item.tglExpired ?: "",
            availableBatches = batches
        )
    }

    fun closeBatchDialog() {
        // Only visibility is reset; the other dialog fields stay until the next open overwrites
        // them.
        state = state.copy(batchDialogVisible = false)
    }
}
