/*
 * Saves the item currently held in the form state. It first checks for a valid session and, for
 * new items only, checks the tenant's item limit. It then builds the final record and writes it
 * through the repository. After that it makes a series of optional writes keyed by the item code:
 * an F&B image blob, customer-type prices, initial stock, a pharmacy batch and pharmacy details.
 * Each optional write has its own try block, so one failure does not stop the next. The outcome is
 * reported back through the shared Compose state holders and snackbars launched on the given
 * scope.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.data.StokAwalStatus
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.HargaTipeForm
import snr.keikopos.db.dao.deleteByBarang
import snr.keikopos.db.dao.simpanHargaBarangDariForm
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.db.entities.BarangRestoranEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.services.TenantLimitService
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import snr.keikopos.util.DateTimeUtils

/**
 * Holds the screen's Compose state holders rather than copies of their values, so one call reads
 * the latest form input and can write the results back to the UI.
 */
internal class SaveBarangAction(
    private val sessionManager: SessionManager,
    private val snackbarHostState: SnackbarHostState,
    private val barangRepo: BarangRepository,
    private val currentTipeUsaha: String?,
    private val scope: CoroutineScope,
    private val formDiSheet: Boolean,
    private val toastLevel: MutableState<ToastLevel>,
    private val isEdit: MutableState<Boolean>,
    private val upgradeMessage: MutableState<String>,
    private val showUpgradeDialog: MutableState<Boolean>,
    private val barang: MutableState<BarangModel>,
    private val kodeAwal: MutableState<String>,
    private val additionalPrices: MutableState<Map<String, Double>>,
    private val stokAwalDiubah: MutableState<Boolean>,
    private val lokasi: MutableState<String>,
    private val stokAwal: MutableDoubleState,
    private val batchNoBatch: MutableState<String>,
    private val batchStok: MutableDoubleState,
    private val batchTglExpired: MutableState<String>,
    private val farmasiKategori: MutableState<String?>,
    private val farmasiBentuk: MutableState<String?>,
    private val farmasiIndikasi: MutableState<String>,
    private val farmasiKomposisi: MutableState<String>,
    private val farmasiDosis: MutableState<String>,
    private val farmasiAturanPakai: MutableState<String>,
    private val farmasiNoRegBpom: MutableState<String>,
    private val farmasiHet: MutableState<String>,
    private val farmasiKemasan: MutableState<String?>,
    private val farmasiMap: MutableState<Map<String, BarangFarmasiEntity>>,
    private val showFormBarang: MutableState<Boolean>,
    private val loadBarangList: suspend () -> Unit,
    private val onResult: (v_BarangModel) -> Unit,
    private val kodeBentrok: MutableState<KodeSudahDipakaiException?>
) {
    // Suspends while the database work and any blocking snackbar run. The steps are ordered:
    // session, then limit, then the main save, then the optional writes, then the state update. An
    // exception from the main save skips every later step and lands in the outer catches.
    suspend operator fun invoke() {
        try {
            val currentUserId = sessionManager.getUserId()
            // If there is no user id, nothing is written. The warning snackbar is awaited directly
            // here, not launched.
            if (currentUserId.isNullOrEmpty()) {
                toastLevel.value = ToastLevel.Warning
                snackbarHostState.showSnackbar("Sesi tidak valid")

            } else {
                var formOk = true
                // Only new items count against the limit. The check uses the count after adding
                // this one, so 49 stored items are checked as 50.
                if (!isEdit.value) {
                    try {
                        val limits = TenantLimitService.getLimitsFromSession()
                        val items = barangRepo.getBarangCount().toInt()
                        if (!TenantLimitService.isWithinItemsLimit(items + 1, limits)) {
                            toastLevel.value = ToastLevel.Warning
                            upgradeMessage.value = "Batas jumlah barang tercapai untuk paket Anda. ${TenantLimitService.describeLimits(limits)}"
                            showUpgradeDialog.value = true
                            formOk = false
                        }

                    } catch (e: Exception) {
                        // A failed limit check is only logged and the save goes ahead.
                        println("Tenant limit check failed: ${e.message}")
                        // Bisa tolak di sini kalau mau fail-closed, atau abaikan untuk fail-open
                    }
                }
                // Returns with the upgrade dialog flagged and nothing written.
                if (!formOk) {
                    return
                }
                val now = DateTimeUtils.getCurrentDateTimeString()
                val currentBarang = barang.value
                var sebagianGagal = false

                // When editing, the code loaded with the item is kept unless it is blank. For
                // example, an item opened as "A1" and retyped as "A2" is still saved as "A1".
                val kodeFinal = if (isEdit.value) {
                    kodeAwal.value.ifBlank { barang.value.kode }
                } else {
                    barang.value.kode
                }
                // Editing keeps the existing id so the save replaces the same row. A new item gets
                // a random UUID.
                val idFinal = if (isEdit.value) {
                    barang.value.id
                } else {
                    UUID.randomUUID().toString()
                }

                // createdAt is only set for new items. Every save stamps updatedAt and updatedBy.
                val finalBarang = currentBarang.copy(
                    id = idFinal,
                    kode = kodeFinal,
                    createdAt = if (isEdit.value) currentBarang.createdAt else now,
                    updatedAt = now,
                    updatedBy = currentUserId
                )

                // A duplicate code from this call surfaces as KodeSudahDipakaiException and is
                // handled at the bottom.
                barangRepo.saveBarang(finalBarang)
                if (currentTipeUsaha == "F&B") {
                    val gambarPath = finalBarang.gambarPath
                    // The image is stored only when a path is set. Clearing the path leaves any
                    // stored blob untouched.
                    if (!gambarPath.isNullOrBlank()) {
                        try {
                            val db = DatabaseHelper.database
                            val bDao = db.barangRestoranDao()
                            val existing = bDao.selectByKodeBarang(finalBarang.kode)
                            val blob = encodeImageToJpegBlob(gambarPath, 600, 400)

                            if (existing != null) {
                                // Taking the max with the current time keeps rowVersion from going
                                // backwards. The existing row is also revived and marked unsynced.
                                bDao.upsert(existing.copy(
                                    blob = blob,
                                    rowVersion = maxOf(existing.rowVersion, System.currentTimeMillis()),
                                    isDeleted = 0,
                                    isSynced = 0
                                ))
                            } else {
                                bDao.upsert(BarangRestoranEntity(
                                    id = UUID.randomUUID().toString(),
                                    kodeBarang = finalBarang.kode,
                                    blob = blob
                                ))
                            }
                        } catch (e: Exception) {
                            // An image failure is logged but does not mark the save as partly
                            // failed.
                            println("Error saving gambar: ${e.message}")
                        }
                    }
                }
                try {
                    val db = DatabaseHelper.database
                    val cDao = db.customerTypeDao()
                    val types = cDao.selectAllActive()
                    // Prices are keyed by type name and matched to the active customer types. A
                    // name with no active type is dropped silently.
                    val input = additionalPrices.value.mapNotNull { (typeName, hargaValue) ->
                        types.find { it.nama == typeName }?.let {
                            HargaTipeForm(it.id, it.nama, hargaValue)
                        }
                    }
                    val hDao = db.barangHargaCustomerDao()
                    simpanHargaBarangDariForm(hDao, finalBarang.kode, input, System.currentTimeMillis())

                } catch (e: Exception) {
                    println("Error saving customer prices: ${e.message}")
                    // This marks the save as partly failed, so a warning snackbar is shown instead
                    // of the success one.
                    sebagianGagal = true
                }

                // Initial stock is written only if the user touched it and the session's
                // initial-stock status still allows changes.
                if (stokAwalDiubah.value && StokAwalStatus.bisaDiubah(sessionManager.getStokAwalStatus())) {
                    try {
                        barangRepo.updateStockAwal(finalBarang.kode, lokasi.value, stokAwal.value, finalBarang.hpp)
                    } catch (e: Exception) {
                        println("Error setting stokAwal: ${e.message}")
                        sebagianGagal = true
                    }
                }

                // A batch is written only with a non-blank batch number and a positive stock. A
                // stock of zero skips it.
                if (currentTipeUsaha == "APOTEK" &&
                    batchNoBatch.value.isNotBlank() &&
                    batchStok.value > 0
                ) {
                    try {
                        val db = DatabaseHelper.database
                        val bsDao = db.batchStockDao()
                        // This shadows the outer string timestamp with epoch milliseconds, which
                        // are used as the rowVersion.
                        val now = System.currentTimeMillis()
                        val id = UUID.randomUUID().toString()
                        
                        // A d/m/y date is reordered and zero-padded, so "5/3/2025" becomes
                        // "2025-03-05". Text without exactly three slash parts is kept as typed,
                        // and a blank value becomes null.
                        val formattedExpired = try {
                            if (batchTglExpired.value.isNotBlank()) {
                                val parts = batchTglExpired.value.split("/")
                                if (parts.size == 3) {
                                    "${parts[2]}-${parts[1].padStart(2, '0')}-${parts[0].padStart(2, '0')}"
                                } else batchTglExpired.value
                            } else null
                        } catch (ex: Exception) { null }
                        val masukan = BatchStockEntity(
                            id = id,
                            kodeBarang = finalBarang.kode,
                            noBatch = batchNoBatch.value.trim(),
                            lokasi = lokasi.value,
                            tglExpired = formattedExpired,
                            stok = batchStok.value,
                            isSynced = 0,
                            hpp = barang.value.hpp ?: 0.0,
                            rowVersion = now,
                            isDeleted = 0
                        )

                        // The key is code plus trimmed batch number plus location. When a
                        // tombstoned row with that key exists, the tandai lambda reuses its id and
                        // bumps its version, so the row is revived rather than duplicated.
                        val batchStock = DatabaseHelper.database.siapkanUpsertBerkunci(
                            tabel = "BatchStock",
                            kolomKunciAktif = listOf(
                                "kodeBarang" to finalBarang.kode,
                                "noBatch" to batchNoBatch.value.trim(),
                                "lokasi" to lokasi.value
                            ),
                            masukan = masukan,
                            idDari = { it.id },
                            tandai = { m, tombstone ->
                                m.copy(
                                    id = tombstone.id,
                                    isSynced = 0,
                                    rowVersion = versiSetelahTombstone(m.rowVersion, tombstone),
                                    isDeleted = 0
                                )
                            },
                            sertakanTombstone = true
                        )
                        // A null result means the write is skipped. This is logged only and does
                        // not count as a partial failure.
                        if (batchStock == null) {
                            println("[BarangScreen] BatchStock ${batchNoBatch.value} dilewati: kuncinya dipakai baris aktif lain")
                        } else {
                            bsDao.upsert(batchStock)
                            println("[BarangScreen] BatchStock saved: ${batchNoBatch.value}, stok=${batchStok.value}, lokasi=${lokasi.value}")
                        }
                    } catch (e: Exception) {
                        println("Error saving batchStock: ${e.message}")
                        sebagianGagal = true
                    }
                }

                /* Simpan data BarangFarmasi (apotek-only). */
                if (currentTipeUsaha == "APOTEK") {
                    try {
                        val db = DatabaseHelper.database
                        val dao = db.barangFarmasiDao()

                        val kat = farmasiKategori.value
                        val bentk = farmasiBentuk.value
                        val ind = farmasiIndikasi.value
                        val kom = farmasiKomposisi.value
                        val dos = farmasiDosis.value
                        val aturan = farmasiAturanPakai.value
                        val reg = farmasiNoRegBpom.value
                        val hetStr = farmasiHet.value
                        val kemas = farmasiKemasan.value

                        // Choice fields count as filled when they are non-null, and text fields
                        // count as filled when they are not blank.
                        val isAnyFilled = kat != null || bentk != null ||
                                ind.isNotBlank() || kom.isNotBlank() ||
                                dos.isNotBlank() || aturan.isNotBlank() ||
                                reg.isNotBlank() || hetStr.isNotBlank() ||
                                kemas != null

                        if (isAnyFilled) {
                            // The id is derived from the item code ("BF-" plus the code), so
                            // repeated saves upsert the same row. HET has its commas removed
                            // before parsing, so "1,500" becomes 1500.0, and unparseable text
                            // becomes null.
                            val entity = BarangFarmasiEntity(
                                id = "BF-${finalBarang.kode}",
                                kodeBarang = finalBarang.kode,
                                kategoriObat = kat,
                                bentukSediaan = bentk,
                                indikasi = ind.takeIf { it.isNotBlank() },
                                komposisi = kom.takeIf { it.isNotBlank() },
                                dosis = dos.takeIf { it.isNotBlank() },
                                aturanPakai = aturan.takeIf { it.isNotBlank() },
                                noRegBpom = reg.takeIf { it.isNotBlank() },
                                het = hetStr.replace(",", "").toDoubleOrNull(),
                                kemasan = kemas,
                                createdAt = System.currentTimeMillis()
                            )
                            dao.upsert(entity)
                        } else {
                            // If every pharmacy field is empty, any stored detail row for this
                            // item is removed.
                            dao.deleteByBarang(finalBarang.kode)
                        }

                        // The whole detail map is reloaded for the UI. If the reload fails, the
                        // map becomes empty rather than keeping stale entries.
                        val fresh = try {
                            db.barangFarmasiDao().selectAll().associateBy { it.kodeBarang }
                        } catch (_: Exception) { emptyMap() }
                        farmasiMap.value = fresh

                        println("[BarangScreen] BarangFarmasi saved for ${finalBarang.kode}")
                    } catch (e: Exception) {
                        // A pharmacy-detail failure is logged but does not mark the save as partly
                        // failed.
                        println("Error saving farmasi: ${e.message}")
                    }
                }

                toastLevel.value = if (sebagianGagal) ToastLevel.Warning else ToastLevel.Success
                // The snackbar is launched rather than awaited, so the state updates below happen
                // without waiting for it.
                scope.launch {
                    if (sebagianGagal) {
                        snackbarHostState.showSnackbar("Barang tersimpan, tetapi sebagian data gagal disimpan")
                    } else {
                        showSaveSuccessSnackbar(snackbarHostState)
                    }
                }
                // The form switches to edit mode with the saved record, so saving again reuses
                // this id and code instead of creating another item.
                isEdit.value = true
                barang.value = finalBarang

                // The form is closed only when it is shown in a sheet.
                if (formDiSheet) showFormBarang.value = false

                // afterSave gets the final record and runs on the scope, after this method has
                // updated the form state.
                scope.launch {
                    afterSave(loadBarangList, onResult, barangRepo, finalBarang)
                }
            }

        } catch (e: KodeSudahDipakaiException) {
            // The conflict is stored so the UI can act on the clashing code. The form stays open
            // and is not switched to edit mode.
            kodeBentrok.value = e
            toastLevel.value = ToastLevel.Warning
            scope.launch { showKodeBentrokSnackbar(snackbarHostState, e) }

        } catch (e: Exception) {
            // Any other failure, including one from the main save, is shown as an error. Optional
            // writes that already succeeded are not undone.
            toastLevel.value = ToastLevel.Danger
            scope.launch { showSaveErrorSnackbar(snackbarHostState, e) }
        }
    }
}
