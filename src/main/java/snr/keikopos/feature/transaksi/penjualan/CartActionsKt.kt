@file:JvmName("CartActionsKt")

package snr.keikopos.feature.transaksi.penjualan

import kotlin.math.round
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.getPlatform
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.hardware.PeripheralManager
import snr.keikopos.hardware.PoleFormat
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.hpp.MetodeHppAktif
import snr.keikopos.shared.hpp.hppTerpakai
import snr.keikopos.util.DateTimeUtils

suspend fun PenjualanViewModel.addSelectedBarang(barang: v_BarangModel, paksaBarisBaru: Boolean = false) {
    if (barang.status == 0) {
        state = state.copy(
            toastMessage = "Barang ${barang.nama ?: barang.kode} Non Aktif — aktifkan dulu di Master Barang",
            toastLevel = ToastLevel.Warning
        )
        return
    }
    // Pengaman: kalau qty/harga kebanyakan digit (kemungkinan barcode ke-scan ke kolom yang salah),
    // jangan diproses. Bersihkan isinya + kasih toast.
    val qtyMentah = state.qtyInput
    val hargaMentah = state.hargaInput
    val qtyBarcode = BatasInputAngka.tampakBarcode(qtyMentah, 7)
    val hargaBarcode = BatasInputAngka.tampakBarcode(hargaMentah, 9)
    // Only the field that looks like a barcode is cleared; the other keeps what was typed.
    if (qtyBarcode || hargaBarcode) {
        notify("Nilai Jumlah/Harga terlalu panjang — kemungkinan barcode ter-scan di kolom yang salah. Isi ulang nilainya.", ToastLevel.Warning)
        state = state.copy(
            qtyInput = if (qtyBarcode) "" else qtyMentah,
            hargaInput = if (hargaBarcode) "" else hargaMentah
        ); return
    }
    if (state.qtyInput.isBlank()) { notify("Jumlah belum diisi. Isi jumlahnya dulu.", ToastLevel.Warning); return }
    // Any quantity below 1, including 0 or a negative entry, is recorded as 1.
    val qty        = parseNumber(state.qtyInput).coerceAtLeast(1.0)
    // Pre-cache tier harga buat barang ini sebelum applyHargaTier.
    cacheTierHarga(barang.kode, state.availableSatuan)
    // Resolve HPP item ini dari metode HPP aktif + data stok per lokasi.
    val metodeHpp = MetodeHppAktif.sekarang()
    // A failed stock lookup does not block the sale; it only leaves no stock rows for HPP.
    val stokRowsHpp = try {
        DatabaseHelper.sumberDataStok.stockKode(barang.kode)
    } catch (e: Exception) {
        emptyList()
    }
    val lokasiHpp = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" }
    // Prefers the stock row for the active location, otherwise the first row from any location;
    // with no rows both pulled HPP values are null.
    val stokHpp = stokRowsHpp.firstOrNull { it.lokasi == lokasiHpp } ?: stokRowsHpp.firstOrNull()
    val hppBarang = hppTerpakai(
        metodeHpp = metodeHpp, hppLokal = barang.hpp,
        hppTarikanRealtime = stokHpp?.hpp, hppTarikanLokal = stokHpp?.lastHpp
    )
    val selectedMulti = state.availableSatuan.firstOrNull { it.satuan == state.selectedSatuan }
    val konversi   = selectedMulti?.qty ?: state.activeKonversi ?: 1.0
    val hargaDefault = if (selectedMulti != null) selectedMulti.hargaGab ?: 0.0 else barang.harga ?: 0.0
    val harga1     = if (state.hargaInput.isBlank()) hargaDefault else state.hargaInput.toDoubleLocale()
    val discount   = state.itemDiscInput.toDoubleLocale()
    val totalQty   = qty * konversi
    // Price per base unit, e.g. 12000 for a box with konversi 12 gives 1000; rounded to 2 decimals
    // for storage only.
    val hargaPokok = harga1 / konversi
    val nowLocal   = DateTimeUtils.currentDateTimeString
    val rowJualDetail  = JualDetailModel(
        id         = "${state.noTrx}-${state.cartItems.size + 1}",
        idTrx      = state.noTrx,
        waktu      = nowLocal,
        no         = state.cartItems.size + 1,
        jenis      = barang.jenis,
        kode       = barang.kode,
        nama       = buildString {
            append(barang.nama)
            if (state.selectedVarianLabel.isNotBlank()) append(" (${state.selectedVarianLabel})")
            if (state.selectedUnitLabel.isNotBlank()) append(" [${state.selectedUnitLabel}]")
        },
        hpp        = hppBarang,
        harga      = round(hargaPokok * 100.0) / 100.0,
        discount   = discount,
        qty        = totalQty,
        satuan     = state.selectedSatuan.ifBlank { barang.satuan },
        subHpp     = round(hppBarang * totalQty * 100.0) / 100.0,
        subTotal   = round(((harga1 * qty) - discount) * 100.0) / 100.0,
        itemDiscNominal = discount,
        bkp        = barang.bkp,
        pointEnabled = barang.pointEnabled ?: 1,
        baseSatuan = barang.satuan,
        konversi   = konversi,
        lokasi     = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" },
        varianId   = state.selectedVarianId,
        noBatch    = state.noBatchInput.ifBlank { null },
        unitId     = state.selectedUnitId
    )
    // Cari baris yang boleh digabung, kecuali dipaksa bikin baris baru.
    val existingIndex = if (paksaBarisBaru) -1 else state.cartItems.indexOfFirst {
        // Passes null for rows priced manually, so their original price is not used when matching.
        barisCartBolehDigabung(it, rowJualDetail, hargaSebelumTier = hargaSebelumTierBaris(it))
    }
    val updatedCart = state.cartItems.toMutableList()
    if (existingIndex >= 0) {
        val ex = updatedCart[existingIndex]
        // The merged row is recalculated from the summed base-unit quantity and keeps its own
        // point flag.
        updatedCart[existingIndex] = recalculate(ex, (ex.qty ?: 0.0) + totalQty)
            .copy(pointEnabled = ex.pointEnabled ?: 1)
    } else {
        updatedCart.add(rowJualDetail)
    }
    // Reset input picker dan kembalikan fokus ke input kode.
    state = state.copy(
        kodeInput = "",
        kodeInputRefresh = state.kodeInputRefresh + 1,
        qtyInput = "1", hargaInput = "",
        cartItems = updatedCart,
        availableSatuan = emptyList(), selectedSatuan = "",
        itemDiscInput = "0", activeKonversi = null,
        showVarianPills = false, availableVarian = emptyList(),
        selectedVarianId = null, selectedVarianLabel = "",
        showUnitPills = false, availableUnit = emptyList(),
        selectedUnitId = null, selectedUnitLabel = "",
        focusTarget = if (getPlatform().hasHardwareKeyboard) PenjualanState.FocusTarget.Kode
            else PenjualanState.FocusTarget.None
    )
    // Runs after the cart is stored, so tier pricing sees the new row or the merged quantity.
    applyHargaTier()
    // POLE: tampilkan item terakhir di pole display.
    try {
        val lineTotal = qty * harga1
        PeripheralManager.showOnPole(sessionManager,
            PoleFormat.item(barang.nama ?: "", formatThousandSeparator(qty),
                formatThousandSeparator(harga1), formatThousandSeparator(lineTotal))
        )
    } catch (e: Exception) { /* best effort */ }
}

// Harga sebelum tier untuk baris ini; null kalau harga baris diatur manual.
private fun PenjualanViewModel.hargaSebelumTierBaris(row: JualDetailModel): Double? {
    // A row in tierHargaManual returns null even if a pre-tier price is cached for it.
    return if (tierHargaManual.contains(row.id)) null else tierHargaSebelum[row.id]
}
