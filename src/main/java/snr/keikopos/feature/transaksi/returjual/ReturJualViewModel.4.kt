package snr.keikopos.feature.transaksi.returjual

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.feature.shared.BarisNotaAsal
import snr.keikopos.feature.shared.untukUnit
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.v_BarangModel

class ReturJualViewModel(
    private val scope: CoroutineScope
) {

    fun checkBarang(kode: String? = null) {
        val query = kode ?: state.inputKodeBrg
        if (query.isBlank()) {
            openFindBarang()
            return
        }

        scope.launch {
            try {
                // --- Find barang (multi-source fallback) ---
                var found: v_BarangModel? = barangRepository.getVBarangByKodePreferLokasi(query, state.selectedLokasi)
                var multiSatuan = ""

                if (found == null) {
                    // Only the first multi-price barcode match is used; its satuan is kept even if
                    // the item lookup by its kode then fails, and it later overrides the item's
                    // base satuan.
                    val multiMatch = barangRepository.getMultiPriceByBarcode(query).firstOrNull()
                    if (multiMatch != null) {
                        val kodeMulti = multiMatch.kode
                        found = if (kodeMulti != null) {
                            barangRepository.getVBarangByKodePreferLokasi(kodeMulti, state.selectedLokasi)
                        } else {
                            null
                        }
                        multiSatuan = multiMatch.satuan.toString()
                    }
                }

                // Resolve barang via sumberStok — varian barcode, batch, unit barcode
                var matchedVarianBarcode: BarangVarianEntity? = null
                var varianBarang: BarangVarianEntity? = null
                // Fallback order is fixed: direct kode, multi-price barcode, varian barcode, batch
                // number, unit barcode. Each step runs only while nothing has been found yet, so
                // the first hit wins.
                if (found == null) {
                    // Each stock source lookup swallows its own exception and counts as no match,
                    // so a failing source falls through to the next one instead of aborting the
                    // whole search.
                    varianBarang = try { sumberStok.varianBarcode(query) } catch (_: Exception) { null }
                    matchedVarianBarcode = varianBarang
                    if (varianBarang != null) {
                        found = barangRepository.getVBarangByKodePreferLokasi(varianBarang.kodeBarang, state.selectedLokasi)
                    }
                }

                if (found == null) {
                    try {
                        val batch = sumberStok.batchNoBatch(query)
                        if (batch != null) {
                            found = barangRepository.getVBarangByKodePreferLokasi(batch.kodeBarang, state.selectedLokasi)
                        }
                    } catch (_: Exception) {
                    }
                }

                var unitMatched: BarangUnitEntity? = null
                if (found == null) {
                    unitMatched = try {
                        sumberStok.unitBarcode(query)
                    } catch (_: Exception) { null }
                    if (unitMatched != null) {
                        found = barangRepository.getVBarangByKodePreferLokasi(unitMatched.kodeBarang, state.selectedLokasi)
                    }
                }

                // When every source misses, a warning is shown and the search dialog opens instead
                // of adding anything.
                if (found == null) {
                    state = state.copy(
                        errorMessage = "Barang tidak ditemukan",
                        toastLevel = ToastLevel.Warning
                    )
                    openFindBarang()
                    return@launch
                }

                val kode = found.kode
                val multiModels = barangRepository.getMultiPriceByBarang(kode)

                // === PRIORITAS 1: unitMatched langsung ===
                if (unitMatched != null) {
                    val dariNota: BarisNotaAsal? = untukUnit(state.barisNotaAsal, unitMatched)
                    // The note's konversi is used only when positive; otherwise 1.0, so the
                    // divisions below never divide by zero or a negative. Example: note qty 12,
                    // konversi 6 gives qty 2 and harga per unit = note harga × 6.
                    val konvNota: Double = if (dariNota != null && dariNota.konversi > 0)
                        dariNota.konversi else 1.0
                    val hargaSatuan: Double = if (dariNota != null && dariNota.harga > 0)
                        dariNota.harga * konvNota
                    else
                        unitMatched.harga ?: found.harga ?: 0.0
                    val namaUnit = unitMatched.nama ?: unitMatched.barcode ?: ""
                    val qtyUnit: Double = if (dariNota != null && dariNota.qty > 0)
                        dariNota.qty / konvNota else 1.0
                    val satuanUnit: String = if (dariNota != null && !dariNota.satuan2.isNullOrBlank())
                        dariNota.satuan2!!
                    else
                        found.satuan ?: ""
                    val varianIdUnit: String? =
                        if (dariNota?.varianId != null) dariNota.varianId else state.selectedVarianId
                    val varianLabelUnit: String? =
                        if (dariNota?.varianId != null)
                            dariNota.namaBarang ?: state.selectedVarianLabel
                        else
                            state.selectedVarianLabel

                    state = state.copy(
                        kodeBarang = found.kode,
                        qty = qtyUnit,
                        harga = hargaSatuan,
                        barang = found,
                        multiPriceModels = multiModels,
                        konversi = konvNota,
                        satuan = satuanUnit,
                        varianId = varianIdUnit,
                        varianLabel = varianLabelUnit,
                        id = unitMatched.id,
                        nama = namaUnit
                    )
                    addItem()
                    return@launch
                }

                // === Unit list yang berstatus TERJUAL ===
                val allUnits: List<BarangUnitEntity> = try {
                    sumberStok.unitBarang(kode).filter { it.status == "TERJUAL" }
                } catch (_: Exception) { emptyList() }

                // === PRIORITAS 2: Ada unit terjual -> tampilkan unit picker ===
                if (allUnits.isNotEmpty()) {
                    state = state.copy(
                        kodeBarang = found.kode,
                        qty = 1.0,
                        harga = found.harga ?: 0.0,
                        barang = found,
                        multiPriceModels = multiModels,
                        konversi = 1.0,
                        satuan = found.satuan ?: "",
                        showUnitPicker = true,
                        unitList = allUnits,
                        id = null,
                        nama = ""
                    )
                    return@launch
                }

                // === PRIORITAS 3: Satuan / Price Lookup ===
                val satuan = multiSatuan.ifBlank { found.satuan ?: "" }

                var konv = 1.0
                var harga = found.harga ?: 0.0
                // Price scales only when the chosen satuan differs from the base one and has a
                // multi-price row. Example: base harga 2000, row qty 12 gives konv 12 and harga
                // 24000. Without a row, base values stay.
                if (satuan != found.satuan) {
                    val mp = multiModels.firstOrNull { it.satuan == satuan }
                    if (mp != null) {
                        konv = mp.qty ?: 1.0
                        harga = (found.harga ?: 0.0) * konv
                    }
                }

                val varianRows: List<BarangVarianEntity> = try {
                    sumberStok.varianBarang(kode)
                } catch (_: Exception) { emptyList() }
                val hasVarian = varianRows.isNotEmpty()
                // The varian picker opens only when the item has varians and none was already
                // fixed by a scanned varian barcode.
                val showVarianPicker = hasVarian && matchedVarianBarcode == null
                val varianListFinal = if (varianRows.isNotEmpty()) varianRows else emptyList()
                val varianId = matchedVarianBarcode?.id
                // Label is nilai1, plus " / nilai2" when nilai2 exists; empty when no varian
                // barcode matched.
                val varianLabel = matchedVarianBarcode?.let {
                    "${it.nilai1 ?: ""}${if (it.nilai2 != null) " / ${it.nilai2}" else ""}"
                } ?: ""

                // Focus goes to the first field still needing input: varian barcode, then satuan,
                // then qty.
                val focusTarget = when {
                    hasVarian -> ReturJualState.FocusTarget.Barcode
                    multiModels.isNotEmpty() -> ReturJualState.FocusTarget.Satuan
                    else -> ReturJualState.FocusTarget.Qty
                }

                state = state.copy(
                    kodeBarang = found.kode,
                    qty = 1.0,
                    harga = harga,
                    barang = found,
                    multiPriceModels = multiModels,
                    konversi = konv,
                    satuan = satuan,
                    focusTarget = focusTarget,
                    showVarianPicker = showVarianPicker,
                    varianList = varianListFinal,
                    varianId = varianId,
                    varianLabel = varianLabel
                )
            } catch (e: Exception) {
                // Any other failure is shown as a danger toast with the exception message; state
                // fields set earlier in this run are kept.
                state = state.copy(
                    errorMessage = "Error: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

}
