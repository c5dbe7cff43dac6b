/*
 * Resolves a scanned or typed code to an item for the stock-transfer form. The code is tried in
 * turn as a variant barcode, a unit barcode and a batch number, and each of these maps back to an
 * item code. If none matches, the raw input is used as the item code. The item's price units,
 * variants and available units then decide which selectors open and where focus goes, in one state
 * update.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.models.BarangMultiPriceModel

internal suspend fun TransferStockViewModel.addFromKodeInput(kode: String) {
    try {
        var finalKode = kode

        // A lookup failure becomes null, so a miss falls through to the next kind of code instead
        // of aborting.
        val varianByBarcode = try { sumberStok.varianBarcode(kode) } catch (e: Exception) { null }
        var unitByBarcode: BarangUnitEntity? = null

        if (varianByBarcode != null) {
            finalKode = varianByBarcode.kodeBarang
        } else {
            unitByBarcode = try { sumberStok.unitBarcode(kode) } catch (e: Exception) { null }
            if (unitByBarcode != null) {
                finalKode = unitByBarcode.kodeBarang
            } else {
                // Cari juga berdasarkan nomor batch
                val batchByBarcode = try { sumberStok.batchNoBatch(kode) } catch (e: Exception) { null }
                if (batchByBarcode != null) {
                    finalKode = batchByBarcode.kodeBarang
                }
            }
        }

        // The item must exist at the source location in the current state. Otherwise a warning is
        // shown and the state is left unchanged.
        val barang = barangRepository.getVBarangByKodeAndLokasi(finalKode, state.value.lokasiAsal)
        if (barang == null) { notify("Barang tidak ditemukan", ToastLevel.Warning); return }

        val kodeBarang = barang.kode

        // Tambah base unit sebagai entry pertama di multiPrices
        val barangEntity = barangRepository.getBarangByKode(kodeBarang)
        val multiPrices = if (barangEntity != null) {
            val rawMultiPrices = barangRepository.getMultiPriceByBarang(kodeBarang)
            val baseUnit = barangEntity.satuan ?: ""
            rawMultiPrices.toMutableList().also { list ->
                if (baseUnit.isNotBlank() && list.none { it.satuan == baseUnit }) {
                    list.add(0, BarangMultiPriceModel(
                        id = "BASE-$kodeBarang", satuan = baseUnit, kode = kodeBarang, barcode = kodeBarang,
                        qty = 1.0, harga = barangEntity.harga
                    ))
                }
            }
        } else emptyList()

        val varianList = try { sumberStok.varianBarang(kodeBarang) } catch (e: Exception) { emptyList() }
        val unitList = try {
            // Only units with status TERSEDIA at the source location are offered.
            sumberStok.unitBarangLokasi(kodeBarang, state.value.lokasiAsal).filter { it.status == "TERSEDIA" }
        } catch (e: Exception) { emptyList() }

        // Variants take priority, then units. For example, an item with no variants or units but
        // two price rows focuses Satuan.
        val focusTarget = when {
            varianList.isNotEmpty() -> FocusTarget.Kode
            unitList.isNotEmpty()   -> FocusTarget.Kode
            multiPrices.size > 1    -> FocusTarget.Satuan
            else                    -> FocusTarget.Qty
        }

        setState(
            state.value.copy(
                kodeInput         = kodeBarang,
                qtyInput          = unitByBarcode?.let { formatInputNumber(it.stok) } ?: "1",
                activeBarang      = barang,
                activeBarangDetail = barangEntity,
                hppAktif          = hppLokasiAsal(kodeBarang, state.value.lokasiAsal, barang.hpp),
                listMultiPrice    = multiPrices,
                selectedSatuan    = barang.satuan.orEmpty(),
                konversi          = 1.0,
                showVarianSelector = varianList.isNotEmpty() && varianByBarcode == null,
                varianOptions     = varianList,
                selectedVarianId  = varianByBarcode?.id,
                selectedVarianLabel = varianByBarcode?.let { v -> "${v.nilai1.orEmpty()}${if (v.nilai2 != null) " / ${v.nilai2}" else ""}" } ?: "",
                showUnitSelector  = unitList.isNotEmpty() && varianList.isEmpty() && unitByBarcode == null,
                unitOptions       = if (unitList.isNotEmpty() && varianList.isEmpty()) unitList else emptyList(),
                selectedUnitId    = unitByBarcode?.id,
                selectedUnitLabel = unitByBarcode?.let { it.nama ?: it.barcode }.orEmpty(),
                focusRequesterTarget = focusTarget
            )
        )
    } catch (e: Exception) {
        // Any other failure is shown as an error toast instead of being thrown.
        notify("Error: ${e.message}", ToastLevel.Danger)
    }
}
