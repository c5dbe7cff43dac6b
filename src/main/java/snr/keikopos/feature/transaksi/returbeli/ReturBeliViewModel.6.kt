package snr.keikopos.feature.transaksi.returbeli

import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.models.ReturBeliModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.DateTimeUtils
import java.util.UUID

class ReturBeliViewModel(
    private val sessionManager: SessionManager
) {

    fun addMultipleBarangs(items: Map<String, Pair<v_BarangModel, Double>>) {
        items.forEach { (_, pair) ->
            val barang = pair.first
            val qtyToAdd = pair.second
            // Quantities below 1 (including 0 or negative) are raised to 1, so every merge or new
            // row adds at least one unit; a NaN quantity is not raised by this.
            val qtyModal = qtyToAdd.coerceAtLeast(1.0)
            val hargaBeli = barang.hpp ?: 0.0
            // Only a plain row with no variant and no unit is merged into; rows that carry a
            // variant or unit are left alone and a new row is appended instead.
            val existingItem = state.cartItems.find { it.kodeBarang == barang.kode && it.varianId == null && it.unitId == null }

            if (existingItem != null) {
                val updatedQty = (existingItem.qty ?: 0.0) + qtyModal
                // The total is recomputed from the item's current hpp, not the row's stored
                // hargaBeli, e.g. qty 2 + 3 at hpp 1500 gives 7500.
                val updatedTotal = updatedQty * hargaBeli
                val updatedItem = existingItem.copy(qty = updatedQty, totalHarga = updatedTotal)
                state = state.copy(cartItems = state.cartItems.map { if (it.id == existingItem.id) updatedItem else it })
            } else {
                val now = DateTimeUtils.getCurrentDateTimeString()
                val newRow = ReturBeliModel(
                    id = UUID.randomUUID().toString(),
                    noTrx = state.returHead.noTrx,
                    tanggalRi = now,
                    rowNo = state.cartItems.size + 1,
                    kodeBarang = barang.kode,
                    namaBarang = barang.nama ?: barang.kode,
                    qty = qtyModal,
                    satuan = barang.satuan,
                    hargaBeli = hargaBeli,
                    totalHarga = hargaBeli * qtyModal,
                    // Lokasi: pilihan user, lalu lokasi sesi, terakhir "TK"
                    lokasi = (state.selectedLokasi.takeIf { it.isNotBlank() } ?: sessionManager.getLokasi().takeIf { it.isNotBlank() } ?: "TK"),
                    bkp = barang.bkp,
                    satuanDasar = barang.satuan,
                    konversi = 1.0
                )
                state = state.copy(cartItems = state.cartItems + newRow)
            }
        }
        // Payment fields are refreshed once after all items are merged, not per item.
        refreshPaymentFields()
        updateFocusTarget(ReturBeliState.FocusTarget.Barcode)
    }

    private fun resetInput() {
        state = state.copy(
            pendingBarcode = "", inputQty = 1.0, inputHarga = 0.0, selectedBarang = null,
            barangResults = emptyList(), showAutoCompleteMrn = false, noBatchPerRow = emptyList(),
            selectedRowId = null, searchQuery = "", error = null,
        )
    }

    /** Non Tunai — tunai = grandTotal - nonTunai. Di-clamp 0..grandTotal. */
    fun onNonTunaiChange(value: Double) {
        // NaN fails every comparison, so it is caught first; otherwise it would pass through as
        // the value.
        val safe = if (value.isNaN()) 0.0
        else if (value < 0.0) 0.0
        else if (value > state.grandTotal) state.grandTotal
        else value
        // With grandTotal 100000 and input 30000, cash becomes 70000; input 150000 is clamped to
        // 100000, leaving cash 0.
        val tunai = state.grandTotal - safe
        state = state.copy(returHead = state.returHead.copy(nonTunai = safe, jHarusBayar = state.grandTotal, jBayar = tunai))
    }

    private fun refreshPaymentFields() {
        val total = state.totalBayar
        // Potong Nota / Kredit → jBayar dan nonTunai di-nol-kan.
        val isInternal = (state.metodeBayar == "potong_nota" || state.metodeBayar == "kredit")
        // Internal methods owe no cash or non-cash payment; only the amount due is kept.
        if (isInternal) {
            state = state.copy(returHead = state.returHead.copy(
                jHarusBayar = total, jBayar = 0.0, nonTunai = 0.0
            ))
            return
        }
        val existingNon = state.returHead.nonTunai ?: 0.0
        // A stored non-cash amount larger than a shrunken total is cut to the total so cash never
        // goes negative.
        val nonTunaiClamped = if (existingNon < 0.0) 0.0 else if (existingNon > total) total else existingNon
        val tunaiOtomatis = total - nonTunaiClamped
        state = state.copy(
            returHead = state.returHead.copy(
                jHarusBayar = total,
                jBayar = tunaiOtomatis,
                nonTunai = nonTunaiClamped
            )
        )
    }

    fun openBatchDialog(index: Int) {
        val item = state.cartItems.getOrNull(index) ?: return
        val kodeBarang = item.kodeBarang ?: return
        val batches = try {
            // Blocks the calling thread until the batch list arrives; any failure shows the dialog
            // with an empty list.
            runBlocking { sumberStok.batchBarang(kodeBarang) }
        } catch (e: Exception) { emptyList() }
        state = state.copy(
            showBatchDialog = true,
            batchDialogIndex = index,
            batchDialogNoBatch = item.noBatch ?: "",
            batchDialogTglExpired = item.tglExpired ?: "",
            batchDialogList = batches
        )
    }

    fun closeBatchDialog() {
        state = state.copy(showBatchDialog = false)
    }

    fun onBatchDialogSelect(noBatch: String, tglExpired: String) {
        val idx = state.batchDialogIndex
        // The index may be stale if rows were removed while the dialog was open, so out-of-range
        // selections are ignored.
        if (idx < 0 || idx >= state.cartItems.size) return
        val currentItem = state.cartItems[idx]
        val newItems = state.cartItems.toMutableList().apply {
            this[idx] = currentItem.copy(
                noBatch = noBatch.ifBlank { null },
                tglExpired = tglExpired.ifBlank { null }
            )
        }
        state = state.copy(
            showBatchDialog = false,
            cartItems = newItems
        )
    }

    fun removeItem(index: Int) {
        // removeAt throws for an index outside the cart.
        val newItems = state.cartItems.toMutableList().apply { removeAt(index) }
        state = state.copy(cartItems = newItems)
        refreshPaymentFields()
    }
}
