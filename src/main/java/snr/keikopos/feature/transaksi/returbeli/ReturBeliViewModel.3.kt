package snr.keikopos.feature.transaksi.returbeli

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.feature.shared.untukUnit
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.toModel

class ReturBeliViewModel {

    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    // ========== CHECK BARANG ==========
    fun checkBarang(kode: String? = null) {
        val searchKode = kode ?: state.inputKodeBrg
        // A blank code opens the item finder instead of searching.
        if (searchKode.isBlank()) { openFindBarang(); return }

        scope.launch {
            try {
                // Cari barang: kode induk → barcode multiprice → barcode varian → batch → unit/IMEI
                var barang     = barangRepository.getVBarangByKodePreferLokasi(searchKode, state.selectedLokasi)
                var scannedSatuan = ""

                if (barang == null) {
                    // Only the first multiprice row for this barcode is used when several match.
                    val mp = barangRepository.getMultiPriceByBarcode(searchKode).firstOrNull()
                    if (mp != null) {
                        barang = barangRepository.getVBarangByKodePreferLokasi(mp.kode ?: "", state.selectedLokasi)
                        scannedSatuan = mp.satuan ?: ""
                    }
                }

                var scannedVarian: BarangVarianEntity? = null
                if (barang == null) {
                    // Each lookup below runs only while no item has been found, so the first match
                    // in the order item code, multiprice, variant, batch, unit wins; lookup errors
                    // count as no match.
                    scannedVarian = try { sumberStok.varianBarcode(searchKode) } catch (e: Exception) { null }
                    if (scannedVarian != null) {
                        barang = barangRepository.getVBarangByKodePreferLokasi(scannedVarian.kodeBarang, state.selectedLokasi)
                    }
                }

                if (barang == null) {
                    // Gagal cari lewat batch diabaikan, lanjut ke pencarian unit
                    try {
                        // A batch number only resolves the item; unlike the variant and unit
                        // paths, nothing from the batch is carried into the state.
                        val batch = sumberStok.batchNoBatch(searchKode)
                        if (batch != null) {
                            barang = barangRepository.getVBarangByKodePreferLokasi(batch.kodeBarang, state.selectedLokasi)
                        }
                    } catch (e: Exception) {
                    }
                }

                // Cek unit by barcode/IMEI
                var scannedUnit: BarangUnitEntity? = null
                if (barang == null) {
                    scannedUnit = try { sumberStok.unitBarcode(searchKode) } catch (e: Exception) { null }
                    if (scannedUnit != null) {
                        barang = barangRepository.getVBarangByKodePreferLokasi(scannedUnit.kodeBarang, state.selectedLokasi)
                    }
                }

                if (barang == null) {
                    state = state.copy(msg = "Barang tidak ditemukan", msgType = ToastLevel.Warning)
                    openFindBarang()
                    return@launch
                }

                val multiPrice  = barangRepository.getMultiPriceByBarang(barang.kode)
                val barangModel = barang.toModel()

                // A unit picked up from a multiprice barcode wins over the item's default unit.
                val targetSatuan  = scannedSatuan.ifBlank { barang.satuan ?: "" }
                // When the target unit is the item's base unit the factor is fixed at 1.0; an
                // unknown multiprice unit also falls back to 1.0 rather than failing.
                val konversi      = if (targetSatuan == barang.satuan) 1.0
                else multiPrice.find { it.satuan == targetSatuan }?.qty ?: 1.0
                // Price for the chosen unit is HPP times the conversion, e.g. HPP 2,000 with a box
                // of 12 gives 24,000; a missing HPP gives 0.
                val hargaSatuan   = (barang.hpp ?: 0.0) * konversi

                // Scan unit/IMEI → qty & harga dari unit/nota, langsung ditambahkan
                if (scannedUnit != null) {
                    val barisAsal  = state.barisNotaAsal.untukUnit(scannedUnit)
                    // A zero or negative conversion on the source-note line is replaced by 1.0, so
                    // the division below never divides by zero.
                    val uKonversi  = if (barisAsal != null && barisAsal.konversi > 0) barisAsal.konversi else 1.0
                    // Harga per satuan = harga per satuan-dasar × konversi
                    val uHarga     = if (barisAsal != null && barisAsal.harga > 0) barisAsal.harga * uKonversi
                    else (scannedUnit.harga ?: barang.hpp ?: 0.0)
                    // Max qty comes from the source-note line divided by its conversion, used only
                    // when that result is positive; otherwise the unit's own stock is the limit.
                    val uMaxQtyDasar = if (barisAsal != null && barisAsal.qty / uKonversi > 0) barisAsal.qty / uKonversi
                    else scannedUnit.stok
                    state = state.copy(
                        returHead         = if (!scannedUnit.supplierKode.isNullOrBlank()) state.returHead.copy(
                            supplierKode = scannedUnit.supplierKode,
                            namaSupplier = scannedUnit.namaSupplier ?: state.returHead.namaSupplier,
                        ) else state.returHead,
                        kodeBrg           = barang.kode,
                        qty               = uMaxQtyDasar,
                        harga             = uHarga,
                        selectedBarang    = barangModel,
                        selectedKonversi  = uKonversi,
                        selectedVarianId  = barisAsal?.varianId ?: state.selectedVarianId,
                        selectedVarianLabel = barisAsal?.takeIf { b -> b.varianId != null }?.namaBarang
                            ?: state.selectedVarianLabel,
                        selectedUnitId    = scannedUnit.id,
                        selectedSerial    = scannedUnit.nama ?: scannedUnit.barcode ?: "",
                        selectedNoDo      = scannedUnit.noDo,
                    )
                    // A scanned unit is added straight away with its own qty and price, skipping
                    // the unit-list, variant and qty steps below.
                    addItem()
                    return@launch
                }

                // Cek unit TERSEDIA → Serial action
                val unitList = try { sumberStok.unitBarangStatus(barang.kode, "TERSEDIA") } catch (e: Exception) { emptyList() }
                // Items with available units stop here and show the unit list for serial selection
                // instead of the variant picker.
                if (unitList.isNotEmpty()) {
                    state = state.copy(
                        kodeBrg         = barang.kode, harga = hargaSatuan,
                        selectedBarang  = barangModel,
                        focusTarget     = ReturBeliState.FocusTarget.Barcode,
                        isEditUnit      = true, unitList = unitList,
                        selectedUnitId  = null, selectedSerial = "",
                    )
                    return@launch
                }

                // Cek varian
                val varianList    = try { sumberStok.varianBarang(barang.kode) } catch (e: Exception) { emptyList() }
                val autoVarianId    = scannedVarian?.id
                val autoVarianLabel = scannedVarian?.let {
                    buildString { append(it.nilai1 ?: ""); if (it.nilai2 != null) append(" / ${it.nilai2}") }
                } ?: ""
                // The variant picker opens only when variants exist and none was identified by the
                // scanned barcode.
                val skipVarianTampil = varianList.isNotEmpty() && scannedVarian == null

                state = state.copy(
                    kodeBrg             = barang.kode,
                    qty                 = 1.0,
                    harga               = hargaSatuan,
                    selectedBarang      = barangModel,
                    multiPrice          = multiPrice,
                    selectedKonversi    = konversi,
                    selectedSatuan      = targetSatuan,
                    focusTarget         = when {
                        // Variants take focus before the unit selector, which takes it before qty.
                        varianList.isNotEmpty() -> ReturBeliState.FocusTarget.Barcode
                        multiPrice.isNotEmpty() -> ReturBeliState.FocusTarget.Satuan
                        else                    -> ReturBeliState.FocusTarget.Qty
                    },
                    showVarianPicker    = skipVarianTampil,
                    varianList          = if (varianList.isNotEmpty()) varianList else emptyList(),
                    selectedVarianId    = autoVarianId,
                    selectedVarianLabel = autoVarianLabel,
                )

            } catch (e: Exception) {
                // Any failure not caught by an individual lookup ends the whole check and is only
                // reported as a toast.
                state = state.copy(msg = "Error: ${e.message}", msgType = ToastLevel.Danger)
            }
        }
    }

}
