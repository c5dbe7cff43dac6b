package snr.keikopos.feature.transaksi.returbeli

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.feature.shared.untukUnit
import snr.keikopos.models.v_BarangModel

class ReturBeliViewModel(
    // Scope untuk lookup supplier di background.
    internal val scope: CoroutineScope
) {

    // =========================================================================
    // VARIAN SELECTION
    // =========================================================================

    fun selectVarian(varian: BarangVarianEntity) {
        // nilai2 is appended only when present, giving a label like "A / B" or just "A".
        val label = buildString {
            append(varian.nilai1 ?: "")
            if (varian.nilai2 != null) append(" / ${varian.nilai2}")
        }
        state = state.copy(
            selectedVarianId = varian.id,
            selectedVarianLabel = label,
            showVarianPicker = false,
            // Isi-dan-maju: multi-price → satuan, selain itu → qty.
            focusTarget = if (state.listMultiPrice.isNotEmpty())
                ReturBeliState.FocusTarget.Satuan
            else ReturBeliState.FocusTarget.Qty
        )
    }

    /**
     * Closing the picker also clears the chosen variant, so no earlier selection survives a
     * cancel.
     */
    fun dismissVarian() {
        state = state.copy(
            showVarianPicker = false,
            listVarianTerpilih = emptyList(),
            selectedVarianId = null,
            selectedVarianLabel = ""
        )
    }

    // =========================================================================
    // UNIT SELECTION
    // =========================================================================

    fun selectUnit(unit: BarangUnitEntity) {
        // Untuk varian yang sudah ada di nota asal, pakai snapshot per-varian:
        // harga nota + satuan itu, konversi itu, dan qty = qty nota itu.
        // Untuk varian baru (tak ada di nota), fallback ke master unit.
        val asal = untukUnit(state.barisNotaAsal, unit)
        // A missing or non-positive conversion falls back to 1.0, which also keeps the division by
        // konv in the qty below from hitting zero.
        val konv = asal?.konversi?.takeIf { it > 0.0 } ?: 1.0
        // The original note price is per unit of that line, so it is scaled to the base price:
        // price 2,000 with konversi 12 gives 24,000. Without a usable note price, the master unit
        // price is used, then the item's hpp, then 0.0.
        val hargaPcs = asal?.harga?.takeIf { it > 0.0 }?.let { it * konv }
            ?: unit.harga ?: (state.selectedBarang?.hpp ?: 0.0)
        state = state.copy(
            selectedUnit = unit.id,
            selectedUnitPembelian = unit.nama ?: unit.barcode ?: "",
            noDoQueue = unit.noDo,
            harga = hargaPcs,
            konversi2 = konv,
            satuan2 = asal?.satuan2?.takeIf { it.isNotBlank() } ?: (state.selectedBarang?.satuan ?: ""),
            qty = (asal?.qty?.let { it / konv }?.takeIf { it > 0.0 } ?: unit.stok),
            selectedVarianId = asal?.varianId ?: state.selectedVarianId,
            selectedVarianLabel = asal?.takeIf { it.varianId != null }?.namaBarang ?: state.selectedVarianLabel,
            showUnitPicker = false,
            unitVarianTerpilih = emptyList(),
            focusTarget = ReturBeliState.FocusTarget.Qty,
            returHead = if (unit.supplierKode.isNullOrBlank()) state.returHead
            else state.returHead.copy(
                supplier = unit.supplierKode,
                namaSupplier = unit.namaSupplier ?: state.returHead.namaSupplier
            )
        )
    }

    fun dismissUnit() {
        state = state.copy(
            showUnitPicker = false,
            unitVarianTerpilih = emptyList(),
            selectedUnit = null,
            selectedUnitPembelian = "",
            noDoQueue = null
        )
    }

    // =========================================================================
    // FORM INPUT
    // =========================================================================

    fun onBarangSelected(barang: v_BarangModel) {
        // Barang dipilih dari daftar: keluar dari mode member-barcode,
        // lalu cek kodenya.
        state = state.copy(isMemberBarcode = false)
        checkBarang(barang.kode)
    }
    fun onSatuanChange(satuan: String) {
        val barang = state.selectedBarang ?: return
        val hppSatuanB = barang.hpp ?: 0.0

        // Balik ke satuan dasar barang → konversi 1, satuan dasar apa adanya.
        if (satuan == barang.satuan) {
            state = state.copy(konversi2 = 1.0, satuan2 = satuan, harga = hppSatuanB)
            return
        }

        // Satuan alternatif → terapkan multi-price-nya. Tak ada multi-price
        // untuk satuan itu ⇒ no-op.
        val mp = state.listMultiPrice.firstOrNull { it.satuan == satuan } ?: return
        // A multi-price entry without qty counts as conversion 1, so the price stays at base hpp.
        val konv = mp.qty ?: 1.0
        state = state.copy(
            konversi2 = konv, satuan2 = satuan,
            harga = hppSatuanB * konv // hpp dasar dikali faktor multi-price.
        )
    }

    fun onQtyChange(value: Double) { state = state.copy(qty = value) }
    fun onHargaChange(value: Double) { state = state.copy(harga = value) }
    /**
     * Choosing "EXCLUDED" (any case) turns ppnIkutDiretur on, and any other type turns it off,
     * overwriting a manual choice.
     */
    fun onTipePpnChange(value: String) {
        state = state.copy(
            tipePpn = value,
            ppnIkutDiretur = value.equals("EXCLUDED", ignoreCase = true)
        )
    }

    fun onPpnIkutDireturChange(value: Boolean) {
        state = state.copy(ppnIkutDiretur = value)
        refreshPaymentFields()
    }

    fun onPotongPpnNonPkpChange(value: Boolean) {
        state = state.copy(potongPpnSupplierNonPkp = value)
        refreshPaymentFields()
    }

    fun onSupplierChange(kode: String) {
        // Lookup langsung dari listSupplier.
        val s = state.listSupplier.find { it.kode == kode }
        if (s != null) {
            // Switching supplier clears unpaid invoices, PO items and the chosen PO, since they
            // belong to the previous supplier.
            state = state.copy(
                returHead = state.returHead.copy(supplier = kode, namaSupplier = s.nama),
                listFakturBelumLunas = emptyList(),
                poItems = emptyList(),
                selectedPoId = null
            )
        } else {
            state = state.copy(
                returHead = state.returHead.copy(supplier = kode),
                listFakturBelumLunas = emptyList(),
                poItems = emptyList(),
                selectedPoId = null
            )
            // Tak ada di daftar: resolve nama lewat repository.
            scope.launch {
                val nama = supplierRepository.getSupplierByKode(kode)?.nama
                // The name is applied only if the chosen supplier is still this code; a later
                // onSupplierChange may have replaced it while the lookup ran.
                if (!nama.isNullOrBlank() && state.returHead.supplier == kode)
                    state = state.copy(returHead = state.returHead.copy(namaSupplier = nama))
                else if (state.returHead.namaSupplier.isNullOrBlank()
                         || state.returHead.namaSupplier == "RESERVED")
                    // When no name is found and the current name is blank or "RESERVED", the code
                    // itself is shown as the name so the field is never empty.
                    state = state.copy(returHead = state.returHead.copy(namaSupplier = kode))
            }
        }
        // Muat ulang faktur belum lunas untuk supplier yang baru dipilih,
        // tanpa menunggu lookup di atas.
        muatFakturBelumLunas()
    }

}
