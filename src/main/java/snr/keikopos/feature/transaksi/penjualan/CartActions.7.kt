package snr.keikopos.feature.transaksi.penjualan

import kotlin.math.abs
import kotlin.math.round
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.shared.repository.AppErrorLog

// ── KELOLA CART ───────────────────────────────────────────────────────────────

fun PenjualanViewModel.saveEditItem() {
    val idx = state.editItemIndex
    if (idx !in state.cartItems.indices) { closeEditItem(); return }
    val qty      = state.editQtyInput.toDoubleLocale()
    val hargaNum = state.editHargaInput.toDoubleLocale()
    val disc     = state.editDiscountInput.toDoubleLocale()

    val cart = state.cartItems.toMutableList()
    val old  = cart[idx]

    // Ketaatan Minimal Harga
    if (state.manualPrice && !state.sellBelowLowest && state.editLowestHarga > 0.0) {
        // The 0.005 margin absorbs floating-point noise from locale parsing, so a price that only
        // differs from the lowest price by rounding is still accepted.
        if (hargaNum < state.editLowestHarga - 0.005) {
            notify("Harga tidak boleh di bawah harga terendah (Rp ${formatThousandSeparator(state.editLowestHarga)})", ToastLevel.Warning)
            return
        }
    }

    // ── Validasi stok pada qty edit ───────────────────────────────────────────
    val konv = state.availableSatuan.find { it.satuan == state.editSatuanInput }?.qty ?: (old.konversi ?: 1.0)
    // Quantity is stored in base units: 2 of a unit whose conversion is 12 gives 24.
    val newTotalQty = qty * konv
    val baseStok = state.activeBarang?.stok ?: 0.0
    // The stock check only runs when the item has positive stock. The 0.001 margin keeps rounded
    // quantities that equal the stock from being rejected.
    if (baseStok > 0.0 && newTotalQty > baseStok + 0.001) {
        val cfg = state.jualStokKosong
        if (cfg == "JANGAN") {
            notify(
                "Stok tidak cukup (tersedia ${formatDecimal(baseStok, 2)}, diminta ${formatDecimal(newTotalQty, 2)})",
                ToastLevel.Danger,
            )
            return
        }
        if (cfg == "PERINGATI") {
            notify(
                "Stok tidak cukup (tersedia ${formatDecimal(baseStok, 2)}, diminta ${formatDecimal(newTotalQty, 2)}). Simpan perubahan?",
                ToastLevel.Warning,
            )
            // tetap lanjut
        }
        // selain itu: simpan tanpa peringatan
    }
    // The stored price is per base unit: 12000 for a unit of 12 gives 1000. A zero conversion
    // yields 0 instead of dividing by zero.
    val hargaPokok = if (konv != 0.0) hargaNum / konv else 0.0
    // The subtotal uses the entered unit price and quantity: 12000 × 2 − 500 = 23500.
    val newSub     = (hargaNum * qty) - disc
    val updated = old.copy(
        harga       = round(hargaPokok * 100.0) / 100.0,
        subTotal    = round(newSub * 100.0) / 100.0,
        subDiscount = disc,
        subHpp      = round((old.hpp ?: 0.0) * newTotalQty * 100.0) / 100.0,
        qty         = newTotalQty,
        satuan      = state.editSatuanInput,
        konversi    = konv,
        lokasiRak   = state.editLokasiInput,
        // Persist varian yang dipilih user di modal edit. Kalau belum pilih,
        // fallback ke varianId lama biar tidak ke-reset.
        varianId    = state.editVarianId ?: old.varianId,
        pointEnabled = old.pointEnabled ?: 1,
    )
    cart[idx] = updated
    // Simpan cart dan tutup modal edit
    state = state.copy(
        cartItems     = cart,
        showEditItem  = false,
        editItemIndex = -1,
        focusTarget   = PenjualanState.FocusTarget.Kode,
    )

    // Tandai tier price changed
    old.kodeBarang?.let { cacheTierHarga(it, state.availableSatuan) }
    // The rounded new base price is compared with the old one. A change above half a cent keeps
    // the item in tierHargaManual; otherwise it is dropped from it.
    if (abs(round(hargaPokok * 100.0) / 100.0 - (old.harga ?: 0.0)) > 0.005) tierHargaManual.add(old.id)
    else tierHargaManual.remove(old.id)
    // Runs after the tier cache and the manual set are updated, so both are already current.
    applyHargaTier()

    // ── Audit Log — EDIT item ──────────────────────────────────────────────
    val oldHarga = old.harga ?: 0.0
    val newHarga = round(hargaPokok * 100.0) / 100.0
    val oldDisc  = old.subDiscount ?: 0.0
    val newDisc  = disc
    // An audit row is written only when price or discount moves by more than 0.01. Changes to
    // quantity, unit, rack or variant alone are not logged.
    if (abs(oldHarga - newHarga) > 0.01 || abs(oldDisc - newDisc) > 0.01) {
        scope.launch {
            try {
                DatabaseHelper.database.jualVoidDao().upsert(
                    snr.keikopos.db.entities.JualVoidEntity(
                        id            = "JV-EDIT-${kotlin.time.Clock.System.now().toEpochMilliseconds()}",
                        type          = "EDIT",
                        noBukti       = "CART-${state.noTrx}",
                        kodeBarang    = old.kodeBarang,
                        namaBarang    = old.namaBarang,
                        qty           = 1,
                        hargaJual     = oldHarga,
                        customer      = state.customerNama,
                        operatorId    = sessionManager.userId ?: "",
                        approverId    = sessionManager.userId ?: "",
                        keterangan    = buildString {
                            append("Edit ${old.kodeBarang}")
                            if (abs(oldHarga - newHarga) > 0.01) append(" harga: ${formatCurrency(oldHarga)} → ${formatCurrency(newHarga)}")
                            if (abs(oldDisc - newDisc) > 0.01)  append(" disc: ${formatCurrency(oldDisc)} → ${formatCurrency(newDisc)}")
                        },
                        createdAt     = snr.keikopos.util.DateTimeUtils.getCurrentDateTimeString(),
                    )
                )
            } catch (e: Exception) { println("[CartEdit] Gagal catat audit EDIT: ${e.message}") }
        }
    }
}

fun PenjualanViewModel.removeCartItem(index: Int) {
    // An out-of-range index is ignored without touching the cart.
    if (index !in state.cartItems.indices) return
    val removedItem = state.cartItems[index]
    val cart = state.cartItems.toMutableList().apply { removeAt(index) }
    state = state.copy(cartItems = cart)
    // The removed item's tier bookkeeping is cleared before tiers are reapplied to the remaining
    // items.
    tierHargaSebelum.remove(removedItem.id)
    tierHargaManual.remove(removedItem.id)
    applyHargaTier()

    // ── Audit Log — hapus item ──
    scope.launch {
        try {
            DatabaseHelper.database.jualVoidDao().upsert(
                snr.keikopos.db.entities.JualVoidEntity(
                    id            = "JV-RM-${kotlin.time.Clock.System.now().toEpochMilliseconds()}",
                    type          = "REMOVE",
                    noBukti       = "CART-${state.noTrx}",
                    hargaJual     = removedItem.harga ?: 0.0,
                    qty           = 1,
                    customer      = state.customerNama,
                    operatorId    = sessionManager.userId ?: "",
                    approverId    = sessionManager.userId ?: "",
                    keterangan    = "Hapus item: ${removedItem.kodeBarang} - ${removedItem.namaBarang} (${formatCurrency(removedItem.harga ?: 0.0)})",
                    createdAt     = snr.keikopos.util.DateTimeUtils.getCurrentDateTimeString(),
                )
            )
        } catch (e: Exception) { println("[CartRemove] Gagal catat audit: ${e.message}"); AppErrorLog.lapor("UI","removeCartItem","[CartRemove] Gagal catat audit: ${e.message}",e::class.simpleName) }
    }
}
