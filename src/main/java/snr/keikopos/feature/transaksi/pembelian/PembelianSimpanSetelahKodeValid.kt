/*
 * Finishes a purchase save once the item codes are accepted. It writes the transaction, then waits
 * for the follow-up work in simpanSetelahKodeValidBody. After that it records OCR code mappings, a
 * bilyet giro and down-payment usage, each in its own try so that a failure there does not undo
 * the save. Price recalculation, total refresh and cash recording are launched on scope and not
 * awaited, and isLoading is set around the whole run.
 */
package snr.keikopos.feature.transaksi.pembelian

import java.util.UUID
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.db.entities.OcrResolverEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.shared.repository.AppErrorLog

/**
 * Simpan transaksi pembelian setelah kode valid:
 * - Siapkan update barang lewat supplier transaksi
 * - Jalankan saveTransaction
 * - Simpan pasangan kode OCR ↔ KodeBarang, BilyetGiro, dan pemakaian UangMuka
 * - Jalankan tugas lanjutan di latar belakang lalu hapus snapshot sementara
 */
internal suspend fun PembelianViewModel.simpanSetelahKodeValid(
    header: BeliHeadModel,
    payload: PembelianPayload,
    tanggalNota: String,
    trxId: String,
    muEmail: String
) {
    // Set before any work so the finally block can clear it whether the save succeeds or throws.
    state = state.copy(isLoading = true)
    try {
        // The barang update list given to saveTransaction comes from this call with the header's
        // supplier, not directly from payload.
        val barangUpdatesFinal = denganSupplierTransaksi(header.supplier, payload)

        // If this throws, nothing below runs: no resolver, giro or down-payment records are
        // written, and the outer catch shows a Danger toast.
        beliRepository.saveTransaction(
            header,
            payload.details,
            barangUpdatesFinal,
            payload.barangMultiPriceUpdates,
            payload.hargaCustomerUpdates
        )
        // coroutineScope suspends until every coroutine started inside the body has finished, so
        // that work is complete before the records below are written.
        coroutineScope { simpanSetelahKodeValidBody(payload, this@simpanSetelahKodeValid, trxId) }

        // Save OCR Code ↔ KodeBarang resolver bindings for mismatched codes.
        try {
            val resolverDao = DatabaseHelper.database.ocrResolverDao()
            val supplierKode = header.supplier ?: ""
            val now = System.currentTimeMillis()
            payload.details.forEach { detail ->
                val itemIdx = detail.idx ?: 0
                // Items without a kode barang, or without an OCR code for their cart index, are
                // skipped; a null idx is looked up as index 0.
                val itemKodeBarang = detail.kodeBarang ?: return@forEach
                val ocrKode = state.ocrKodeByCartIndex[itemIdx] ?: return@forEach
                // Only codes that differ from what OCR read are stored, e.g. OCR "A12" saved as
                // "B34" under supplier "S1".
                if (ocrKode != itemKodeBarang) {
                    // A null supplier is treated as an empty supplier code, both in this lookup
                    // and in the row id.
                    val existing = resolverDao.selectByOcrAndSupplier(ocrKode, supplierKode)
                    // New pairs get an id built from the OCR code and the supplier, so the same
                    // pair always maps to one row.
                    if (existing == null) {
                        resolverDao.upsert(
                            OcrResolverEntity(
                                id = "OR-$ocrKode-$supplierKode",
                                kodeBarangOcr = ocrKode,
                                kodeBarang = itemKodeBarang,
                                kodeSupplier = supplierKode,
                                updatedAt = now
                            )
                        )
                    } else if (existing.kodeBarang != itemKodeBarang) {
                        // An existing pair is rewritten only when the chosen kode barang differs;
                        // an identical mapping keeps its old updatedAt.
                        resolverDao.upsert(
                            existing.copy(
                                kodeBarang = itemKodeBarang,
                                updatedAt = now
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // The failure is printed and reported, but the remaining steps and the success toast
            // still run.
            println("[saveTransaction] OcrResolver save failed: ${e.message}")
            AppErrorLog.lapor(
                layer = "UI",
                fungsi = "saveTransaction",
                pesan = "[saveTransaction] OcrResolver save failed: ${e.message}",
                kategori = e::class.simpleName
            )
        }

        // Create BilyetGiro if payment method is BG
        val bgNoBG = header.noBG
        // The method check is an exact match on lowercase "bg", and a giro is created only when a
        // number was entered.
        if (header.metodeBayar == "bg" && bgNoBG != null) {
            try {
                val db = DatabaseHelper.database
                val bgDao = db.bilyetGiroDao()
                // The issue and due dates fall back to the nota date when absent; the nominal is
                // the state's totalBayar, and the giro is stored as unsynced.
                val bg = BilyetGiroEntity(
                    id = UUID.randomUUID().toString(),
                    noBg = bgNoBG,
                    tanggal = header.tglBG ?: tanggalNota,
                    jatuhTempo = header.jatuhTempoBG ?: tanggalNota,
                    nominal = state.totalBayar,
                    bank = header.bankBG ?: "",
                    status = "BEREDAR",
                    tipe = "KELUAR",
                    sumber = "PEMBELIAN",
                    noTrx = trxId,
                    lastUpdate = System.currentTimeMillis(),
                    isSynced = 0,
                    isDeleted = 0
                )
                bgDao.upsert(bg)
            } catch (e: Exception) {
                println("Error creating BilyetGiro: ${e.message}")
                AppErrorLog.lapor(
                    layer = "UI",
                    fungsi = "saveTransaction",
                    pesan = "Error creating BilyetGiro: ${e.message}",
                    kategori = e::class.simpleName
                )
            }
        }

        // Link UangMuka if used
        if (state.selectedUangMukaIds.isNotEmpty()) {
            try {
                val db = DatabaseHelper.database
                val umDao = db.uangMukaSupplierDao()
                // Down payments are applied in selection order until the state's sisa is covered.
                // For example, with sisa 150 and payments of 100 and 80, the first is used fully
                // and marked lunas, and the second gives 50 and keeps 30.
                var remaining = state.sisa
                for (umId in state.selectedUangMukaIds) {
                    if (remaining <= 0) break
                    // An id that is not found is skipped without using any of the remaining
                    // amount.
                    val um = umDao.selectById(umId) ?: continue
                    val used = minOf(um.sisa, remaining)
                    umDao.updatePenggunaan(
                        id = umId,
                        sudahDigunakan = um.sudahDigunakan + used,
                        sisa = um.sisa - used,
                        refId = trxId,
                        isLunas = (um.sisa - used) <= 0,
                        now = System.currentTimeMillis()
                    )
                    remaining -= used
                }
            } catch (e: Exception) {
                println("Error linking UangMuka: ${e.message}")
            }
        }

        // Hitung ulang HargaCustomer di latar belakang
        scope.launch { updateHargaCustomerPembelian(payload, trxId) }

        // Refresh data pembelian di latar belakang
        scope.launch { refreshPembelianTotals() }

        // Catat kas tunai laci di latar belakang
        val tunaiLaci = header.tunai ?: 0.0
        // These launches run on scope without being awaited, so their exceptions are not caught by
        // this try; a null cash amount becomes 0.0.
        scope.launch { catatKasTunai(tunaiLaci) }

        // Runs right after the launches, without waiting for them to finish.
        deleteTempSnapshot()

        // Cache details of the saved transaction
        state = state.copy(
            inputKodeBrg    = "",
            toastMessage    = "Transaksi berhasil disimpan",
            toastLevel      = ToastLevel.Success,
            historyDetails  = state.historyDetails + (header.id to payload.details),
            lastSavedItems  = payload.details
        )
        // Reached only after the success state is set.
        toggleView()
    } catch (e: Exception) {
        // Any failure not caught by the inner steps ends here as a Danger toast with the exception
        // message, and the success fields stay unchanged.
        state = state.copy(toastMessage = "Error: ${e.message}", toastLevel = ToastLevel.Danger)
    } finally {
        state = state.copy(isLoading = false)
    }
}
